// Stand-in for io.dcloud.api.custom.type.feed.UniAdCustomNativeAdLoader (DCloud uni-ad custom adapter
// API): a load answers with a list of native ad items, which the host reads from getAds() and renders.
package io.dcloud.api.custom.type.feed;

import io.dcloud.api.custom.type.UniAdCustomBaseLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class UniAdCustomNativeAdLoader extends UniAdCustomBaseLoader {
    private final List<UniAdCustomNativeAd> ads = new ArrayList<>();

    protected void onLoadSuccess(List<UniAdCustomNativeAd> list) {
        ads.addAll(list);
        record("onLoadSuccess", list.size() + " ad(s)");
    }

    /** Host side: the items received so far. */
    public List<UniAdCustomNativeAd> getAds() {
        return ads;
    }
}
