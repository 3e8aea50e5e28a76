package com.briretor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briretor.R;
import com.briretor.activityComm.SchemeActivity;
import com.briretor.activityComm.SurveyWebView;
import com.briretor.config.DebugConfig;
import com.briretor.config.Prefs;
import com.briretor.uniapp.IYmNovelModule;
import com.briretor.views.CommonWebView;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

/**
 * The reader: the uni-app runtime opens it, the system starts SurveyWebView, and the page (whose
 * script does not run here) sends its events through window.briretor. Runs after NovelExample,
 * against the stand-in server Start runs.
 */
class ReaderExample {

    private static void print(String what, Object result) {
        System.out.println("[start] " + what + " -> " + result);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** One line per view: class, id, text, and whether it is hidden. */
    private static void tree(View view, String indent, StringBuilder out) {
        out.append("\n[start]   ").append(indent).append(view.getClass().getSimpleName())
                .append(view.getId() > 0 ? "#" + view.getResources().getResourceEntryName(view.getId()) : "")
                .append(view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "")
                .append(view.getVisibility() == View.VISIBLE ? "" : " (hidden)");
        for (int i = 0; view instanceof ViewGroup && !(view instanceof CommonWebView) && i < ((ViewGroup) view).getChildCount(); i++) {
            tree(((ViewGroup) view).getChildAt(i), indent + "  ", out);
        }
    }

    static void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The task config was loaded before, so the reader does not wait for it.
        Prefs.putLong(DebugConfig.getKey("config_setup"), System.currentTimeMillis());
        Activity jsPage = Robolectric.buildActivity(Activity.class).setup().get();
        new UniSDKInstance(jsPage).createModule(IYmNovelModule.class).openReader("book-9");
        ActivityController<SurveyWebView> controller = Robolectric.buildActivity(SurveyWebView.class, shadowOf(app).getNextStartedActivity()).create().start();
        SurveyWebView reader = controller.get();
        CommonWebView webView = reader.findViewById(R.id.ym_briretor_content_wv);
        String url = shadowOf(webView).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), "UTF-8");
            print("IYmNovelModule.openReader(book-9): SurveyWebView loads " + url + ", the stand-in page",
                    html.substring(html.indexOf("<title>"), html.indexOf("</title>") + 8) + " ... " + html.substring(html.indexOf("<script>")));
        }
        controller.postCreate(null).resume().visible();
        shadowOf(webView).pushEntryToHistory(url);
        StringBuilder views = new StringBuilder();
        tree(reader.findViewById(android.R.id.content), "", views);
        print("the reader screen", views);

        TextView title = reader.findViewById(R.id.ym_briretor_title_tv);
        TextView right = reader.findViewById(R.id.ym_briretor_toolbar_right_btn);
        CommonWebView.JsBridge page = (CommonWebView.JsBridge) shadowOf(webView).getJavascriptInterface("briretor");
        page.setPageTitle("山海行");
        idle(1000);
        page.onTaskPageReady();
        page.onPageChanged("reader");
        page.showTaskTip("{\"text\":\"领取奖励\",\"callback\":\"app.claim\"}");
        idle(0);
        right.performClick();
        print("page setPageTitle(山海行), onPageChanged(reader), showTaskTip(领取奖励): title \"" + title.getText()
                + "\", right button \"" + right.getText() + "\", its click runs", shadowOf(webView).getLastLoadedUrl());
        page.createPopup("ad-3", "{\"url\":\"" + DebugConfig.getBaseUrl() + "/reader/popup?adId=ad-3\"}");
        page.showPopup("ad-3");
        idle(600);
        ViewGroup content = (ViewGroup) webView.getParent();
        View top = content.getChildAt(content.getChildCount() - 1);
        print("page createPopup(ad-3), showPopup(ad-3): on top of the page", top.getClass().getSimpleName() + ", shown " + top.isShown());
        page.destroyPopup("ad-3");
        page.openSurvey(DebugConfig.getBaseUrl() + "/reader?bookId=book-12");
        idle(0);
        print("page openSurvey: starts", shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());
        for (int i = 0; i < 10; i++) {
            title.performClick();
        }
        print("ten taps on the title", ShadowToast.getTextOfLatestToast());
        DebugConfig.setDebug(false);
        page.lockClose();
        idle(0);
        reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        print("page lockClose, back key: finishing", reader.isFinishing());
        page.onResultCanceled();
        idle(0);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url + "&dbback");
        print("page onResultCanceled, link ...&dbback: finishing " + reader.isFinishing() + ", result", shadowOf(reader).getResultCode());
        controller.pause().stop().destroy();

        Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("yuemeng://open?url=" + Uri.encode(DebugConfig.getBaseUrl() + "/reader?bookId=book-12")))).setup();
        print("SchemeActivity yuemeng://open?url=...: starts SurveyWebView with", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }
}
