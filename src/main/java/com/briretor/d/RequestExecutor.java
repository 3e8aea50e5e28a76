/*
 * Queues each HttpRequest on one shared single-thread executor, so requests run one at a time, in
 * the order submitted. Their callbacks come on that background thread.
 */
package com.briretor.d;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests one after another on a background thread.
 */
public class RequestExecutor {
    private static final RequestExecutor INSTANCE = new RequestExecutor();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static RequestExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(final HttpRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                request.run();
            }
        });
    }
}
