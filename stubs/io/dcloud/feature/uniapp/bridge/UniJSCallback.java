// Stand-in for the uni-app runtime's JS callback (io.dcloud.feature.uniapp.bridge.UniJSCallback),
// written from its callers in this project; the real one comes with the DCloud uni-app SDK, which
// no Maven registry serves. The host implements it and passes the data on to JS.
package io.dcloud.feature.uniapp.bridge;

/** A JS function handed to a module method. The data is a Map (HashMap or fastjson JSONObject). */
public interface UniJSCallback {

    /** Calls the JS function once; the runtime releases the function afterwards. */
    void invoke(Object data);

    /** Calls the JS function and keeps it, so it can be called again. */
    void invokeAndKeepAlive(Object data);
}
