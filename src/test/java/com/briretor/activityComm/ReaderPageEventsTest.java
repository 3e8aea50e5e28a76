/*
 * Checks how bridge calls from the page and taps on the title bar change SurveyWebView's title,
 * coin icon, left and right buttons, title bar colour and status bar flags. Bridge calls post
 * their work to the main looper, so each test runs idle before it reads any view. text() treats a
 * hidden view as empty, so one assertion covers both visibility and text.
 */
package com.briretor.activityComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.briretor.config.DebugConfig;
import com.briretor.views.CommonWebView;
import com.briretor.views.YmConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReaderPageEventsTest extends ReaderScreens {

    private static String text(android.widget.TextView view) {
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /**
     * Assumes the title container's background is a ColorDrawable; any other drawable fails the
     * cast.
     */
    private static int titleBarColor(SurveyWebView screen) {
        return ((ColorDrawable) screen.titleContainer.getBackground()).getColor();
    }

    @Test
    public void theReaderPageSetsTitleRewardTextTipAndTabState() {
        SurveyWebView screen = openPage(false);
        CommonWebView.JsBridge page = page(screen);
        page.setPageTitle("山海行");
        idle(1000);
        assertEquals("山海行", text(screen.titleView));

        // The balance text fetchRewardText keeps from the server.
        fragment(screen).rewardText = "金币120";
        // With the page ready and on the reader page, the title shows the stored balance with the
        // coin icon, and the tip appears on the right button.
        page.onTaskPageReady();
        page.onPageChanged("reader");
        page.showTaskTip("{\"text\":\"领取奖励\",\"callback\":\"app.claim\"}");
        idle(0);
        assertEquals("金币120", text(screen.titleView));
        assertEquals(View.VISIBLE, screen.coinIcon.getVisibility());
        assertEquals("领取奖励", text(screen.rightButton));
        screen.rightButton.performClick();
        // Tapping the tip runs the callback named in the tip's JSON, wrapped in a check that the
        // function exists.
        assertEquals("javascript:if(app.claim){app.claim()}", shadowOf(webView(screen)).getLastLoadedUrl());

        // The profile page turns the left button into back (in the page) and hides the right one.
        at(screen, server + "/reader?appId=demo-app&bookId=book-9");
        page.onPageChanged("profile");
        idle(0);
        assertEquals("", text(screen.rightButton));
        screen.leftButton.performClick();
        // The left button goes back once in the page instead of closing the screen.
        assertEquals(1, shadowOf(webView(screen)).getGoBackInvocations());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anAdVisitTurnsLeftToBackAndTwoBacksOfferClose() {
        SurveyWebView screen = openPage(true);
        CommonWebView.JsBridge page = page(screen);
        CommonWebView webView = webView(screen);
        page.onTaskPageReady();
        page.onAdItemChanged("{\"adId\":\"ad-1\",\"interstitialFlag\":2}");
        idle(0);
        // Marks the web view as touched, so the navigation that follows counts as driven by the
        // user.
        webView.setTouchByUser();
        for (int i = 1; i <= 3; i++) {
            at(screen, "https://shop.example/item" + i);
        }
        // Reporting onPageFinished for the first of the three ad URLs starts the left button's
        // change.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://shop.example/item1");
        // The left button turns to back and pulses twice (2 s), while back waits.
        idle(3000);
        // leftState is 1, and an alpha back at 1 shows the pulsing has ended within the 3000 ms
        // idled.
        assertEquals(1, screen.leftState);
        assertEquals(1f, screen.leftButton.getAlpha(), 0f);
        assertTrue(back(screen));
        // back is consumed, and after the first back the right button stays hidden.
        assertEquals("", text(screen.rightButton));
        screen.leftButton.performClick();
        // A second back, through the left button, puts the close label on the right button.
        assertEquals("关闭", text(screen.rightButton));
        screen.rightButton.performClick();
        // Close returns the web view to the store URL that openPage pushed, instead of finishing
        // the screen.
        assertEquals(server + "/reader?appId=demo-app", webView.getUrl());
    }

    @Test
    public void theTaskBarShowsOnTheReaderAndHidesInTheStore() {
        SurveyWebView screen = openPage(true);
        CommonWebView.JsBridge page = page(screen);
        page.onTaskPageReady();
        page.onPageChanged("reader");
        idle(0);
        // On the reader page the bar takes this fixed colour; in the store it returns to the
        // colour YmConfig supplies.
        assertEquals(0xffdf4f26, titleBarColor(screen));
        page.onPageChanged("store");
        idle(0);
        assertEquals(YmConfig.getTitleBarBgColor(), titleBarColor(screen));
    }

    @Test
    public void theStatusBarModeFollowsThePageOnFullscreenScreens() {
        SurveyWebView screen = start(new Intent(app, SurveyWebView.class).putExtra("url", server + "/reader").putExtra("fullscreen", true));
        // The fullscreen extra hides the title container entirely.
        assertEquals(View.GONE, screen.titleContainer.getVisibility());
        View decor = screen.getWindow().getDecorView();
        page(screen).setStatusBarMode(0);
        idle(0);
        // Mode 0 sets the light status bar flag and mode 1 clears it. Only that bit is compared,
        // so other UI flags do not affect the test.
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        page(screen).setStatusBarMode(1);
        idle(0);
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void tenTapsOnTheTitleToggleDebug() {
        SurveyWebView screen = openPage(false);
        // Ten taps turn debug on with a toast and ten more turn it off. DebugConfig is global, so
        // the test ends with debug off again.
        for (int i = 0; i < 10; i++) {
            screen.titleView.performClick();
        }
        assertTrue(DebugConfig.isDebug());
        assertEquals("打开DEBUG模式", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 10; i++) {
            screen.titleView.performClick();
        }
        assertFalse(DebugConfig.isDebug());
        assertEquals("关闭DEBUG模式", ShadowToast.getTextOfLatestToast());
    }
}
