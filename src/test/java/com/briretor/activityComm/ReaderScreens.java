package com.briretor.activityComm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.briretor.config.DebugConfig;
import com.briretor.config.Prefs;
import com.briretor.server.StubServer;
import com.briretor.views.CommonWebView;
import com.briretor.views.YmConfig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's side for the reader tests: the SDK initialised against the stand-in server, screens
 * started from the intents the SDK asks for, and the page's bridge of a screen's web view.
 */
public abstract class ReaderScreens {
    protected Application app;
    protected String server;
    private StubServer stub;
    private final List<ActivityController<SurveyWebView>> screens = new ArrayList<>();

    @Before
    public void startSdk() throws Exception {
        stub = new StubServer(new File("stubs/server-data.json"));
        server = stub.start();
        app = RuntimeEnvironment.getApplication();
        YmConfig.initNovel(app, "demo-app");
        // The task config was loaded before (AdLoader.loadConfig), so the reader does not wait for it.
        Prefs.putLong(DebugConfig.getKey("config_setup"), System.currentTimeMillis());
    }

    /** Destroys the screens, so the fragments leave the page stack the dbback* rules read. */
    @After
    public void stopSdk() {
        for (ActivityController<SurveyWebView> screen : screens) {
            screen.pause().stop().destroy();
        }
        stub.stop();
    }

    /** Starts the screen the intent names, as the system does. */
    protected SurveyWebView start(Intent intent) {
        ActivityController<SurveyWebView> screen = Robolectric.buildActivity(SurveyWebView.class, intent);
        screens.add(screen);
        return screen.setup().get();
    }

    /** The screen the SDK asked the system to start last. */
    protected SurveyWebView startNext() {
        return start(shadowOf(app).getNextStartedActivity());
    }

    protected static WebViewFragment fragment(SurveyWebView screen) {
        return screen.contentFragment;
    }

    protected static CommonWebView webView(SurveyWebView screen) {
        return screen.contentFragment.webView;
    }

    /** window.briretor as the screen's page sees it. */
    protected static CommonWebView.JsBridge page(SurveyWebView screen) {
        return (CommonWebView.JsBridge) shadowOf(webView(screen)).getJavascriptInterface("briretor");
    }

    /** A page the app opens over the reader (as openSurvey does), at the home URL with task 7 armed or not. */
    protected SurveyWebView openPage(boolean task) {
        if (task) {
            // The reading task the server gave (its id).
            Prefs.putInt(DebugConfig.getKey("hascoin"), 7);
        }
        String url = server + "/reader?appId=demo-app";
        SurveyWebView screen = start(new Intent(app, SurveyWebView.class).putExtra("url", url));
        at(screen, url);
        return screen;
    }

    /** The web view has gone to url (Robolectric's web view keeps the history but loads nothing). */
    protected static void at(SurveyWebView screen, String url) {
        shadowOf(webView(screen)).pushEntryToHistory(url);
    }

    /** The page follows a link: true when the screen took it over. */
    protected static boolean link(SurveyWebView screen, String url) {
        return shadowOf(webView(screen)).getWebViewClient().shouldOverrideUrlLoading(webView(screen), url);
    }

    /** The back key: true when the screen took it. */
    protected static boolean back(SurveyWebView screen) {
        return screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Runs what is due on the UI thread, after letting the clock go on by ms. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
