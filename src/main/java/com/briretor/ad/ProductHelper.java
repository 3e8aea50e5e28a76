package com.briretor.ad;

import android.app.Activity;

import com.briretor.YmLoadManager;
import com.briretor.YmRewardAd;
import com.briretor.YmScene;
import com.briretor.views.YmConfig;

/**
 * Preloads the reward ad of a product (its id is the position) and shows it.
 */
public class ProductHelper {
    private YmRewardAd rewardAd;

    public boolean isLoaded() {
        return rewardAd != null && rewardAd.isAdEnable();
    }

    public void load(String productId, String channel) {
        YmConfig.getLoadManager().loadRewardAd(new YmScene.Builder().setPosId(productId).setExtraData(channel).build(),
                new YmLoadManager.RewardAdListener() {
                    @Override
                    public void onError(int code, String msg) {
                        rewardAd = null;
                    }

                    @Override
                    public void onRewardAdLoad(YmRewardAd ad) {
                        rewardAd = ad;
                    }
                });
    }

    /** Before a load finished there is no ad, and the NullPointerException goes to the caller. */
    public void show(Activity activity, YmRewardAd.RewardAdInteractionListener listener) {
        rewardAd.setRewardAdInteractionListener(listener);
        rewardAd.showRewardAd(activity);
    }
}
