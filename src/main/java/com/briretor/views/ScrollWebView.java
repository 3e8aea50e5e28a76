/*
 * Lets a WebView keep the whole touch stream while views placed inside it still receive taps.
 * onInterceptTouchEvent claims every event, so children normally see nothing. Meanwhile,
 * dispatchTouchEvent buffers a down that lands on a child, plus the moves that stay within touch
 * slop. On the up, it replays that buffered tap through super.dispatchTouchEvent with interception
 * handed back to the superclass.
 */
package com.briretor.views;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class ScrollWebView extends WebView {
    private float downX;
    private float downY;
    /**
     * Holds copies made with MotionEvent.obtain, because the framework may reuse the original
     * event objects after dispatch.
     */
    private List<MotionEvent> pendingEvents = new ArrayList<>();
    /**
     * True while a replay is queued; live touches are dropped, and interception is handed back to
     * the superclass.
     */
    private boolean replaying = false;
    int touchSlop;

    public ScrollWebView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    // Re-dispatches the buffered tap events one per posted run; touches are ignored meanwhile.
    private void replayPendingEvents() {
        replaying = !pendingEvents.isEmpty();
        if (!replaying) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                // superDispatchTouchEvent bypasses this class's override, so replayed events are
                // neither buffered again nor dropped by the replaying check.
                superDispatchTouchEvent(pendingEvents.remove(0));
                replayPendingEvents();
            }
        });
    }

    /**
     * Compares screen coordinates, which is why callers pass getRawX and getRawY rather than
     * view-relative positions.
     */
    private boolean isTouchInChild(float x,float y){
        for(int i=0;i<getChildCount();i++){
            View v=getChildAt(i);
            int[] pos = new int[2];
            v.getLocationOnScreen(pos);
            RectF rect = new RectF(pos[0], pos[1], pos[0] + v.getWidth(),
                    pos[1] + v.getHeight());
            if (rect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (replaying) {
            return false;
        }
        if(getChildCount()>0){
            switch(ev.getAction()){
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    // Each down starts a fresh candidate tap, which is buffered only when it lands
                    // on a child.
                    pendingEvents.clear();
                    if(isTouchInChild(ev.getRawX(),ev.getRawY())){
                        pendingEvents.add(MotionEvent.obtain(ev));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!pendingEvents.isEmpty()) {
                        pendingEvents.add(MotionEvent.obtain(ev));
                        replayPendingEvents();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!pendingEvents.isEmpty()) {
                        // A move smaller than touchSlop on both axes keeps the tap. With a slop of
                        // 16, a move of 10 by 5 is buffered, while 20 by 0 discards the buffer, so
                        // the gesture stays with the WebView alone.
                        if (Math.abs(ev.getX() - downX) < touchSlop &&
                                Math.abs(ev.getY() - downY) < touchSlop) {
                            pendingEvents.add(MotionEvent.obtain(ev));
                        } else {
                            pendingEvents.clear();
                        }
                    }
                    break;
            }
        }
        // Every live event still reaches the WebView itself, so scrolling works whether or not a
        // tap is replayed later.
        return super.dispatchTouchEvent(ev);
    }

    private boolean superDispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (replaying) {
            return super.onInterceptTouchEvent(event);

        }
        return true;
    }
}
