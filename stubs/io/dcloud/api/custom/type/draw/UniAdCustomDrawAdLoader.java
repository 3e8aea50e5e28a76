// Stand-in for io.dcloud.api.custom.type.draw.UniAdCustomDrawAdLoader (DCloud uni-ad custom adapter
// API): a load answers with a list of draw (vertical video) ad items, which the host reads from getAds().
package io.dcloud.api.custom.type.draw;

import io.dcloud.api.custom.type.UniAdCustomBaseLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class UniAdCustomDrawAdLoader extends UniAdCustomBaseLoader {
    private final List<UniAdCustomDrawAd> ads = new ArrayList<>();

    protected void onLoadSuccess(List<UniAdCustomDrawAd> list) {
        ads.addAll(list);
        record("onLoadSuccess", list.size() + " ad(s)");
    }

    /** Host side: the items received so far. */
    public List<UniAdCustomDrawAd> getAds() {
        return ads;
    }
}
