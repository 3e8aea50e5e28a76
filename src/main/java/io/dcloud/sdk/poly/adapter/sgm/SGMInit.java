package io.dcloud.sdk.poly.adapter.sgm;

import android.app.Activity;

import com.sigmob.windad.OnInitializationListener;
import com.sigmob.windad.WindAds;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide one-time Sigmob init. It is safe to call before every load: once the SDK is up, the
 * listener is answered at once; while init is running, the listener waits for its result.
 */
public class SGMInit {
    private static final SGMInit instance = new SGMInit();

    // 0->not started; 1->initializing; 2->success
    private int initState = 0;
    /**
     * Listeners waiting for the running init. Each is removed once it has been notified.
     */
    private final List<OnInitializationListener> listeners = new ArrayList<>();

    public static SGMInit getInstance() {
        return instance;
    }

    public synchronized void init(Activity activity, String appId, String appKey, OnInitializationListener listener) {
        if (initState == 2) {
            listener.onInitializationSuccess();
            return;
        }
        listeners.add(listener);
        // While init is running, the new listener waits in the list.
        if (initState == 1) {
            return;
        }
        initState = 1;
        WindAds.init(activity, appId, appKey, new OnInitializationListener() {
            @Override
            public void onInitializationSuccess() {
                notifyResult(true, null);
            }

            @Override
            public void onInitializationFail(String error) {
                notifyResult(false, error);
            }
        });
    }

    /**
     * Success makes later init calls answer at once. Failure resets the state, so the next init
     * call starts again (with the app id and key it is given).
     */
    private synchronized void notifyResult(boolean success, String error) {
        initState = success ? 2 : 0;
        List<OnInitializationListener> waiting = new ArrayList<>(listeners);
        listeners.clear();
        for (OnInitializationListener listener : waiting) {
            try {
                if (success) {
                    listener.onInitializationSuccess();
                } else {
                    listener.onInitializationFail(error);
                }
            } catch (Throwable ignore) {
            }
        }
    }
}
