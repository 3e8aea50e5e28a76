// Stand-in for com.fl.saas.ydsdk.YdFullVideo (FL/Yd ad SDK): a full-screen video; loads as YdAd
// describes. show starts the ready video.
package com.fl.saas.ydsdk;

import android.content.Context;

import com.fl.saas.base.interfaces.AdViewFullVideoListener;
import com.fl.saas.config.exception.YdError;

/**
 * Builds a full-screen video that loads through YdAd.request and passes each event to the
 * builder's listener; show starts playback only when the ad is ready.
 */
public class YdFullVideo extends YdAd {
    private final AdViewFullVideoListener listener;

    private YdFullVideo(Builder builder) {
        super(builder.context, builder.key);
        listener = builder.listener;
    }

    public void requestFullVideo() {
        request();
    }

    public void show() {
        if (isReady()) {
            listener.onVideoPlayStart();
        }
    }

    @Override
    void onReady() {
        listener.onVideoPrepared();
    }

    @Override
    void onFailed(YdError error) {
        listener.onAdFailed(error);
    }

    @Override
    public void click() {
        listener.onAdClicked();
    }

    @Override
    public void close() {
        listener.onPageDismiss();
    }

    public static class Builder {
        private final Context context;
        private String key;
        private AdViewFullVideoListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setVideoListener(AdViewFullVideoListener listener) {
            this.listener = listener;
            return this;
        }

        public YdFullVideo build() {
            return new YdFullVideo(this);
        }
    }
}
