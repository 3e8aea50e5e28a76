// Stand-in for io.dcloud.api.custom.type.feed.UniAdCustomNativeAd (DCloud uni-ad custom adapter API):
// one native ad item. The host calls render(); on onRenderSuccess it attaches getNativeAd() to its
// container; it reports the auction with onBidSuccess/onBidFail and ends with destroy().
package io.dcloud.api.custom.type.feed;

import android.view.View;

import io.dcloud.api.custom.base.UniAdHostRecord;

public abstract class UniAdCustomNativeAd extends UniAdHostRecord {
    private int bidPrice = -1;

    public abstract void render();

    public abstract View getNativeAd();

    public abstract void destroy();

    public void setBidPrice(int price) {
        bidPrice = price;
    }

    /** Host side: the price the loader set on this item, or -1. */
    public int getBidPrice() {
        return bidPrice;
    }

    public void onBidSuccess(int winPrice, int secondPrice) {
        record("onBidSuccess", winPrice, secondPrice);
    }

    public void onBidFail(int winPrice, int reason) {
        record("onBidFail", winPrice, reason);
    }

    protected void onRenderSuccess() {
        record("onRenderSuccess");
    }

    protected void onRenderFail(int code, String msg) {
        record("onRenderFail", code, msg);
    }

    protected void onAdShow() {
        record("onAdShow");
    }

    protected void onAdClicked() {
        record("onAdClicked");
    }

    protected void onAdClosed(String reason) {
        record("onAdClosed", reason);
    }
}
