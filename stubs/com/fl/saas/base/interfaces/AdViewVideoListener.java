// Stand-in for the FL/Yd ad SDK's listener of reward videos (com.fl.saas.base.interfaces): besides
// AdViewListener's events, the video earns its reward, plays to its end, or is skipped.
package com.fl.saas.base.interfaces;

public interface AdViewVideoListener extends AdViewListener {
    void onVideoReward();

    void onVideoCompleted();

    void onSkipVideo();
}
