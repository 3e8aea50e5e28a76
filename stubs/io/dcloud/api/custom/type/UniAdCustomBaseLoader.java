// Stand-in for io.dcloud.api.custom.type.UniAdCustomBaseLoader (DCloud uni-ad custom adapter API):
// the base of every loader an adapter returns from getAdsByType. The host sets the bid type before
// load, then reads the callbacks it received from getEvents() and the loader's price from getBidPrice().
package io.dcloud.api.custom.type;

import android.app.Activity;

import io.dcloud.api.custom.base.UniAdHostRecord;
import io.dcloud.api.custom.base.UniAdSlot;

public abstract class UniAdCustomBaseLoader extends UniAdHostRecord {
    private int bidType;
    private int bidPrice = -1;

    public abstract void load(Activity activity, UniAdSlot adSlot);

    public void destroy() {
    }

    /** 1 means the slot is in a bidding auction. */
    public int getBidType() {
        return bidType;
    }

    /** Host side: set before load. */
    public void setBidType(int bidType) {
        this.bidType = bidType;
    }

    protected void setBidPrice(int price) {
        bidPrice = price;
    }

    /** Host side: the price the loader set, or -1. */
    public int getBidPrice() {
        return bidPrice;
    }

    /** Host side: the auction was won at winPrice; secondPrice is the highest losing price. */
    public void onBidSuccess(int winPrice, int secondPrice) {
        record("onBidSuccess", winPrice, secondPrice);
    }

    /** Host side: the auction was lost to winPrice; reason 1 is a timeout, 2 a low price. */
    public void onBidFail(int winPrice, int reason) {
        record("onBidFail", winPrice, reason);
    }

    protected void onLoadSuccess() {
        record("onLoadSuccess");
    }

    protected void onLoadFail(int code, String msg) {
        record("onLoadFail", code, msg);
    }

    protected void onAdShow() {
        record("onAdShow");
    }

    protected void onAdClicked() {
        record("onAdClicked");
    }

    protected void onAdClosed() {
        record("onAdClosed");
    }
}
