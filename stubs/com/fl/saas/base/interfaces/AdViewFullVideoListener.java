// Stand-in for com.fl.saas.base.interfaces.AdViewFullVideoListener (FL/Yd ad SDK): a full-screen
// video's events.
package com.fl.saas.base.interfaces;

import com.fl.saas.config.exception.YdError;

public interface AdViewFullVideoListener {
    void onAdClicked();

    void onPageDismiss();

    void onVideoPlayStart();

    void onVideoPrepared();

    void onAdFailed(YdError error);
}
