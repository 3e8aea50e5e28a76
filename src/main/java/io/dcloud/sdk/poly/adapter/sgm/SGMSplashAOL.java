/*
 * Wraps the WindSplashAD splash SDK as a DCBaseAOLLoader. load first initializes the SDK through
 * the SGMInit singleton, then builds and loads a WindSplashAD with this loader as its listener.
 * The SDK's onSplashAd* events are forwarded to loadSuccess/loadFail or to the video ad callback.
 * For bidding slots, the parsed eCPM is reported when the ad loads. A win stores bidPrice, which
 * showIn passes to setBidEcpm just before showing; wins and losses are also reported back to the
 * ad object as notifications.
 */
package io.dcloud.sdk.poly.adapter.sgm;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.sigmob.windad.OnInitializationListener;
import com.sigmob.windad.Splash.WindSplashAD;
import com.sigmob.windad.Splash.WindSplashADListener;
import com.sigmob.windad.Splash.WindSplashAdRequest;
import com.sigmob.windad.WindAdBiddingLossReason;
import com.sigmob.windad.WindAdError;

import io.dcloud.sdk.core.entry.DCloudAOLSlot;
import io.dcloud.sdk.core.module.DCBaseAOLLoader;
import io.dcloud.sdk.core.util.AOLErrorUtil;
import io.dcloud.sdk.core.util.MainHandlerUtil;

import java.util.HashMap;
import java.util.Map;

public class SGMSplashAOL extends DCBaseAOLLoader implements WindSplashADListener {
    public String appId;
    public String appKey;
    public WindSplashAD splashAd;
    /**
     * Set only by biddingSuccess while splashAd exists. showIn passes it to setBidEcpm for bidding
     * slots, so it is still 0 if the ad is shown before any win.
     */
    public int bidPrice = 0;

    public SGMSplashAOL(DCloudAOLSlot slot, Activity activity) {
        super(slot, activity);
    }

    @Override
    public String getType() {
        return "sgm";
    }

    @Override
    public void init(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public void load(Map<String, Object> options) {
        // The ad object is created only after initialization succeeds, so isValid stays false
        // until then. An initialization failure is reported as code -5000 with the SDK's message.
        SGMInit.getInstance().init(getActivity(), appId, appKey, new OnInitializationListener() {
            @Override
            public void onInitializationFail(String error) {
                loadFail(-5000, error);
            }

            @Override
            public void onInitializationSuccess() {
                // The request carries only the slot id. Auto-hide stays enabled, and a fetch delay
                // of 5 is passed to the SDK.
                WindSplashAdRequest splashAdRequest = new WindSplashAdRequest(getSlotId(), null, null);
                splashAdRequest.setDisableAutoHideAd(false);
                splashAdRequest.setFetchDelay(5);
                // Passing this loader as the listener routes the SDK's load, show, click, skip and
                // close events into the onSplashAd* methods below.
                splashAd = new WindSplashAD(splashAdRequest, SGMSplashAOL.this);
                splashAd.loadAd();
            }
        });
    }

    @Override
    public boolean isValid() {
        return splashAd != null && splashAd.isReady();
    }

    @Override
    public void showIn(ViewGroup container) {
        if (container != null) {
            if (isValid()) {
                // show must run on the main looper. From any other thread the whole showIn call is
                // re-posted, so the container and validity checks run again on the main thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    if (isSlotSupportBidding()) {
                        // The winning price must be set on the ad before show is called.
                        splashAd.setBidEcpm(bidPrice);
                    }
                    splashAd.show(container);
                } else {
                    MainHandlerUtil.getMainHandler().post(
                            () -> showIn(container)
                    );
                }
            } else {
                // An invalid or unready ad is reported as -5008 and a null container as -5014.
                // Either report is made only when a video ad callback is registered.
                if (getVideoAdCallback() != null) {
                    getVideoAdCallback().onShowError(-5008, AOLErrorUtil.getErrorMsg(-5008));
                }
            }
        } else {
            if (getVideoAdCallback() != null) {
                getVideoAdCallback().onShowError(-5014, AOLErrorUtil.getErrorMsg(-5014));
            }
        }
    }

    @Override
    public void destroy() {
        if (splashAd != null) {
            splashAd.destroy();
            // Clearing the field makes isValid false afterwards and makes later bidding
            // notifications skip the ad.
            splashAd = null;
        }
    }

    @Override
    public void onSplashAdLoadSuccess(String placementId) {
        if (isSlotSupportBidding()) {
            // Parsing example: "12.5" becomes 12.5f and then 12 after the int cast. An empty or
            // non-numeric string leaves -1, so -1 is reported.
            String ecpm = splashAd.getEcpm();
            float parsedEcpm = -1f;
            if (!TextUtils.isEmpty(ecpm)) {
                try {
                    parsedEcpm = Float.parseFloat(ecpm);
                } catch (Exception e) {
                    try {
                        parsedEcpm = Integer.parseInt(ecpm);
                    } catch (Exception ex) {
                        // not a number: keep -1
                    }
                }
            }
            // The cast truncates toward zero, so any fraction of the eCPM is dropped.
            setBiddingECPM((int) parsedEcpm);
        }
        loadSuccess();
    }

    @Override
    public void onSplashAdLoadFail(WindAdError windAdError, String placementId) {
        loadFail(windAdError.getErrorCode(), windAdError.getMessage());
    }

    @Override
    public void onSplashAdShow(String placementId) {
        if (getVideoAdCallback() != null) {
            getVideoAdCallback().onShow();
        }
    }

    @Override
    public void onSplashAdShowError(WindAdError windAdError, String placementId) {
        if (getVideoAdCallback() != null) {
            // The SDK error is wrapped as code -5100 with a message such as "type:sgm;code:<sdk
            // code>;message:<sdk message>".
            getVideoAdCallback().onShowError(-5100, "type:" + getType() + ";code:" + windAdError.getErrorCode() + ";message:" + windAdError.getMessage());
        }
    }

    @Override
    public void onSplashAdSkip(String placementId) {
        if (getVideoAdCallback() != null) {
            getVideoAdCallback().onSkip();
        }
    }

    @Override
    public void onSplashAdClick(String placementId) {
        if (getVideoAdCallback() != null) {
            getVideoAdCallback().onClick();
        }
    }

    @Override
    public void onSplashAdClose(String placementId) {
        if (getVideoAdCallback() != null) {
            getVideoAdCallback().onClose();
        }
    }

    @Override
    public void biddingSuccess(int price, int highestLossPrice) {
        // The base class is updated first. The win notice then goes to the SDK with auction price,
        // highest loss price and currency CNY.
        super.biddingSuccess(price, highestLossPrice);
        if (splashAd != null) {
            bidPrice = price;
            Map<String, Object> eventRawInfo = new HashMap<>();
            eventRawInfo.put("AUCTION_PRICE", price);
            eventRawInfo.put("HIGHEST_LOSS_PRICE", highestLossPrice);
            eventRawInfo.put("CURRENCY", "CNY");
            splashAd.sendWinNotificationWithInfo(eventRawInfo);
        }
    }

    @Override
    public void biddingFail(int price, int highestLossPrice, int errorReason) {
        super.biddingFail(price, highestLossPrice, errorReason);
        if (splashAd != null) {
            Map<String, Object> eventRawInfo = new HashMap<>();
            eventRawInfo.put("AUCTION_PRICE", price);
            eventRawInfo.put("CURRENCY", "CNY");
            // errorReason 2 maps to the low-price loss reason. Reason 1 and any other value map to
            // the timeout reason. ADN_ID is always sent as "10001".
            if (errorReason == 1) {
                eventRawInfo.put("LOSS_REASON", WindAdBiddingLossReason.LOSS_REASON_RETURN_TIMEOUT.getCode());
            } else if (errorReason == 2) {
                eventRawInfo.put("LOSS_REASON", WindAdBiddingLossReason.LOSS_REASON_LOW_PRICE.getCode());
            } else {
                eventRawInfo.put("LOSS_REASON", WindAdBiddingLossReason.LOSS_REASON_RETURN_TIMEOUT.getCode());
            }
            eventRawInfo.put("ADN_ID", "10001");
            splashAd.sendLossNotificationWithInfo(eventRawInfo);
        }
    }

}
