// Stand-in for com.sigmob.windad.Splash.WindSplashAD (Sigmob ad SDK): one splash ad. No network: a
// load answers on the main looper from the placement id alone:
// - a placement id made of digits loads, and getEcpm() is its last three digits (e.g. "500320" loads
//   at "320");
// - any other placement id fails with WindAdError.NO_FILL.
// A loaded ad is ready until it is shown. show puts the splash view into the container and reports it
// shown (an ad that is not ready reports a show error). The bid price set before show and the win and
// loss notifications are kept for a caller to read. Simulation hooks: click(), skip() and close() act
// as the user clicking, skipping and closing the shown ad. destroy releases the ad: it is no longer
// ready and its view leaves the screen.
package com.sigmob.windad.Splash;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sigmob.windad.WindAdError;

import java.util.Map;

public class WindSplashAD {
    private final WindSplashAdRequest request;
    private final WindSplashADListener listener;
    private final String placementId;
    private String ecpm;
    private boolean ready;
    private int bidEcpm = -1;
    private View splashView;
    private Map<String, Object> winNotification;
    private Map<String, Object> lossNotification;

    public WindSplashAD(WindSplashAdRequest request, WindSplashADListener listener) {
        this.request = request;
        this.listener = listener;
        placementId = request.getPlacementId();
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId != null && placementId.matches("\\d+")) {
                ecpm = String.valueOf(Integer.parseInt(placementId.substring(Math.max(0, placementId.length() - 3))));
                ready = true;
                listener.onSplashAdLoadSuccess(placementId);
            } else {
                listener.onSplashAdLoadFail(new WindAdError(WindAdError.NO_FILL, "no ad"), placementId);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public String getEcpm() {
        return ecpm;
    }

    public void setBidEcpm(int ecpm) {
        bidEcpm = ecpm;
    }

    /** The price set with setBidEcpm, or -1. */
    public int getBidEcpm() {
        return bidEcpm;
    }

    public void show(ViewGroup container) {
        if (!ready) {
            listener.onSplashAdShowError(new WindAdError(WindAdError.NOT_READY, "ad not ready"), placementId);
            return;
        }
        ready = false;
        splashView = new FrameLayout(container.getContext());
        container.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onSplashAdShow(placementId);
    }

    public void destroy() {
        ready = false;
        if (splashView != null && splashView.getParent() instanceof ViewGroup) {
            ((ViewGroup) splashView.getParent()).removeView(splashView);
        }
        splashView = null;
    }

    public void sendWinNotificationWithInfo(Map<String, Object> info) {
        winNotification = info;
    }

    public void sendLossNotificationWithInfo(Map<String, Object> info) {
        lossNotification = info;
    }

    public Map<String, Object> getWinNotification() {
        return winNotification;
    }

    public Map<String, Object> getLossNotification() {
        return lossNotification;
    }

    /** Simulation hook: the user clicks the shown ad. */
    public void click() {
        listener.onSplashAdClick(placementId);
    }

    /** Simulation hook: the user skips the shown ad, which closes it. */
    public void skip() {
        listener.onSplashAdSkip(placementId);
        close();
    }

    /** Simulation hook: the shown ad closes. */
    public void close() {
        if (!request.isDisableAutoHideAd() && splashView != null && splashView.getParent() instanceof ViewGroup) {
            ((ViewGroup) splashView.getParent()).removeView(splashView);
        }
        listener.onSplashAdClose(placementId);
    }
}
