package com.briretor.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briretor.ad.AdInfo;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's web view. initWebView installs adapters that hand every client and chrome callback
 * to the CommonWebViewClient / CommonWebChromeClient with this view as the argument, and adds
 * the JavaScript bridge "briretor" through which the page reaches the WebViewListener and the
 * AwardListener. The context is a MutableContextWrapper, so a preloaded view can be moved to
 * the activity that shows it (bindContext).
 */
public class CommonWebView extends WebView {

    /** Name of the bridge object on the page: window.briretor. */
    private static final String JS_NAME = "briretor";

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private CommonWebViewClient client = new CommonWebViewClient();
    private CommonWebChromeClient chromeClient = new CommonWebChromeClient();
    private WebViewListener listener = new WebViewListener() {
    };
    private AwardListener awardListener;
    private boolean touchByUser = false;
    private boolean promptDownload = true;
    private final Set<String> actedAds = new HashSet<>();

    public CommonWebView(Context context) {
        super(new MutableContextWrapper(context));
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(new MutableContextWrapper(context), attrs);
    }

    /**
     * useX5 names the engine the page asked for. A WebView subclass runs on the system engine
     * only, so the flag changes nothing here.
     */
    public void initWebView(boolean useX5) {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrlLoading(CommonWebView.this, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onPageStarted(CommonWebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageFinished(CommonWebView.this, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                client.onReceivedSslError(CommonWebView.this, new ErrorHandler(handler), new ErrorInfo(error));
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                chromeClient.onProgressChanged(CommonWebView.this, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                chromeClient.onReceivedTitle(CommonWebView.this, title);
            }
        });
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (!promptDownload) {
                    openDownload(url);
                    return;
                }
                new AlertDialog.Builder(getContext()).setMessage("下载此文件？")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openDownload(url);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
        addJavascriptInterface(new JsBridge(), JS_NAME);
    }

    // The system (browser or download manager) takes the file.
    private void openDownload(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Throwable t) {
        }
    }

    /** false: a download starts at once, without asking first. */
    public void setPromptDownload(boolean promptDownload) {
        this.promptDownload = promptDownload;
    }

    public void setCommonWebViewClient(CommonWebViewClient client) {
        this.client = client;
    }

    public void setCommonWebChromeClient(CommonWebChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    public void setCommonWebViewListener(WebViewListener listener) {
        this.listener = listener;
    }

    public void setOnAwardListener(AwardListener awardListener) {
        this.awardListener = awardListener;
    }

    /** Every real touch marks the next navigation as the user's. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchByUser = true;
        return super.onTouchEvent(event);
    }

    public boolean isTouchByUser() {
        return touchByUser;
    }

    /** Marks a navigation the app starts for the user as if the user had touched. */
    public void setTouchByUser() {
        touchByUser = true;
    }

    public void resetTouchState() {
        touchByUser = false;
    }

    /** Tells the page that a navigation is about to leave it: window.report2Web(). */
    public void report2Web() {
        evaluateJavascript("if(window.report2Web){window.report2Web()}", null);
    }

    /** Soft refresh: the page's window.refreshContent(), or a reload when it has none. */
    public void refreshContent() {
        loadUrl("javascript:if(window.refreshContent){window.refreshContent()}else{location.reload()}");
    }

    public void setJavaScriptEnabled(boolean enabled) {
        getSettings().setJavaScriptEnabled(enabled);
    }

    /** The host hides (View.GONE) or shows (View.VISIBLE) the page: pauses or resumes the view. */
    public void changeVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            onResume();
        } else {
            onPause();
        }
    }

    /** Moves a preloaded view to the activity that shows it. */
    public void bindContext(Activity activity) {
        ((MutableContextWrapper) getContext()).setBaseContext(activity);
    }

    /**
     * Sign-in before the page loads. The SDK has no sign-in screen and no host sign-in call, so
     * this only asks the page side, once one is up, through window.login(callback, params).
     */
    public void login(String callback, String params) {
        evaluateJavascript(String.format("if(window.login){window.login(%s,%s)}",
                callback == null ? "null" : JSONObject.quote(callback),
                params == null ? "null" : JSONObject.quote(params)), null);
    }

    /** This view starts no activity of its own, so no result is meant for it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Nothing is posted to the web view over the event bus, so there is nothing to subscribe. */
    public void registerEventBus() {
    }

    public void unregisterEventBus() {
    }

    /** Before destroy: drops pending bridge events and releases the ads acted on here. */
    public void finish() {
        uiHandler.removeCallbacksAndMessages(null);
        destoryAds();
    }

    /** Releases the ads the page acted on through this view (onAdActionRequest). */
    public void destoryAds() {
        for (String adId : actedAds) {
            NativeAdUtil.getInstance().release(adId);
        }
        actedAds.clear();
    }

    @Override
    public BackForwardList copyBackForwardList() {
        WebBackForwardList list = super.copyBackForwardList();
        return list == null ? null : new BackForwardList(list);
    }

    // The calls a PopupWebView makes on the view it pops up over; each reaches this view's
    // listener.

    public void withdraw() {
        listener.openAlipayTransfer();
    }

    public void setAdItem(AdInfo adItem) {
        listener.onAdItemChanged(adItem);
    }

    public String getCoinTaskProgress() {
        return String.valueOf(listener.getTaskProgress());
    }

    public String getCurrentCoinTask() {
        return listener.getCurrentCoinTask();
    }

    public long getCurrentTaskId() {
        return listener.getCoinTaskId();
    }

    public String getTaskParams() {
        return listener.getTaskParams();
    }

    public int getWebViewEnvironment() {
        return listener.getProgressStyle();
    }

    public String isEnterReaderFromTask() {
        return listener.getFromTaskFlag();
    }

    public String isTaskFail() {
        return listener.getAdTaskFailFlag();
    }

    public void onClickTasksCenter() {
        listener.onTasksCenterClick();
    }

    public void onClickClose() {
        listener.closePage();
    }

    public void openURLWithNewWindow(String url) {
        listener.openSurvey(url);
    }

    public void onPayCancel() {
        listener.onResultCanceled();
    }

    public void onPayFinish() {
        listener.onResultOk();
    }

    public void onPayStart() {
        listener.lockClose();
    }

    public void openNextCoinTask() {
        listener.openNextCoinTask();
    }

    // The page's ad action: a click on the ad through this view.
    private void clickAd(String adId) {
        actedAds.add(adId);
        NativeAdUtil.getInstance().click(this, adId, 0, 0, 0, 0, false);
    }

    private void postEvent(Runnable event) {
        uiHandler.post(event);
    }

    /**
     * window.briretor on the page. Calls arrive on the JavaBridge thread: void events are posted
     * to the UI thread, getters answer at once. Each method has the listener method's name.
     */
    public class JsBridge {
        @JavascriptInterface public void onRewardAdComplete() { postEvent(() -> listener.onRewardAdComplete()); }
        @JavascriptInterface public void onResultOk() { postEvent(() -> listener.onResultOk()); }
        @JavascriptInterface public void onResultCanceled() { postEvent(() -> listener.onResultCanceled()); }
        @JavascriptInterface public long getCoinTaskId() { return listener.getCoinTaskId(); }
        @JavascriptInterface public void setReadCondition(String params) { postEvent(() -> listener.setReadCondition(params)); }
        @JavascriptInterface public void onAdInteraction(String type) { postEvent(() -> listener.onAdInteraction(type)); }
        @JavascriptInterface public void onAdJumpConfig(String json) { postEvent(() -> listener.onAdJumpConfig(json)); }
        @JavascriptInterface public String getAdTaskFailFlag() { return listener.getAdTaskFailFlag(); }
        @JavascriptInterface public void onOpenReward() { postEvent(() -> listener.onOpenReward()); }
        @JavascriptInterface public void requestRefreshOnBack() { postEvent(() -> listener.requestRefreshOnBack()); }
        @JavascriptInterface public void lockClose() { postEvent(() -> listener.lockClose()); }
        @JavascriptInterface public void closePage() { postEvent(() -> listener.closePage()); }
        @JavascriptInterface public void showBackAd(String adId) { postEvent(() -> listener.showBackAd(adId)); }
        @JavascriptInterface public void setPageTitle(String title) { postEvent(() -> listener.setPageTitle(title)); }
        @JavascriptInterface public int getProgressStyle() { return listener.getProgressStyle(); }
        @JavascriptInterface public void invokeDurationCallback(String callback) { postEvent(() -> listener.invokeDurationCallback(callback)); }
        @JavascriptInterface public void hidePopup(String adId) { postEvent(() -> listener.hidePopup(adId)); }
        @JavascriptInterface public void showPopup(String adId) { postEvent(() -> listener.showPopup(adId)); }
        @JavascriptInterface public void destroyPopup(String adId) { postEvent(() -> listener.destroyPopup(adId)); }
        @JavascriptInterface public void sendPopupMessage(String adId, String message) { postEvent(() -> listener.sendPopupMessage(adId, message)); }
        @JavascriptInterface public void createPopup(String adId, String params) { postEvent(() -> listener.createPopup(adId, params)); }
        @JavascriptInterface public void postPopupHeight(String adId, int height) { postEvent(() -> listener.postPopupHeight(adId, height)); }
        @JavascriptInterface public String getFromTaskFlag() { return listener.getFromTaskFlag(); }

        /** The ad as JSON text (the fields AdInfo reads); text that is not JSON is dropped. */
        @JavascriptInterface public void onAdItemChanged(String json) {
            try {
                AdInfo item = new AdInfo(new JSONObject(json));
                postEvent(() -> listener.onAdItemChanged(item));
            } catch (Exception e) {
            }
        }

        @JavascriptInterface public String getTaskParams() { return listener.getTaskParams(); }
        @JavascriptInterface public void showTaskTip(String json) { postEvent(() -> listener.showTaskTip(json)); }
        @JavascriptInterface public float getTaskProgress() { return listener.getTaskProgress(); }
        @JavascriptInterface public void onPageChanged(String page) { postEvent(() -> listener.onPageChanged(page)); }
        @JavascriptInterface public void onTaskPageReady() { postEvent(() -> listener.onTaskPageReady()); }
        @JavascriptInterface public void openAlipayTransfer() { postEvent(() -> listener.openAlipayTransfer()); }
        @JavascriptInterface public void openSurvey(String url) { postEvent(() -> listener.openSurvey(url)); }
        @JavascriptInterface public void setStatusBarMode(int mode) { postEvent(() -> listener.setStatusBarMode(mode)); }
        @JavascriptInterface public void onStateRefresh() { postEvent(() -> listener.onStateRefresh()); }
        @JavascriptInterface public void onTaskReset(String config) { postEvent(() -> listener.onTaskReset(config)); }
        @JavascriptInterface public void onOwnerPage(String config) { postEvent(() -> listener.onOwnerPage(config)); }

        /** The listener gets the ad click on adId as a Runnable to run now, later or never. */
        @JavascriptInterface public void onAdActionRequest(String adId) {
            postEvent(() -> listener.onAdActionRequest(adId, () -> clickAd(adId)));
        }

        @JavascriptInterface public String getProductReady() { return listener.getProductReady(); }
        @JavascriptInterface public void onProductInfo(String info) { postEvent(() -> listener.onProductInfo(info)); }
        @JavascriptInterface public void onProductInfoUpdate(String info) { postEvent(() -> listener.onProductInfoUpdate(info)); }
        @JavascriptInterface public void onRewardAdRequest() { postEvent(() -> listener.onRewardAdRequest()); }
        @JavascriptInterface public void onInterstitialRequest(String info) { postEvent(() -> listener.onInterstitialRequest(info)); }
        @JavascriptInterface public void onRewardCallback(String callback) { postEvent(() -> listener.onRewardCallback(callback)); }
        @JavascriptInterface public void onTaskFinishRequest(String orientation) { postEvent(() -> listener.onTaskFinishRequest(orientation)); }
        @JavascriptInterface public void onFinishRequest() { postEvent(() -> listener.onFinishRequest()); }
        @JavascriptInterface public String getCoinTaskProgress() { return listener.getCoinTaskProgress(); }
        @JavascriptInterface public String getCurrentCoinTask() { return listener.getCurrentCoinTask(); }
        @JavascriptInterface public void onTasksCenterClick() { postEvent(() -> listener.onTasksCenterClick()); }
        @JavascriptInterface public void openNextCoinTask() { postEvent(() -> listener.openNextCoinTask()); }

        // AwardListener events; without an AwardListener the events are dropped and the getters
        // answer 0 or null.
        @JavascriptInterface public void onAdLoadSuccess() { postEvent(() -> { if (awardListener != null) awardListener.onAdLoadSuccess(); }); }
        @JavascriptInterface public void onAdLoadFail() { postEvent(() -> { if (awardListener != null) awardListener.onAdLoadFail(); }); }
        @JavascriptInterface public int getTaskId() { return awardListener != null ? awardListener.getTaskId() : 0; }
        @JavascriptInterface public void onDialogShown() { postEvent(() -> { if (awardListener != null) awardListener.onDialogShown(); }); }
        @JavascriptInterface public int getContinueRead() { return awardListener != null ? awardListener.getContinueRead() : 0; }
        @JavascriptInterface public void onDialogDismissed() { postEvent(() -> { if (awardListener != null) awardListener.onDialogDismissed(); }); }
        @JavascriptInterface public int getTaskStatus() { return awardListener != null ? awardListener.getTaskStatus() : 0; }
        @JavascriptInterface public void onRewardComplete() { postEvent(() -> { if (awardListener != null) awardListener.onRewardComplete(); }); }
        @JavascriptInterface public void onHideTask() { postEvent(() -> { if (awardListener != null) awardListener.onHideTask(); }); }
        @JavascriptInterface public void onAwardClose() { postEvent(() -> { if (awardListener != null) awardListener.onAwardClose(); }); }
        @JavascriptInterface public int getDialogType() { return awardListener != null ? awardListener.getDialogType() : 0; }
        @JavascriptInterface public void refreshReward() { postEvent(() -> { if (awardListener != null) awardListener.refreshReward(); }); }
        @JavascriptInterface public String getRewardList() { return awardListener != null ? awardListener.getRewardList() : null; }
        @JavascriptInterface public String getAdReport(int bookId, int chapterId) { return awardListener != null ? awardListener.getAdReport(bookId, chapterId) : null; }
        @JavascriptInterface public void onAwardInit() { postEvent(() -> { if (awardListener != null) awardListener.onAwardInit(); }); }
        @JavascriptInterface public void onChapterRead(int bookId, int chapterId, long time) { postEvent(() -> { if (awardListener != null) awardListener.onChapterRead(bookId, chapterId, time); }); }
        @JavascriptInterface public void onReadReward(int bookId, int chapterId, long time, String bookName) { postEvent(() -> { if (awardListener != null) awardListener.onReadReward(bookId, chapterId, time, bookName); }); }
        @JavascriptInterface public void setCallbackParam(String param) { postEvent(() -> { if (awardListener != null) awardListener.setCallbackParam(param); }); }
        @JavascriptInterface public void onAdEcpm(String adId, float ecpmLevel) { postEvent(() -> { if (awardListener != null) awardListener.onAdEcpm(adId, ecpmLevel); }); }
    }

    /**
     * Page callbacks. Each screen overrides the events it uses; the rest do nothing, and the
     * getters answer null, 0 or "0".
     */
    public interface WebViewListener {
        default void onRewardAdComplete() {
        }

        /** Releases the close lock with RESULT_OK. */
        default void onResultOk() {
        }

        default void onResultCanceled() {
        }

        default long getCoinTaskId() {
            return 0;
        }

        /** JSON {bookId, chapterId, condition{timeout, duration, detectMode, maxHelpCount, help, title}}. */
        default void setReadCondition(String params) {
        }

        /** "secondJump" or "interactTouch". */
        default void onAdInteraction(String type) {
        }

        /** JSON {firstJump, secondJump, interactionDesc, thirdJump}. */
        default void onAdJumpConfig(String jsonStr) {
        }

        default String getAdTaskFailFlag() {
            return "0";
        }

        default void onOpenReward() {
        }

        default void requestRefreshOnBack() {
        }

        /** Blocks closing until onResultOk or onResultCanceled. */
        default void lockClose() {
        }

        default void closePage() {
        }

        default void showBackAd(String adId) {
        }

        default void setPageTitle(String title) {
        }

        /** The host screen: 3 WebViewFragment, 4 a coin page, 6/7 RewardAdWebView (7 done), 8/9 InterstitialAdWebView (9 done). */
        default int getProgressStyle() {
            return 0;
        }

        default void invokeDurationCallback(String callback) {
        }

        default void hidePopup(String adId) {
        }

        default void showPopup(String adId) {
        }

        default void destroyPopup(String adId) {
        }

        default void sendPopupMessage(String adId, String message) {
        }

        /** params: JSON {url, canceledOnTouchOutside, showMask}. */
        default void createPopup(String adId, String params) {
        }

        default void postPopupHeight(String adId, int height) {
        }

        default String getFromTaskFlag() {
            return "0";
        }

        default void onAdItemChanged(AdInfo item) {
        }

        default String getTaskParams() {
            return null;
        }

        /** JSON {text, callback}. */
        default void showTaskTip(String jsonStr) {
        }

        default float getTaskProgress() {
            return 0;
        }

        /** "store", "reader", "profile", "ad" ... */
        default void onPageChanged(String page) {
        }

        default void onTaskPageReady() {
        }

        default void openAlipayTransfer() {
        }

        default void openSurvey(String url) {
        }

        /** 0 light, otherwise dark. */
        default void setStatusBarMode(int statusBarMode) {
        }

        default void onStateRefresh() {
        }

        default void onTaskReset(String config) {
        }

        /** Answer to window.isOwnerPage(token). */
        default void onOwnerPage(String config) {
        }

        /** action clicks the ad; a listener may run it later (after a confirmation) or not at all. */
        default void onAdActionRequest(String actionId, Runnable action) {
            action.run();
        }

        default String getProductReady() {
            return "0";
        }

        /** JSON {productId, androidChannal}. */
        default void onProductInfo(String info) {
        }

        default void onProductInfoUpdate(String info) {
        }

        default void onRewardAdRequest() {
        }

        default void onInterstitialRequest(String info) {
        }

        default void onRewardCallback(String jsCallback) {
        }

        default void onTaskFinishRequest(String orientation) {
        }

        default void onFinishRequest() {
        }

        /** A popup page asking for the task progress of the page it pops up over. */
        default String getCoinTaskProgress() {
            return null;
        }

        default String getCurrentCoinTask() {
            return null;
        }

        default void onTasksCenterClick() {
        }

        default void openNextCoinTask() {
        }
    }

    /** Reading-task events from the page; WebViewFragment implements it. */
    public interface AwardListener {
        void onAdLoadSuccess();

        void onAdLoadFail();

        int getTaskId();

        void onDialogShown();

        int getContinueRead();

        void onDialogDismissed();

        int getTaskStatus();

        void onRewardComplete();

        void onHideTask();

        void onAwardClose();

        int getDialogType();

        void refreshReward();

        String getRewardList();

        String getAdReport(int bookId, int chapterId);

        void onAwardInit();

        void onChapterRead(int bookId, int chapterId, long time);

        void onReadReward(int bookId, int chapterId, long time, String bookName);

        void setCallbackParam(String param);

        void onAdEcpm(String adId, float ecpmLevel);
    }

    /** Navigation callbacks, with the CommonWebView as the view argument. */
    public static class CommonWebViewClient {
        /** false: the view loads the URL itself. */
        public boolean shouldOverrideUrlLoading(CommonWebView view, String url) {
            return false;
        }

        public void onPageStarted(CommonWebView view, String url, Bitmap favicon) {
        }

        public void onPageFinished(CommonWebView view, String url) {
        }

        /** An SSL error on the page; by default the load is cancelled. */
        public void onReceivedSslError(CommonWebView view, ErrorHandler handler, ErrorInfo info) {
            handler.cancel();
        }
    }

    public static class CommonWebChromeClient {
        public void onProgressChanged(CommonWebView view, int newProgress) {
        }

        public void onReceivedTitle(CommonWebView view, String title) {
        }
    }

    /** Answers an SSL error: go on loading or stop. */
    public static class ErrorHandler {
        private final SslErrorHandler handler;

        public ErrorHandler(SslErrorHandler handler) {
            this.handler = handler;
        }

        public void proceed() {
            handler.proceed();
        }

        public void cancel() {
            handler.cancel();
        }
    }

    public static class ErrorInfo {
        private final SslError error;

        public ErrorInfo(SslError error) {
            this.error = error;
        }

        /** The SslError code, e.g. SslError.SSL_UNTRUSTED. */
        public int getError() {
            return error.getPrimaryError();
        }

        public String getUrl() {
            return error.getUrl();
        }
    }

    /** The view's history, as copyBackForwardList returns it. */
    public static class BackForwardList extends WebBackForwardList {
        private final WebBackForwardList list;

        public BackForwardList(WebBackForwardList list) {
            this.list = list;
        }

        @Override
        public WebHistoryItem getCurrentItem() {
            return list.getCurrentItem();
        }

        @Override
        public int getCurrentIndex() {
            return list.getCurrentIndex();
        }

        @Override
        public WebHistoryItem getItemAtIndex(int index) {
            return list.getItemAtIndex(index);
        }

        @Override
        public int getSize() {
            return list.getSize();
        }

        @Override
        protected BackForwardList clone() {
            return new BackForwardList(list);
        }
    }
}
