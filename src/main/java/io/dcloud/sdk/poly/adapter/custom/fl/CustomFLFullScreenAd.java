/*
 * Builds a YdFullVideo keyed by the slot id, attaches a listener that maps its events to the base
 * callbacks, and requests the video. onVideoPrepared marks the load as successful, setting the
 * price first when the bid type is 1. onVideoPlayStart reports the show, and onPageDismiss reports
 * the close. isReady, show and the bid uploads defer to the stored video, and all of them become
 * no-ops or return false once destroy has cleared it.
 */
package io.dcloud.sdk.poly.adapter.custom.fl;

import android.app.Activity;
import android.text.TextUtils;

import com.fl.saas.base.interfaces.AdViewFullVideoListener;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.ydsdk.YdFullVideo;

import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.full.UniAdCustomFullScreenVideoLoader;

public class CustomFLFullScreenAd extends UniAdCustomFullScreenVideoLoader {

    YdFullVideo ydFullVideo;

    @Override
    public void load(Activity context, UniAdSlot adSlot) {
        String posId = adSlot.getSlotId();
        if (TextUtils.isEmpty(posId)) {
            onLoadFail(330002, "posId无效");
        } else {
            // Building the video and requesting it must happen in this order, because
            // requestFullVideo runs on the field this assignment fills.
            ydFullVideo = new YdFullVideo.Builder(context)
                    .setKey(posId).setVideoListener(new AdViewFullVideoListener() {
                @Override
                public void onAdClicked() {
                    CustomFLFullScreenAd.this.onAdClicked();
                }

                @Override
                public void onPageDismiss() {
                    // onPageDismiss is the only close signal.
                    CustomFLFullScreenAd.this.onAdClosed();
                }

                @Override
                public void onVideoPlayStart() {
                    onAdShow();
                }

                @Override
                public void onVideoPrepared() {
                    // bid type 1: the price is taken from the ad itself
                    if (getBidType() == 1) {
                        setBidPrice(ydFullVideo.getECPM());
                    }
                    // Placed after setBidPrice so the price is already set when success is
                    // reported.
                    onLoadSuccess();
                }

                @Override
                public void onAdFailed(YdError error) {
                    onLoadFail(error.getCode(), error.getMsg());
                }
            }).build();
            ydFullVideo.requestFullVideo();

        }
    }

    @Override
    public boolean isReady() {
        // Before load or after destroy the field is null, so false is returned without asking the
        // SDK.
        if (ydFullVideo != null) {
            return ydFullVideo.isReady();
        }
        return false;
    }

    @Override
    public void destroy() {
        if (ydFullVideo != null) {
            ydFullVideo.destroy();
            ydFullVideo = null;
        }
    }

    @Override
    public void show(Activity context) {
        if (ydFullVideo != null) {
            ydFullVideo.show();
        }
    }

    @Override
    public void onBidSuccess(int ecpm, int secEcpm) {
        if (ydFullVideo != null) {
            ydFullVideo.biddingResultUpload(true, ecpm, secEcpm);
        }
    }

    @Override
    public void onBidFail(int winEcpm, int secEcpm) {
        if (ydFullVideo != null) {
            // On loss, winEcpm is uploaded and secEcpm is replaced with 0, as in the draw ad.
            ydFullVideo.biddingResultUpload(false, winEcpm, 0);
        }
    }
}
