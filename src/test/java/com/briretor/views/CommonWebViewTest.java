/*
 * Tests CommonWebView's bridge, touch flag and client wrapper. Calls made on the "briretor"
 * JavaScript interface from a background thread return getter values at once on that thread.
 * Listener callbacks with no result are posted to the main looper and run there in call order. A
 * real touch sets a user-touch flag that resetTouchState clears. A CommonWebViewClient receives
 * the CommonWebView itself for URL overrides and page-finished events.
 */
package com.briretor.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.briretor.ad.AdInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonWebViewTest {

    private CommonWebView webView;

    @Before
    public void setUp() {
        webView = new CommonWebView(RuntimeEnvironment.getApplication());
        // The bridge and client that the tests reach through the shadow are registered by the time
        // setUp returns.
        webView.initWebView(false);
    }

    @Test
    public void pageEventsArriveOnTheUiThreadAndGettersAnswerAtOnce() throws Exception {
        final List<Object> seen = new ArrayList<>();
        webView.setCommonWebViewListener(new CommonWebView.WebViewListener() {
            @Override
            public void closePage() {
                seen.add(Thread.currentThread());
            }

            @Override
            public void onAdItemChanged(AdInfo item) {
                seen.add(item.getAdId());
            }

            @Override
            public int getProgressStyle() {
                return 3;
            }
        });
        // Fetches the object registered under "briretor", the same one page JavaScript would call.
        final CommonWebView.JsBridge page = (CommonWebView.JsBridge) shadowOf(webView).getJavascriptInterface("briretor");
        // One-element array, so the anonymous Runnable can hand its result back to the test
        // thread.
        final int[] style = new int[1];
        // The JavaBridge thread of a real WebView.
        Thread bridge = new Thread(new Runnable() {
            @Override
            public void run() {
                page.closePage();
                // The listener receives an AdInfo whose getAdId is "ad-7", so the bridge parses
                // this JSON before passing it on.
                page.onAdItemChanged("{\"adId\":\"ad-7\"}");
                style[0] = page.getProgressStyle();
            }
        });
        bridge.start();
        // The 5 s cap makes a hung bridge call fail the assertions instead of blocking the run.
        bridge.join(5000);

        // The style is already 3 before the main looper runs, so getProgressStyle is answered
        // synchronously on the bridge thread.
        assertEquals(3, style[0]);
        // Nothing has arrived yet, which proves the void callbacks were posted rather than run on
        // the bridge thread.
        assertTrue(seen.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, closePage ran on the main thread and came before the ad change, so posting
        // keeps call order.
        assertEquals(Arrays.asList(Looper.getMainLooper().getThread(), "ad-7"), seen);
    }

    @Test
    public void aRealTouchMarksTheUserAndResetClearsIt() {
        assertFalse(webView.isTouchByUser());
        long now = SystemClock.uptimeMillis();
        // A dispatched ACTION_DOWN at (10, 10) is enough to set the flag; no move or up is needed.
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(webView.isTouchByUser());
        webView.resetTouchState();
        assertFalse(webView.isTouchByUser());
    }

    @Test
    public void theClientGetsThisViewForNavigationAndPageFinish() {
        final List<Object> views = new ArrayList<>();
        webView.setCommonWebViewClient(new CommonWebView.CommonWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(CommonWebView view, String url) {
                views.add(view);
                return url.startsWith("alipays:");
            }

            @Override
            public void onPageFinished(CommonWebView view, String url) {
                views.add(url);
                views.add(view);
            }
        });
        // The Android WebViewClient installed on the view forwards to the custom client with the
        // same CommonWebView, and passes its true result back for the alipays: URL.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp"));
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        webView.loadUrl("https://book.example/read");
        shadowOf(Looper.getMainLooper()).idle();
        // Expected order: the view from the override, then onPageFinished's URL and view. This
        // shows onPageFinished fires once, after loadUrl and the looper idle, with the loaded URL.
        assertEquals(Arrays.asList(webView, "https://book.example/read", webView), views);
    }
}
