/*
 * Drives SurveyWebView screens through the back key, dbback-style link markers and the page
 * bridge, and checks the result code each closing screen leaves for its opener. Child screens are
 * built from the intent the root recorded with startActivityForResult, so the same intent can
 * carry a child's answer back through receiveResult. Each result check first asserts that the
 * screen is finishing, because a result code only reaches the opener once the screen closes.
 */
package com.briretor.activityComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.briretor.views.CommonWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ReaderBackTest extends ReaderScreens {

    /**
     * Asserts that the screen is already finishing before reading its code, so a screen that only
     * set a result without closing fails here instead of passing on that code.
     */
    private static int result(SurveyWebView screen) {
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getResultCode();
    }

    @Test
    public void backGoesBackInThePageThenClosesWithOk() {
        SurveyWebView screen = openPage(false);
        // Puts a book URL on top of the store entry that openPage pushed, which gives the web view
        // one step of history to go back to.
        at(screen, server + "/reader?appId=demo-app&bookId=book-9");
        assertTrue(back(screen));
        // The first back is used up by going back once in the page, and the screen stays open.
        assertEquals(1, shadowOf(webView(screen)).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        // With the history back at its first entry, a second back closes the screen with
        // RESULT_OK.
        back(screen);
        assertEquals(Activity.RESULT_OK, result(screen));
    }

    @Test
    public void newPagesAndDbbackLinksAnswerTheOpenerWithResultCodes() {
        SurveyWebView root = openPage(false);
        String book = server + "/reader?appId=demo-app&bookId=book-9";
        // A dbnewopen page has no in-page back, and dbnewopenbackrefresh asks the opener to reload (101).
        assertTrue(link(root, book + "&dbnewopen"));
        // The child is built from the exact intent the root passed to startActivityForResult, so
        // its extras are the ones the link produced.
        SurveyWebView child = start(shadowOf(root).getNextStartedActivityForResult().intent);
        at(child, book + "&none");
        at(child, book + "&chapter=2");
        // Even with two history entries pushed, back closes a dbnewopen child directly instead of
        // going back in the page.
        back(child);
        assertEquals(Activity.RESULT_OK, result(child));
        assertTrue(link(root, book + "&dbnewopenbackrefresh"));
        child = start(shadowOf(root).getNextStartedActivityForResult().intent);
        back(child);
        assertEquals(101, result(child));
        // A page that asked for a refresh on back answers 102.
        assertTrue(link(root, book + "&dbnewopen"));
        child = start(shadowOf(root).getNextStartedActivityForResult().intent);
        page(child).requestRefreshOnBack();
        // idle(0) runs the work the bridge call posted, so the request is in place before back
        // reads it.
        idle(0);
        back(child);
        assertEquals(102, result(child));

        // dbbackrefreshex closes with 100 and the URL for the opener, which loads it.
        assertTrue(link(root, book + "&dbnewopen"));
        // The whole record is kept so that its intent can later carry the child's answer back to
        // the root.
        ShadowActivity.IntentForResult opened = shadowOf(root).getNextStartedActivityForResult();
        child = start(opened.intent);
        assertTrue(link(child, book + "&chapter=2&dbbackrefreshex"));
        assertEquals(100, result(child));
        Intent answer = shadowOf(child).getResultIntent();
        // In the returned URL the dbbackrefreshex marker is replaced by &none.
        assertEquals(book + "&chapter=2&none", answer.getStringExtra("url"));
        shadowOf(root).receiveResult(opened.intent, 100, answer);
        // The root loads the returned URL instead of reloading its current page.
        assertEquals(book + "&chapter=2&none", shadowOf(webView(root)).getLastLoadedUrl());

        // dbbackrootrefresh closes every page over the root and tells it to reload (100).
        SurveyWebView second = openPage(false);
        // second and third are opened directly, not through the root, so they sit on the page
        // stack above root.
        SurveyWebView third = openPage(false);
        assertTrue(link(third, book + "&dbbackrootrefresh"));
        // The screen just above the root, not the one that followed the link, carries code 100.
        assertEquals(100, result(second));
        assertTrue(third.isFinishing());
        assertFalse(root.isFinishing());
    }

    @Test
    public void aPaymentLocksCloseUntilThePageGivesItsResult() {
        SurveyWebView screen = openPage(false);
        CommonWebView.JsBridge page = page(screen);
        // The OK result is set before the lock, so the code can be read while the screen is still
        // open.
        page.onResultOk();
        page.lockClose();
        idle(0);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        back(screen);
        page(screen).closePage();
        idle(0);
        // While locked, neither back nor closePage finishes the screen.
        assertFalse(screen.isFinishing());
        // onResultCanceled replaces the earlier OK. After it, a dbback link closes the screen with
        // RESULT_CANCELED.
        page.onResultCanceled();
        idle(0);
        assertTrue(link(screen, server + "/reader?appId=demo-app&dbback"));
        assertEquals(Activity.RESULT_CANCELED, result(screen));
    }
}
