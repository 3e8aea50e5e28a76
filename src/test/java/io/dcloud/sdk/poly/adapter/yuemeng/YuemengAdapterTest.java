/*
 * Checks YuemengAdapter's shared init and its reward loader against a StubServer. The server is
 * built from stubs/server-data.json before each test and stopped after it. The method-name order
 * lets a_ drive the failure codes and b_ the first successful init, while c_ and d_ load slots
 * once init has succeeded. The helpers poll an event list for up to about five seconds, since
 * answers may come later than the call.
 */
package io.dcloud.sdk.poly.adapter.yuemeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.briretor.activityComm.RewardAdWebView;
import com.briretor.ad.AdRegistry;
import com.briretor.ad.RewardAdInstance;
import com.briretor.core.AppEnv;
import com.briretor.uniapp.AdModuleTest;
import com.briretor.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.dcloud.api.custom.base.UniAdSlot;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The init is process-wide and ends initialised, so the failures run first and the reward loader after. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class YuemengAdapterTest {
    private StubServer server;
    /**
     * The base URL that start() returns; a_ points the briretor.server property at it or at a path
     * below it.
     */
    private String base;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(new File("stubs/server-data.json"));
        base = server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Inits a new adapter as the uni-ad host does and waits for its one init result. */
    static YuemengAdapter init(String appId) throws Exception {
        YuemengAdapter adapter = new YuemengAdapter();
        adapter.init(RuntimeEnvironment.getApplication(), new JSONObject().put("appid", appId));
        return adapter;
    }

    /**
     * Polls 100 times at 50 ms, about five seconds, until the adapter records an answer. It then
     * requires exactly one answer, so no answer or a second answer fails the assertion.
     */
    static String result(YuemengAdapter adapter) throws InterruptedException {
        List<String> events = adapter.getEvents();
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, events.size());
        return events.get(0);
    }

    @Test
    public void a_failuresReportTheirCodes() throws Exception {
        assertEquals("onInitFail(20000, appId未注册)", result(init("no-such-app")));
        assertEquals("onInitFail(20001, appId无效)", result(init("")));
        // An unknown path on the running server yields 20003. Stopping the server with the
        // property set back to base yields the network code 40003.
        System.setProperty("briretor.server", base + "/no-such-path");
        assertEquals("onInitFail(20003, 服务器内部错误)", result(init("demo-app")));
        server.stop();
        System.setProperty("briretor.server", base);
        assertEquals("onInitFail(40003, 网络错误)", result(init("demo-app")));
        // Starts a new server so stopServer has a running one to stop, and base follows its new
        // address.
        server = new StubServer(new File("stubs/server-data.json"));
        base = server.start();
    }

    @Test
    public void b_initFetchesTheAppAndAnswersEveryWaitingAdapterOnce() throws Exception {
        // Both adapters start init before either answer is read, and result() checks that each
        // gets exactly one onInitSuccess.
        YuemengAdapter first = init("demo-app");
        YuemengAdapter second = init("demo-app");
        assertEquals("onInitSuccess", result(first));
        assertEquals("onInitSuccess", result(second));
        // The app id kept in AppEnv comes from the fetched app data, not from the appid passed in,
        // and the slot configs come from the same data.
        assertEquals("novel-demo", AppEnv.appId);
        assertEquals(RuntimeEnvironment.getApplication(), (Context) AppEnv.getContext());
        assertNotNull(YuemengInitializer.getSlotConfig("uni-reward-slot"));
        assertEquals("ym-reward", YuemengInitializer.getSlotConfig("uni-reward-slot").get("adChannalCode"));
        // once initialised, a new adapter is answered at once
        assertEquals("onInitSuccess", init("demo-app").getEvents().get(0));
    }

    /** Loads the slot with the adapter's reward loader, as the uni-ad host does, and waits for its answer. */
    private static YuemengRewardAd load(Activity activity, String slotId) throws Exception {
        // Each load first makes sure the shared init has answered with success.
        assertEquals("onInitSuccess", result(init("demo-app")));
        YuemengRewardAd loader = (YuemengRewardAd) new YuemengAdapter().getAdsByType(9);
        loader.load(activity, new UniAdSlot(slotId, 0, 0, null, "host-user-7"));
        // Also idles the main looper on each pass, so load work posted there can run while the
        // loop waits.
        for (int i = 0; i < 100 && loader.getEvents().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return loader;
    }

    @Test
    public void c_rewardLoaderLoadsTheSlotsAdShowsItAndMapsItsEvents() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YuemengRewardAd loader = load(activity, "uni-reward-slot");
        assertEquals(Arrays.asList("onLoadSuccess"), loader.getEvents());
        // the first ad the fresh stand-in server gives out for the slot's position
        RewardAdInstance ad = (RewardAdInstance) AdRegistry.getAd("ym-reward-1");
        AdModuleTest.pageLoaded(ad.getCachedWebView());
        loader.show(activity);
        // Showing starts RewardAdWebView with the ad's own id as the id extra, read here from the
        // activity's started intents.
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(RewardAdWebView.class.getName(), screen.getComponent().getClassName());
        assertEquals(ad.getAdData().getAdId(), screen.getStringExtra("id"));
        // Four ad notifications map to four loader events: show to onAdShow, click to onAdClicked,
        // notifyClose(true, true) to onAdSkip, and exit to onAdClosed.
        ad.notifyShow(true);
        ad.notifyClick(true);
        ad.notifyClose(true, true);
        ad.notifyExit(true);
        assertEquals(Arrays.asList("onLoadSuccess", "onAdShow", "onAdClicked", "onAdSkip", "onAdClosed"), loader.getEvents());
        // shown once: the host's next show is refused
        loader.show(activity);
        assertEquals("onAdPlayError(20005, 广告已被展示或素材过期无效)", loader.getEvents().get(5));
    }

    @Test
    public void d_rewardLoaderWithAnUnknownSlotFails() throws Exception {
        // The activity is only built, not set up; the unknown slot id makes code 20002 the
        // loader's only event.
        YuemengRewardAd loader = load(Robolectric.buildActivity(Activity.class).get(), "no-such-slot");
        assertEquals(Arrays.asList("onLoadFail(20002, posId无效)"), loader.getEvents());
    }
}
