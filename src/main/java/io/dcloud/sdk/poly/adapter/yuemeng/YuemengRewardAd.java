/*
 * Loads and shows one reward ad. load maps the framework slot id to a channel slot id through
 * YuemengInitializer's stored configuration. It then builds a YmScene with the optional user id
 * and extra data and requests the ad from YmLoadManager. The ad is kept only if it reports itself
 * enabled. show attaches a listener that maps each SDK event to a framework callback, then
 * displays the ad. Without a successful initialization no slot config exists, so load fails with
 * 20002.
 */
package io.dcloud.sdk.poly.adapter.yuemeng;

import android.app.Activity;
import android.text.TextUtils;

import com.briretor.YmLoadManager;
import com.briretor.YmRewardAd;
import com.briretor.YmScene;
import com.briretor.ad.AdErrorCode;
import com.briretor.views.YmConfig;

import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.reward.UniAdCustomRewardLoader;

import java.util.Map;

public class YuemengRewardAd extends UniAdCustomRewardLoader {
    /**
     * Set only when a loaded ad reports itself enabled; cleared by destroy.
     */
    private YmRewardAd rewardAd;

    @Override
    public boolean isReady() {
        // isAdEnable is checked again here, so an ad that has become unusable since loading is not
        // ready.
        return rewardAd != null && rewardAd.isAdEnable();
    }

    @Override
    public void destroy() {
        if (rewardAd != null) {
            rewardAd.destroy();
            rewardAd = null;
        }
    }

    @Override
    public void load(Activity activity, UniAdSlot adSlot) {
        // The lookup returns null for an unknown slot id or before initialization has stored
        // configs; both cases fail with 20002.
        Map<String, Object> slotConfig = YuemengInitializer.getSlotConfig(adSlot.getSlotId());
        if (slotConfig == null) {
            YuemengErrorCode errorCode = YuemengErrorCode.AD_POSID_INVALID;
            onLoadFail(errorCode.getErrorCode(), errorCode.getErrorMsg());
            return;
        }
        String channelSlotId = (String) slotConfig.get("adChannalCode");
        String rewardType = (String) slotConfig.get("reward_setting");
        if (TextUtils.isEmpty(channelSlotId)) {
            YuemengErrorCode errorCode = YuemengErrorCode.AD_POSID_INVALID;
            onLoadFail(errorCode.getErrorCode(), errorCode.getErrorMsg());
            return;
        }
        YmScene.Builder sceneBuilder = new YmScene.Builder()
                .setPosId(channelSlotId);
        // The user id and extra data are added to the scene only when non-empty.
        if (!TextUtils.isEmpty(adSlot.getUserId())) {
            sceneBuilder.setThirdUserId(adSlot.getUserId());
        }
        if (!TextUtils.isEmpty(adSlot.getExtra())) {
            sceneBuilder.setExtraData(adSlot.getExtra());
        }
        YmScene scene = sceneBuilder.build();
        YmLoadManager loadManager = YmConfig.getLoadManager();
        loadManager.loadRewardAd(scene, new YmLoadManager.RewardAdListener() {
            @Override
            public void onError(int code, String msg) {
                YuemengRewardAd.this.onLoadFail(code, msg);
            }

            @Override
            public void onRewardAdLoad(YmRewardAd ad) {
                // A disabled ad is reported with the SDK's no-fill code and is not stored.
                if (ad.isAdEnable()) {
                    rewardAd = ad;
                    YuemengRewardAd.this.onLoadSuccess();
                } else {
                    AdErrorCode errorCode = AdErrorCode.AD_NO_FILL;
                    YuemengRewardAd.this.onLoadFail(errorCode.getCode(), errorCode.getMessage());
                }
            }
        });
    }

    @Override
    public void show(Activity activity) {
        try {
            // A missing or disabled ad fails with 20005 without calling the SDK.
            if (!isReady()) {
                YuemengErrorCode errorCode = YuemengErrorCode.AD_REWARDAD_SHOW_INVALID;
                onAdPlayError(errorCode.getErrorCode(), errorCode.getErrorMsg());
                return;
            }
            // The listener is attached before showRewardAd, so events raised during display reach
            // the framework.
            rewardAd.setRewardAdInteractionListener(new YmRewardAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    YuemengRewardAd.this.onAdShow();
                }

                @Override
                public void onAdError() {
                    YuemengErrorCode errorCode = YuemengErrorCode.AD_REWARDAD_SHOW_INVALID;
                    YuemengRewardAd.this.onAdPlayError(errorCode.getErrorCode(), errorCode.getErrorMsg());
                }

                @Override
                public void onAdComplete() {
                    YuemengRewardAd.this.onAdPlayEnd();
                }

                @Override
                public void onRewardVerify() {
                    // The reward callback is separate from onAdComplete, which only signals that
                    // playback ended.
                    YuemengRewardAd.this.onReward();
                }

                @Override
                public void onAdClose() {
                    YuemengRewardAd.this.onAdClosed();
                }

                @Override
                public void onAdSkipped() {
                    YuemengRewardAd.this.onAdSkip();
                }

                @Override
                public void onAdClick() {
                    YuemengRewardAd.this.onAdClicked();
                }
            });
            rewardAd.showRewardAd(activity);
        } catch (Throwable throwable) {
            // Any exception thrown while attaching the listener or showing the ad is reported as
            // 20006.
            YuemengErrorCode errorCode = YuemengErrorCode.AD_REWARDAD_SHOW_EXCEPTION;
            onAdPlayError(errorCode.getErrorCode(), errorCode.getErrorMsg());
        }
    }
}
