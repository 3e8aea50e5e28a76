/*
 * Checks how a SurveyWebView routes links and bridge calls that open other screens. On an opennew
 * screen, a link to a new URL starts a fresh SurveyWebView for a result, and openSurvey starts one
 * with the back extra. A non-http scheme starts a VIEW intent only in one ad state. The transfer
 * call builds a scheme URL, or shows a toast when nothing can handle it. Started intents are read
 * back from the Robolectric shadows of the screen or of the application.
 */
package com.briretor.activityComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.briretor.views.CommonWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReaderLinksTest extends ReaderScreens {

    @Test
    public void opennewLinksAndOpenSurveyOpenANewScreen() {
        String store = server + "/reader?appId=demo-app";
        String book = store + "&bookId=book-9";
        // The opennew and title extras are set here. The title is expected both on the title bar
        // and in the intent of the screen this one opens.
        SurveyWebView screen = start(new Intent(app, SurveyWebView.class).putExtra("url", store).putExtra("opennew", true).putExtra("title", "书城"));
        at(screen, store);
        assertEquals("书城", screen.titleView.getText().toString());
        // A link to the screen's own current URL is not taken over, while a different URL is.
        assertFalse(link(screen, store));
        assertTrue(link(screen, book));
        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SurveyWebView.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(book, opened.intent.getStringExtra("url"));
        assertEquals("书城", opened.intent.getStringExtra("title"));
        // The new page closing with OK reloads this one.
        shadowOf(screen).receiveResult(opened.intent, Activity.RESULT_OK, null);
        // Exactly one reload, counted by the shadow, follows the RESULT_OK from the opened screen.
        assertEquals(1, shadowOf(webView(screen)).getReloadInvocations());

        page(screen).openSurvey(book);
        idle(0);
        // openSurvey's intent is read from the application shadow, not from the screen's list of
        // for-result starts.
        Intent survey = shadowOf(app).getNextStartedActivity();
        assertEquals(SurveyWebView.class.getName(), survey.getComponent().getClassName());
        assertEquals(book, survey.getStringExtra("url"));
        assertTrue(survey.getBooleanExtra("back", false));
    }

    @Test
    public void nonHttpLinksOpenTheirAppOnlyOnABuyTasksAdPage() {
        SurveyWebView screen = openPage(true);
        // On a fresh screen the custom-scheme link is left to the web view.
        assertFalse(link(screen, "taobao://item?id=1"));
        CommonWebView.JsBridge page = page(screen);
        // These three calls build the state the link needs: the task page is ready, the current ad
        // item has taskType buy, and the ad page is showing. idle(0) then applies them.
        page.onTaskPageReady();
        page.onAdItemChanged("{\"adId\":\"ad-2\",\"taskType\":\"buy\"}");
        page.onPageChanged("ad");
        idle(0);
        assertTrue(link(screen, "taobao://item?id=1"));
        // This local named app hides the inherited field within this test.
        Intent app = shadowOf(screen).getNextStartedActivity();
        assertEquals(Uri.parse("taobao://item?id=1"), app.getData());
        assertEquals(Intent.ACTION_VIEW, app.getAction());
    }

    @Test
    public void theAlipayTransferLinkOpensAlipayOrSaysItIsMissing() throws Exception {
        SurveyWebView screen = openPage(false);
        page(screen).openAlipayTransfer();
        idle(0);
        // The expected data is the server's transfer page with bpid set to the app id, encoded in
        // UTF-8 as the value of the url query parameter.
        String transfer = server + "/alipay/account/transferpage?bpid=demo-app&buid=0";
        assertEquals("alipays://platformapi/startapp?appId=20000067&url=" + java.net.URLEncoder.encode(transfer, "UTF-8"),
                shadowOf(app).getNextStartedActivity().getDataString());
        // The flag is static and outlives this screen, so the test clears it again.
        assertTrue(WebViewFragment.reloadPending);
        WebViewFragment.reloadPending = false;
        // checkActivities(true) makes Robolectric throw when no activity resolves an intent, so
        // the second call takes the not-installed branch and shows the toast.
        shadowOf(app).checkActivities(true);
        page(screen).openAlipayTransfer();
        idle(0);
        assertEquals("没有安装支付宝或者不是最新版", ShadowToast.getTextOfLatestToast());
    }
}
