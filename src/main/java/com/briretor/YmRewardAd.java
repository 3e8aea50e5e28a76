package com.briretor;

import android.app.Activity;

/**
 * A loaded reward ad.
 */
public interface YmRewardAd {

    interface RewardAdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();

        void onAdError();

        void onAdComplete();

        void onAdSkipped();

        void onRewardVerify();
    }

    /** False once the ad was shown or destroyed. */
    boolean isAdEnable();

    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void showRewardAd(Activity activity);

    void destroy();
}
