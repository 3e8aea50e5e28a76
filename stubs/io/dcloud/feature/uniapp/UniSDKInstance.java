// Stand-in for the uni-app runtime's page instance (the type of UniModule.mUniSDKInstance and
// mWXSDKInstance), written from its callers in this project; the real one comes with the DCloud
// uni-app SDK, which no Maven registry serves.
package io.dcloud.feature.uniapp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.dcloud.feature.uniapp.common.UniModule;

/** One uni-app page: the host makes it with the page's Activity and creates the page's modules. */
public class UniSDKInstance {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    /** The page's context, normally its Activity. */
    public Context getContext() {
        return context;
    }

    /** Runs the task now when called on the main thread, otherwise posts it to the main thread. */
    public void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /** Creates a module for this page as the runtime does: both instance fields point at this page. */
    public <T extends UniModule> T createModule(Class<T> type) {
        T module;
        try {
            module = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create module " + type.getName(), e);
        }
        module.mUniSDKInstance = this;
        module.mWXSDKInstance = this;
        return module;
    }
}
