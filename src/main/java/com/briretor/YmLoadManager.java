/*
 * Turns a scene into an ad request for type "reward" or "interstitial", runs it through
 * RequestExecutor and maps the reply to a built ad or an AdErrorCode. Each public load method
 * wraps its typed listener in a private Loaded callback, so load handles the URL and the reply the
 * same way for both types. Only a reply with code 0 and a data object reaches Loaded.onAd, which
 * builds the concrete ad, registers it and hands it on.
 */
package com.briretor;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.briretor.ad.AdErrorCode;
import com.briretor.ad.AdRegistry;
import com.briretor.ad.InterstitialAdImpl;
import com.briretor.ad.RewardAdImpl;
import com.briretor.c.ServerUrls;
import com.briretor.core.AppEnv;
import com.briretor.d.HttpRequest;
import com.briretor.d.RequestCallback;
import com.briretor.d.RequestExecutor;

import org.json.JSONObject;

/**
 * Loads the SDK's ads from the server: GET /api/ad/load answers {"code":0,"data":{...}} with the
 * ad, or a non-zero code when no ad fills the position. A loaded ad is registered in AdRegistry
 * under its id; the listener hears of it on the main thread.
 */
public class YmLoadManager {

    public interface RewardAdListener {
        void onError(int code, String msg);

        void onRewardAdLoad(YmRewardAd ad);
    }

    public interface InterstitialAdListener {
        void onError(int code, String msg);

        void onInterstitialAdLoad(YmInterstitialAd ad);
    }

    private interface Loaded {
        void onAd(JSONObject data);

        void onError(int code, String msg);
    }

    /**
     * onComplete runs on whatever thread RequestExecutor uses; posting through this handler puts
     * reply parsing and every listener call on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The ad is registered before the listener gets it, so AdRegistry.getAd finds it by id as soon
     * as the caller holds it.
     */
    public void loadRewardAd(YmScene scene, final RewardAdListener listener) {
        load(scene, "reward", new Loaded() {
            @Override
            public void onAd(JSONObject data) {
                RewardAdImpl ad = new RewardAdImpl(data);
                AdRegistry.register(ad);
                listener.onRewardAdLoad(ad);
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }

    public void loadYmInterstitialAd(Activity activity, YmScene scene, final InterstitialAdListener listener) {
        // Same flow as loadRewardAd, but with type "interstitial" and an InterstitialAdImpl built
        // from the data.
        load(scene, "interstitial", new Loaded() {
            @Override
            public void onAd(JSONObject data) {
                InterstitialAdImpl ad = new InterstitialAdImpl(data);
                AdRegistry.register(ad);
                listener.onInterstitialAdLoad(ad);
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }

    /**
     * appId, type and posId always go into the query, and String.valueOf turns a null posId into
     * the text "null". thirdUserId and extraData go in only when they are not null; an empty
     * string is still sent as an empty parameter.
     */
    private void load(YmScene scene, String type, final Loaded loaded) {
        Uri.Builder uri = Uri.parse(ServerUrls.getBaseUrl() + "/api/ad/load").buildUpon()
                .appendQueryParameter("appId", String.valueOf(AppEnv.appId))
                .appendQueryParameter("type", type)
                .appendQueryParameter("posId", String.valueOf(scene.getPosId()));
        if (scene.getThirdUserId() != null) {
            uri.appendQueryParameter("thirdUserId", scene.getThirdUserId());
        }
        if (scene.getExtraData() != null) {
            uri.appendQueryParameter("extraData", scene.getExtraData());
        }
        HttpRequest request = new HttpRequest(uri.build().toString(), new RequestCallback() {
            @Override
            public void onProgress(int requestType, int callbackType, int flags, Object object) {
            }

            @Override
            public void onComplete(int requestType, int statusCode, final Object object, Object extra) {
                // Every outcome, success or failure, is posted, so a listener is called exactly
                // once per load.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (statusCode != 200) {
                            // A negative status such as -1 means the request never got an answer,
                            // giving AD_NETWORK_ERROR (40003); any other non-200 status, for
                            // example 404, gives AD_REQUEST_EXCEPTION (40002).
                            AdErrorCode error = statusCode < 0 ? AdErrorCode.AD_NETWORK_ERROR : AdErrorCode.AD_REQUEST_EXCEPTION;
                            loaded.onError(error.getCode(), error.getMessage());
                            return;
                        }
                        JSONObject reply;
                        // A body that is not JSON, or a null object whose toString throws, is
                        // caught here and also reported as 40002.
                        try {
                            reply = new JSONObject(object.toString());
                        } catch (Exception e) {
                            loaded.onError(AdErrorCode.AD_REQUEST_EXCEPTION.getCode(), AdErrorCode.AD_REQUEST_EXCEPTION.getMessage());
                            return;
                        }
                        JSONObject data = reply.optJSONObject("data");
                        // The default of -1 makes a reply without "code" count as a failure; code
                        // 0 without a data object is treated the same, as AD_NO_FILL (40001).
                        if (reply.optInt("code", -1) != 0 || data == null) {
                            loaded.onError(AdErrorCode.AD_NO_FILL.getCode(), AdErrorCode.AD_NO_FILL.getMessage());
                            return;
                        }
                        loaded.onAd(data);
                    }
                });
            }
        });
        // The parameters were put in the URL above, so the request is sent as GET.
        request.setGet(true);
        RequestExecutor.getInstance().execute(request);
    }
}
