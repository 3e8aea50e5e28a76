package com.briretor.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;

import com.briretor.core.AppEnv;
import com.briretor.utils.AdLoader;
import com.briretor.views.CommonWebView;

import org.json.JSONObject;

/**
 * A loaded ad: its page URL, its AdInfo and config, and the events its screen reports. The
 * boolean of each notify call tells the ad page itself (true) from a secondary ad shown from it
 * (false); both are reported to the server, and the listener hears every click and each other
 * event of the ad once.
 */
public abstract class Ad implements AdStatus {
    private final AdInfo adData;
    private final AdConfig config;
    private final String url;
    private boolean used;
    private boolean shown;
    private boolean completed;
    private boolean rewarded;
    private boolean exited;
    private boolean pageLoaded;
    private CommonWebView webView;

    protected Ad(JSONObject data) {
        JSONObject info = data.optJSONObject("adInfo");
        try {
            info = info == null ? new JSONObject() : info;
            info.put("adId", data.getString("adId"));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        adData = new AdInfo(info);
        JSONObject configJson = data.optJSONObject("config");
        config = new AdConfig(configJson == null ? new JSONObject() : configJson);
        url = data.optString("url");
        preload();
    }

    /** Loads the page in a web view kept for the ad's screen. */
    private void preload() {
        Context context = AppEnv.getContext();
        if (context == null) {
            return;
        }
        webView = new CommonWebView(new MutableContextWrapper(context));
        webView.initWebView(false);
        webView.setCommonWebViewClient(new CommonWebView.CommonWebViewClient() {
            @Override
            public void onPageFinished(CommonWebView view, String pageUrl) {
                super.onPageFinished(view, pageUrl);
                pageLoaded = true;
            }
        });
        webView.loadUrl(url);
    }

    /** The preloaded web view, or null. */
    protected CommonWebView preloadedWebView() {
        return webView;
    }

    /** True once the preloaded page has finished loading. */
    protected boolean isPageLoaded() {
        return pageLoaded;
    }

    public AdInfo getAdData() {
        return adData;
    }

    public AdConfig getConfig() {
        return config;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean isAdEnable() {
        return !used;
    }

    /** Starts the ad's screen with its id and URL; the ad is used from then on. */
    protected void start(Context context, Class<?> screen) {
        used = true;
        Intent intent = new Intent(context, screen);
        intent.putExtra("id", adData.getAdId());
        intent.putExtra("url", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The listener event of the ad: show, click, close, skip, complete, reward or error. */
    protected abstract void onEvent(String event);

    private void report(String event, boolean page) {
        AdLoader.send("/api/ad/report", "adId", adData.getAdId(), "event", event, "value", page ? "page" : "secondary");
    }

    /** Sent on every resume of the page: the show is reported once. */
    public void notifyShow(boolean page) {
        if (page && shown) {
            return;
        }
        report("show", page);
        if (page) {
            shown = true;
            onEvent("show");
        }
    }

    public void notifyClick(boolean page) {
        report("click", page);
        onEvent("click");
    }

    /** skipped: closed before the task was done; (false, true) is a skipped secondary ad. */
    public void notifyClose(boolean closed, boolean skipped) {
        report(skipped ? "skip" : "close", closed);
        if (closed && skipped) {
            onEvent("skip");
        }
    }

    /** The final close, right before the screen finishes. */
    public void notifyExit(boolean page) {
        if (exited) {
            return;
        }
        exited = true;
        report("exit", page);
        onEvent("close");
    }

    public void notifyComplete(boolean page) {
        report("complete", page);
        if (!completed) {
            completed = true;
            onEvent("complete");
        }
    }

    public void notifyReward(boolean page) {
        report("reward", page);
        if (!rewarded) {
            rewarded = true;
            onEvent("reward");
        }
    }

    /** The user took the quick pass of the help mask. */
    public void notifyQuickPass() {
        report("quickPass", true);
    }

    /** Gives up the preloaded web view. */
    public void release() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /** Takes the ad out of the registry. */
    public void destroy() {
        used = true;
        AdRegistry.remove(adData.getAdId());
    }
}
