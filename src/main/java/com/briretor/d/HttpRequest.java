/*
 * Sends one GET or POST with HttpURLConnection and reads the whole reply as UTF-8 text. It then
 * hands the status, the body and the URL to its callback on the thread that calls run, which
 * RequestExecutor provides. Any exception becomes status -1, with its message as the body.
 */
package com.briretor.d;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request to the server; RequestExecutor runs it off the calling thread.
 */
public class HttpRequest {
    private final String url;
    private final RequestCallback callback;
    /**
     * Defaults to false, so a request is a POST unless setGet(true) is called.
     */
    private boolean get;

    public HttpRequest(String url, RequestCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    /** true sends a GET, false a POST with the query as its body. */
    public void setGet(boolean get) {
        this.get = get;
    }

    void run() {
        int status;
        Object body;
        try {
            HttpURLConnection connection;
            if (get) {
                connection = (HttpURLConnection) new URL(url).openConnection();
            } else {
                int query = url.indexOf('?');
                connection = (HttpURLConnection) new URL(query < 0 ? url : url.substring(0, query)).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.getOutputStream().write((query < 0 ? "" : url.substring(query + 1)).getBytes("UTF-8"));
            }
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            status = connection.getResponseCode();
            // Statuses of 400 and up read the error stream, which may be null; the body is then
            // "".
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
            }
            body = out.toString("UTF-8");
        } catch (Exception e) {
            status = -1;
            // A null message becomes the text "null".
            body = String.valueOf(e.getMessage());
        }
        // The request type is always 0, and extra is the full URL with its query.
        callback.onComplete(0, status, body, url);
    }
}
