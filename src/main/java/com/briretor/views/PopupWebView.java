/*
 * Shows a second web page as a popup that slides up from the bottom over a host CommonWebView,
 * driven by calls from both pages. preparePopupWindow binds the host (targetWebView) after tearing
 * down any earlier popup. createPopupWindow, or the popup page's own createPopup, then loads the
 * popup URL and places this view at index 0 of the host's parent, beneath the other children. Show
 * and hide animate the inner webView's bottomMargin between fully off-screen and popupHeight. The
 * inner page's bridge calls arrive on listener, which mostly forwards them to the host, and
 * host-side messages come in through onReceiveMessage. targetWebView also serves as the alive
 * flag: null means there is no popup, and every entry point checks it first.
 */
package com.briretor.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.briretor.ad.AdInfo;
import com.briretor.activityComm.SurveyWebView;
import com.briretor.utils.CommonUtil;

import org.json.JSONObject;

public class PopupWebView extends RelativeLayout implements OnClickListener {

    /**
     * Inner page the popup displays; it is created once in setupViews and reused for every popup.
     */
    private CommonWebView webView;
    /**
     * Host page the popup belongs to; it is null before preparePopupWindow, after destroy and
     * after a failed create, which is what isDestroyed reports.
     */
    private CommonWebView targetWebView;

    private String uniqueId;
    /**
     * Visible height in pixels, already multiplied by the page scale. It is 0 until the page posts
     * a height, so a show before that slides from -screenHeight to -screenHeight and nothing
     * becomes visible.
     */
    private int popupHeight = 0;
    private boolean cancelOnTouchOutside = false;

    /**
     * True from the moment a show slide starts until a hide slide starts; animateToHeight and
     * reattachToTarget test it to tell which slide is current.
     */
    private boolean shown = false;
    /**
     * At most one slide runs at a time, because every new slide first calls stopAnimator on the
     * previous one.
     */
    private ValueAnimator animator;

    private AdInfo adItem;

    /**
     * Bridge for calls made by the popup page: popup-control calls act on this view, and the rest
     * are forwarded to targetWebView, falling back to null, 0 or "0" when no host is bound.
     */
    CommonWebView.WebViewListener listener = new CommonWebView.WebViewListener() {

        @Override
        public void openAlipayTransfer() {
            if (null != targetWebView) {
                targetWebView.withdraw();
            }
        }

        @Override
        public void onAdItemChanged(AdInfo adItem) {
            // Stored even when no host is bound, so getAdItem still returns the latest item.
            PopupWebView.this.adItem = adItem;
            if (null != targetWebView) {
                targetWebView.setAdItem(adItem);
            }
        }

        @Override
        public void postPopupHeight(String uniqueId, int height) {
            // Same conversion as postPopupWindowHeight: a posted 300 at scale 2.0 becomes 600
            // pixels, and an unchanged result skips the animation.
            int newHeight = (int) (height * webView.getScale());
            if (popupHeight == newHeight) {
                return;
            }
            popupHeight = newHeight;
            animateToHeight();
        }

        @Override
        public void createPopup(String uniqueId, String param) {
            loadPopupUrl(uniqueId, param);
        }

        @Override
        public String getCoinTaskProgress() {
            if (null != targetWebView) {
                return targetWebView.getCoinTaskProgress();
            }
            return null;
        }

        @Override
        public void sendPopupMessage(String uniqueId, String msg) {
            if (null != targetWebView) {
                // Hands the message to the host page's onReceiveMessage, if the page defines one,
                // as a single-quoted string literal.
                targetWebView.loadUrl(String.format("javascript:if(window.onReceiveMessage){window.onReceiveMessage('%s')}",
                        escapeJs(msg)));
            }
        }

        @Override
        public String getCurrentCoinTask() {
            if (null != targetWebView) {
                return targetWebView.getCurrentCoinTask();
            }
            return null;
        }

        @Override
        public void destroyPopup(String uniqueId) {
            PopupWebView.this.destroyPopup();
        }

        @Override
        public long getCoinTaskId() {
            if (null != targetWebView) {
                return targetWebView.getCurrentTaskId();
            }
            return 0;
        }

        @Override
        public String getTaskParams() {
            if (null != targetWebView) {
                return targetWebView.getTaskParams();
            }
            return null;
        }

        @Override
        public void hidePopup(String uniqueId) {
            hideWithAnimation();
        }

        @Override
        public int getProgressStyle() {
            if (null != targetWebView) {
                return targetWebView.getWebViewEnvironment();
            }
            return 0;
        }

        @Override
        public String getFromTaskFlag() {
            if (null != targetWebView) {
                return targetWebView.isEnterReaderFromTask();
            }
            return "0";
        }

        @Override
        public String getAdTaskFailFlag() {
            if (null != targetWebView) {
                return targetWebView.isTaskFail();
            }
            return "0";
        }

        @Override
        public void onTasksCenterClick() {
            if (null != targetWebView) {
                targetWebView.onClickTasksCenter();
            }
        }

        @Override
        public void closePage() {
            if (null != targetWebView) {
                targetWebView.onClickClose();
            }
        }

        @Override
        public void openSurvey(String url) {
            if (null != targetWebView) {
                targetWebView.openURLWithNewWindow(url);
            }
        }

        @Override
        public void onResultCanceled() {
            if (null != targetWebView) {
                targetWebView.onPayCancel();
            }
        }

        @Override
        public void onResultOk() {
            if (null != targetWebView) {
                targetWebView.onPayFinish();
            }
        }

        @Override
        public void lockClose() {
            if (null != targetWebView) {
                targetWebView.onPayStart();
            }
        }

        @Override
        public void showPopup(String uniqueId) {
            showWithAnimation();
        }

        @Override
        public void openNextCoinTask() {
            if (null != targetWebView) {
                targetWebView.openNextCoinTask();
            }
        }

    };

    public PopupWebView(Context context) {
        super(context);
        setupViews();
    }

    public PopupWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public PopupWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    public PopupWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupViews();
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * Runs when a hide slide ends: it returns this view to index 0 beneath the host's siblings and
     * tells the host page the popup is hidden. The shown check leaves the view on top if a show
     * has begun since.
     */
    private void reattachToTarget() {
        if (shown) {
            return;
        }
        if (null != targetWebView) {
            if (null != this.getParent()) {
                ((ViewGroup) this.getParent()).removeView(this);
            }
            ((ViewGroup) targetWebView.getParent()).addView(this, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            targetWebView.loadUrl("javascript:if(window.afterPopupAdHide){window.afterPopupAdHide()}");
        }
    }

    /**
     * Parses param as JSON with the keys url, canceledOnTouchOutside (default true) and showMask
     * (default false), attaches this view, and starts loading the page. shown is reset so that a
     * later show runs its slide. Does nothing before preparePopupWindow. Invalid JSON or any other
     * failure clears targetWebView and uniqueId, which leaves the popup in the destroyed state.
     */
    private void loadPopupUrl(String uniqueId, String param) {
        if (null == targetWebView) {
            return;
        }
        try {
            JSONObject json = new JSONObject(param);
            String url = json.optString("url");
            cancelOnTouchOutside = json.optBoolean("canceledOnTouchOutside", true);
            boolean showMask = json.optBoolean("showMask", false);

            // A popup created again for the same target is still attached; it moves to index 0.
            if (null != this.getParent()) {
                ((ViewGroup) this.getParent()).removeView(this);
            }
            ((ViewGroup) targetWebView.getParent()).addView(this, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // With a mask, this whole view is clickable, so taps outside the inner page reach
            // onClick. Without one, it is not clickable, and taps outside the page pass on to the
            // views behind it.
            if (showMask) {
                setClickable(true);
                setBackgroundColor(0x32000000);
            } else {
                setClickable(false);
                setBackgroundColor(0);
            }
            webView.loadUrl(url);
            // Paired with unregisterEventBus in destroyPopup.
            webView.registerEventBus();
            this.uniqueId = uniqueId;
            shown = false;
        } catch (Throwable t) {
            t.printStackTrace();
            targetWebView = null;
            this.uniqueId = null;
        }
    }

    /**
     * Tears down the current popup. It stops the inner page's event bus and ads, detaches this
     * view, and tells the host page through afterPopupAdClose. It then clears the host, id, shown
     * flag, running slide and height. The inner webView itself is kept for the next popup, and a
     * second call returns at once.
     */
    private void destroyPopup() {
        if (null == targetWebView) {
            return;
        }
        webView.unregisterEventBus();
        webView.destoryAds();
        if (null != this.getParent()) {
            ((ViewGroup) this.getParent()).removeView(this);
        }
        targetWebView.loadUrl(
                "javascript:if(window.afterPopupAdClose){window.afterPopupAdClose()}");
        targetWebView = null;
        this.uniqueId = null;
        this.shown = false;
        stopAnimator();
        popupHeight = 0;
    }

    /**
     * Stops a running slide without its end handler, so the slide that replaces it is the only
     * one writing bottomMargin.
     */
    private void stopAnimator() {
        if (null != animator) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }


    /**
     * Slides the inner page from its current margin to -screenHeight, fully below the bottom edge,
     * over 500 ms, after which reattachToTarget moves this view back beneath the host. Ignored
     * when no host is bound or nothing is shown.
     */
    private void hideWithAnimation() {
        if (null == targetWebView || !shown) {
            return;
        }
        stopAnimator();
        // lp is the inner webView's own params object; the update listener mutates it in place on
        // each frame, and setLayoutParams is what triggers the new layout.
        LayoutParams lp = (LayoutParams) webView.getLayoutParams();
        animator = ValueAnimator.ofInt(lp.bottomMargin, -CommonUtil.getScreenHeight(getContext()));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                lp.bottomMargin = value;
                webView.setLayoutParams(lp);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                reattachToTarget();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.setDuration(500);
        animator.start();
        // Cleared when the slide starts rather than when it ends, so a show during the slide goes
        // through and stops it.
        shown = false;
    }

    /**
     * Builds the inner webView once per instance: full screen height, aligned to the bottom, and
     * pushed down by its own height so it starts completely off-screen, for example height 2000
     * with bottomMargin -2000. Clicks on the surrounding container go to onClick.
     */
    private void setupViews() {

        webView = new CommonWebView(getContext());
        webView.initWebView(false);
        webView.setCommonWebViewClient(new CommonWebView.CommonWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(CommonWebView view, String url) {
                // Only navigations made while isTouchByUser is true are diverted, and the state is
                // reset first so the next diversion needs a new touch; all other loads take the
                // default path.
                if (null != targetWebView && webView.isTouchByUser()) {
                    webView.resetTouchState();
                    try {
                        webView.report2Web();
                        Activity activity;
                        Intent intent;
                        if (targetWebView.getWebViewEnvironment() == 4) {
                            activity = (Activity) ((View) targetWebView.getParent()).getContext();
                            intent = new Intent(activity, SurveyWebView.class);
                            intent.putExtra("url", url);
                            intent.putExtra("back", true);
                            intent.putExtra("h5AdLandingPage", true);
                        } else {
                            activity = (Activity) ((View) targetWebView.getParent()).getContext();
                            intent = new Intent(activity, SurveyWebView.class);
                            intent.putExtra("url", url);
                            intent.putExtra("back", true);
                            intent.putExtra("h5AdLandingPage", true);
                        }
                        intent.putExtra("taskParams", targetWebView.getTaskParams());
                        // Opens the landing page in SurveyWebView from the activity that hosts the
                        // target's parent, together with the host's task params; the result comes
                        // back to that activity under request code 20001.
                        activity.startActivityForResult(intent, 20001);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    // Returns true even if starting the activity failed, so the popup page never
                    // navigates to a diverted URL itself.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setCommonWebChromeClient(new CommonWebView.CommonWebChromeClient());
        webView.setCommonWebViewListener(listener);
        int screenHeight = CommonUtil.getScreenHeight(getContext());
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.bottomMargin = -screenHeight;
        addView(webView, lp);
        setOnClickListener(this);
    }

    /**
     * Moves this view to the top of the host's parent by appending it last, then slides the inner
     * page from fully hidden up to popupHeight over 500 ms. For example, a screen of 2000 and a
     * popupHeight of 600 animate bottomMargin from -2000 to -1400, leaving 600 px of page above
     * the bottom edge. At the end, animateToHeight catches up with any height posted during the
     * slide.
     */
    private void showWithAnimation() {
        if (null == targetWebView || shown) {
            return;
        }
        stopAnimator();
        if (null != this.getParent()) {
            ((ViewGroup) this.getParent()).removeView(this);
        }
        ((ViewGroup) targetWebView.getParent()).addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutParams lp = (LayoutParams) webView.getLayoutParams();
        animator = ValueAnimator.ofInt(-CommonUtil.getScreenHeight(getContext()), popupHeight - CommonUtil.getScreenHeight(getContext()));
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                lp.bottomMargin = value;
                webView.setLayoutParams(lp);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                animateToHeight();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
        // Set now rather than at the slide's end, so a height posted mid-slide restarts the slide
        // toward the new target from the current margin.
        shown = true;
    }

    /**
     * Slides from the current margin to the target for popupHeight; while hidden, it does nothing,
     * and the stored height is used by the next show. For example, growing from 600 to 800 on a
     * 2000 screen animates from -1400 to -1200.
     */
    private void animateToHeight() {
        if (!shown) {
            return;
        }
        stopAnimator();
        LayoutParams lp = (LayoutParams) webView.getLayoutParams();
        animator = ValueAnimator.ofInt(lp.bottomMargin, popupHeight - CommonUtil.getScreenHeight(getContext()));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                lp.bottomMargin = value;
                webView.setLayoutParams(lp);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.setDuration(500);
        animator.start();
    }

    public boolean canceledOnTouchOutside() {
        return cancelOnTouchOutside;
    }

    public void createPopupWindow(String uniqueId, String params) {
        loadPopupUrl(uniqueId, params);
    }

    public void destroyPopupWindow(String uniqueId) {
        destroyPopup();
    }

    public AdInfo getAdItem() {
        return adItem;
    }

    public String getUniqueId() {
        return uniqueId;
    }


    public void hidePopupWindow(String uniqueId) {
        hideWithAnimation();
    }

    public boolean isDestroyed() {
        return null == targetWebView;
    }

    /**
     * Replaces View.isShown with the popup's own flag, so it reports whether a show slide has
     * started without a hide since, not whether the view is visible.
     */
    @Override
    public boolean isShown() {
        return shown;
    }

    @Override
    public void onClick(View v) {
        // Reached for taps outside the inner page only while this view is clickable, which
        // loadPopupUrl ties to showMask.
        if (cancelOnTouchOutside) {
            hideWithAnimation();
        }
    }

    /**
     * Delivers a host-side message to the popup page, the reverse direction of the listener's
     * sendPopupMessage.
     */
    public void onReceiveMessage(String msg) {
        webView.loadUrl(String.format("javascript:if(window.onReceiveMessage){window.onReceiveMessage('%s')}",
                escapeJs(msg)));
    }

    /**
     * The posted height is multiplied by the inner webView's scale and truncated to pixels; for
     * example, 250 at scale 2.75 gives 687. An equal result is ignored so repeated posts do not
     * restart the slide.
     */
    public void postPopupWindowHeight(String uniqueId, int height) {
        int newHeight = (int) (height * webView.getScale());
        if (popupHeight == newHeight) {
            return;
        }
        popupHeight = newHeight;
        animateToHeight();
    }

    /**
     * Must come before createPopupWindow, which does nothing without a host; destroying first
     * means the previous host receives afterPopupAdClose before the switch.
     */
    public void preparePopupWindow(CommonWebView targetWebView) {
        destroyPopup();
        this.targetWebView = targetWebView;
    }

    /**
     * Reloads the popup's page when a popup is loaded; returns whether it did.
     */
    public boolean reloadAd() {
        if (null == uniqueId) {
            return false;
        }
        webView.reload();
        return true;
    }

    public void showPopupWindow(String uniqueId) {
        showWithAnimation();
    }
}
