// Stand-in for io.dcloud.sdk.core.module.DCBaseAOLLoader (DCloud ad-loader core): the base of a
// network's ad loader. The host makes it with a slot and an Activity, calls init(appId, appKey) and
// load(options), and reads the load and bidding results from getEvents() and getBiddingECPM(). Show,
// click, skip, close and show-error events go to the VideoAdCallback the host sets before showIn.
package io.dcloud.sdk.core.module;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import io.dcloud.sdk.core.entry.DCloudAOLSlot;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class DCBaseAOLLoader {
    /** The host's listener for a shown ad's events. */
    public interface VideoAdCallback {
        void onShow();

        void onShowError(int code, String msg);

        void onSkip();

        void onClick();

        void onClose();
    }

    private final DCloudAOLSlot slot;
    private final Activity activity;
    private VideoAdCallback videoAdCallback;
    private int biddingECPM = -1;
    private final List<String> events = new CopyOnWriteArrayList<>();

    public DCBaseAOLLoader(DCloudAOLSlot slot, Activity activity) {
        this.slot = slot;
        this.activity = activity;
    }

    public abstract String getType();

    public abstract void init(String appId, String appKey);

    public abstract void load(Map<String, Object> options);

    public abstract boolean isValid();

    /** May be called from any thread. */
    public abstract void showIn(ViewGroup container);

    public abstract void destroy();

    public Activity getActivity() {
        return activity;
    }

    public String getSlotId() {
        return slot.getSlotId();
    }

    public boolean isSlotSupportBidding() {
        return slot.isSupportBidding();
    }

    protected void setBiddingECPM(int ecpm) {
        biddingECPM = ecpm;
    }

    /** Host side: the price the loader set before loadSuccess, or -1. */
    public int getBiddingECPM() {
        return biddingECPM;
    }

    protected void loadSuccess() {
        record("loadSuccess");
    }

    protected void loadFail(int code, String msg) {
        record("loadFail", code, msg);
    }

    /** Host side: the auction was won at price; highestLossPrice is the best losing bid. */
    public void biddingSuccess(int price, int highestLossPrice) {
        record("biddingSuccess", price, highestLossPrice);
    }

    /** Host side: the auction was lost; reason 1 is a timeout, 2 a low price. */
    public void biddingFail(int price, int highestLossPrice, int reason) {
        record("biddingFail", price, highestLossPrice, reason);
    }

    public VideoAdCallback getVideoAdCallback() {
        return videoAdCallback;
    }

    /** Host side: set before showIn. */
    public void setVideoAdCallback(VideoAdCallback callback) {
        videoAdCallback = callback;
    }

    private void record(String callback, Object... args) {
        events.add(args.length == 0 ? callback : callback + "(" + TextUtils.join(", ", args) + ")");
    }

    /** Host side: the load and bidding callbacks received so far, oldest first. */
    public List<String> getEvents() {
        return events;
    }
}
