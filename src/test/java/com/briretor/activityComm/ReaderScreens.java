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
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The SDK against the stand-in server; screens started as the system would; a screen's page bridge. */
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
        YmConfig.setOutUserId(null);
        // Screens other test classes left open must not count as pages under these.
        Field stack = WebViewFragment.class.getDeclaredField("fragmentStack");
        stack.setAccessible(true);
        ((Collection<?>) stack.get(null)).clear();
        // The task config was loaded before (AdLoader.loadConfig), so the reader does not wait for it.
        Prefs.putLong(DebugConfig.getKey("config_setup"), System.currentTimeMillis());
    }

    /** Destroyed screens leave the page stack the dbback* rules read. */
    @After
    public void stopSdk() {
        for (ActivityController<SurveyWebView> screen : screens) {
            screen.pause().stop().destroy();
        }
        stub.stop();
    }

    protected SurveyWebView start(Intent intent) {
        ActivityController<SurveyWebView> screen = Robolectric.buildActivity(SurveyWebView.class, intent);
        screens.add(screen);
        return screen.setup().get();
    }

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

    /** A page opened as openSurvey does, at the store URL, with reading task 7 or none. */
    protected SurveyWebView openPage(boolean task) {
        if (task) {
            Prefs.putInt(DebugConfig.getKey("hascoin"), 7);
        }
        String url = server + "/reader?appId=demo-app";
        SurveyWebView screen = start(new Intent(app, SurveyWebView.class).putExtra("url", url));
        at(screen, url);
        return screen;
    }

    /** The web view went to url (Robolectric's keeps history, loads nothing). */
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

    /** Runs the UI thread's work due within ms. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
