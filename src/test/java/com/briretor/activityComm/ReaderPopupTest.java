/*
 * Checks the popups a reader page drives through the bridge. createPopup adds a hidden
 * PopupWebView under the page's web view, showPopup brings it to the top, hidePopup moves it back
 * under the page and destroyPopup removes it. The page learns of the hide and the close through
 * guarded javascript: calls. Messages between popup and page pass through each web view's own
 * briretor bridge. A tapped popup link opens a landing SurveyWebView for a result, and that result
 * makes the popup reload.
 */
package com.briretor.activityComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.briretor.utils.CommonUtil;
import com.briretor.views.CommonWebView;
import com.briretor.views.PopupWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ReaderPopupTest extends ReaderScreens {

    /** The page asks for its popup ad-3 and shows it; the popup's own web view. */
    private CommonWebView showPopup(SurveyWebView screen) throws Exception {
        String url = server + "/reader/popup?adId=ad-3";
        // The options go as a JSON string, the way the page's script sends them.
        page(screen).createPopup("ad-3", new JSONObject().put("url", url).put("showMask", true).toString());
        idle(0);
        // A created popup sits at index 0 of the web view's parent, under the page, and is not
        // shown until showPopup.
        PopupWebView popup = (PopupWebView) ((ViewGroup) webView(screen).getParent()).getChildAt(0);
        assertFalse(popup.isShown());
        CommonWebView popupPage = (CommonWebView) popup.getChildAt(0);
        assertEquals(url, shadowOf(popupPage).getLastLoadedUrl());
        page(screen).showPopup("ad-3");
        // The popup counts as shown only after 600 ms of the looper's clock have run.
        idle(600);
        assertTrue(popup.isShown());
        return popupPage;
    }

    private static String js(CommonWebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void thePopupShowsAtItsHeightPassesMessagesHidesAndGoes() throws Exception {
        SurveyWebView screen = openPage(false);
        CommonWebView target = webView(screen);
        ViewGroup parent = (ViewGroup) target.getParent();
        CommonWebView popupPage = showPopup(screen);
        PopupWebView popup = (PopupWebView) popupPage.getParent();
        // Once shown, the popup is the parent's last child and is drawn over the page.
        assertSame(popup, parent.getChildAt(parent.getChildCount() - 1));

        // The popup page reports its height (page units times the view's scale) and talks to the reader page.
        CommonWebView.JsBridge popupBridge = (CommonWebView.JsBridge) shadowOf(popupPage).getJavascriptInterface("briretor");
        // The height and the message come from the popup's own bridge, not from the reader page's.
        popupBridge.postPopupHeight("ad-3", 300);
        popupBridge.sendPopupMessage("ad-3", "it's 1");
        idle(600);
        int bottom = ((RelativeLayout.LayoutParams) popupPage.getLayoutParams()).bottomMargin;
        // The bottom margin is the height in pixels minus the screen height. For example, scale
        // 1.0 on a 1000 px screen gives 300 - 1000 = -700.
        assertEquals((int) (300 * popupPage.getScale()) - CommonUtil.getScreenHeight(popup.getContext()), bottom);
        // The apostrophe in the message is escaped with a backslash inside the single-quoted
        // argument.
        assertEquals("javascript:if(window.onReceiveMessage){window.onReceiveMessage('it\\'s 1')}", js(target));
        page(screen).sendPopupMessage("ad-3", "hello");
        idle(0);
        assertEquals("javascript:if(window.onReceiveMessage){window.onReceiveMessage('hello')}", js(popupPage));

        page(screen).hidePopup("ad-3");
        idle(600);
        assertFalse(popup.isShown());
        // After hiding, the popup is back at index 0, under the page.
        assertSame(popup, parent.getChildAt(0));
        assertEquals("javascript:if(window.afterPopupAdHide){window.afterPopupAdHide()}", js(target));
        page(screen).destroyPopup("ad-3");
        idle(0);
        // indexOfChild returns -1 because destroyPopup has removed the popup from the parent.
        assertEquals(-1, parent.indexOfChild(popup));
        assertEquals("javascript:if(window.afterPopupAdClose){window.afterPopupAdClose()}", js(target));
    }

    @Test
    public void thePopupPageCreatingThePopupAgainLeavesItUnderThePageAndDestroyable() throws Exception {
        SurveyWebView screen = openPage(false);
        ViewGroup parent = (ViewGroup) webView(screen).getParent();
        CommonWebView popupPage = showPopup(screen);
        PopupWebView popup = (PopupWebView) popupPage.getParent();
        // The popup page creates ad-3 again with a new URL. The existing popup is reused: it stays
        // alive and under the page, and it only loads the new URL.
        String url = server + "/reader/popup?adId=ad-4";
        ((CommonWebView.JsBridge) shadowOf(popupPage).getJavascriptInterface("briretor")).createPopup("ad-3", new JSONObject().put("url", url).toString());
        idle(0);
        assertFalse(popup.isDestroyed());
        assertSame(popup, parent.getChildAt(0));
        assertEquals(url, js(popupPage));
        page(screen).destroyPopup("ad-3");
        idle(0);
        assertEquals(-1, parent.indexOfChild(popup));
    }

    @Test
    public void aTappedPopupLinkOpensTheLandingPageWithTheTaskParams() throws Exception {
        SurveyWebView screen = openPage(true);
        page(screen).onTaskPageReady();
        CommonWebView popupPage = showPopup(screen);
        String landing = server + "/reader/landing?adId=ad-3";
        // Without a user touch, the landing link is left to the popup's own web view.
        assertFalse(shadowOf(popupPage).getWebViewClient().shouldOverrideUrlLoading(popupPage, landing));
        popupPage.setTouchByUser();
        assertTrue(shadowOf(popupPage).getWebViewClient().shouldOverrideUrlLoading(popupPage, landing));
        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        // The landing screen is started for request code 20001.
        assertEquals(20001, opened.requestCode);
        assertEquals(landing, opened.intent.getStringExtra("url"));
        assertTrue(opened.intent.getBooleanExtra("h5AdLandingPage", false));
        // taskParams travels in the extras as a JSON string.
        assertTrue(new JSONObject(opened.intent.getStringExtra("taskParams")).getBoolean("isNeedPost"));
        // The landing page takes over the task state.
        SurveyWebView landingPage = start(opened.intent);
        // The landing screen reports the same task params string through its own bridge.
        assertEquals(opened.intent.getStringExtra("taskParams"), page(landingPage).getTaskParams());
        // Back from the landing page, the popup showing the current ad item loads its page again.
        ((CommonWebView.JsBridge) shadowOf(popupPage).getJavascriptInterface("briretor")).onAdItemChanged("{\"adId\":\"ad-3\"}");
        idle(0);
        shadowOf(screen).receiveResult(opened.intent, Activity.RESULT_OK, null);
        // The result arrives for the intent the popup started, and it reloads the popup page
        // exactly once.
        assertEquals(1, shadowOf(popupPage).getReloadInvocations());
    }
}
