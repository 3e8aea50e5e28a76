package com.briretor.d;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests one after another on a background thread.
 */
public class d {
    private static final d INSTANCE = new d();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static d a() {
        return INSTANCE;
    }

    public void a(final a_2 request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                request.run();
            }
        });
    }
}
