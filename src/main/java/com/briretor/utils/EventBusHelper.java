package com.briretor.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Runs delayed work on the main thread, and keeps the objects registered for SDK events.
 */
public class EventBusHelper {
    private static final EventBusHelper INSTANCE = new EventBusHelper();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<Object> subscribers = new CopyOnWriteArraySet<>();

    public static EventBusHelper getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        subscribers.add(subscriber);
    }

    /** An object that was never registered is ignored. */
    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
