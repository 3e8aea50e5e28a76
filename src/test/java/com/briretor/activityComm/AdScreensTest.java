/*
 * Drives the reward and interstitial ad screens under Robolectric, the way an ad's show would
 * start them. Each test registers an ad in AdRegistry, starts the screen with the ad's id, and
 * plays the page's part by calling the web view's "briretor" bridge methods through reflection. It
 * then advances the paused main looper and checks views, loaded URLs and the order of listener
 * events. Some task steps are reported from a screen's own thread, so waitFor and the polling
 * loops sleep and idle in turns until the expected event or view appears.
 */
package com.briretor.activityComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.briretor.R;
import com.briretor.YmInterstitialAd;
import com.briretor.YmRewardAd;
import com.briretor.ad.AdRegistry;
import com.briretor.ad.InterstitialAdImpl;
import com.briretor.ad.RewardAdImpl;
import com.briretor.config.DebugConfig;
import com.briretor.config.Prefs;
import com.briretor.core.AppEnv;
import com.briretor.server.StubServer;
import com.briretor.views.CommonWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

/** The ad task screens, started as an ad's show starts them, driven by the page's bridge calls. */
@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {

    /**
     * Leniently parsed JSON with unquoted keys. The tests idle just past each delay: with
     * closeDelay 1, the close button is checked after 1100 ms.
     */
    private static final String CONFIG = "{countdown:3, preCountdown:1, closeDelay:1, rewardAd:{}, errorRate:0}";
    /**
     * JUnit makes a new instance per test, so this list starts empty in each one. The listeners
     * append to it in the order the screens report.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Screens and ads read the application context from AppEnv, so it is set before each test.
        AppEnv.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private static JSONObject json(String id, String adInfo, String config) throws Exception {
        // The id is put in unquoted, and the lenient parser reads it as a string. The url matches
        // the one start puts in the intent.
        return new JSONObject("{adId:" + id + ", url:'https://ad.example/" + id + "', adInfo:" + adInfo + ", config:" + config + "}");
    }

    private RewardAdImpl rewardAd(String id, String adInfo, String config) throws Exception {
        RewardAdImpl ad = new RewardAdImpl(json(id, adInfo, config));
        // Registered so a screen started with this id can find it.
        AdRegistry.register(ad);
        ad.setRewardAdInteractionListener(new YmRewardAd.RewardAdInteractionListener() {
            public void onAdShow() { events.add("show"); }
            public void onAdClick() { events.add("click"); }
            public void onAdClose() { events.add("close"); }
            public void onAdError() { events.add("error"); }
            public void onAdComplete() { events.add("complete"); }
            public void onAdSkipped() { events.add("skipped"); }
            public void onRewardVerify() { events.add("reward"); }
        });
        return ad;
    }

    private static <T extends Activity> T start(Class<T> screen, String id) {
        // The intent carries the ad's id and the same url that json gives the ad.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id).putExtra("url", "https://ad.example/" + id);
        return start(screen, intent);
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs the activity through create, start and resume. The short idle then runs what
        // those steps posted.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle(10);
        return activity;
    }

    static void idle(long ms) {
        // The main looper is paused, so only this advances the fake clock and runs the tasks that
        // have come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the UI thread until the task ring's worker thread has brought the events (bounded). */
    private void waitFor(String event) throws InterruptedException {
        // At most 1000 rounds of 10 ms sleep and 10 ms idle, roughly 10 s of real time plus 10 s
        // of fake time. A timeout is silent and leaves the next assertion to fail.
        for (int i = 0; i < 1000 && !events.contains(event); i++) {
            Thread.sleep(10);
            idle(10);
        }
    }

    /** A page navigation the web view reports to its client, as a real load does. */
    static void navigate(CommonWebView webView, String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A URL the client takes over gets no history entry and no page events. This mirrors a
        // real load.
        if (!client.shouldOverrideUrlLoading(webView, url)) {
            shadowOf(webView).pushEntryToHistory(url);
            client.onPageStarted(webView, url, null);
            client.onPageFinished(webView, url);
        }
        // 1100 ms lets timers of up to one second run after the page finishes.
        idle(1100);
    }

    /** The texts of the visible text views under the view. */
    static String texts(View view) {
        // Hidden and gone views add nothing, so only visible tip texts are matched.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // Each text ends with "|". The regex in the buy test relies on this delimiter.
            return ((TextView) view).getText() + "|";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** The live threads the screen class made (its task ring's progress threads). */
    static Set<Thread> progressThreads(Class<?> screen) {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The name prefix "Screen$" picks threads of the screen's nested or anonymous classes.
            if (thread.isAlive() && thread.getClass().getName().startsWith(screen.getName() + "$")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    /** The page's call window.briretor.name(args) on the view's bridge; its posted event then runs. */
    static void js(CommonWebView webView, String name, Object... args) throws Exception {
        // The first declared method with a matching name and argument count is the one invoked.
        // setAccessible lets non-public bridge methods be reached.
        Object bridge = shadowOf(webView).getJavascriptInterface("briretor");
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                method.invoke(bridge, args);
                // Bridge calls post their work, so a short idle runs it before the caller asserts.
                idle(10);
                return;
            }
        }
        // Thrown when the bridge has no method with this name and argument count.
        throw new NoSuchMethodException(name);
    }

    @Test
    public void rewardTaskRunsFromJumpConfigToRewardAndClose() throws Exception {
        RewardAdImpl ad = rewardAd("r1", "{}", CONFIG);
        RewardAdWebView screen = start(RewardAdWebView.class, "r1");
        CommonWebView webView = ad.getCachedWebView();
        // timeout 1 sets the pre-countdown. titleNNF is the title shown while the task is pending,
        // and titleLF the one shown once it is done.
        js(webView, "setReadCondition", "{condition:{timeout:1, title:{titleNNF:'读完领奖', titleLF:'已完成'}}}");
        js(webView, "onAdItemChanged", "{adId:'r1', taskType:'buy', jumpPages:'dzad', duration:1}");
        js(webView, "onTaskPageReady");
        js(webView, "onStateRefresh");
        // 3000 ms covers the pre-countdown. The page is then told preCountdownFinish, and the
        // pending title shows.
        idle(3000);
        assertEquals("读完领奖", ((android.widget.TextView) screen.findViewById(R.id.ym_briretor_title_tv)).getText().toString());
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("preCountdownFinish"));

        js(webView, "onAdJumpConfig", "{firstJump:'挑一件', secondJump:'看详情', interactionDesc:'滑一滑', thirdJump:'再看看'}");
        // A secondJump interaction followed by a touch completes the task with duration 1. The
        // completion comes from the ring's thread, hence waitFor.
        js(webView, "onAdInteraction", "secondJump");
        idle(400);
        js(webView, "onAdInteraction", "interactTouch");
        waitFor("complete");
        assertEquals("已完成", ((android.widget.TextView) screen.findViewById(R.id.ym_briretor_title_tv)).getText().toString());
        js(webView, "onRewardCallback", "onReward");
        // The reward callback is answered by loading a javascript: URL that calls the page's
        // onReward with an object.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:if(onReward){onReward({"));

        js(webView, "onTaskReset", "{}");
        idle(400);
        screen.findViewById(R.id.ym_briretor_colse_iv).performClick();
        // One show, then click, reward, complete and close, each reported exactly once.
        assertEquals(List.of("show", "click", "reward", "complete", "close"), events);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTaskResetStartsTheCloseDelayAgain() throws Exception {
        RewardAdImpl ad = rewardAd("r10", "{}", CONFIG);
        RewardAdWebView screen = start(RewardAdWebView.class, "r10");
        CommonWebView webView = ad.getCachedWebView();
        navigate(webView, "https://ad.example/r10");
        js(webView, "onTaskPageReady");
        navigate(webView, "https://shop.example/list");
        // Once the page has moved away from the ad's URL, the close button is hidden until the
        // task is reset.
        View close = screen.findViewById(R.id.ym_briretor_colse_iv);
        assertEquals(View.INVISIBLE, close.getVisibility());
        js(webView, "onTaskReset", "{}");
        // After the reset, the one-second close delay is counted again, so 1100 ms makes the
        // button visible.
        idle(1100);
        assertEquals(View.VISIBLE, close.getVisibility());

        InterstitialAdImpl interstitial = new InterstitialAdImpl(json("i10", "{}", CONFIG));
        AdRegistry.register(interstitial);
        InterstitialAdWebView second = start(InterstitialAdWebView.class, "i10");
        navigate(interstitial.getWebView(), "https://ad.example/i10");
        js(interstitial.getWebView(), "onTaskPageReady");
        navigate(interstitial.getWebView(), "https://news.example/story");
        // The interstitial screen uses a floating close button, but follows the same rule.
        View floatClose = second.findViewById(R.id.ym_briretor_float_close_iv);
        assertEquals(View.INVISIBLE, floatClose.getVisibility());
        js(interstitial.getWebView(), "onTaskReset", "{}");
        idle(1100);
        assertEquals(View.VISIBLE, floatClose.getVisibility());
    }

    /** The ring runs on a thread of its own; a screen closed while paused ends it. */
    @Test
    public void screensClosedWhilePausedEndTheirRingsThread() throws Exception {
        RewardAdImpl reward = rewardAd("r11", "{}", CONFIG);
        // Each screen type is checked separately, because progressThreads matches on the screen
        // class name.
        closedWhilePaused(RewardAdWebView.class, "r11", reward::getCachedWebView);
        InterstitialAdImpl interstitial = new InterstitialAdImpl(json("i11", "{}", CONFIG));
        AdRegistry.register(interstitial);
        closedWhilePaused(InterstitialAdWebView.class, "i11", interstitial::getWebView);
    }

    private static void closedWhilePaused(Class<? extends Activity> type, String id, Supplier<CommonWebView> page) throws Exception {
        // Threads left over from earlier tests are snapshotted first, so only the new one is
        // counted.
        Set<Thread> ring = progressThreads(type);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("id", id).putExtra("url", "https://ad.example/" + id);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        idle(10);
        // Duration 60 keeps the ring running well past the moment the screen is closed.
        js(page.get(), "onAdItemChanged", "{taskType:'buy', jumpPages:'dzad', duration:60}");
        js(page.get(), "onAdInteraction", "interactTouch");
        closePausedEndsTheRing(screen, type, ring);
    }

    /** The screen's one ring thread started since ring; pausing and closing the screen ends it. */
    static void closePausedEndsTheRing(ActivityController<?> screen, Class<?> type, Set<Thread> ring) throws InterruptedException {
        Set<Thread> started = progressThreads(type);
        started.removeAll(ring);
        // Exactly one new ring thread is expected.
        assertEquals(1, started.size());
        screen.pause().stop().destroy();
        Thread thread = started.iterator().next();
        // Waits at most 2 s of real time for the thread to end before asserting that it has.
        thread.join(2000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void closingBeforeTheRewardIsASkip() throws Exception {
        RewardAdImpl ad = rewardAd("r2", "{}", CONFIG);
        RewardAdWebView screen = start(RewardAdWebView.class, "r2");
        js(ad.getCachedWebView(), "onTaskPageReady");
        idle(1100);
        // With the close delay over and no reward yet, closing counts as a skip. The page is told
        // clickSkipAdButton.
        screen.findViewById(R.id.ym_briretor_colse_iv).performClick();
        assertTrue(shadowOf(ad.getCachedWebView()).getLastLoadedUrl().contains("clickSkipAdButton"));
        // The skip and close events are reported only after the page answers with onFinishRequest.
        js(ad.getCachedWebView(), "onFinishRequest");
        assertEquals(List.of("show", "skipped", "close"), events);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void buyKeywordMakesTheSecondJumpAndBackOnTheFirstOffersTheQuickPass() throws Exception {
        RewardAdImpl ad = rewardAd("r3", "{}", CONFIG);
        RewardAdWebView screen = start(RewardAdWebView.class, "r3");
        CommonWebView webView = ad.getCachedWebView();
        navigate(webView, "https://ad.example/r3");
        // A page whose URL contains item.htm or detail.m counts as the second jump. So /list and
        // /other are first-jump pages, and item.htm?id=7 is a second-jump page.
        js(webView, "onAdItemChanged", "{taskType:'buy', jumpPages:'item.htm|detail.m', duration:1, processRate:1}");
        js(webView, "onTaskPageReady");
        navigate(webView, "https://shop.example/list");
        View taskBar = screen.findViewById(R.id.ym_briretor_progressBar_ll);
        idle(2100);
        // Back on a first-jump page after 2100 ms opens the help mask.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        View mask = screen.findViewById(R.id.ym_briretor_help_mask_rl);
        assertEquals(View.VISIBLE, mask.getVisibility());
        screen.findViewById(R.id.ym_briretor_help_close_iv).performClick();

        navigate(webView, "https://shop.example/other");
        // The first-jump tip is shown on the task bar while the page is still a list page.
        assertTrue(texts(taskBar), texts(taskBar).contains("挑选宝贝后进入详情页领取优惠券"));
        navigate(webView, "https://shop.example/item.htm?id=7");
        idle(400);
        // the second step's tip, or the scroll hint that follows it once the ring has moved on
        assertTrue(texts(taskBar), texts(taskBar).matches(".*\\|(领券成功/下单购买立省50%|滑动页面正常浏览进度才会走)\\|.*"));
        // Back from the item page hides the mask and steps the history back to /other.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, mask.getVisibility());
        assertEquals("https://shop.example/other", webView.getUrl());
        // Two more backs bring the mask up again, now offering the quick pass with 5 uses left.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertTrue(texts(mask), texts(mask).contains("快速通关（还剩5次）"));
        // Taking the quick pass completes the task, and the count stored under reward_help_count
        // goes from 0 to 1.
        screen.findViewById(R.id.ym_briretor_help_ok_tv).performClick();
        waitFor("complete");
        assertEquals(List.of("show", "click", "reward", "complete"), events);
        assertEquals(1, Prefs.getInt("reward_help_count", 0));
    }

    @Test
    public void anAdActionOfAProductAdWaitsForTheConfirmation() throws Exception {
        RewardAdImpl ad = rewardAd("r4", "{}", CONFIG);
        // An ad with productAdFlag '1' is a product ad, so an action on it first asks for
        // confirmation.
        rewardAd("n4", "{productAdFlag:'1'}", "{}");
        start(RewardAdWebView.class, "r4");
        CommonWebView webView = ad.getCachedWebView();
        js(webView, "onProductInfoUpdate", "{productId:'p9', androidChannal:'tb'}");
        js(webView, "onAdActionRequest", "n4");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("即将前往商品 p9", shadowOf(dialog).getMessage().toString());
        // Nothing is reported, and nothing loads, while the dialog is open.
        assertEquals(List.of("show"), events);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(List.of("show", "click"), events);
        // Confirming reports the click and loads the requested ad's url in the current page.
        assertEquals("https://ad.example/n4", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void theSecondaryInterstitialShowsOnlyWhenTheFlagsAllowIt() throws Exception {
        // The stub server answers the interstitial request. The briretor.server property is saved
        // here and restored in finally.
        StubServer server = new StubServer(new File("stubs/server-data.json"));
        String before = System.getProperty("briretor.server", "");
        server.start();
        try {
            RewardAdImpl afterReward = rewardAd("r5", "{}", "{interstitialFlags:2}");
            RewardAdWebView first = start(RewardAdWebView.class, "r5");
            RewardAdImpl beforeReward = rewardAd("r6", "{}", "{interstitialFlags:1}");
            RewardAdWebView screen = start(RewardAdWebView.class, "r6");
            js(afterReward.getCachedWebView(), "onInterstitialRequest", "{productId:'ym-interstitial'}");
            js(beforeReward.getCachedWebView(), "onInterstitialRequest", "{productId:'ym-interstitial', androidChannal:'tb'}");
            // Polls the second screen for an activity start, for at most about 10 s of real time.
            for (int i = 0; i < 1000 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
                Thread.sleep(10);
                idle(10);
            }
            Intent shown = shadowOf(screen).getNextStartedActivity();
            // only the request before the reward (flags 1) loaded an interstitial
            assertNull(shadowOf(first).peekNextStartedActivity());
            InterstitialAdWebView interstitial = start(InterstitialAdWebView.class, shown);
            idle(2100);
            interstitial.findViewById(R.id.ym_briretor_float_close_iv).performClick();
            // Both reward screens report show. Closing the interstitial makes the reward ad that
            // requested it report complete and close, and that screen finishes.
            assertEquals(List.of("show", "show", "complete", "close"), events);
            assertTrue(screen.isFinishing());
        } finally {
            server.stop();
            System.setProperty("briretor.server", before);
        }
    }

    @Test
    public void interstitialTaskShowsItsCloseButtonAfterTheDelayAndCompletes() throws Exception {
        // With closeDelay 2, the floating close button is still hidden at 1100 ms and visible by
        // 2100 ms.
        InterstitialAdImpl ad = new InterstitialAdImpl(json("i7", "{}", "{countdown:3, closeDelay:2, closePosition:3}"));
        AdRegistry.register(ad);
        ad.setInterstitialAdInteractionListener(new YmInterstitialAd.InterstitialAdInteractionListener() {
            public void onAdShow() { events.add("show"); }
            public void onAdClick() { events.add("click"); }
            public void onAdClose() { events.add("close"); }
            public void onAdError() { events.add("error"); }
        });
        InterstitialAdWebView screen = start(InterstitialAdWebView.class, "i7");
        CommonWebView webView = ad.getWebView();
        View floatClose = screen.findViewById(R.id.ym_briretor_float_close_iv);
        idle(1100);
        assertEquals(View.INVISIBLE, floatClose.getVisibility());
        idle(1000);
        assertEquals(View.VISIBLE, floatClose.getVisibility());

        navigate(webView, "https://ad.example/i7");
        js(webView, "setReadCondition", "{condition:{timeout:1}}");
        js(webView, "onAdItemChanged", "{duration:1}");
        js(webView, "onTaskPageReady");
        navigate(webView, "https://news.example/story");
        // Moving to another page hides the floating close again while the task runs.
        assertEquals(View.INVISIBLE, floatClose.getVisibility());
        View complete = screen.findViewById(R.id.ym_briretor_complete_tv);
        // The complete view is made visible from the ring's thread, so the loop sleeps and idles
        // until it appears, for about 10 s at most.
        for (int i = 0; i < 1000 && complete.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertEquals("您可免费畅读本书了", ((TextView) screen.findViewById(R.id.ym_briretor_title_tv)).getText().toString());
        idle(400);
        complete.performClick();
        // Clicking complete takes the web view back to the ad page.
        assertEquals("https://ad.example/i7", webView.getUrl());
        js(webView, "onTaskReset", "{}");
        idle(400);
        screen.findViewById(R.id.ym_briretor_colse_iv).performClick();
        // The interstitial listener has no complete event, so only show, click and close appear.
        assertEquals(List.of("show", "click", "close"), events);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPageThatNeverReportsItsTaskIsClosedAsIllegal() throws Exception {
        // auto_close_flags 2 and a 100 ms no_capture_close_delay make a page that never calls
        // onTaskPageReady close itself after navigating.
        Prefs.putInt(DebugConfig.getKey("auto_close_flags"), 2);
        Prefs.putInt(DebugConfig.getKey("no_capture_close_delay"), 100);
        RewardAdImpl ad = rewardAd("r8", "{}", CONFIG);
        RewardAdWebView screen = start(RewardAdWebView.class, "r8");
        navigate(ad.getCachedWebView(), "https://ad.example/r8");
        assertEquals("非法广告自动关闭", ShadowToast.getTextOfLatestToast());
        // An automatic close is reported as a skip, followed by a close.
        assertEquals(List.of("show", "skipped", "close"), events);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aScreenForAnUnknownAdFinishesAtOnce() {
        // No ad is registered under "gone", so create alone already finishes each screen.
        Intent intent = new Intent().putExtra("id", "gone").putExtra("url", "https://ad.example/gone");
        assertTrue(Robolectric.buildActivity(RewardAdWebView.class, intent).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(InterstitialAdWebView.class, intent).create().get().isFinishing());
    }
}
