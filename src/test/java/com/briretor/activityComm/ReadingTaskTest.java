/*
 * Runs the reader screen that YmConfig.openReader starts against a StubServer loaded from
 * stubs/server-data.json. It checks the reading, ad, coin and reward-video tasks by watching the
 * title text and the task bar. Server replies arrive on other threads, so waitFor alternates
 * looper idling with real sleeps until a condition holds. Bridge methods are called by name
 * through reflection on the object registered as briretor. Each call then idles the looper, so its
 * posted work has run before the test looks.
 */
package com.briretor.activityComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briretor.R;
import com.briretor.config.DebugConfig;
import com.briretor.config.Prefs;
import com.briretor.server.StubServer;
import com.briretor.views.CommonWebView;
import com.briretor.views.YmConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.Callable;

/** The reader (SurveyWebView with the extras of YmConfig.openReader) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTaskTest {
    /**
     * Replaced within a test to restart the server, so the field always holds the instance
     * tearDown must stop.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(new File("stubs/server-data.json"));
        server.start();
        // process-wide "coin tasks fetched once" flag; each test is a new process for the app
        Field fetched = WebViewFragment.class.getDeclaredField("coinFilterShown");
        fetched.setAccessible(true);
        // Set back to false so each test's reader fetches coin tasks again.
        fetched.set(null, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the reader of the app and waits until initTask has loaded the reader's URL. */
    static SurveyWebView openReader(String appId) throws Exception {
        return openReaderScreen(appId).get();
    }

    static ActivityController<SurveyWebView> openReaderScreen(String appId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // initNovel must run before openReader. The intent openReader starts is taken from the
        // application's shadow.
        YmConfig.initNovel(app, appId);
        YmConfig.openReader("book-3");
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<SurveyWebView> screen = Robolectric.buildActivity(SurveyWebView.class, intent).setup();
        String url = intent.getStringExtra("url");
        // url is read once from the intent. The check passes only when the web view's last load is
        // exactly that URL.
        waitFor(() -> url.equals(shadowOf(webView(screen.get())).getLastLoadedUrl()));
        return screen;
    }

    static CommonWebView webView(Activity activity) {
        // Finds the web view by resource id, not through the fragment field that ReaderScreens
        // uses.
        return activity.findViewById(R.id.ym_briretor_content_wv);
    }

    /** A call of the page's script on window.briretor, by name as the WebView does it. */
    static Object page(Activity activity, String name, Object... args) throws Exception {
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("briretor");
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            // Matches on name and argument count only, and the first such declared method found is
            // used.
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                // setAccessible lets non-public bridge methods be invoked.
                method.setAccessible(true);
                Object result = method.invoke(bridge, args);
                // Runs the looper's due work, so anything the call posted has happened before the
                // result is returned.
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        // Reached only when no declared method matched both the name and the argument count.
        throw new NoSuchMethodException(name);
    }

    /** The user taps an ad on the page and the web view loads it. */
    static void visitAd(Activity activity, String url) {
        CommonWebView webView = webView(activity);
        long now = SystemClock.uptimeMillis();
        // A touch-down reaches the web view before the load, so the load follows user input.
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The client callbacks are called directly and in order, since the web view loads nothing
        // under Robolectric.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.ym_briretor_title_tv)).getText().toString();
    }

    /** The texts of the task bar (ring coin text and tips). */
    static String taskBar(Activity activity) {
        return texts(activity.findViewById(R.id.ym_briretor_progressBar_ll));
    }

    /**
     * Walks the tree depth-first and appends each TextView's text followed by a bar. For example,
     * children showing 5 and go give 5|go|. Visibility is not checked, so hidden texts are
     * included.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** Runs the main looper (50 ms of its clock a step) until done, for at most about 10 s. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // Each step advances the looper clock by 50 ms and then sleeps 15 ms of real time so
        // server threads can post. 600 steps sleep about 9 s in total.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.call()) {
                return;
            }
            Thread.sleep(15);
        }
        // Reached only after the last step without the condition holding.
        fail("timed out");
    }

    @Test
    public void readerFetchesConfigCoinTaskAndAccountThenArmsTheTask() throws Exception {
        SurveyWebView reader = openReader("novel-demo");
        // reward unit from the config, balance from the account the coin task needs
        waitFor(() -> title(reader).equals("金币120"));
        // assertEquals compares boxed values, so the coin task id must come back as a Long 31
        // while the task id below is an Integer 7.
        assertEquals(31L, page(reader, "getCoinTaskId"));
        page(reader, "onTaskPageReady");
        page(reader, "onPageChanged", "reader");
        assertEquals(7, page(reader, "getTaskId"));
        // With the page ready and on the reader page, the screen calls the page's startTask.
        assertEquals("javascript:if(window.startTask){window.startTask()}", shadowOf(webView(reader)).getLastLoadedUrl());
    }

    @Test
    public void readingTaskFillsTheRingOverTheDurationAndIsRewarded() throws Exception {
        SurveyWebView reader = openReader("reader-app");
        page(reader, "onTaskPageReady");
        // duration 2 is in seconds, since the ring's completion is checked to come at least 2000
        // ms after the ad visit.
        page(reader, "setReadCondition", "{\"bookId\":3,\"chapterId\":4,\"condition\":{\"timeout\":1,\"duration\":2}}");
        page(reader, "onPageChanged", "reader");
        waitFor(() -> title(reader).equals("书币10"));
        long start = System.currentTimeMillis();
        visitAd(reader, "https://ads.example/landing");
        waitFor(() -> taskBar(reader).contains("完成啦！返回继续免费阅读"));
        assertTrue(System.currentTimeMillis() - start >= 2000);
        // Back on the reader page, the reward is paid. The title first shows the reward message,
        // then the new balance of 10 + 50 = 60.
        page(reader, "onPageChanged", "reader");
        waitFor(() -> title(reader).equals("阅读奖励+50书币"));
        waitFor(() -> title(reader).equals("书币60"));
        assertEquals(1, page(reader, "getTaskStatus"));
        assertEquals(50, new JSONArray((String) page(reader, "getRewardList")).getJSONObject(0).getInt("coins"));
    }

    @Test
    public void closingTheReaderWhilePausedEndsTheRingsThread() throws Exception {
        ActivityController<SurveyWebView> screen = openReaderScreen("reader-app");
        SurveyWebView reader = screen.get();
        page(reader, "onTaskPageReady");
        // A 60-second duration keeps the ring running for the rest of the test.
        page(reader, "setReadCondition", "{\"bookId\":3,\"chapterId\":4,\"condition\":{\"timeout\":1,\"duration\":60}}");
        page(reader, "onPageChanged", "reader");
        waitFor(() -> title(reader).equals("书币10"));
        // Snapshot of the progress threads before the visit. The wait below ends once a thread
        // outside this snapshot appears.
        Set<Thread> ring = AdScreensTest.progressThreads(WebViewFragment.class);
        visitAd(reader, "https://ads.example/landing");
        waitFor(() -> !ring.containsAll(AdScreensTest.progressThreads(WebViewFragment.class)));
        AdScreensTest.closePausedEndsTheRing(screen, WebViewFragment.class, ring);
    }

    @Test
    public void aRewardVideoCompletedWhilePausedIsSubmittedBackOnTheReader() throws Exception {
        ActivityController<SurveyWebView> screen = openReaderScreen("reader-app");
        SurveyWebView reader = screen.get();
        page(reader, "onTaskPageReady");
        page(reader, "setReadCondition", "{\"bookId\":3,\"chapterId\":4,\"condition\":{\"duration\":1}}");
        page(reader, "onPageChanged", "reader");
        page(reader, "onOpenReward");
        screen.pause();
        // The reward video completes between pause and resume. The failure text only appears once
        // the screen has resumed.
        page(reader, "onRewardAdComplete");
        screen.resume();
        waitFor(() -> title(reader).equals("未达标：阅读1秒，需2秒"));
    }

    @Test
    public void rewardVideoFailsShortReadingAndAStaleConfigIsReloaded() throws Exception {
        SurveyWebView reader = openReader("reader-app");
        page(reader, "onTaskPageReady");
        page(reader, "setReadCondition", "{\"bookId\":3,\"chapterId\":4,\"condition\":{\"duration\":1}}");
        page(reader, "onPageChanged", "reader");
        page(reader, "onOpenReward");
        page(reader, "onRewardAdComplete");
        waitFor(() -> title(reader).equals("未达标：阅读1秒，需2秒"));
        // After the failed submit, both the continue-read value and the task status are 0.
        assertEquals(0, page(reader, "getContinueRead"));
        assertEquals(0, page(reader, "getTaskStatus"));

        // the server comes back with a newer config: the client's is stale (-7) and is loaded again
        long setup = Prefs.getLong(DebugConfig.getKey("config_setup"), 0);
        server.stop();
        // The new instance goes into the field so that tearDown stops it and not the old one.
        server = new StubServer(new File("stubs/server-data.json"));
        server.start();
        page(reader, "setReadCondition", "{\"bookId\":3,\"chapterId\":4,\"condition\":{\"duration\":2}}");
        page(reader, "onRewardComplete");
        waitFor(() -> Prefs.getLong(DebugConfig.getKey("config_setup"), 0) > setup);
        // the title shows the next message once the failure's has gone
        waitFor(() -> title(reader).equals("书币10"));
        // One more second of looper time passes before the retry, which then succeeds and pays 50.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page(reader, "onRewardComplete");
        waitFor(() -> title(reader).equals("阅读奖励+50书币"));
    }

    @Test
    public void coinTaskCompletesWithTheServersMessage() throws Exception {
        SurveyWebView reader = openReader("novel-demo");
        // The coin task adds 30 to the balance of 120, giving 150 once the completion message has
        // passed.
        waitFor(() -> title(reader).equals("金币120"));
        page(reader, "onTaskPageReady");
        page(reader, "setReadCondition", "{\"bookId\":3,\"chapterId\":4,\"condition\":{\"timeout\":1,\"duration\":1}}");
        visitAd(reader, "https://ads.example/landing");
        waitFor(() -> title(reader).equals("金币任务完成+30金币，还剩2次"));
        waitFor(() -> title(reader).equals("金币150"));
    }

    @Test
    public void adTaskOnALandingPageReturnsToTheOpenerAndIsRewarded() throws Exception {
        SurveyWebView reader = openReader("reader-app");
        page(reader, "onTaskPageReady");
        page(reader, "onPageChanged", "reader");
        // The same ad JSON, with taskType buy, duration 2 and jumpPages dzad, is sent to both the
        // reader and the landing page.
        String ad = "{\"adId\":\"ad-1\",\"taskType\":\"buy\",\"duration\":2,\"jumpPages\":\"dzad\"}";
        page(reader, "onAdItemChanged", ad);
        String params = (String) page(reader, "getTaskParams");
        // iTaskBuyParams must be a JSON array in the task params handed to the landing page.
        assertTrue(new JSONObject(params).get("iTaskBuyParams") instanceof JSONArray);
        // the popup's link opens the landing page for request 20001, as PopupWebView does
        reader.startActivityForResult(new Intent(reader, SurveyWebView.class).putExtra("url", "https://ads.example/landing")
                .putExtra("back", true).putExtra("h5AdLandingPage", true).putExtra("taskParams", params), 20001);
        // The intent is taken back from the reader's for-result list, so it can route the landing
        // screen's result with receiveResult.
        Intent link = shadowOf(reader).getNextStartedActivityForResult().intent;
        SurveyWebView landing = Robolectric.buildActivity(SurveyWebView.class, link).setup().get();

        page(landing, "onAdItemChanged", ad);
        // The three jump labels come from onAdJumpConfig, and the task bar shows each one as the
        // matching interaction arrives.
        page(landing, "onAdJumpConfig", "{\"firstJump\":\"挑选宝贝\",\"secondJump\":\"领券成功\",\"thirdJump\":\"下单\"}");
        waitFor(() -> taskBar(landing).contains("挑选宝贝"));
        page(landing, "onAdInteraction", "secondJump");
        waitFor(() -> taskBar(landing).contains("领券成功"));
        // interactTouch after secondJump completes the ad task.
        page(landing, "onAdInteraction", "interactTouch");
        waitFor(() -> taskBar(landing).contains("完成啦！返回继续免费阅读"));
        // back is held until the completion has passed and the visit state is in the result
        waitFor(() -> page(landing, "closePage") == null && landing.isFinishing());
        ShadowActivity result = shadowOf(landing);
        // iEasyModeState must be 1 in the result intent; 0 is what the lookup falls back to when
        // it is absent.
        assertEquals(1, result.getResultIntent().getIntExtra("iEasyModeState", 0));
        // The landing screen's own code and intent are handed to the reader, the way the system
        // delivers them on return.
        shadowOf(reader).receiveResult(link, result.getResultCode(), result.getResultIntent());
        waitFor(() -> title(reader).equals("阅读奖励+50书币"));
    }

    @Test
    public void chapterReadThenReadRewardPays() throws Exception {
        SurveyWebView reader = openReader("novel-demo");
        waitFor(() -> title(reader).equals("金币120"));
        // onChapterRead comes before onReadReward for the same book 3 and chapter 4. The balance
        // goes from 120 to 120 + 50 = 170.
        page(reader, "onChapterRead", 3, 4, 0L);
        page(reader, "onReadReward", 3, 4, 0L, "book-3");
        waitFor(() -> title(reader).equals("阅读奖励+50金币"));
        waitFor(() -> title(reader).equals("金币170"));
    }

    @Test
    public void fullRingWithoutARunningTaskGivesTheExtraReward() throws Exception {
        SurveyWebView reader = openReader("reader-app");
        page(reader, "onTaskPageReady");
        page(reader, "setReadCondition", "{\"bookId\":3,\"chapterId\":4,\"condition\":{\"timeout\":1,\"duration\":1}}");
        visitAd(reader, "https://ads.example/landing");
        // No task is armed here, so when the 1-second ring fills after the visit the title shows
        // the extra reward.
        waitFor(() -> title(reader).equals("额外奖励+20书币"));
    }
}
