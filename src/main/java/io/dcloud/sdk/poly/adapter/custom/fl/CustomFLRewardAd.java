/*
 * Loads a reward video through the SDK for the host's slot id and maps the SDK's callbacks to the
 * base loader's reports. load builds the video, keeps it in ydVideo and requests it. isReady,
 * show, destroy and the two bid reports all act on that field, and each does nothing (isReady
 * gives false) before load or after destroy. Reward, completion and skip arrive as separate
 * callbacks, so the host can tell a rewarded view from a skipped one.
 */
package io.dcloud.sdk.poly.adapter.custom.fl;

import android.app.Activity;
import android.text.TextUtils;

import com.fl.saas.base.interfaces.AdViewVideoListener;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.ydsdk.YdVideo;

import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.reward.UniAdCustomRewardLoader;

/**
 * Reward video loader. Load success is reported once the SDK says the video is ready; reward,
 * play-end and skip are forwarded one to one.
 */
public class CustomFLRewardAd extends UniAdCustomRewardLoader {

    /**
     * Set by load and cleared by destroy. A second load replaces it without destroying the first
     * video.
     */
    YdVideo ydVideo;

    @Override
    public void load(Activity context, UniAdSlot adSlot) {
        String posId = adSlot.getSlotId();
        // An empty or null slot id fails with 330002 before anything is built.
        if (TextUtils.isEmpty(posId)) {
            onLoadFail(330002, "posId无效");
        } else {
            // The field must be assigned before requestRewardVideo runs, because onAdReady reads
            // the ECPM back through it.
            ydVideo = new YdVideo.Builder(context)
                    .setKey(posId).setVideoListener(new AdViewVideoListener() {
                @Override
                public void onAdReady() {
                    // bid type 1: the price is taken from the ad itself
                    if (getBidType() == 1) {
                        setBidPrice(ydVideo.getECPM());
                    }
                    onLoadSuccess();
                }

                @Override
                public void onAdDisplay() {
                    onAdShow();
                }

                @Override
                public void onAdClick() {
                    onAdClicked();
                }

                @Override
                public void onVideoReward() {
                    // The reward is reported on the SDK's reward callback, not on completion.
                    // Playing to the end only reports play end.
                    onReward();
                }

                @Override
                public void onVideoCompleted() {
                    onAdPlayEnd();
                }

                @Override
                public void onSkipVideo() {
                    // A skip is reported as its own event, not as a close.
                    onAdSkip();
                }

                @Override
                public void onAdClose() {
                    onAdClosed();
                }

                @Override
                public void onAdFailed(YdError error) {
                    // SDK errors become load failures with the SDK's own code and message.
                    onLoadFail(error.getCode(), error.getMsg());
                }
            }).build();
            ydVideo.requestRewardVideo();
        }
    }

    @Override
    public boolean isReady() {
        if (ydVideo != null) {
            return ydVideo.isReady();
        }
        return false;
    }

    @Override
    public void destroy() {
        if (ydVideo != null) {
            ydVideo.destroy();
            ydVideo = null;
        }
    }

    @Override
    public void show(Activity context) {
        // Without a loaded video this does nothing and reports no failure.
        if (ydVideo != null) {
            ydVideo.show();
        }
    }

    @Override
    public void onBidSuccess(int ecpm, int secEcpm) {
        if (ydVideo != null) {
            // A win uploads both prices unchanged.
            ydVideo.biddingResultUpload(true, ecpm, secEcpm);
        }
    }

    @Override
    public void onBidFail(int winEcpm, int secEcpm) {
        if (ydVideo != null) {
            // Losses upload 0 as the second price.
            ydVideo.biddingResultUpload(false, winEcpm, 0);
        }
    }
}
