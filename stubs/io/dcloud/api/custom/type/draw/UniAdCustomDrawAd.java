// Stand-in for io.dcloud.api.custom.type.draw.UniAdCustomDrawAd (DCloud uni-ad custom adapter API):
// one draw ad item, handled by the host like a native item, with the video start and end callbacks too.
package io.dcloud.api.custom.type.draw;

import io.dcloud.api.custom.type.feed.UniAdCustomNativeAd;

public abstract class UniAdCustomDrawAd extends UniAdCustomNativeAd {
    protected void onVideoPlayStart() {
        record("onVideoPlayStart");
    }

    protected void onVideoPlayEnd() {
        record("onVideoPlayEnd");
    }
}
