package com.briretor.d;

/**
 * Callback of a request (HttpRequest).
 */
public interface RequestCallback {

    /** Progress of a request; the executor reports none. */
    void onProgress(int requestType, int callbackType, int flags, Object object);

    /**
     * Completion: statusCode is the HTTP status with the body text as object, or -1 with the
     * exception's message when the server could not be reached.
     */
    void onComplete(int requestType, int statusCode, Object object, Object extra);
}
