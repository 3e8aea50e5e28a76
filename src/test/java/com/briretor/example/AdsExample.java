package com.briretor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.briretor.R;
import com.briretor.activityComm.RewardAdProxyActivity2;
import com.briretor.activityComm.SurveyWebView;
import com.briretor.ad.Ad;
import com.briretor.ad.AdManager2;
import com.briretor.ad.RewardAdInstance;
import com.briretor.uniapp.AdModuleTest;
import com.briretor.uniapp.IYmNovelModule;
import com.briretor.views.CommonWebView;

import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.sdk.poly.adapter.yuemeng.YuemengAdapter;
import io.dcloud.sdk.poly.adapter.yuemeng.YuemengRewardAd;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;

/**
 * The host's part for the SDK's ads: the uni-app module loads and shows a reward and an
 * interstitial ad, the uni-ad host's Yuemeng reward loader a reward ad, a reader page shows its
 * back ad, against the stand-in server that Start runs (NovelExample has initialised the SDK). The ad screens are left to run
 * by themselves; their events are made here on the loaded ad, as the screens make them.
 */
class AdsExample {

    private static void print(String what, Object result) {
        System.out.println("[start] " + what + " -> " + result);
    }

    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent().getShortClassName() + " id=" + intent.getStringExtra("id")
                + " url=" + intent.getStringExtra("url");
    }

    static void run() throws Exception {
        String base = System.getProperty("briretor.server");
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        IYmNovelModule module = new UniSDKInstance(page).createModule(IYmNovelModule.class);

        AdModuleTest.Js noFill = new AdModuleTest.Js();
        module.loadRewardAd("{\"posId\":\"no-such-pos\"}", noFill);
        print("IYmNovelModule.loadRewardAd posId=no-such-pos", noFill.answer());
        AdModuleTest.Js load = new AdModuleTest.Js();
        module.loadRewardAd("{\"posId\":\"ym-reward\"}", load);
        print("IYmNovelModule.loadRewardAd posId=ym-reward", load.answer());
        String adId = (String) load.answer().get("adId");
        RewardAdInstance reward = (RewardAdInstance) AdManager2.getAd(adId);

        AdModuleTest.Js events = new AdModuleTest.Js();
        module.showRewardAd(adId, events);
        Intent proxy = shadowOf(page).getNextStartedActivity();
        print("IYmNovelModule.showRewardAd before the ad page loaded starts", proxy.getComponent().getShortClassName());
        RewardAdProxyActivity2 waiting = Robolectric.buildActivity(RewardAdProxyActivity2.class, proxy).setup().get();
        AdModuleTest.pageLoaded(reward.getCachedWebView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        print("RewardAdProxyActivity2, once the ad page loaded, starts", started(waiting));
        AdModuleTest.Js enabled = new AdModuleTest.Js();
        module.isAdEnable(adId, enabled);
        print("IYmNovelModule.isAdEnable after the show", enabled.got);
        reward.notifyShow(true);
        reward.notifyClick(true);
        reward.notifyReward(true);
        reward.notifyComplete(true);
        reward.notifyClose(true, false);
        reward.notifyExit(true);
        print("reward ad events to JS", events.got);
        print("reports the server kept for " + adId, AdModuleTest.reports(base, adId, 6));

        AdModuleTest.Js interstitialLoad = new AdModuleTest.Js();
        module.loadYmInterstitialAd("{\"posId\":\"ym-interstitial\"}", interstitialLoad);
        String interstitialId = (String) interstitialLoad.answer().get("adId");
        print("IYmNovelModule.loadYmInterstitialAd posId=ym-interstitial", interstitialLoad.answer());
        AdModuleTest.Js interstitialEvents = new AdModuleTest.Js();
        module.showInterstitialAd(interstitialId, interstitialEvents);
        print("IYmNovelModule.showInterstitialAd starts", started(page));
        Ad interstitial = AdManager2.getAd(interstitialId);
        interstitial.notifyShow(true);
        interstitial.notifyClose(true, true);
        interstitial.notifyExit(true);
        print("interstitial events to JS", interstitialEvents.got);

        YuemengRewardAd loader = (YuemengRewardAd) new YuemengAdapter().getAdsByType(9);
        loader.load(page, new UniAdSlot("uni-reward-slot", 0, 0, null, "host-user-7"));
        for (int i = 0; i < 100 && loader.getEvents().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        loader.show(page);
        Intent viaProxy = shadowOf(page).getNextStartedActivity();
        Ad yuemengAd = AdManager2.getAd(viaProxy.getStringExtra("adId"));
        yuemengAd.notifyShow(true);
        yuemengAd.notifyClose(true, true);
        yuemengAd.notifyExit(true);
        print("YuemengRewardAd load uni-reward-slot, show (" + viaProxy.getComponent().getShortClassName() + "), events",
                loader.getEvents());
        YuemengRewardAd unknown = (YuemengRewardAd) new YuemengAdapter().getAdsByType(9);
        unknown.load(page, new UniAdSlot("no-such-slot", 0, 0, null, null));
        unknown.show(page);
        print("YuemengRewardAd load no-such-slot, show", unknown.getEvents());

        Intent noAd = new Intent(page, RewardAdProxyActivity2.class).putExtra("adId", "no-such-ad");
        print("RewardAdProxyActivity2 with an unknown ad id finishing",
                Robolectric.buildActivity(RewardAdProxyActivity2.class, noAd).setup().get().isFinishing());

        Intent reader = new Intent(page, SurveyWebView.class).putExtra("url", base + "/reader");
        SurveyWebView screen = Robolectric.buildActivity(SurveyWebView.class, reader).setup().get();
        CommonWebView view = screen.findViewById(R.id.ym_briretor_content_wv);
        Object bridge = shadowOf(view).getJavascriptInterface("briretor");
        Method showBackAd = bridge.getClass().getMethod("showBackAd", String.class);
        showBackAd.setAccessible(true);
        showBackAd.invoke(bridge, "ym-interstitial");
        Intent backAd = null;
        for (int i = 0; i < 100 && backAd == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            backAd = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        print("reader page's showBackAd(ym-interstitial) starts", backAd.getComponent().getShortClassName()
                + " id=" + backAd.getStringExtra("id") + " url=" + backAd.getStringExtra("url"));
    }
}
