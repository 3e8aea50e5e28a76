package com.briretor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briretor.R;
import com.briretor.activityComm.SurveyWebView;
import com.briretor.config.DebugConfig;
import com.briretor.config.Prefs;
import com.briretor.server.StubServer;
import com.briretor.views.CommonWebView;
import com.briretor.views.YmConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The reader against the stand-in server that Start runs: the page events a reading session sends
 * (through window.briretor) and the rewards and balances that come back in the reader's title.
 */
class ReadingExample {

    private static void print(String what, Object result) {
        System.out.println("[start] " + what + " -> " + result);
    }

    static void run() throws Exception {
        SurveyWebView reader = open("reader-app");
        page(reader, "onTaskPageReady");
        page(reader, "setReadCondition", "{\"bookId\":3,\"chapterId\":4,\"condition\":{\"timeout\":1,\"duration\":1}}");
        page(reader, "onPageChanged", "reader");
        page(reader, "onOpenReward");
        page(reader, "onRewardAdComplete");
        print("reader-app: task armed; reward video after 1 s of reading, titles", shown());
        page(reader, "setReadCondition", "{\"bookId\":3,\"chapterId\":4,\"condition\":{\"timeout\":1,\"duration\":2}}");
        visitAd(reader, "https://ads.example/landing");
        waitFor(() -> texts(reader.findViewById(R.id.ym_briretor_progressBar_ll)).contains("完成啦"));
        page(reader, "onPageChanged", "reader");
        print("reading task: ring full over 2 s, back on the reader, reportTaskReward, titles", shown()
                + ", reward list " + page(reader, "getRewardList"));
        visitAd(reader, "https://ads.example/other");
        print("ad visit after the task: extra reward, titles", shown());

        page(reader, "onPageChanged", "reader");
        String ad = "{\"adId\":\"ad-1\",\"taskType\":\"buy\",\"duration\":2,\"jumpPages\":\"dzad\"}";
        page(reader, "onAdItemChanged", ad);
        reader.startActivityForResult(new Intent(reader, SurveyWebView.class).putExtra("url", "https://ads.example/landing")
                .putExtra("back", true).putExtra("h5AdLandingPage", true)
                .putExtra("taskParams", (String) page(reader, "getTaskParams")), 20001);
        Intent link = shadowOf(reader).getNextStartedActivityForResult().intent;
        SurveyWebView landing = Robolectric.buildActivity(SurveyWebView.class, link).setup().get();
        page(landing, "onAdItemChanged", ad);
        page(landing, "onAdJumpConfig", "{\"firstJump\":\"挑选宝贝\",\"secondJump\":\"领券成功\",\"thirdJump\":\"下单\"}");
        page(landing, "onAdInteraction", "secondJump");
        waitFor(() -> texts(landing.findViewById(R.id.ym_briretor_progressBar_ll)).contains("领券成功"));
        page(landing, "onAdInteraction", "interactTouch");
        waitFor(() -> texts(landing.findViewById(R.id.ym_briretor_progressBar_ll)).contains("完成啦"));
        waitFor(() -> page(landing, "closePage") == null && landing.isFinishing());
        ShadowActivity result = shadowOf(landing);
        shadowOf(reader).receiveResult(link, result.getResultCode(), result.getResultIntent());
        titles.clear();
        print("landing page: onAdJumpConfig, second jump, ring full, result 20001 (easy mode "
                + result.getResultIntent().getIntExtra("iEasyModeState", 0) + ") to the opener, titles", shown());

        SurveyWebView coins = open("novel-demo");
        waitFor(() -> titles.contains("金币120"));
        print("reader novel-demo: initTask (config, coin task " + page(coins, "getCoinTaskId") + ", account), titles", titles);
        titles.clear();
        page(coins, "onTaskPageReady");
        page(coins, "setReadCondition", "{\"bookId\":3,\"chapterId\":4,\"condition\":{\"timeout\":1,\"duration\":1}}");
        visitAd(coins, "https://ads.example/landing");
        print("coin task: ring full, completeCoinTask, titles", shown());
        page(coins, "onChapterRead", 3, 4, 0L);
        page(coins, "onReadReward", 3, 4, 0L, "book-3");
        print("onChapterRead + onReadReward, titles", shown());

        // a restarted server has a newer config: the next reward gets -7 and the config is loaded again
        String base = System.getProperty("briretor.server");
        StubServer restarted = new StubServer(new File("stubs/server-data.json"));
        restarted.start();
        try {
            long setup = Prefs.getLong(DebugConfig.getKey("config_setup"), 0);
            page(coins, "onPageChanged", "reader");
            page(coins, "setReadCondition", "{\"bookId\":3,\"chapterId\":5,\"condition\":{\"duration\":2}}");
            page(coins, "onRewardComplete");
            waitFor(() -> Prefs.getLong(DebugConfig.getKey("config_setup"), 0) > setup);
            titles.clear();
            page(coins, "onRewardComplete");
            print("restarted server: -7, config reloaded, reward again, titles", shown());
        } finally {
            restarted.stop();
            System.setProperty("briretor.server", base);
        }
    }

    private static SurveyWebView open(String appId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        YmConfig.initNovel(app, appId);
        YmConfig.openReader("book-3");
        Intent intent = shadowOf(app).getNextStartedActivity();
        SurveyWebView reader = Robolectric.buildActivity(SurveyWebView.class, intent).setup().get();
        recordTitles(reader);
        waitFor(() -> intent.getStringExtra("url").equals(shadowOf(webView(reader)).getLastLoadedUrl()));
        return reader;
    }

    private static CommonWebView webView(Activity activity) {
        return activity.findViewById(R.id.ym_briretor_content_wv);
    }

    private static Object page(Activity activity, String name, Object... args) throws Exception {
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("briretor");
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                Object result = method.invoke(bridge, args);
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static void visitAd(Activity activity, String url) {
        CommonWebView webView = webView(activity);
        long now = SystemClock.uptimeMillis();
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.ym_briretor_title_tv)).getText().toString();
    }

    private static String texts(View view) {
        StringBuilder text = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private static final List<String> titles = new ArrayList<>();

    /** Records what the reader's title shows; page titles (here URLs: no page under Robolectric) are left out. */
    private static void recordTitles(Activity activity) {
        ((TextView) activity.findViewById(R.id.ym_briretor_title_tv)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void afterTextChanged(Editable text) {
                if (!text.toString().contains(":")) {
                    titles.add(text.toString());
                }
            }
        });
    }

    /** The titles shown since the last call, once a server message (with "+" or "：") came and went. */
    private static String shown() throws Exception {
        waitFor(() -> titles.toString().contains("+") || titles.toString().contains("："));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        String shown = titles.toString();
        titles.clear();
        return shown;
    }

    interface Check {
        boolean done() throws Exception;
    }

    private static void waitFor(Check check) throws Exception {
        for (int i = 0; i < 600 && !check.done(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(15);
        }
    }
}
