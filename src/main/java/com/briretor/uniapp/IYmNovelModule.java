/*
 * Exposes reader and ad features to uni-app JavaScript through @UniJSMethod calls. Ads follow a
 * two-step order: a load method builds a YmScene from a JSON options string and reports code 0
 * with an adId, or an error code and message. Later calls pass that adId back, where it is looked
 * up in AdRegistry to check availability or to show the ad. Load results use a one-shot invoke,
 * while show calls register a listener whose events reuse one callback through invokeAndKeepAlive.
 * Errors become a failure code or an onAdError event instead of being thrown to JavaScript.
 */
package com.briretor.uniapp;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.briretor.YmInterstitialAd;
import com.briretor.YmLoadManager;
import com.briretor.YmRewardAd;
import com.briretor.YmScene;
import com.briretor.ad.AdErrorCode;
import com.briretor.ad.AdRegistry;
import com.briretor.ad.AdStatus;
import com.briretor.ad.Ad;
import com.briretor.ad.InterstitialAdImpl;
import com.briretor.ad.InterstitialAdInstance;
import com.briretor.ad.RewardAdImpl;
import com.briretor.ad.RewardAdInstance;
import com.briretor.utils.StringUtil;
import com.briretor.views.YmConfig;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IYmNovelModule extends UniModule {


    /**
     * Sends a map of the form {type: event} and keeps the callback alive, because one show call
     * reports several events (show, click, close and more) through the same JS callback. Bridge
     * exceptions are swallowed.
     */
    private void onAdLifecycleCallback(UniJSCallback jsCallback, String type) {
        try {
            Map<String, Object> ret = new HashMap<String, Object>();
            ret.put("type", type);
            jsCallback.invokeAndKeepAlive(ret);
        } catch (Throwable e) {
        }
    }

    /**
     * Reports a failed load as {code, msg} with a plain invoke, so the callback is not kept alive
     * after this result.
     */
    private void onLoadFail(UniJSCallback jsCallback, int code, String message) {
        try {
            Map<String, Object> ret = new HashMap<String, Object>();
            ret.put("code", code);
            ret.put("msg", message);
            jsCallback.invoke(ret);
        } catch (Throwable e) {
        }
    }

    /**
     * Code 0 marks success. The returned adId is the key that isAdEnable, showRewardAd and
     * showInterstitialAd later look up in AdRegistry.
     */
    private void onLoadSuccess(UniJSCallback jsCallback, String adId) {
        try {
            Map<String, Object> ret = new HashMap<String, Object>();
            ret.put("code", 0);
            ret.put("adId", adId);
            jsCallback.invoke(ret);
        } catch (Throwable e) {
        }
    }


    /**
     * Shows a short native toast with the given text, using the SDK instance's context.
     */
    @UniJSMethod(uiThread = true)
    public void toast(String message) {
        Toast.makeText(mUniSDKInstance.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @UniJSMethod(uiThread = true)
    public void showImei() {//将imei复制到剪切板并显示
        String imei = YmConfig.getImei();

        ClipboardManager cmb = (ClipboardManager) mWXSDKInstance.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("imei", imei));
        // The toast text embeds the identifier itself, so String.format prints whatever
        // YmConfig.getImei returned, including the word null for a null value.
        Toast.makeText(mWXSDKInstance.getContext(), String.format("IMEI(%s)已复制到剪贴版", imei), Toast.LENGTH_SHORT).show();
    }

    @UniJSMethod(uiThread = true)
    public void setOutUserId(String outUserId) {
        // Hands the caller's id straight to YmConfig without checking it.
        YmConfig.setOutUserId(outUserId);
    }

    /**
     * Runs off the UI thread (uiThread = false), unlike the other exposed methods of this module.
     */
    @UniJSMethod(uiThread = false)
    public void loadRewardAd(String options, final UniJSCallback callback) {
        try {
            // optString yields an empty string for a missing key, so absent posId, thirdUserId or
            // extraData reach the builder as empty strings. Malformed JSON throws and is reported
            // as AD_REQUEST_EXCEPTION.
            JSONObject jsonObject = new JSONObject(options);
            String posId = jsonObject.optString("posId");
            String thirdUserId = jsonObject.optString("thirdUserId");
            String extraData = jsonObject.optString("extraData");
            YmScene scene = new YmScene.Builder()
                    .setPosId(posId).setThirdUserId(thirdUserId).setExtraData(extraData).build();

            YmConfig.getLoadManager().loadRewardAd(scene, new YmLoadManager.RewardAdListener() {
                @Override
                public void onError(int code, String msg) {
                    onLoadFail(callback, code, msg);
                }

                @Override
                public void onRewardAdLoad(YmRewardAd ymRewardAd) {
                    // A loaded but disabled ad is reported as AD_NO_FILL, so this method hands JS
                    // an adId only for an ad that was enabled when it loaded.
                    if (ymRewardAd.isAdEnable()) {
                        // The cast to RewardAdImpl gives access to getAdData, whose adId is the
                        // key JS later passes to isAdEnable and showRewardAd.
                        RewardAdImpl ad = (RewardAdImpl) ymRewardAd;
                        onLoadSuccess(callback, ad.getAdData().getAdId());
                    } else {
                        onLoadFail(callback, AdErrorCode.AD_NO_FILL.getCode(), AdErrorCode.AD_NO_FILL.getMessage());
                    }
                }
            });
        } catch (Throwable e) {
            onLoadFail(callback, AdErrorCode.AD_REQUEST_EXCEPTION.getCode(), AdErrorCode.AD_REQUEST_EXCEPTION.getMessage());
        }
    }

    /**
     * Answers {result: true} only when adId is registered and that ad reports itself enabled; an
     * unknown id yields false. If the bridge throws, the exception is swallowed and the callback
     * may never fire.
     */
    @UniJSMethod(uiThread = true)
    public void isAdEnable(String adId, UniJSCallback jsCallback) {
        try {
            Map<String, Object> ret = new HashMap<String, Object>();
            AdStatus adStatus = AdRegistry.getAd(adId);
            ret.put("result", adStatus != null && adStatus.isAdEnable() ? Boolean.TRUE : Boolean.FALSE);
            jsCallback.invoke(ret);
        } catch (Throwable throwable) {
        }
    }

    @UniJSMethod(uiThread = true)
    public void showRewardAd(String adId, final UniJSCallback jsCallback) {
        try {
            // Showing needs an Activity context; any other context ends in a single onAdError
            // event.
            if (mUniSDKInstance.getContext() instanceof Activity) {
                Ad ad = AdRegistry.getAd(adId);
                // The instance check also rejects an id registered for a different ad kind, such
                // as an interstitial id passed here.
                if (ad == null || !(ad instanceof RewardAdInstance)) {
                    onAdLifecycleCallback(jsCallback, "onAdError");
                    return;
                } else {
                    YmRewardAd ymRewardAd = (YmRewardAd) ad;
                    // Registered before showRewardAd is called, so events raised while showing
                    // reach JS. Each event is sent as a type string of the same name.
                    ymRewardAd.setRewardAdInteractionListener(new YmRewardAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            onAdLifecycleCallback(jsCallback, "onAdShow");
                        }

                        @Override
                        public void onAdClick() {
                            onAdLifecycleCallback(jsCallback, "onAdClick");
                        }

                        @Override
                        public void onAdClose() {
                            onAdLifecycleCallback(jsCallback, "onAdClose");
                        }

                        @Override
                        public void onAdError() {
                            onAdLifecycleCallback(jsCallback, "onAdError");
                        }

                        @Override
                        public void onAdComplete() {
                            onAdLifecycleCallback(jsCallback, "onAdComplete");
                        }

                        @Override
                        public void onAdSkipped() {
                            onAdLifecycleCallback(jsCallback, "onAdSkipped");
                        }

                        @Override
                        public void onRewardVerify() {
                            onAdLifecycleCallback(jsCallback, "onRewardVerify");
                        }
                    });
                    ymRewardAd.showRewardAd((Activity) mUniSDKInstance.getContext());
                }
            } else {
                onAdLifecycleCallback(jsCallback, "onAdError");
            }
        } catch (Throwable e) {
            // Any exception, including one from the cast or from showing, becomes onAdError
            // instead of propagating to JS.
            onAdLifecycleCallback(jsCallback, "onAdError");
        }
    }

    /**
     * Unlike loadRewardAd, this runs on the UI thread and requires an Activity, which the load
     * manager receives along with the scene. Only posId is read from the options.
     */
    @UniJSMethod(uiThread = true)
    public void loadYmInterstitialAd(String options, final UniJSCallback callback) {
        try {
            if (mUniSDKInstance.getContext() instanceof Activity) {
                JSONObject jsonObject = new JSONObject(options);
                String posId = jsonObject.optString("posId");
                YmScene scene = new YmScene.Builder().setPosId(posId).build();

                YmConfig.getLoadManager()
                        .loadYmInterstitialAd((Activity) mUniSDKInstance.getContext(), scene, new YmLoadManager.InterstitialAdListener() {
                            @Override
                            public void onError(int code, String msg) {
                                onLoadFail(callback, code, msg);
                            }

                            @Override
                            public void onInterstitialAdLoad(YmInterstitialAd ymInterstitialAd) {
                                // Same enable check as the reward path: a disabled result becomes
                                // AD_NO_FILL.
                                if (ymInterstitialAd.isAdEnable()) {
                                    InterstitialAdImpl ad = (InterstitialAdImpl) ymInterstitialAd;
                                    onLoadSuccess(callback, ad.getAdData().getAdId());
                                } else {
                                    onLoadFail(callback, AdErrorCode.AD_NO_FILL.getCode(), AdErrorCode.AD_NO_FILL.getMessage());
                                }
                            }
                        });
            } else {
                // Throwing here routes a non-Activity context to the same AD_REQUEST_EXCEPTION
                // report as bad JSON or a failed load request.
                throw new Exception("需要activity上下文");
            }
        } catch (Throwable e) {
            onLoadFail(callback, AdErrorCode.AD_REQUEST_EXCEPTION.getCode(), AdErrorCode.AD_REQUEST_EXCEPTION.getMessage());
        }
    }

    @UniJSMethod(uiThread = true)
    public void showInterstitialAd(String adId, final UniJSCallback jsCallback) {
        try {
            if (mUniSDKInstance.getContext() instanceof Activity) {
                Ad ad = AdRegistry.getAd(adId);
                // Rejects unknown ids and ids registered for another ad kind, reporting onAdError.
                if (ad == null || !(ad instanceof InterstitialAdInstance)) {
                    onAdLifecycleCallback(jsCallback, "onAdError");
                    return;
                } else {
                    YmInterstitialAd ymInterstitialAd = (YmInterstitialAd) ad;
                    // Interstitial ads report only show, click, close and error; there are no
                    // complete, skipped or reward-verify events as in showRewardAd.
                    ymInterstitialAd.setInterstitialAdInteractionListener(new YmInterstitialAd.InterstitialAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            onAdLifecycleCallback(jsCallback, "onAdShow");
                        }

                        @Override
                        public void onAdClick() {
                            onAdLifecycleCallback(jsCallback, "onAdClick");
                        }

                        @Override
                        public void onAdClose() {
                            onAdLifecycleCallback(jsCallback, "onAdClose");
                        }

                        @Override
                        public void onAdError() {
                            onAdLifecycleCallback(jsCallback, "onAdError");
                        }
                    });
                    ymInterstitialAd.showInterstitialAd((Activity) mUniSDKInstance.getContext());
                }
            } else {
                onAdLifecycleCallback(jsCallback, "onAdError");
            }
        } catch (Throwable e) {
            onAdLifecycleCallback(jsCallback, "onAdError");
        }
    }

    @UniJSMethod(uiThread = true)
    public void openReader(String bookId) {
        // When StringUtil.isNotEmpty rejects bookId, the no-argument openReader is used instead of
        // opening a specific book.
        if (StringUtil.isNotEmpty(bookId)) {
            YmConfig.openReader(bookId);
        } else {
            YmConfig.openReader();
        }
    }
}
