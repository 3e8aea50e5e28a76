package com.briretor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.beizi.fusion.BeiZiAd;
import com.beizi.fusion.BeiZis;
import com.beizi.fusion.RewardedVideoAd;
import com.fl.saas.api.mixNative.NativeAd;
import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.ydsdk.YdAd;
import com.fl.saas.ydsdk.YdVideo;

import io.dcloud.api.custom.UniAdCustomAdapter;
import io.dcloud.api.custom.base.UniAdPrivacyConfig;
import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.UniAdCustomBaseLoader;
import io.dcloud.api.custom.type.draw.UniAdCustomDrawAdLoader;
import io.dcloud.api.custom.type.feed.UniAdCustomNativeAd;
import io.dcloud.api.custom.type.feed.UniAdCustomNativeAdLoader;
import io.dcloud.api.custom.type.full.UniAdCustomFullScreenVideoLoader;
import io.dcloud.api.custom.type.interstitial.UniAdCustomInterstitialLoader;
import io.dcloud.api.custom.type.reward.UniAdCustomRewardLoader;
import io.dcloud.api.custom.type.splash.UniAdCustomSplashLoader;
import io.dcloud.sdk.core.entry.DCloudAOLSlot;
import io.dcloud.sdk.core.module.DCBaseAOLLoader;
import io.dcloud.sdk.poly.adapter.custom.bz.CustomBZAdapter;
import io.dcloud.sdk.poly.adapter.custom.fl.CustomFLAdapter;
import io.dcloud.sdk.poly.adapter.sgm.SGMSplashAOL;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The uni-ad host's part for the BeiZi, FL and Sigmob adapters: it makes each adapter, inits it,
 * loads each ad type on a slot, shows it, plays the user's part through the stand-in SDKs'
 * simulation hooks (click, close, ...) and reports the auction, then prints what each adapter told it.
 * The stand-in SDKs load a slot id made of digits, at the price of its last three digits; any other
 * slot id gets no ad.
 */
class AdaptersExample {
    private static ActivityController<Activity> controller;
    private static Activity activity;
    private static FrameLayout screen;

    private static void print(String what, Object result) {
        System.out.println("[start] " + what + " -> " + result);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void run() throws Exception {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        screen = activity.findViewById(android.R.id.content);
        beiZi();
        fl();
        sigmob();
    }

    /** Makes a loader of the type, in bidding, and loads the slot. */
    private static UniAdCustomBaseLoader load(UniAdCustomAdapter adapter, int type, String slotId) {
        UniAdCustomBaseLoader loader = adapter.getAdsByType(type);
        loader.setBidType(1);
        loader.load(activity, new UniAdSlot(slotId, 0, 0, null, null));
        idle();
        return loader;
    }

    private static void beiZi() throws Exception {
        CustomBZAdapter adapter = new CustomBZAdapter();
        adapter.init(activity, new JSONObject());
        adapter.setPrivacyConfig(new UniAdPrivacyConfig("CanUseSensor"));
        adapter.setPersonalAd(false);
        adapter.init(activity, new JSONObject().put("appid", "bz-app"));
        print("BeiZi init without appid, then with one; SDK forbids sensor, personalized", adapter.getEvents()
                + ", " + BeiZis.getCustomController().forbidSensor() + ", " + BeiZis.isSupportPersonalized());

        UniAdCustomInterstitialLoader interstitial = (UniAdCustomInterstitialLoader) load(adapter, 15, "100250");
        interstitial.show(activity);
        BeiZiAd.last().click();
        BeiZiAd.last().close();
        interstitial.onBidSuccess(300, 260);
        print("BeiZi interstitial load (price " + interstitial.getBidPrice() + "), show, click, close, win",
                interstitial.getEvents() + ", sent " + BeiZiAd.last().getWinNotification());

        UniAdCustomRewardLoader reward = (UniAdCustomRewardLoader) load(adapter, 9, "100150");
        reward.show(activity);
        ((RewardedVideoAd) BeiZiAd.last()).playToEnd();
        BeiZiAd.last().close();
        reward.onBidFail(300, 2);
        print("BeiZi reward load, show, play to end, close, loss", reward.getEvents()
                + ", sent " + BeiZiAd.last().getLossNotification());

        UniAdCustomNativeAdLoader feed = (UniAdCustomNativeAdLoader) load(adapter, 4, "100120");
        UniAdCustomNativeAd item = feed.getAds().get(0);
        item.render();
        screen.addView(item.getNativeAd());
        BeiZiAd.last().click();
        BeiZiAd.last().close();
        item.destroy();
        item.render();
        print("BeiZi native load (item price " + item.getBidPrice() + "), render, on screen, click, close, destroy, render",
                feed.getEvents() + " " + item.getEvents());

        UniAdCustomSplashLoader splash = (UniAdCustomSplashLoader) load(adapter, 1, "100300");
        splash.show(screen);
        idle();
        controller.windowFocusChanged(false);
        idle();
        BeiZiAd.last().close();
        print("BeiZi splash load, show, close while the window lacks focus", splash.getEvents());
        controller.windowFocusChanged(true);
        idle();
        print("BeiZi splash after the window regains focus", splash.getEvents());

        print("BeiZi interstitial with an empty slot id; reward on a slot with no ad", load(adapter, 15, "").getEvents()
                + " " + load(adapter, 9, "no-such-slot").getEvents());
    }

    private static void fl() throws Exception {
        CustomFLAdapter adapter = new CustomFLAdapter();
        adapter.setPrivacyConfig(new UniAdPrivacyConfig("CanUseLocation"));
        adapter.init(activity, new JSONObject());
        adapter.init(activity, new JSONObject().put("appid", "fl-app"));
        boolean location = DeviceUtil.isCanUseLocation;
        adapter.setPrivacyConfig(new UniAdPrivacyConfig("CanUseSensor"));
        print("FL init without appid, then with one; SDK may use location (denied before init), sensor (denied after)",
                adapter.getEvents() + ", " + location + ", " + DeviceUtil.isCanUseSensor);

        String[] names = {"full-screen video", "interstitial", "reward", "splash"};
        int[] types = {7, 15, 9, 1};
        for (int i = 0; i < types.length; i++) {
            UniAdCustomBaseLoader loader = load(adapter, types[i], "300180");
            YdAd ad = YdAd.last();
            if (loader instanceof UniAdCustomSplashLoader) {
                ((UniAdCustomSplashLoader) loader).show(screen);
            } else if (loader instanceof UniAdCustomRewardLoader) {
                ((UniAdCustomRewardLoader) loader).show(activity);
                ((YdVideo) ad).playToEnd();
            } else if (loader instanceof UniAdCustomInterstitialLoader) {
                ((UniAdCustomInterstitialLoader) loader).show(activity);
            } else {
                ((UniAdCustomFullScreenVideoLoader) loader).show(activity);
            }
            ad.click();
            ad.close();
            loader.onBidSuccess(200, 150);
            print("FL " + names[i] + " load (price " + loader.getBidPrice() + "), show, click, close, win",
                    loader.getEvents() + ", uploaded " + ad.getBiddingUpload());
        }

        for (int type : new int[] {10, 4}) {
            UniAdCustomBaseLoader loader = load(adapter, type, "300120");
            UniAdCustomNativeAd item = type == 10 ? ((UniAdCustomDrawAdLoader) loader).getAds().get(0)
                    : ((UniAdCustomNativeAdLoader) loader).getAds().get(0);
            NativeAd ad = NativeAd.last();
            item.render();
            screen.addView(item.getNativeAd());
            ad.click();
            ad.playVideo();
            ad.close();
            item.onBidFail(200, 1);
            print("FL " + (type == 10 ? "draw" : "native") + " load (item price " + item.getBidPrice()
                    + "), render, on screen, click, video, close, loss", item.getEvents() + ", uploaded " + ad.getBiddingUpload());
        }
        print("FL interstitial with an empty position id", load(adapter, 15, "").getEvents());
    }

    private static SGMSplashAOL sigmobLoader(String placementId, String appKey, List<String> shown) {
        SGMSplashAOL aol = new SGMSplashAOL(new DCloudAOLSlot(placementId, true), activity);
        aol.init("sgm-app", appKey);
        aol.setVideoAdCallback(new DCBaseAOLLoader.VideoAdCallback() {
            public void onShow() { shown.add("onShow"); }
            public void onShowError(int code, String msg) { shown.add("onShowError(" + code + ", " + msg + ")"); }
            public void onSkip() { shown.add("onSkip"); }
            public void onClick() { shown.add("onClick"); }
            public void onClose() { shown.add("onClose"); }
        });
        aol.load(null);
        idle();
        return aol;
    }

    private static void sigmob() throws Exception {
        List<String> shown = new ArrayList<>();
        List<String> failed = sigmobLoader("500320", "", shown).getEvents();
        SGMSplashAOL aol = sigmobLoader("500320", "sgm-key", shown);
        print("Sigmob load with an empty app key, then with one (price " + aol.getBiddingECPM() + "), valid",
                failed + " " + aol.getEvents() + ", " + aol.isValid());
        aol.biddingSuccess(400, 350);
        Thread worker = new Thread(() -> aol.showIn(screen));
        worker.start();
        worker.join(5000);
        idle();
        aol.splashAd.click();
        aol.splashAd.skip();
        aol.showIn(null);
        aol.showIn(screen);
        print("Sigmob win at 400, shown from a worker thread (price given to the ad " + aol.splashAd.getBidEcpm()
                + "), click, skip, showIn(null), showIn again", shown);
        SGMSplashAOL lost = sigmobLoader("500200", "sgm-key", shown);
        lost.biddingFail(400, 350, 2);
        print("Sigmob win notification; another ad's loss notification", aol.splashAd.getWinNotification()
                + " " + lost.splashAd.getLossNotification());
    }
}
