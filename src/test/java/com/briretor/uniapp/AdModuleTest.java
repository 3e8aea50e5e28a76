/*
 * Tests the novel module's ad methods through a module created on a UniSDKInstance, with a new
 * StubServer started in setUp and stopped in tearDown for each test. A test loads an ad, takes its
 * adId from the JS answer and drives the show by hand. It reports the preloaded page as loaded,
 * calls the Ad notify methods the ad screen would call, and reads started intents from
 * Robolectric. Js keeps one-shot answers whole and keep-alive events by type only, and reports
 * polls the server's report list for one ad. The checks cover the started screen and its extras,
 * JS event order, the server log, error codes, and the reward proxy's wait, timeout and back
 * handling.
 */
package com.briretor.uniapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.briretor.R;
import com.briretor.activityComm.InterstitialAdWebView;
import com.briretor.activityComm.RewardAdProxyActivity2;
import com.briretor.activityComm.RewardAdWebView;
import com.briretor.activityComm.SurveyWebView;
import com.briretor.ad.Ad;
import com.briretor.ad.AdRegistry;
import com.briretor.ad.RewardAdInstance;
import com.briretor.server.StubServer;
import com.briretor.views.CommonWebView;
import com.briretor.views.YmConfig;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

/** The uni-app module's ad methods as the runtime calls them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AdModuleTest {
    private StubServer server;
    /**
     * The base URL returned by start, used to build the expected ad page URL.
     */
    private String base;
    /**
     * The activity the module is bound to; screens started by a show are read from its shadow.
     */
    private Activity page;
    private IYmNovelModule module;

    /** A JS callback: keeps the one-shot answers and the lifecycle event types. */
    static class Js implements UniJSCallback {
        /**
         * A CopyOnWriteArrayList, so answer can read it while callbacks on other threads add to
         * it.
         */
        public final List<Object> got = new CopyOnWriteArrayList<>();

        @Override
        public void invoke(Object data) {
            got.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            // Keep-alive deliveries are event maps and only their type is kept, e.g. "onAdShow",
            // so tests can compare plain lists of names.
            got.add(((Map<?, ?>) data).get("type"));
        }

        /** Waits (running posted work) for the first answer. */
        public Map<?, ?> answer() throws InterruptedException {
            // Up to 100 rounds of a 50 ms sleep followed by a main-looper idle, about five seconds
            // in all.
            for (int i = 0; i < 100 && got.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // If nothing arrived within the limit, get(0) throws and the test fails.
            return (Map<?, ?>) got.get(0);
        }
    }

    /** The preloaded ad page finished loading, as the web view reports it. */
    public static void pageLoaded(CommonWebView view) {
        // Robolectric's web view loads nothing, so the client's onPageFinished is called by hand
        // with the last URL the view was asked to load.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
    }

    /** The events the server kept for the ad, once it has count of them. */
    private static List<String> reports(String base, String adId, int count) throws Exception {
        List<String> events = new ArrayList<>();
        // Each round fetches the whole report list again and rebuilds the filtered list; it stops
        // once count events are found or after about five seconds, returning what it has.
        for (int i = 0; i < 100 && events.size() < count; i++) {
            Thread.sleep(50);
            events.clear();
            // The \A delimiter makes next return the whole response body as one token.
            JSONArray all = new JSONObject(new Scanner(new URL(base + "/api/ad/reports").openStream(), "UTF-8")
                    .useDelimiter("\\A").next()).getJSONArray("data");
            for (int j = 0; j < all.length(); j++) {
                if (adId.equals(all.getJSONObject(j).optString("adId"))) {
                    // Each matching entry becomes event:value, e.g. "show:page".
                    events.add(all.getJSONObject(j).getString("event") + ":" + all.getJSONObject(j).getString("value"));
                }
            }
        }
        return events;
    }

    @Before
    public void setUp() throws Exception {
        server = new StubServer(new File("stubs/server-data.json"));
        base = server.start();
        YmConfig.initNovel(RuntimeEnvironment.getApplication(), "demo-app");
        page = Robolectric.buildActivity(Activity.class).setup().get();
        module = new UniSDKInstance(page).createModule(IYmNovelModule.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String load(String posId) throws Exception {
        Js js = new Js();
        module.loadRewardAd("{\"posId\":\"" + posId + "\"}", js);
        // The adId from the load answer is the handle for every later call on this ad.
        return (String) js.answer().get("adId");
    }

    private Object enabled(String adId) {
        Js js = new Js();
        module.isAdEnable(adId, js);
        // Reads the answer straight away without waiting, so isAdEnable must answer before it
        // returns.
        return ((Map<?, ?>) js.got.get(0)).get("result");
    }

    @Test
    public void rewardAdLoadsShowsOnceAndPassesItsEventsToJs() throws Exception {
        String adId = load("ym-reward");
        assertEquals(true, enabled(adId));
        RewardAdInstance ad = (RewardAdInstance) AdRegistry.getAd(adId);
        // Marking the cached page as loaded before the show makes the show start RewardAdWebView
        // directly instead of the proxy screen.
        pageLoaded(ad.getCachedWebView());

        Js events = new Js();
        module.showRewardAd(adId, events);
        Intent screen = shadowOf(page).getNextStartedActivity();
        assertEquals(RewardAdWebView.class.getName(), screen.getComponent().getClassName());
        assertEquals(adId, screen.getStringExtra("id"));
        assertEquals(base + "/api/ad/page?adId=" + adId, screen.getStringExtra("url"));
        // Once shown, the ad is no longer enabled, so each loaded ad shows only once.
        assertEquals(false, enabled(adId));

        // what the screen reports: a show on every resume, the jump, the reward, the close
        ad.notifyShow(true);
        ad.notifyShow(true);
        ad.notifyClick(true);
        ad.notifyReward(true);
        ad.notifyComplete(true);
        ad.notifyClose(true, false);
        ad.notifyExit(true);
        assertEquals(Arrays.asList("onAdShow", "onAdClick", "onRewardVerify", "onAdComplete", "onAdClose"), events.got);
        // Six reports are awaited: the repeated show is absent and exit is present.
        assertEquals(Arrays.asList("show:page", "click:page", "reward:page", "complete:page", "close:page", "exit:page"),
                reports(base, adId, 6));
    }

    @Test
    public void loadAndShowMistakesGiveTheirCodes() throws Exception {
        Js noFill = new Js();
        module.loadRewardAd("{\"posId\":\"no-such-pos\"}", noFill);
        // Code 40001 is returned for an unknown position; 40002 is returned for unparseable JSON
        // and for a module whose instance holds the Application rather than an Activity.
        assertEquals(40001, noFill.answer().get("code"));
        Js malformed = new Js();
        module.loadRewardAd("not json", malformed);
        assertEquals(40002, malformed.answer().get("code"));
        Js noActivity = new Js();
        new UniSDKInstance(RuntimeEnvironment.getApplication()).createModule(IYmNovelModule.class)
                .loadYmInterstitialAd("{\"posId\":\"ym-interstitial\"}", noActivity);
        assertEquals(40002, noActivity.answer().get("code"));
        Js unknown = new Js();
        module.showRewardAd("no-such-ad", unknown);
        // An unknown adId comes back as a keep-alive onAdError event, not as a one-shot answer.
        assertEquals(Arrays.asList("onAdError"), unknown.got);
    }

    @Test
    public void interstitialLoadsShowsAndPassesItsEventsToJs() throws Exception {
        Js load = new Js();
        module.loadYmInterstitialAd("{\"posId\":\"ym-interstitial\"}", load);
        String adId = (String) load.answer().get("adId");
        Js events = new Js();
        module.showInterstitialAd(adId, events);
        Intent screen = shadowOf(page).getNextStartedActivity();
        assertEquals(InterstitialAdWebView.class.getName(), screen.getComponent().getClassName());
        assertEquals(adId, screen.getStringExtra("id"));
        assertEquals(base + "/api/ad/page?adId=" + adId, screen.getStringExtra("url"));
        Ad ad = AdRegistry.getAd(adId);
        ad.notifyShow(true);
        ad.notifyClick(true);
        // The close reaches JS once, while exit is not passed to JS, as with the reward ad.
        ad.notifyClose(true, true);
        ad.notifyExit(true);
        assertEquals(Arrays.asList("onAdShow", "onAdClick", "onAdClose"), events.got);
    }

    @Test
    public void proxyShowsTheRewardAdOnceReadyOrReportsTheTimeout() throws Exception {
        // The page is not reported as loaded here, so the show starts RewardAdProxyActivity2 with
        // an adId extra.
        String adId = load("ym-reward");
        Js events = new Js();
        module.showRewardAd(adId, events);
        Intent proxyIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(adId, proxyIntent.getStringExtra("adId"));
        RewardAdProxyActivity2 proxy = Robolectric.buildActivity(RewardAdProxyActivity2.class, proxyIntent).setup().get();
        // The load finishes after the proxy is up; within 500 ms of looper time the proxy starts
        // RewardAdWebView and finishes itself.
        pageLoaded(((RewardAdInstance) AdRegistry.getAd(adId)).getCachedWebView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent screen = shadowOf(proxy).getNextStartedActivity();
        assertEquals(RewardAdWebView.class.getName(), screen.getComponent().getClassName());
        assertEquals(adId, screen.getStringExtra("id"));
        assertTrue(proxy.isFinishing());

        Js late = new Js();
        module.showRewardAd(load("ym-reward"), late);
        proxy = Robolectric.buildActivity(RewardAdProxyActivity2.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // This ad's page never loads; six seconds of looper time run past the proxy's wait, which
        // ends with a single onAdError and the proxy finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Arrays.asList("onAdError"), late.got);
        assertTrue(proxy.isFinishing());

        // Back while the ad still loads ends the wait: nothing is shown or reported later.
        Js left = new Js();
        module.showRewardAd(load("ym-reward"), left);
        proxy = Robolectric.buildActivity(RewardAdProxyActivity2.class, shadowOf(page).getNextStartedActivity()).setup().get();
        proxy.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Not even an error reaches JS once back was pressed.
        assertEquals(Arrays.asList(), left.got);
        assertEquals(null, shadowOf(proxy).getNextStartedActivity());
    }

    @Test
    public void proxyWithAnUnknownIdJustFinishes() {
        Intent intent = new Intent(page, RewardAdProxyActivity2.class).putExtra("adId", "no-such-ad");
        RewardAdProxyActivity2 proxy = Robolectric.buildActivity(RewardAdProxyActivity2.class, intent).setup().get();
        // With no ad registered under the id, the proxy finishes during setup and starts nothing.
        assertTrue(proxy.isFinishing());
        assertEquals(null, shadowOf(proxy).getNextStartedActivity());
    }

    @Test
    public void pageBackAdShowsAnInterstitialForThePosition() throws Exception {
        Intent reader = new Intent(page, SurveyWebView.class).putExtra("url", base + "/reader");
        SurveyWebView screen = Robolectric.buildActivity(SurveyWebView.class, reader).setup().get();
        // The reader screen's web view, the one whose JavaScript bridge is called below.
        CommonWebView view = screen.findViewById(R.id.ym_briretor_content_wv);
        // the page's window.briretor.showBackAd, called as the web view's Java bridge does
        Object bridge = shadowOf(view).getJavascriptInterface("briretor");
        Method showBackAd = bridge.getClass().getMethod("showBackAd", String.class);
        // setAccessible allows the reflective call even when the bridge class itself is not
        // public.
        showBackAd.setAccessible(true);
        showBackAd.invoke(bridge, "ym-interstitial");
        Intent started = null;
        // The interstitial is loaded for the position before its screen starts, so the
        // application's started activities are polled for up to about five seconds.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(InterstitialAdWebView.class.getName(), started.getComponent().getClassName());
        // The started screen's url must be the ad page for the adId carried in its id extra.
        assertEquals(base + "/api/ad/page?adId=" + started.getStringExtra("id"), started.getStringExtra("url"));
    }
}
