package com.briretor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The task bar over a task page: a progress ring with a coin text in its centre, and beside it a
 * tips panel (title and description) that expands and collapses. It starts hidden. A click on
 * the bar reaches onProgressClick, a click on the coin text onCoinClick.
 */
public class TaskProgressBar extends LinearLayout {

    private static final int COLOR_TRACK = 0xFFE0E0E0;
    private static final int COLOR_TRACK_DONE = 0xFF4CAF50;
    private static final int COLOR_RING = 0xFFE35828;

    private final RingView ring;
    private final TextView coinText;
    private final LinearLayout tipsPanel;
    private final TextView tipsTitle;
    private final TextView tipsDesc;
    private TaskProgressListener listener;
    private boolean shown = false;
    private boolean expanded = false;
    private int coinMode = 0;
    private String coin;
    private Runnable pendingExpand;
    private Runnable pendingDesc;

    public TaskProgressBar(Context context) {
        this(context, null);
    }

    public TaskProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int ringSize = dp(48);

        FrameLayout ringBox = new FrameLayout(context);
        ring = new RingView(context);
        ringBox.addView(ring, new FrameLayout.LayoutParams(ringSize, ringSize));
        coinText = new TextView(context);
        coinText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        coinText.setGravity(Gravity.CENTER);
        coinText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCoinClick();
                }
            }
        });
        ringBox.addView(coinText, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(ringBox, new LayoutParams(ringSize, ringSize));

        tipsPanel = new LinearLayout(context);
        tipsPanel.setOrientation(VERTICAL);
        tipsPanel.setPadding(dp(8), dp(4), dp(8), dp(4));
        GradientDrawable panelBg = new GradientDrawable();
        panelBg.setColor(0xCC000000);
        panelBg.setCornerRadius(dp(6));
        tipsPanel.setBackground(panelBg);
        tipsTitle = new TextView(context);
        tipsTitle.setTextColor(Color.WHITE);
        tipsTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tipsDesc = new TextView(context);
        tipsDesc.setTextColor(0xFFFFD54F);
        tipsDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tipsPanel.addView(tipsTitle);
        tipsPanel.addView(tipsDesc);
        tipsPanel.setVisibility(GONE);
        addView(tipsPanel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onProgressClick();
                }
            }
        });
        setVisibility(GONE);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setListener(TaskProgressListener listener) {
        this.listener = listener;
    }

    /** The ring angle, 0..360. Called from worker threads, so it only asks for a redraw. */
    public void setProgress(float degrees) {
        ring.degrees = degrees;
        ring.postInvalidate();
    }

    public void show() {
        shown = true;
        setVisibility(VISIBLE);
    }

    /** Shows the bar moved down by offsetPx (a negative offset moves it up, out of sight). */
    public void show(int offsetPx) {
        setTranslationY(offsetPx);
        show();
    }

    public void hide() {
        shown = false;
        setVisibility(GONE);
    }

    public boolean isShow() {
        return shown;
    }

    public boolean isProgressBarExpand() {
        return expanded;
    }

    /** Expands (or collapses) the tips panel after delayMs; a newer call replaces a pending one. */
    public void tryProgressBarExpand(final boolean expand, long delayMs) {
        removeCallbacks(pendingExpand);
        pendingExpand = new Runnable() {
            @Override
            public void run() {
                expanded = expand;
                tipsPanel.setVisibility(expand ? VISIBLE : GONE);
            }
        };
        if (delayMs > 0) {
            postDelayed(pendingExpand, delayMs);
        } else {
            pendingExpand.run();
        }
    }

    /** The panel's title at once, its description startDelayMs later; null leaves a line empty. */
    public void setExpandTips(String title, String desc, long startDelayMs) {
        tipsTitle.setText(title);
        tipsTitle.setVisibility(title == null ? GONE : VISIBLE);
        if (startDelayMs > 0) {
            tipsDesc.setText(null);
            tipsDesc.setVisibility(GONE);
            removeCallbacks(pendingDesc);
            pendingDesc = new Runnable() {
                @Override
                public void run() {
                    setExpandDesc(desc);
                }
            };
            postDelayed(pendingDesc, startDelayMs);
        } else {
            setExpandDesc(desc);
        }
    }

    public void setExpandDesc(String desc) {
        removeCallbacks(pendingDesc);
        tipsDesc.setText(desc);
        tipsDesc.setVisibility(desc == null ? GONE : VISIBLE);
    }

    /** Blinks the description to draw the eye to it. */
    public void setExpandDescAnim() {
        AlphaAnimation blink = new AlphaAnimation(0.2f, 1f);
        blink.setDuration(300);
        blink.setRepeatCount(2);
        tipsDesc.startAnimation(blink);
    }

    /** 0 normal, 2 the coin text (a count or a word), 4 done: a tick when there is no coin text. */
    public void setCoinMode(int mode) {
        coinMode = mode;
        showCoin();
    }

    /** The ring's track: 1 normal, 2 done. */
    public void setProgressBarBackground(int background) {
        ring.trackColor = background == 2 ? COLOR_TRACK_DONE : COLOR_TRACK;
        ring.invalidate();
    }

    /** The centre text; null clears it. */
    public void setCoinText(String text) {
        coin = text;
        showCoin();
    }

    public void setCoinText(String text, int color) {
        coinText.setTextColor(color);
        setCoinText(text);
    }

    /** Like setCoinText(text, color), with a pulse. */
    public void setCoinTextWithAnim(String text, int color) {
        setCoinText(text, color);
        ScaleAnimation pulse = new ScaleAnimation(0.6f, 1f, 0.6f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(400);
        coinText.startAnimation(pulse);
    }

    private void showCoin() {
        coinText.setText(coin == null && coinMode == 4 ? "✓" : coin);
    }

    /** Click callbacks of the bar. */
    public interface TaskProgressListener {
        /** A click on the bar. */
        default void onProgressClick() {
        }

        /** A click on the coin text in the ring. */
        default void onCoinClick() {
        }
    }

    private static class RingView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF box = new RectF();
        volatile float degrees = 0;
        int trackColor = COLOR_TRACK;

        RingView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float stroke = getWidth() / 10f;
            paint.setStrokeWidth(stroke);
            box.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
            paint.setColor(trackColor);
            canvas.drawOval(box, paint);
            paint.setColor(COLOR_RING);
            canvas.drawArc(box, -90, degrees, false, paint);
        }
    }
}
