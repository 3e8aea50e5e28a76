/*
 * Loads a splash ad through the SDK's SplashAd, forwards its callbacks to the base loader, and
 * reports bid results back to the SDK. load posts creation and loading to the UI thread, so
 * mSplashAd exists only after that runnable runs. show adds the ad to the container. The flags
 * isOnPause and isCallBackOnAdClose coordinate the SDK's close callback with a window-focus
 * listener, so a close that happens while the window is unfocused is forwarded only once focus
 * returns.
 */
package io.dcloud.sdk.poly.adapter.custom.bz;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.beizi.fusion.AdListener;
import com.beizi.fusion.SplashAd;

import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.splash.UniAdCustomSplashLoader;
import io.dcloud.sdk.poly.adapter.custom.bz.util.BZConstants;
import io.dcloud.sdk.poly.adapter.custom.bz.util.ThreadUtils;
import io.dcloud.sdk.poly.adapter.custom.bz.util.UIUtil;

import java.util.HashMap;
import java.util.Map;

public class CustomBZSplashAd extends UniAdCustomSplashLoader {


    /**
     * Assigned only inside the UI-thread runnable posted by load and cleared by destroy. Until
     * that runnable has run, isReady returns false and show fails with 200004.
     */
    private SplashAd mSplashAd;
    /**
     * True while the window holding the ad has lost focus and the ad has not yet closed. The focus
     * listener sets and clears it, and AdListener.onAdClosed reads it to decide whether to hold
     * the close back.
     */
    private boolean isOnPause;
    /**
     * Set when the SDK reports the close and reset at each load. With isOnPause, it makes the
     * close go out through either the SDK callback or the focus listener, not both.
     */
    private boolean isCallBackOnAdClose;

    private void sendLossNotificationWithInfo(int ecpm, int reason) {//竞败回传
        try {
            if (mSplashAd == null) {
                return;
            }
            Map<String, String> innerLoseParam = new HashMap<>();

            innerLoseParam.put("winPrice", String.valueOf(ecpm));
            innerLoseParam.put("adnId", "9999");
            // Reason 1 maps to "2", reason 2 maps to "1", and any other value maps to "999". For
            // example, onBidFail(120, 1) sends winPrice "120" and lossReason "2".
            String lossReason = "999";
            if(reason == 1){
                lossReason = "2";
            }else if(reason ==2){
                lossReason = "1";
            }
            innerLoseParam.put("lossReason", lossReason);
            mSplashAd.sendLossNotificationWithInfo(innerLoseParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendWinNotificationWithInfo(int ecpm, int highestLossPrice) {//竞价回传
        try {
            if (mSplashAd == null) {return;}
            Map<String, String> winParams = new HashMap<>();
            winParams.put("winPrice", String.valueOf(ecpm));
            winParams.put("highestLossPrice", String.valueOf(highestLossPrice));
            winParams.put("adnId", "9999");
            mSplashAd.sendWinNotificationWithInfo(winParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        try {
            if (mSplashAd != null) {
                // After cancel and clearing the field, isReady returns false, bid reports are
                // skipped and show fails with 200004.
                mSplashAd.cancel(null);
            }
            mSplashAd = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isReady() {
        if (mSplashAd != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void load(Activity activity, UniAdSlot adSlot) {
        // Cleared first so that a close recorded for an earlier ad cannot make the focus listener
        // forward a close for this one.
        isCallBackOnAdClose = false;
        if (activity == null) {
            onLoadFail(BZConstants.AD_REQUEST_FAIL_CODE_200001, BZConstants.AD_REQUEST_FAIL_CODE_200001_MESSAGE);
            return;
        }

        if (adSlot == null) {
            onLoadFail(BZConstants.AD_REQUEST_FAIL_CODE_200002, BZConstants.AD_REQUEST_FAIL_CODE_200002_MESSAGE);
            return;
        }

        // A null or empty slot id fails with the same 200002 code as a null slot.
        String spaceId = adSlot.getSlotId();
        if (TextUtils.isEmpty(spaceId)) {
            onLoadFail(BZConstants.AD_REQUEST_FAIL_CODE_200002, BZConstants.AD_REQUEST_FAIL_CODE_200002_MESSAGE);
            return;
        }

        // The SDK ad is built and loaded on the UI thread, so load returns before mSplashAd is
        // assigned.
        ThreadUtils.postToUIThread(new Runnable() {
            @Override
            public void run() {
                mSplashAd = new SplashAd(activity, null, spaceId, new AdListener() {
                    @Override
                    public void onAdClicked() {
                        CustomBZSplashAd.this.onAdClicked();
                    }

                    @Override
                    public void onAdClosed() {
                        isCallBackOnAdClose = true;
                        // While the window is unfocused, the close is held back; the listener
                        // added in show forwards it when focus returns.
                        if (!isOnPause) {
                            CustomBZSplashAd.this.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // The SDK supplies only a code, so the message is that code as text; for
                        // example, 3 becomes "3".
                        onLoadFail(errorCode, String.valueOf(errorCode));
                    }

                    @Override
                    public void onAdLoaded() {
                        // bid type 1: the price is taken from the ad itself
                        if (getBidType() == 1) {
                            if (mSplashAd != null) {
                                setBidPrice(mSplashAd.getECPM());
                            }
                        }
                        onLoadSuccess();
                    }

                    @Override
                    public void onAdShown() {
                        onAdShow();
                    }

                    @Override
                    public void onAdTick(long millisUntilFinished) {

                    }
                }, 5000);
                //注意：开发者可以通过adsize 控制开屏广告的大小
                int width = adSlot.getWidth();
                int height = adSlot.getHeight();
                // A width or height of zero or less falls back to the screen's width or height.
                // Both values go through px2dip before loadAd.
                if (width <= 0) {
                    width = UIUtil.getScreenWidthInPx(activity);
                }
                int sizeWidth = UIUtil.px2dip(activity, width);
                if (height <= 0) {
                    height = UIUtil.getScreenHeightInPx(activity);
                }
                int sizeHeight = UIUtil.px2dip(activity, height);
                mSplashAd.loadAd(sizeWidth, sizeHeight);
            }
        });
    }


    @Override
    public void onBidFail(int lossPrice, int lossReason) {
        super.onBidFail(lossPrice, lossReason);
        sendLossNotificationWithInfo(lossPrice, lossReason);
    }

    @Override
    public void onBidSuccess(int winPrice, int highestLossPrice) {
        super.onBidSuccess(winPrice, highestLossPrice);
        sendWinNotificationWithInfo(winPrice,highestLossPrice);
    }

    @Override
    public void show(final ViewGroup viewGroup) {
        if (viewGroup == null) {
            // A missing container is reported through onLoadFail with code 200003.
            onLoadFail(BZConstants.AD_REQUEST_FAIL_CODE_200003, BZConstants.AD_REQUEST_FAIL_CODE_200003_MESSAGE);
            return;
        }

        if (mSplashAd == null) {
            onLoadFail(BZConstants.AD_REQUEST_FAIL_CODE_200004, BZConstants.AD_REQUEST_FAIL_CODE_200004_MESSAGE);
            return;
        }

        ThreadUtils.postToUIThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Checked again because destroy may clear the field between posting this
                    // runnable and running it.
                    if (mSplashAd != null) {
                        mSplashAd.show(viewGroup);
                        viewGroup.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                            @Override
                            public void onWindowFocusChanged(boolean hasFocus) {
                                try{
                                    if (hasFocus) {
                                        // Trace: losing focus before the close sets isOnPause. The
                                        // SDK close then sets isCallBackOnAdClose but does not
                                        // forward the close. When focus returns, both flags are
                                        // true, so the listener removes itself and forwards the
                                        // close once.
                                        if (isOnPause && isCallBackOnAdClose) {
                                            if(viewGroup != null) {
                                                viewGroup.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
                                            }
                                            onAdClosed();
                                        }
                                        isOnPause = false;
                                    } else if (isCallBackOnAdClose) {
                                        // The close was already sent while focused, so nothing is
                                        // held back and the listener ends here.
                                        viewGroup.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
                                    } else {
                                        // Focus was lost while the ad is still open, so any close
                                        // during this time is deferred.
                                        isOnPause = true;
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        });
    }
}
