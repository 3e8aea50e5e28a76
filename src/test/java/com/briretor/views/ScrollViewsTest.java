/*
 * Tests two touch-handling views. For ScrollableViewPager, the canScroll flag gates both
 * interception and touch handling, and setCurrentItem jumps straight to the page. For
 * ScrollWebView, a drag that starts on a child stays with the web view. A tap on a child is held
 * back and replayed to it, down then up, on the main looper after the gesture ends. The helpers
 * build events at the current uptime and lay views out at exact sizes, so hit tests and page
 * offsets have real numbers.
 */
package com.briretor.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import androidx.viewpager.widget.PagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScrollViewsTest {

    /**
     * Down time and event time are both now, with meta state 0; each call obtains a fresh event.
     */
    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /**
     * EXACTLY specs force the size; an unlaid view has width 0, which would make page offsets and
     * hit tests meaningless.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void viewPagerSwipesFollowCanScrollAndJumpsWithoutSmoothScroll() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollableViewPager pager = new ScrollableViewPager(activity);
        // Three plain pages; each page View is its own key, so isViewFromObject compares by
        // identity.
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 3; }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
            @Override public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        activity.setContentView(pager);
        // Each page is 400 px wide, which sets the offsets asserted below.
        layout(pager, 400, 800);

        // While scrolling is allowed, the pager claims an ACTION_DOWN.
        assertTrue(pager.onTouchEvent(event(MotionEvent.ACTION_DOWN, 200, 200)));
        pager.setCanScroll(false);
        assertFalse(pager.isCanScroll());
        // With scrolling off, the pager neither intercepts nor handles events, so a 180 px
        // leftward move (200 to 20) leaves page 0 selected.
        assertFalse(pager.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 200, 200)));
        assertFalse(pager.onTouchEvent(event(MotionEvent.ACTION_MOVE, 20, 200)));
        assertEquals(0, pager.getCurrentItem());

        // Page 2 starts at 2 × 400 = 800 px. That offset is read right away, with no looper idle,
        // so the jump is not animated.
        pager.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());
        // no scroller runs: the page is in place at once
        assertEquals(800, pager.getScrollX());
    }

    @Test
    public void webViewKeepsDragsAndReplaysATapOnAChild() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollWebView webView = new ScrollWebView(activity);
        final List<Integer> childEvents = new ArrayList<>();
        View child = new View(activity);
        // ArrayList.add returns true, so the listener records the action and always consumes the
        // event.
        child.setOnTouchListener((v, e) -> childEvents.add(e.getAction()) || true);
        // A 100×100 child at (0, 0), so touches at (50, 50) land on it.
        webView.addView(child, new AbsoluteLayout.LayoutParams(100, 100, 0, 0));
        activity.setContentView(webView);
        layout(webView, 400, 800);

        // a drag that starts on the child stays with the page
        webView.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 50, 50));
        // A 250 px downward move turns the gesture into a drag.
        webView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 50, 300));
        webView.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 50, 300));
        // Idling flushes anything posted; the empty list shows no replay happens after a drag.
        ShadowLooper.idleMainLooper();
        assertTrue(childEvents.isEmpty());

        // a tap on the child is replayed to it after the gesture
        webView.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 50, 50));
        webView.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 50, 50));
        // Nothing has reached the child during dispatch, so the replay is posted rather than
        // delivered inline.
        assertTrue(childEvents.isEmpty());
        ShadowLooper.idleMainLooper();
        // After the looper runs, the child gets exactly the down and the up, in that order.
        assertEquals(2, childEvents.size());
        assertEquals(MotionEvent.ACTION_DOWN, (int) childEvents.get(0));
        assertEquals(MotionEvent.ACTION_UP, (int) childEvents.get(1));
    }
}
