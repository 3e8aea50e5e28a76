/*
 * Runs a reward task inside a web page: the activity loads the ad's start URL, waits for the page
 * to report that it is the task page, then watches navigation away from that page's host to start
 * a task. The task's circular progress bar must fill to 360 degrees before the reward is granted.
 * Page callbacks arrive through webViewListener, navigation events through the web view client,
 * and timed steps such as countdowns, timeouts and auto-close checks through uiHandler messages on
 * the main looper. A background thread moves progressDegrees toward targetDegrees and passes
 * completion back to the UI thread. Ad lifecycle events go to the Ad session named by the intent's
 * id extra, which onDestroy releases.
 */
package com.briretor.activityComm;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briretor.R;
import com.briretor.YmInterstitialAd;
import com.briretor.YmRewardAd;
import com.briretor.ad.Ad;
import com.briretor.ad.AdInfo;
import com.briretor.ad.AdManager;
import com.briretor.ad.AdRegistry;
import com.briretor.ad.AdReporter;
import com.briretor.ad.InterstitialAdLoader;
import com.briretor.ad.ProductAdDialog;
import com.briretor.ad.ProductHelper;
import com.briretor.ad.RewardAdInstance;
import com.briretor.config.DebugConfig;
import com.briretor.config.Prefs;
import com.briretor.core.AppEnv;
import com.briretor.utils.CommonUtil;
import com.briretor.utils.Logger;
import com.briretor.utils.StringUtil;
import com.briretor.utils.EventBusHelper;
import com.briretor.views.CommonWebView;
import com.briretor.views.NativeAdUtil;
import com.briretor.views.SkinProgressBar;
import com.briretor.views.TaskProgressBar;
import com.briretor.views.YmConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the toolbar, help mask and completion views, so all
 * of their clicks are sorted out in onClick by comparing the view.
 */
public final class RewardAdWebView extends Activity implements View.OnClickListener {

    private TextView titleView;
    private RelativeLayout titleContainer;
    private ImageView closeView;
    private CommonWebView webView;
    private SkinProgressBar progressBar;
    private TaskProgressBar taskProgressBar;
    private TextView countdownView;
    private TextView completeView;
    private RelativeLayout helpMaskLayout;
    private ImageView helpCloseView;
    private TextView helpTitleView;
    private LinearLayout helpDescLayout;
    private TextView helpOkView;
    /**
     * Comes from the intent's url extra. The deferred setup in initViews loads it, and
     * onTaskPageReady falls back to it when the web view reports no URL.
     */
    private String startUrl;
    /**
     * Looked up in initViews from the intent's id extra, and the activity finishes at once unless
     * it is a RewardAdInstance with a config. onDestroy releases it and sets it to null, which the
     * null checks in the callbacks test for.
     */
    private Ad adSession;
    private int adType;
    private boolean taskStarted = false;
    /**
     * Seconds a stalled step waits before it is helped along. MSG_JUMP_TIMEOUT and MSG_QUICK_PASS
     * are both posted with timeoutSeconds * 1000 ms, so the default of 10 waits 10000 ms. The
     * page's read condition can replace this value.
     */
    private int timeoutSeconds = 10;
    private boolean secondStepDone = false;
    private boolean taskTipShown = false;
    private boolean secondHintShown = false;
    private List<String> helpTips;
    /**
     * Holds hosts, and for buy tasks whole URLs, seen after the task started. The second step
     * counts only once secondStepDone is set and the set holds at least two entries. Because it is
     * a set, reloading a host already in it adds nothing.
     */
    private Set<String> visitedUrls = new HashSet<String>();
    /**
     * Host of the captured task page. Any page on another host counts as leaving it. The field
     * stays null until onTaskPageReady runs, and while it is empty onPageStateChanged ignores
     * navigation.
     */
    private String baseUrl;
    private boolean pageCaptured = false;
    /**
     * Written by the progress thread and read on the UI thread, so it is volatile.
     */
    private volatile float progressDegrees = 0; //进度条的度数
    private volatile boolean progressThreadRunning = false;
    /** The one progress thread that may run; one left over from before a reset ends at its next tick. */
    private volatile Thread progressThread;
    /**
     * Degree the progress thread runs up to. A partial step adds 120 and a completing step sets
     * 360, so three partial steps from 0 reach 120, 240 and then 360.
     */
    private volatile int targetDegrees = 0;
    /**
     * True during the 300 ms collapse-then-expand of the task bar. While it is set, the web view
     * consumes touches, and back, close and finishWebBack do nothing.
     */
    private boolean interactionLocked = false;
    /**
     * Set by the delayed help hint. While it is set, a tap on the progress bar or coin opens the
     * help mask. A reset through hideHelpMask(true) clears it.
     */
    private boolean helpReady;
    /**
     * progressIntervalMs is the sleep per degree: round(durationSeconds * 1000 / 360 + 0.5). For
     * 35 s that is round(97.2 + 0.5) = 98 ms, so a full circle takes about 35.3 s. rewardMode 2
     * runs the two-step flow, 1 skips the second step, and 0 matches neither tip branch in
     * updateTaskState.
     */
    private int durationSeconds, rewardMode, progressIntervalMs;
    /**
     * Start of the current title-tap window used by the debug toggle in onClick.
     */
    protected long lastDebugTapTime;
    protected int debugTapCount;
    /**
     * Read by the progress thread and by both tick handlers. While paused, the thread keeps
     * sleeping without adding degrees, and the ticks keep rescheduling without counting down.
     */
    private volatile boolean paused = false;
    private String rewardType = "";
    /**
     * URL fragments that mark the second step of a buy task. A URL containing any one of them
     * counts.
     */
    private List<String> buyPages = new ArrayList<String>();
    /**
     * Becomes true once the user leaves the captured page, or when the page sends jump config. It
     * halts both the close-delay and countdown ticks, and the timeout, help and delayed re-expand
     * handlers act only while it is set.
     */
    private boolean taskWaiting = false;
    /**
     * waitSeconds counts down the delay before the close button appears. countdownSeconds is the
     * countdown shown in the toolbar, and it also scales the remaining-seconds text.
     */
    private int waitSeconds = 30;
    private int countdownSeconds = 30;
    private String titleNotFinishedReward, titleLockedReward, titleDone, titleFreeRead; //标题文字
    /**
     * Turned on when the ad's jump pages value is "dzad". The page then drives the second step
     * through onAdInteraction and onAdJumpConfig, and swipes no longer advance the progress.
     */
    private boolean secondaryStepEnabled = false;
    /**
     * Upper limit on quick passes. The help mask subtracts the stored reward_help_count from it to
     * show how many uses are left.
     */
    private int maxHelpCount = 5;
    private boolean helpClicked = false;
    private boolean helpTriggered = false;
    private boolean skipTriggered = false;
    /**
     * Guards onTaskFinishRequest so the taskFinishedAndBack event is sent to the page once per
     * activity.
     */
    private boolean taskFinishedNotified = false;
    private boolean rewardCompleted;
    /**
     * Set when the config's duration mode is 1. The first tip then drives progress straight to 360
     * and rewardMode stays 1, and the task bar gets a different show offset.
     */
    private boolean fixedDuration = false;
    private AdInfo adData;
    /**
     * Set when the page answers the owner-page probe. Auto-close check 1 passes if either this or
     * pageCaptured is set.
     */
    private boolean jumpDetected = false;
    private String firstJumpText;
    private String secondJumpText;
    private String interactionDesc;
    private String thirdJumpText;
    private float touchDownY;
    private float touchUpY;
    /**
     * Time of the last accepted tap on the close icon. Further taps within 3 s are ignored.
     */
    private long lastCloseTime = 0L;
    protected int toolbarTextColor = 0xFFFFFFFF;
    protected int toolbarColor = 0xFFDF4F26;
    private String productId;
    private String androidChannel;
    private ProductHelper productHelper;
    private InterstitialAdLoader interstitialHelper;
    private ProductAdDialog productAdDialog;
    /**
     * Time of the last accepted ad action request. It throttles requests to one per 10 s, and
     * while it is still 0, auto-close check 4 treats the page as having requested no action.
     */
    private long lastCheckTime;
    /**
     * Bound to the main looper, so every timed step below runs on the UI thread and may touch
     * views. Where a send follows removeMessages, at most one message of that kind is pending.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLOSE_DELAY_TICK: {
                    tickWaitSeconds();
                    break;
                }
                case MSG_COUNTDOWN: {
                    tickCountdown();
                    break;
                }
                case MSG_URL_UPDATE: //页面加载事件
                    onUrlLoaded((String) msg.obj, msg.arg1);
                    break;
                case MSG_JUMP_TIMEOUT: //页面跳转超时
                    onHelpTimeout();
                    break;
                case MSG_QUICK_PASS: //促活超时
                    onQuickPassTimeout();
                    break;
                case MSG_SHOW_HELP_HINT:
                    showHelpHint();
                    break;
                case MSG_PAGE_LOAD_TIMEOUT: //异常页面超时
                    onPageLoadTimeout();
                    break;
                // The three auto-close messages pass the bits 2, 4 and 1, so each check can be
                // switched on by its own bit in the debug flags.
                case MSG_UNLAWFUL_AD_NO_CAPTURE_AUTO_CLOSE: { //非法广告检查
                    checkAutoClose(2);
                    break;
                }
                case MSG_UNLAWFUL_AD_NO_ACTION_AUTO_CLOSE: { //非法广告检查
                    checkAutoClose(4);
                    break;
                }
                case MSG_UNLAWFUL_AD_NO_JUMP_AUTO_CLOSE: { //非法广告检查
                    checkAutoClose(1);
                    break;
                }
            }
        }
    };
    /**
     * Receives the page's calls through CommonWebView, and bindWebView attaches it. Most handlers
     * return at once when the activity is finishing, the session is gone or the reward is done.
     */
    CommonWebView.WebViewListener webViewListener = new CommonWebView.WebViewListener() {

        @Override
        public void setReadCondition(String config) {
            try {
                // Once a task is waiting, new conditions are ignored, so a running task keeps the
                // limits it started with.
                if (taskWaiting) {
                    return;
                }
                if (StringUtil.isNotEmpty(config)) {
                    // Expects a JSON object with a condition object inside. If condition is
                    // missing, getJSONObject throws and the catch drops the whole update. A
                    // non-empty help array replaces the tips, and an empty one keeps the current
                    // tips.
                    JSONObject json = new JSONObject(config);
                    JSONObject condition = json.getJSONObject("condition");
                    timeoutSeconds = condition.optInt("timeout", 10);
                    maxHelpCount = condition.optInt("maxHelpCount", 5);
                    JSONArray tips = condition.optJSONArray("help");
                    if (tips != null && tips.length() > 0) {
                        helpTips.clear();
                        for (int i = 0; i < tips.length(); ++i) {
                            helpTips.add(tips.getString(i));
                        }
                    }
                    JSONObject title = condition.optJSONObject("title");
                    if (title != null) {
                        titleNotFinishedReward = title.optString("titleNNF", "完成小说试读任务领取奖励");
                        titleLockedReward = title.optString("titleLNF", "完成小说试读任务领取奖励");
                        titleDone = title.optString("titleLF", "任务已完成");
                        titleFreeRead = title.optString("titleNF", "您可免费畅读本书了");
                        // If the reward is already done, the free-read title is shown instead of
                        // the unfinished one.
                        titleView.setText(rewardCompleted ? titleFreeRead : titleNotFinishedReward);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onAdItemChanged(AdInfo adData) {
            RewardAdWebView.this.adData = adData;
            rewardType = adData.getTaskType();
            adType = adData.getAdType();
            // The duration from the ad data applies unless the use_monitor_control preference is
            // set. For example, a 20 s duration gives round(55.6 + 0.5) = 56 ms per degree.
            // rewardMode becomes 2 with probability processRate unless fixedDuration forces 1:
            // with a rate of 0.3, Math.random() below 0.3 picks 2.
            if (!Prefs.getBoolean("use_monitor_control", false) && adData.getDuration() > 0) {
                durationSeconds = (int) adData.getDuration();
                progressIntervalMs = Math.round(durationSeconds * 1000F / 360 + 0.5F);
                if (fixedDuration || !(Math.random() < adData.getProcessRate())) {
                    rewardMode = 1;
                } else {
                    rewardMode = 2;
                }
            }
            // for buy
            if ("buy".equalsIgnoreCase(rewardType)) {
                // The jump pages value "dzad" switches to the page-driven second step. Any other
                // value is split on '|' with empty pieces dropped, so "a|b||c" gives three
                // fragments. With no value, two built-in detail-page fragments are used.
                buyPages.clear();
                if (StringUtil.isNotEmpty(adData.getJumpPages())) {
                    if (adData.getJumpPages().equalsIgnoreCase("dzad")) {
                        secondaryStepEnabled = true;
                    } else {
                        String[] pages = adData.getJumpPages().split("\\|");
                        for (String page : pages) {
                            if (StringUtil.isNotEmpty(page)) {
                                buyPages.add(page);
                            }
                        }
                    }
                } else {
                    buyPages.add("detail.m.tmall");
                    buyPages.add("awp/core/detail");
                }
            }
        }

        @Override
        public void onStateRefresh() {
            if (rewardCompleted) {
                return;
            }
            // Restarts the pre-countdown one second later. Removing first keeps one tick chain
            // even when the page refreshes several times.
            uiHandler.removeMessages(MSG_COUNTDOWN);
            uiHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
        }

        @Override
        public void onTaskReset(String config) {
            if (isFinishing() || adSession == null || adSession.getConfig() == null) {
                return;
            }
            // Clears all task progress, then clears taskWaiting so the countdown and close-delay
            // ticks may run again. resetState does not touch rewardCompleted, so a finished reward
            // stays finished.
            resetState();
            taskWaiting = false;
            if (!rewardCompleted) {
                // The close-delay tick stops while a task waits, so it starts again from the full delay.
                waitSeconds = adSession.getConfig().getCloseDelay();
                uiHandler.removeMessages(MSG_CLOSE_DELAY_TICK);
                uiHandler.sendEmptyMessageDelayed(MSG_CLOSE_DELAY_TICK, 1000);
            } else {
                titleView.setText(titleFreeRead);
                completeView.setVisibility(View.INVISIBLE);
                closeView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onTaskPageReady() {
            // Captures the task page once. Its host becomes baseUrl, which arms navigation
            // tracking and the back-button guard, and the pending page-load timeout is cancelled
            // so it cannot close the activity.
            if (pageCaptured) {
                return;
            }
            String url = webView.getUrl();
            if (StringUtil.isEmpty(url)) {
                url = startUrl;
            }
            baseUrl = CommonUtil.getHost(url);
            pageCaptured = true;
            uiHandler.removeMessages(MSG_PAGE_LOAD_TIMEOUT);
        }

        @Override
        public void onOwnerPage(String config) {
            jumpDetected = true;
        }

        @Override
        public int getProgressStyle() {
            return rewardCompleted ? 7 : 6;
        }

        @Override
        public void onAdActionRequest(final String actionId, final Runnable action) {
            // A request within 10 s of the last accepted one is dropped and its action never runs.
            // Setting lastCheckTime also lets auto-close check 4 pass.
            long time = System.currentTimeMillis();
            if (time - lastCheckTime < 10 * 1000) {
                return;
            }
            lastCheckTime = time;
            AdInfo adInfo = ((AdManager) NativeAdUtil.getInstance()).findAd(actionId);
            // Without a matching ad flagged "1", the action runs at once. Otherwise it runs only
            // after the product ad dialog reports its reward.
            if (adInfo == null || !"1".equalsIgnoreCase(adInfo.getProductAdFlag())) {
                action.run();
                return;
            }
            productAdDialog = new ProductAdDialog();
            productAdDialog.show(RewardAdWebView.this, productId, androidChannel, new ProductAdDialog.RewardAdCallback() {
                @Override
                public void onRewardCompleted() {
                    action.run();
                }
            });
        }

        @Override
        public String getProductReady() {
            // Tells the page "1" once a product has been loaded, and "0" before that.
            return productHelper != null && productHelper.isLoaded() ? "1" : "0";
        }

        @Override
        public void onProductInfo(String info) {
            try {
                JSONObject json = new JSONObject(info);
                String productId = json.optString("productId");
                String androidChannel = json.optString("androidChannal");
                // Creates the helper on first use and loads it once. Later product info is ignored
                // after a load has succeeded.
                if (productHelper == null) {
                    productHelper = new ProductHelper();
                }
                if (productHelper.isLoaded()) {
                    return;
                }
                productHelper.load(productId, androidChannel);
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void onProductInfoUpdate(String info) {
            try {
                JSONObject json = new JSONObject(info);
                // Only stores the ids. The dialog in onAdActionRequest reads them later.
                productId = json.optString("productId");
                androidChannel = json.optString("androidChannal");
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void onRewardAdRequest() {
            try {
                // Any throw here ends the activity through onFinishRequest. That includes the case
                // where onProductInfo has not yet created productHelper.
                productHelper.show(RewardAdWebView.this, new YmRewardAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        if (adSession != null){
                            adSession.notifyShow(false);
                        }
                    }

                    @Override
                    public void onAdClose() {
                        // Closing reports close and exit and finishes. An error instead takes the
                        // finishReward path.
                        if (adSession != null) {
                            adSession.notifyClose(true, false);
                            adSession.notifyExit(true);
                        }
                        finish();
                    }

                    @Override
                    public void onAdError() {
                        onFinishRequest();
                    }

                    @Override
                    public void onAdComplete() {
                        if (adSession != null) {
                            adSession.notifyComplete(false);
                        }
                    }

                    @Override
                    public void onAdClick() {
                        if (adSession != null) {
                            adSession.notifyClick(false);
                        }
                    }

                    @Override
                    public void onAdSkipped() {
                        if (adSession != null) {
                            adSession.notifyClose(false, true);
                        }
                    }

                    @Override
                    public void onRewardVerify() {
                        if (adSession != null) {
                            adSession.notifyReward(false);
                        }
                    }
                });
            } catch (Throwable ignored) {
                onFinishRequest();
            }
        }

        @Override
        public void openSurvey(String url) {
            try {
                Intent intent = new Intent(AppEnv.getContext(), SurveyWebView.class);
                intent.putExtra("url", url);
                intent.putExtra("back", true);
                startActivity(intent);
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void onInterstitialRequest(String info) {
            if (isFinishing() || adSession == null || adSession.getConfig() == null) {
                return;
            }
            // Bit 1 of the interstitial flags allows an interstitial before the reward is
            // complete, and bit 2 after it. With flags 2, requests before completion are dropped.
            if (!rewardCompleted) {
                if ((adSession.getConfig().getInterstitialFlags() & 1) == 0) {
                    return;
                }
            } else {
                if ((adSession.getConfig().getInterstitialFlags() & 2) == 0) {
                    return;
                }
            }
            try {
                JSONObject json = new JSONObject(info);
                String productId = json.optString("productId");
                String androidChannel = json.optString("androidChannal");
                interstitialHelper = new InterstitialAdLoader();
                interstitialHelper.load(RewardAdWebView.this, productId, androidChannel, new YmInterstitialAd.InterstitialAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        if (!rewardCompleted && adSession != null) {
                            adSession.notifyShow(false);
                        }
                    }

                    @Override
                    public void onAdClose() {
                        if (!rewardCompleted) {
                            // Closing the interstitial ends the activity only before completion
                            // and only if the loader counts the interstitial as completed. Then
                            // complete, close and exit are reported first.
                            if (interstitialHelper.isCompleted()) {
                                if (adSession != null) {
                                    adSession.notifyComplete(false);
                                    adSession.notifyClose(true, false);
                                    adSession.notifyExit(true);
                                }
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onAdError() {

                    }

                    @Override
                    public void onAdClick() {
                        // Before completion, a click on the interstitial is reported as both a
                        // click and a reward.
                        if (!rewardCompleted && adSession != null) {
                            adSession.notifyClick(false);
                            adSession.notifyReward(false);
                        }
                    }
                });
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void onRewardCallback(String jsCallback) {
            if (isFinishing() || adSession == null || adSession.getConfig() == null) {
                return;
            }
            // The name is inserted into JavaScript as code, so only a dotted identifier such as
            // window.app.onConfig passes. Names such as cb() or a;b are rejected and nothing is
            // sent.
            if (!isCallbackName(jsCallback)) {
                return;
            }
            JSONObject object = adSession.getConfig().toJson();
            try {
                // The config goes out unchanged when a reward ad is configured and either no show
                // was recorded today or Math.random() is at least the error rate. With an error
                // rate of 0.2, a second request on the same day succeeds about 80% of the time.
                if (adSession.getConfig().getRewardAd() != null
                        && (CommonUtil.isNewDay(Prefs.getLong("rewardad_show_time", 0L))
                        || !(Math.random() < adSession.getConfig().getErrorRate()))) {
                    Prefs.putLong("rewardad_show_time", System.currentTimeMillis());
                    // Builds javascript:if(cb){cb({...})}, so the page function is called with the
                    // config JSON only if it exists.
                    String js = String.format("javascript:if(%s){%s(%s)}", jsCallback, jsCallback, object);
                    webView.loadUrl(js);
                    return;
                }
            } catch (Throwable ignored) {
            }
            // 其余情况回调错误码
            try {
                // Any other case, including a throw on the success path, records the show time too
                // and returns the config with resultCode -1.
                Prefs.putLong("rewardad_show_time", System.currentTimeMillis());
                object.put("resultCode", "-1");
                String js = String.format("javascript:if(%s){%s(%s)}", jsCallback, jsCallback, object);
                webView.loadUrl(js);
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void onTaskFinishRequest(String orientation) {
            // Only after the reward is complete, and only once, is the page told that the task
            // finished.
            if (rewardCompleted && !taskFinishedNotified) {
                notifyTaskFinishedAndBack();
                taskFinishedNotified = true;
            }
        }

        @Override
        public void onFinishRequest() {
            finishReward();
        }

        @Override
        public void onAdInteraction(String type) {
            if (isFinishing() || adSession == null || rewardCompleted) {
                return;
            }
            // Page-driven interactions count only when the secondary step was enabled by the
            // "dzad" jump pages value.
            if (!secondaryStepEnabled) {
                return;
            }
            if ("secondJump".equalsIgnoreCase(type)) { //到达第二步
                // Repeats are ignored once the second step is done with two entries. The first
                // report adds the current URL to the entry seeded in onAdJumpConfig, which makes
                // two.
                if (secondStepDone && visitedUrls.size() >= 2) {
                    return;
                }
                secondStepDone = true;
                visitedUrls.add(webView.getUrl());
                updateTaskState(false);
                AdReporter.getInstance().reportAd(adData);
            } else if ("interactTouch".equalsIgnoreCase(type)) { //触摸
                // A touch reported by the page drives the progress straight to 360. If no
                // quick-pass timer is pending, the third-step text is shown.
                startProgressAnimation(true);
                if (!uiHandler.hasMessages(MSG_QUICK_PASS) && StringUtil.isNotEmpty(thirdJumpText)) {
                    taskProgressBar.setExpandDesc(thirdJumpText);
                }
            }
        }

        @Override
        public void onAdJumpConfig(String config) {
            if (isFinishing() || adSession == null || rewardCompleted) {
                return;
            }
            if (!secondaryStepEnabled) {
                return;
            }
            try {
                JSONObject json = new JSONObject(config);
                firstJumpText = json.optString("firstJump");
                secondJumpText = json.optString("secondJump");
                interactionDesc = json.optString("interactionDesc");
                thirdJumpText = json.optString("thirdJump");
                // Acts only while the task bar is hidden. On the first call it starts the task the
                // way onUrlLoaded does, without needing a change of host.
                if (!taskProgressBar.isShow()) {
                    if (!taskStarted) {
                        taskWaiting = true;
                        visitedUrls.clear();
                        // Seeds the set with one fixed entry, so the single URL added by a later
                        // secondJump makes the two entries the second step needs.
                        visitedUrls.add("xxx.com.cn");
                        progressDegrees = 0;
                        targetDegrees = 0;
                        taskStarted = true;
                        closeView.setVisibility(View.INVISIBLE);
                        countdownView.setVisibility(View.VISIBLE);
                        adSession.notifyClick(true);
                    }
                    // Showing the bar before updateTaskState matters, because updateTaskState does
                    // nothing while the bar is hidden.
                    showTaskProgress(false, true, null, null, 0, 0);
                    updateTaskState(false);
                }
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void closePage() {
            // Finishes without reporting close or exit, unless interaction is locked, in which
            // case nothing happens.
            onBackRequested(true);
        }
    };
    /**
     * Message codes for uiHandler. Each kind has its own code, so it can be removed or checked on
     * its own.
     */
    private static final int MSG_COUNTDOWN = 1; //倒计时
    private static final int MSG_URL_UPDATE = 2; //页面加载事件
    private static final int MSG_JUMP_TIMEOUT = 3; //跳转超时
    private static final int MSG_QUICK_PASS = 4; //促活超时，直接走满进度
    private static final int MSG_SHOW_HELP_HINT = 5; //助力效果在跳转页5秒后才显示
    private static final int MSG_PAGE_LOAD_TIMEOUT = 6;
    private static final int MSG_CLOSE_DELAY_TICK = 0;
    private static final int MSG_UNLAWFUL_AD_NO_CAPTURE_AUTO_CLOSE = 7;
    private static final int MSG_UNLAWFUL_AD_NO_ACTION_AUTO_CLOSE = 8;
    private static final int MSG_UNLAWFUL_AD_NO_JUMP_AUTO_CLOSE = 9;
    /**
     * Matches an identifier made of letters, digits, '_' or '$' that does not start with a digit,
     * optionally followed by more such identifiers each after a dot.
     */
    private static final Pattern JS_CALLBACK_NAME =
            Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");

    private static boolean isCallbackName(String name) {
        return name != null && JS_CALLBACK_NAME.matcher(name).matches();
    }

    /**
     * Step 1 is the text for the first step and any other value gives the second-step text. Theme
     * and buy tasks are checked before adType, each text can be replaced through DebugConfig, and
     * buy tasks with the secondary step prefer the texts sent by the page.
     */
    private String getHintText(int step) {
        if (step == 1) {
            if ("theme".equalsIgnoreCase(rewardType)) {
                return DebugConfig.getString("thd_1", "参与互动游戏领取福利");
            } else if ("buy".equalsIgnoreCase(rewardType)) {
                if (secondaryStepEnabled && StringUtil.isNotEmpty(firstJumpText)) {
                    return firstJumpText;
                }
                return DebugConfig.getString("tyhq_1", "挑选宝贝后进入详情页领取优惠券");
            } else if (adType == 1) {
                return DebugConfig.getString("tjs_1", "选择广告点击进入后查看");
            } else if (adType == 2) {
                return DebugConfig.getString("tapi_1", "选择广告点击进入后查看");
            }
            return "选择广告点击进入后查看";
        } else {
            if ("theme".equalsIgnoreCase(rewardType)) {
                return DebugConfig.getString("thd_2", "领取成功/请尽快使用您的福利");
            } else if ("buy".equalsIgnoreCase(rewardType)) {
                return secondaryStepEnabled && StringUtil.isNotEmpty(secondJumpText)
                        ? secondJumpText
                        : DebugConfig.getString("tyhq_2", "领券成功/下单购买立省50%");
            } else if (adType == 1) {
                return DebugConfig.getString("tjs_2", "继续参与广告进度条走满可得奖励");
            } else if (adType == 2) {
                return DebugConfig.getString("tapi_2", "继续参与广告进度条走满可得奖励");
            }
            return "继续参与广告进度条走满可得奖励";
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The progress thread and the tick handlers read this flag, so while the activity is in
        // the background progress and countdowns stand still.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume clears the pause, restarts web view timers and reports a show to the session
        // again.
        paused = false;
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
        adSession.notifyShow(true);
    }

    // state: 1=页面开始加载，2=页面加载完成
    private void onPageStateChanged(CommonWebView webview, String url, int state) {
        // A finished load reschedules the auto-close checks even before baseUrl is known, so their
        // delays count from the latest finished load.
        if (state == 2) {
            scheduleAutoClose();
        }
        if (isFinishing() || adSession == null || rewardCompleted) {
            return;
        }
        if (StringUtil.isEmpty(baseUrl)) {
            return;
        }
        // For loads the user did not start, an earlier pending update is dropped, so only the
        // newest URL of an automatic redirect chain is handled. Loads started by the user keep
        // every pending update.
        if (!webview.isTouchByUser()) {
            uiHandler.removeMessages(MSG_URL_UPDATE);
        }
        // Handled one second later through MSG_URL_UPDATE, with the load state in arg1 and the URL
        // in obj.
        uiHandler.sendMessageDelayed(Message.obtain(uiHandler, MSG_URL_UPDATE, state, state, url), 1000);
        webview.resetTouchState();
    }

    private void onUrlLoaded(String url, int state) {
        // Only hosts other than baseUrl move the task forward. Navigation within the captured
        // page's host is ignored.
        if (isFinishing() || adSession == null || rewardCompleted) {
            return;
        }
        Logger.log("RewardAdWebView", String.format("ttttttttttttttt--1, loc=%d, url=%s", state, url));
        String host = CommonUtil.getHost(url);
        if (!baseUrl.equalsIgnoreCase(host)) {
            Logger.log("RewardAdWebView", String.format("ttttttttttttttt--2, loc=%d, url=%s", state, url));
            taskWaiting = true;
            // The first move off the captured host starts the task: visitedUrls is seeded with
            // that host, progress returns to 0, the close icon gives way to the countdown, and a
            // click is reported.
            if (!taskStarted) {
                Logger.log("RewardAdWebView", String.format("ttttttttttttttt--3, loc=%d, url=%s", state, url));
                visitedUrls.clear();
                visitedUrls.add(host);
                progressDegrees = 0;
                targetDegrees = 0;
                taskStarted = true;
                Logger.log("RewardAdWebView", String.format("ttttttttttttttt--4, loc=%d, url=%s", state, url));
                closeView.setVisibility(View.INVISIBLE);
                countdownView.setVisibility(View.VISIBLE);
                titleView.setText(titleLockedReward);
                // For buy tasks with the secondary step, the bar is shown later, when
                // onAdJumpConfig arrives.
                if (!"buy".equalsIgnoreCase(rewardType) || !secondaryStepEnabled) {
                    showTaskProgress(false, true, null, null, 0, 0);
                }
                adSession.notifyClick(true);
                uiHandler.removeMessages(MSG_UNLAWFUL_AD_NO_ACTION_AUTO_CLOSE);
                // Auto-close check 4 runs 50 ms after the task starts. By then the page must
                // already have made an ad action request.
                uiHandler.sendEmptyMessageDelayed(MSG_UNLAWFUL_AD_NO_ACTION_AUTO_CLOSE, 50);
            } else if (!secondStepDone) {
                // Second-step test. A buy task needs a URL containing one of buyPages. Any other
                // task needs a second distinct host: for example, leaving to b.com seeds {b.com},
                // and a later c.com makes two entries and completes the step.
                Logger.log("RewardAdWebView", String.format("ttttttttttttttt--5, loc=%d, url=%s", state, url));
                // 命中任一关联页面即可
                if ("buy".equalsIgnoreCase(rewardType)) {
                    for (String p : buyPages) {
                        if (url.contains(p)) {
                            secondStepDone = true;
                            visitedUrls.add(url);
                            AdReporter.getInstance().reportAd(adData);
                            break;
                        }
                    }
                } else {
                    visitedUrls.add(host);
                    if (visitedUrls.size() > 1) {
                        secondStepDone = true;
                        AdReporter.getInstance().reportAd(adData);
                    }
                }
            } else {
                // After the second step the set is only topped up to two entries. An ad report is
                // sent on every later change of host.
                if (visitedUrls.size() < 2) {
                    if (!"buy".equalsIgnoreCase(rewardType)) {
                        visitedUrls.add(host);
                    } else {
                        for (String p : buyPages) {
                            if (url.contains(p)) {
                                visitedUrls.add(url);
                            }
                        }
                    }
                }
                AdReporter.getInstance().reportAd(adData);
            }
            // Updates the task bar and the tips for whatever step the navigation above reached.
            updateTaskState(false);
        }
    }

    private void hideHelpMask(boolean reset) {
        // Passing false only hides the mask and keeps helpReady, so the coin can reopen it.
        // Passing true also cancels the help hint.
        helpMaskLayout.setVisibility(View.GONE);
        if (reset) {
            helpReady = false;
            uiHandler.removeMessages(MSG_SHOW_HELP_HINT);
        }
    }

    private void bindWebView(boolean useX5, CommonWebView webview) {
        // A cached web view replaces the layout's view at index 0, so the overlays above it stay
        // on top. Otherwise the existing view is set up in place.
        if (webview != null) {
            RelativeLayout layout = (RelativeLayout) webView.getParent();
            layout.removeView(webView);
            webView = webview;
            webview.bindContext(this);
            layout.addView(webView, 0, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        } else {
            webView.setPromptDownload(false); // 关闭网页自己的下载弹窗
            webView.initWebView(useX5);
        }
        webView.resumeTimers();
        progressBar.setMax(100);
        webView.setCommonWebViewClient(new CommonWebView.CommonWebViewClient() {
            @Override
            public void onReceivedSslError(CommonWebView webview, CommonWebView.ErrorHandler handler, CommonWebView.ErrorInfo error) {
                Logger.log("RewardAdWebView", "ttttttttttttttt, err=" + error.getError() + ", url=" + error.getUrl());
                // SSL errors are passed over only in debug mode. Otherwise the load is cancelled.
                if (DebugConfig.isDebug()) {
                    handler.proceed();
                    return;
                }
                handler.cancel();
            }

            @Override
            public void onPageStarted(CommonWebView webview, String url, Bitmap favicon) {
                Logger.log("RewardAdWebView", "ttttttttttttttt, onPageStarted=" + url);
                // Passes a load start (state 1) on to the task tracking before the progress bar
                // shows.
                onPageStateChanged(webview, url, 1);
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(webview, url, favicon);
            }

            @Override
            public void onPageFinished(CommonWebView webview, String url) {
                Logger.log("RewardAdWebView", "ttttttttttttttt, onPageFinished=" + url);
                onPageStateChanged(webview, url, 2);
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(webview, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(CommonWebView webview, String url) {
                Logger.log("RewardAdWebView", "tttttttttttttttt, shouldOverrideUrlLoading=" + url);
                webView.report2Web();
                // Once a buy task has started, a URL that is not http or https is handed to the
                // system as an outside app link. The first such link counts as reaching the second
                // step.
                if (rewardMode > 0 && taskStarted && "buy".equalsIgnoreCase(rewardType)) {
                    boolean isAppUrl = !url.startsWith("http://") && !url.startsWith("https://");
                    if (isAppUrl) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            if (!secondStepDone || visitedUrls.size() < 2) {
                                secondStepDone = true;
                                visitedUrls.add(url);
                                updateTaskState(false);
                                AdReporter.getInstance().reportAd(adData);
                            }
                            // Returning true stops the web view from loading the link itself. If
                            // startActivity throws, control falls through to the default handling.
                            return true;
                        } catch (Exception ignored) {
                        }
                    }
                }
                return super.shouldOverrideUrlLoading(webview, url);
            }

        });
        webView.setCommonWebChromeClient(new CommonWebView.CommonWebChromeClient() {
            @Override
            public void onReceivedTitle(CommonWebView webview, String title) {
            }

            @Override
            public void onProgressChanged(CommonWebView webview, int newProgress) {
                Logger.log("RewardAdWebView", "tttttttttttttttt, newProgress=" + newProgress);
                // Past 10% progress the owner-page probe is sent again on every update until the
                // page answers or is captured.
                if (newProgress > 10) {
                    checkOwnerPage();
                }
                // Nearly loaded pages arm the auto-close checks, as a finished load does.
                if (newProgress > 95) {
                    scheduleAutoClose();
                }
                progressBar.setProgress(newProgress);
                super.onProgressChanged(webview, newProgress);
            }

        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so the page gets no touches during the 300 ms
                // transitions.
                if (interactionLocked) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        touchUpY = event.getY();
                        if (taskProgressBar.isShow()) {
                            float distance = Math.abs(touchUpY - touchDownY);
                            // A vertical swipe of more than 50 pixels after the second step adds
                            // 120 degrees. This applies to navigation-driven tasks only.
                            if (!secondaryStepEnabled && secondStepDone && distance > 50) {
                                startProgressAnimation(false);
                            }
                        }
                        break;
                }
                return false;
            }
        });
        // onDestroy unregisters this event bus registration.
        webView.registerEventBus();
        webView.setCommonWebViewListener(webViewListener);
    }

    private void showTaskTip(boolean expand, String title, String content, long animDuration, long startDelay) {
        // Shows the task bar expanded with tips, resetting its progress.
        showTaskProgress(expand, true, title, content, animDuration, startDelay);
    }

    private void showTaskProgress(boolean expand, boolean animStart, String title, String content, long animDuration, long startDelay) {
        // animStart resets the bar's drawn progress to 0, and expand decides whether the tip panel
        // opens with the title and content. The show offset passed depends on fixedDuration.
        applyTaskBarTheme();
        if (animStart) {
            taskProgressBar.setProgress(0.0f);
        }
        if (expand) {
            taskProgressBar.setExpandTips(title, content, startDelay);
            taskProgressBar.show(CommonUtil.dp2px(!fixedDuration ? 10.0f : -100.0f));
            taskProgressBar.tryProgressBarExpand(true, animDuration);
        } else {
            taskProgressBar.show(CommonUtil.dp2px(!fixedDuration ? 10.0f : -100.0f));
            taskProgressBar.tryProgressBarExpand(false, 0);
        }
    }

    private void checkAutoClose(int flag) {
        // Each bit from the debug auto-close flags turns on one check. With flags 3, checks 1 and
        // 2 run and check 4 is skipped.
        if (isFinishing()) {
            return;
        }
        if ((DebugConfig.getAutoCloseFlags() & flag) == 0) {
            return;
        }
        boolean closeNow;
        switch (flag) {
            // Check 1 closes if the page never answered the owner probe and was never captured.
            // Check 2 closes if it was never captured. Check 4 closes if no ad action request was
            // accepted.
            case 1:
                closeNow = !jumpDetected && !pageCaptured;
                break;
            case 2:
                closeNow = !pageCaptured;
                break;
            case 4:
                closeNow = lastCheckTime <= 0;
                break;
            default:
                closeNow = true;
                break;
        }
        if (!closeNow) {
            return;
        }
        Toast.makeText(this, "非法广告自动关闭", Toast.LENGTH_SHORT).show();
        // Reports the start and current URLs before closing with close and exit notifications.
        AdRegistry.reportIllegalAd(startUrl, webView.getUrl());
        finishReward();
    }

    private void startProgressAnimation(final boolean complete) {
        // Only a task that is not finished and not already at 360 can advance.
        if (rewardCompleted) {
            return;
        }
        if (progressDegrees >= 360) {
            return;
        }
        if (complete) {
            targetDegrees = 360;
        } else {
            if (targetDegrees < 360) {
                targetDegrees += 120;
            }
        }
        // Any progress counts as user activity, so a pending quick-pass timer is cancelled here.
        flushPendingHint();
        // While a thread is running, raising the target is enough, because that thread keeps going
        // until it reaches the new value.
        if (progressThreadRunning) {
            return;
        }
        progressThreadRunning = true;
        progressThread = new Thread() {
            @Override
            public void run() {
                while (true) {
                    if (!paused) {
                        // Each unpaused tick adds one degree, so 360 ticks of progressIntervalMs
                        // fill the circle.
                        progressDegrees += 1;
                        // Reaching the target stops the thread after its current sleep and snaps
                        // the value to the target, so overshooting is impossible.
                        if (progressDegrees >= targetDegrees) {
                            progressThreadRunning = false;
                            progressDegrees = targetDegrees;
                            if (!isFinishing()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!taskProgressBar.isShow()) {
                                            return;
                                        }
                                        // A full circle completes the reward. A partial stop
                                        // instead arms the jump or quick-pass timeout, so a
                                        // stalled user is helped after timeoutSeconds.
                                        if (progressDegrees >= 360) {
                                            completeReward();
                                            return;
                                        }
                                        scheduleJumpTimeout();
                                        showExpandDescription();

                                    }
                                });
                            }
                        } else {
                            // While still moving, the toolbar countdown is redrawn from the
                            // current degrees.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateCountdownText();
                                }
                            });
                        }
                        taskProgressBar.setProgress(progressDegrees);
                    }
                    try {
                        // Sleeps even while paused, so a paused thread checks again once per
                        // interval instead of spinning.
                        Thread.sleep(progressIntervalMs);
                    } catch (Exception ignored) {
                    }
                    // Stops when the target was reached, the flag was cleared by a reset or
                    // onDestroy, or a newer thread replaced this one.
                    if (!progressThreadRunning || progressThread != this) {
                        break;
                    }
                }
            }
        };
        progressThread.start();
    }

    private void checkOwnerPage() {
        // Stops probing once the page has answered or has been captured.
        if (jumpDetected || pageCaptured) {
            return;
        }
        try {
            // Each probe passes a new random token to the page function.
            String token = UUID.randomUUID().toString();
            String js = String.format("javascript:if(window.isOwnerPage){window.isOwnerPage('%s')}", token);
            webView.loadUrl(js);
        } catch (Throwable ignored) {
        }
    }

    private void updateTaskState(boolean userClick) {
        // Does nothing while the task bar is hidden. The second-step branch wins over the
        // first-tip branch.
        if (!taskProgressBar.isShow()) {
            return;
        }
        if (secondStepDone && visitedUrls.size() > 1) {
            // The second-step hint is shown once. The bar collapses, then after 300 ms it
            // re-expands with hint 2 if the task is still waiting. A user action drops the hint
            // text and fills the circle, and anything else adds 120 degrees.
            if (!secondHintShown) {
                secondHintShown = true;
                interactionLocked = true;
                final String hint = getHintText(2);
                taskProgressBar.tryProgressBarExpand(false, 0);
                EventBusHelper.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interactionLocked = false;
                        if (!taskWaiting || isFinishing()) {
                            return;
                        }
                        showTaskProgress(true, false, "圆圈进度条走满完成任务",
                                userClick ? null : hint, 0, 0);
                    }
                }, 300);
                if (userClick) {
                    startProgressAnimation(true);
                } else {
                    startProgressAnimation(false);
                }
            }
            // Reaching the second step cancels the jump timeout and resets the help mask and hint.
            uiHandler.removeMessages(MSG_JUMP_TIMEOUT);
            hideHelpMask(true);
            return;
        }
        // The first tip appears once, after the task has started and visitedUrls holds at least
        // one entry.
        if (taskStarted && visitedUrls.size() > 0 && !taskTipShown) {
            taskTipShown = true;
            // Mode 2 shows the step-1 hint and adds 120 degrees, leaving the rest to the second
            // step.
            if (rewardMode > 1) {
                showTaskTip(true, "圆圈进度条走满完成任务",
                        getHintText(1), 0, 2000);
                startProgressAnimation(false);
            } else if (rewardMode > 0) {
                secondStepDone = true;
                if (!"buy".equalsIgnoreCase(rewardType)
                        && !"theme".equalsIgnoreCase(rewardType)) {
                    secondHintShown = true;
                }
                showTaskTip(true, "圆圈进度条走满完成任务",
                        getHintText(secondHintShown ? 2 : 1), 0, 2000);
                startProgressAnimation(fixedDuration);
            }
        }
    }

    private void notifyPreCountdownFinish() {
        try {
            String js = "javascript:if(window.dispatch){window.dispatch('preCountdownFinish')}";
            webView.loadUrl(js);
        } catch (Throwable ignored) {
        }
    }

    private void tickCountdown() {
        // Counting stops once a task is waiting, and resumes only through onTaskReset or a new
        // onStateRefresh.
        if (isFinishing() || taskWaiting) {
            return;
        }
        if (adSession == null || adSession.getConfig() == null) {
            return;
        }
        // Counts down only the pre-countdown part. With a countdown of 30 and a pre-countdown of 5
        // the threshold is 25, so five unpaused ticks run from 30 to 25 and then the page gets
        // preCountdownFinish.
        int threshold = adSession.getConfig().getCountdown() - adSession.getConfig().getPreCountdown();
        if (countdownSeconds > threshold) {
            if (!paused) {
                --countdownSeconds;
                countdownView.setText(String.format("%ds", countdownSeconds));
            }
            uiHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
        } else {
            notifyPreCountdownFinish();
        }
    }

    private void onPageLoadTimeout() {
        // Closes a page that was never captured before the configured page-load timeout. A started
        // task also prevents the close.
        if (isFinishing() || pageCaptured || taskWaiting) {
            return;
        }
        if (adSession == null || adSession.getConfig() == null) {
            return;
        }
        finishReward();
    }

    private void tickWaitSeconds() {
        // Stops counting once the task is waiting. onTaskReset restarts it from the full close
        // delay.
        if (isFinishing() || taskWaiting) {
            return;
        }
        if (!paused) {
            --waitSeconds;
        }
        // With a close delay of 5, five unpaused ticks reveal the close icon and hide the
        // countdown, and the chain ends there.
        if (waitSeconds <= 0) {
            closeView.setVisibility(View.VISIBLE);
            countdownView.setVisibility(View.INVISIBLE);
        } else {
            uiHandler.sendEmptyMessageDelayed(MSG_CLOSE_DELAY_TICK, 1000);
        }
    }

    private void onQuickPassClick() {
        // Acts only during a waiting, unfinished task. All pending help timers are cleared first.
        if (!taskWaiting || isFinishing() || rewardCompleted) {
            return;
        }
        uiHandler.removeMessages(MSG_JUMP_TIMEOUT);
        uiHandler.removeMessages(MSG_QUICK_PASS);
        uiHandler.removeMessages(MSG_SHOW_HELP_HINT);

        // Unless a help timeout or quick-pass timeout has already advanced the task, this forces
        // the second step and drives the circle to 360 after the usual 300 ms bar transition.
        if (!helpTriggered && !skipTriggered) {
            interactionLocked = true;
            secondStepDone = true;
            secondHintShown = true;
            visitedUrls.add(webView.getUrl());
            taskProgressBar.tryProgressBarExpand(false, 0);
            EventBusHelper.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    interactionLocked = false;
                    if (!taskWaiting || isFinishing()) {
                        return;
                    }
                    showTaskProgress(true, false, "圆圈进度条走满完成任务",
                            null, 0, 0);
                }
            }, 300);
            startProgressAnimation(true);
        }
        // The use is counted even when the task had already been advanced. helpClicked then keeps
        // this run out of the completion count that refunds uses.
        Prefs.putInt("reward_help_count", Prefs.getInt("reward_help_count", 0) + 1);
        helpClicked = true;
        adSession.notifyQuickPass();
        hideHelpMask(true);
    }

    private void onHelpTimeout() {
        // Fires timeoutSeconds after progress stopped short before the second step. It forces the
        // second step and passes userClick, so the circle fills to 360.
        if (!taskWaiting || isFinishing() || rewardCompleted) {
            return;
        }
        if (!taskStarted || secondStepDone) {
            return;
        }
        secondStepDone = true;
        visitedUrls.add(webView.getUrl());
        // 放水进入第二步
        updateTaskState(true);
        helpTriggered = true;
    }

    private void showHelpHint() {
        // Five seconds into a stall, the coin turns into a help button that opens the help mask.
        // Nothing changes if quick pass was already used.
        if (!taskWaiting || isFinishing() || rewardCompleted || helpClicked) {
            return;
        }
        taskProgressBar.setCoinTextWithAnim("通关\n帮助", 0xFFE35828);
        helpReady = true;
    }

    private void onQuickPassTimeout() {
        // While the progress thread is moving, the user is already advancing, so the timeout does
        // nothing and is not posted again.
        if (!taskWaiting || isFinishing() || rewardCompleted) {
            return;
        }
        if (progressThreadRunning) {
            return;
        }
        secondHintShown = true;
        interactionLocked = true;
        taskProgressBar.tryProgressBarExpand(false, 0);
        EventBusHelper.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                interactionLocked = false;
                if (!taskWaiting || isFinishing()) {
                    return;
                }
                showTaskProgress(true, false, "圆圈进度条走满完成任务",
                        null, 0, 0);
            }
        }, 300);
        startProgressAnimation(true);
        skipTriggered = true;
        hideHelpMask(true);
    }

    private void scheduleAutoClose() {
        // Restarts both auto-close timers from the delays in the debug config, so each new load or
        // near-complete progress pushes them back.
        if (isFinishing()) {
            return;
        }
        uiHandler.removeMessages(MSG_UNLAWFUL_AD_NO_JUMP_AUTO_CLOSE);
        uiHandler.sendEmptyMessageDelayed(MSG_UNLAWFUL_AD_NO_JUMP_AUTO_CLOSE, DebugConfig.getNoJumpCloseDelay());
        uiHandler.removeMessages(MSG_UNLAWFUL_AD_NO_CAPTURE_AUTO_CLOSE);
        uiHandler.sendEmptyMessageDelayed(MSG_UNLAWFUL_AD_NO_CAPTURE_AUTO_CLOSE, DebugConfig.getNoCaptureCloseDelay());
    }

    private void showHelpMask() {
        // Shown at most once at a time, and not after quick pass was used in this activity.
        if (!taskWaiting || isFinishing() || rewardCompleted || helpClicked) {
            return;
        }
        if (helpMaskLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        // 根据进度走
        int leftSeconds = Math.round(countdownSeconds * (1 - progressDegrees / 360));
        // Remaining seconds scale with the circle's progress: a countdown of 30 at 120 degrees
        // gives round(30 * 2/3) = 20.
        SpannableStringBuilder builder = new SpannableStringBuilder("完成本次任务仅剩");
        int start = builder.length();
        builder.append(String.valueOf(leftSeconds));
        int end = builder.length();
        builder.append("秒");
        builder.setSpan(new ForegroundColorSpan(0xFFDE4F25), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        helpTitleView.setText(builder);
        // Tip rows are built on the first showing only. The loop index is incremented inside the
        // label, so row i shows "i、" and tip i-1.
        if (helpDescLayout.getChildCount() <= 0) {
            for (int i = 0; i < helpTips.size(); ) {
                LinearLayout line = new LinearLayout(this);
                line.setOrientation(LinearLayout.HORIZONTAL);
                TextView tipTv = new TextView(this);
                tipTv.setText(String.format("%d、", ++i));
                tipTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                tipTv.setTextColor(0xFF333333);
                line.addView(tipTv);
                TextView descTv = new TextView(this);
                descTv.setText(helpTips.get(i - 1));
                descTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                descTv.setTextColor(0xFF333333);
                line.addView(descTv);
                helpDescLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        // Remaining uses are the limit minus the stored uses, floored at 0. At 0 the button is
        // disabled.
        int helpCount = maxHelpCount - Prefs.getInt("reward_help_count", 0);
        if (helpCount < 0) {
            helpCount = 0;
        }
        helpOkView.setText(String.format("快速通关（还剩%d次）", helpCount));
        if (helpCount <= 0) {
            helpOkView.setEnabled(false);
        } else {
            helpOkView.setEnabled(true);
        }
        // Pops the mask in from zero scale and alpha over 500 ms.
        helpMaskLayout.setAlpha(0);
        helpMaskLayout.setScaleX(0);
        helpMaskLayout.setScaleY(0);
        helpMaskLayout.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(500);
        set.playTogether(ObjectAnimator.ofFloat(helpMaskLayout, "alpha", 0, 1)
                , ObjectAnimator.ofFloat(helpMaskLayout, "scaleX", 0, 1)
                , ObjectAnimator.ofFloat(helpMaskLayout, "scaleY", 0, 1));
        set.start();
    }

    private void notifyTaskFinishedAndBack() {
        try {
            // Fires a taskFinishedAndBack event through the page's window.dispatch, if the page
            // defines it.
            String js = "javascript:if(window.dispatch){window.dispatch('taskFinishedAndBack')}";
            webView.loadUrl(js);
        } catch (Throwable ignored) {
        }
    }

    private void notifySkipAd() {
        try {
            // Lets the page handle the close through its own skip-ad button logic.
            String js = "javascript:if(window.dispatch){window.dispatch('clickSkipAdButton')}";
            webView.loadUrl(js);
        } catch (Throwable ignored) {
        }
    }

    private void completeReward() {
        if (isFinishing() || adSession == null) {
            return;
        }
        // Locks interaction while the bar collapses. After 300 ms it re-expands with the
        // continue-reading prompt, as long as the task is still waiting.
        interactionLocked = true;
        taskProgressBar.tryProgressBarExpand(false, 0);
        EventBusHelper.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                interactionLocked = false;
                if (!taskWaiting || isFinishing()) {
                    return;
                }
                showTaskProgress(true, true, "点击继续免费阅读本书精彩内容",
                        null, 0, 0);
                taskProgressBar.setCoinText("阅", 0xFF1A191A);
            }
        }, 300);
        secondHintShown = true;
        // Marks the reward done, switches the toolbar to its green finished state, and reports
        // reward and completion to the session.
        rewardCompleted = true;
        titleView.setText(titleDone);
        closeView.setVisibility(View.INVISIBLE);
        countdownView.setVisibility(View.INVISIBLE);
        completeView.setVisibility(View.VISIBLE);
        CommonUtil.setStatusBarColor(this, 0xFF42C379);
        titleContainer.setBackgroundColor(0xFF42C379);
        hideHelpMask(true);
        adSession.notifyReward(true);
        adSession.notifyComplete(true);
        // Runs finished without quick pass are counted. Every third such run lowers the used-help
        // count by one, which gives back one use. For example, with a limit of 5 and 5 used, three
        // more runs leave 4 used and 1 use available.
        if (!helpClicked) {
            int count = Prefs.getInt("reward_complete_count", 0);
            if (++count >= 3) {
                int help = Prefs.getInt("reward_help_count", 0) - 1;
                Prefs.putInt("reward_help_count", help < 0 ? 0 : help);
                Prefs.putInt("reward_complete_count", 0);
            } else {
                Prefs.putInt("reward_complete_count", count);
            }
        }
    }

    private void hideTaskBar() {
        // An expanded bar is collapsed first and hidden 300 ms later, with interaction locked in
        // between. A collapsed bar is hidden at once.
        if (taskProgressBar.isShow() && taskProgressBar.isProgressBarExpand()) {
            interactionLocked = true;
            taskProgressBar.tryProgressBarExpand(false, 0);
            EventBusHelper.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    interactionLocked = false;
                    taskProgressBar.hide();
                }
            }, 300);
        } else {
            taskProgressBar.hide();
        }

    }

    private void resetState() {
        // Needs adSession and its config, which the caller checks. Clearing progressThreadRunning
        // makes any running progress thread exit after its next sleep.
        if (taskProgressBar.isShow()) {
            hideTaskBar();
        }
        rewardType = "";
        buyPages.clear();
        progressThreadRunning = false;
        progressDegrees = 0;
        targetDegrees = 0;
        secondaryStepEnabled = false;
        taskStarted = false;
        secondStepDone = false;
        taskTipShown = false;
        secondHintShown = false;
        visitedUrls.clear();
        adData = null;
        // The countdown restarts from the configured value. The countdown and close-delay messages
        // are left for the caller to manage.
        countdownSeconds = adSession.getConfig().getCountdown();
        countdownView.setText(String.format("%ds", countdownSeconds));
        uiHandler.removeMessages(MSG_URL_UPDATE);
        uiHandler.removeMessages(MSG_JUMP_TIMEOUT);
        uiHandler.removeMessages(MSG_QUICK_PASS);
        hideHelpMask(true);
    }

    private void flushPendingHint() {
        // A pending quick-pass timer means the user was stalled. Any new progress cancels it and
        // re-expands the bar with the current hint.
        if (!uiHandler.hasMessages(MSG_QUICK_PASS)) {
            return;
        }
        showTaskProgress(true, false, "圆圈进度条走满完成任务",
                secondaryStepEnabled && StringUtil.isNotEmpty(thirdJumpText) ? thirdJumpText : getHintText(secondHintShown ? 2 : 1),
                0, 0);
        uiHandler.removeMessages(MSG_QUICK_PASS);
        hideHelpMask(true);
    }

    private void applyTaskBarTheme() {
        // Puts the bar back in its reward look before each show, with the coin text reset.
        taskProgressBar.setCoinMode(2);
        taskProgressBar.setProgressBarBackground(1);
        taskProgressBar.setCoinText("奖",0xFF1A191A);
    }

    private void scheduleJumpTimeout() {
        // Only before the second step, and only if no jump timeout is pending: the jump timeout
        // and a 5 s help hint are armed, and the description is animated.
        if (secondStepDone) {
            return;
        }
        if (!uiHandler.hasMessages(MSG_JUMP_TIMEOUT)) {
            uiHandler.sendEmptyMessageDelayed(MSG_JUMP_TIMEOUT, timeoutSeconds * 1000L);
            uiHandler.sendEmptyMessageDelayed(MSG_SHOW_HELP_HINT, 5000);
            taskProgressBar.setExpandDescAnim();
        }
    }

    private void showExpandDescription() {
        // After the second step, a stopped progress thread arms a quick-pass timeout and a 5 s
        // help hint, unless one is already pending.
        if (!secondStepDone || progressThreadRunning || uiHandler.hasMessages(MSG_QUICK_PASS)) {
            return;
        }
        uiHandler.sendEmptyMessageDelayed(MSG_QUICK_PASS, timeoutSeconds * 1000L);
        uiHandler.sendEmptyMessageDelayed(MSG_SHOW_HELP_HINT, 5000);
        taskProgressBar.setExpandDesc(secondaryStepEnabled && StringUtil.isNotEmpty(interactionDesc)
                ? interactionDesc
                : "滑动页面正常浏览进度才会走");
        taskProgressBar.setExpandDescAnim();
    }

    private void updateCountdownText() {
        // The same scaling as the help mask, floored at 1: a countdown of 30 at 359 degrees gives
        // round(0.08) = 0, shown as 1s.
        int leftSeconds = Math.round(countdownSeconds * (1 - progressDegrees / 360));
        if (leftSeconds < 1) {
            leftSeconds = 1;
        }
        countdownView.setText(String.format("%ds", leftSeconds));
        if (helpMaskLayout.getVisibility() == View.VISIBLE) {
            SpannableStringBuilder builder = new SpannableStringBuilder("完成本次任务仅剩");
            int start = builder.length();
            builder.append(String.valueOf(leftSeconds));
            int end = builder.length();
            builder.append("秒");
            builder.setSpan(new ForegroundColorSpan(0xFFDE4F25), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            helpTitleView.setText(builder);
        }
    }

    // 配置主题
    public void applyTheme() {
        // Tints the toolbar, status bar, close icon and texts with the toolbar colors. The web
        // view's container gets the client background color.
        CommonUtil.setStatusBarColor(this, toolbarColor);
        titleContainer.setBackgroundColor(toolbarColor);
        completeView.setTextColor(toolbarTextColor);
        closeView.setImageDrawable(CommonUtil.tintDrawable(getResources().getDrawable(
                CommonUtil.getResId(R.drawable.ym_briretor_toolbar_close, "ym_briretor_toolbar_close", "drawable")), toolbarTextColor));
        countdownView.setTextColor(toolbarTextColor);
        titleView.setTextColor(toolbarTextColor);
        int clientColor = getResources().getColor(CommonUtil.getResId(R.color.ym_briretor_client_bg, "ym_briretor_client_bg", "color"));
        ((View) webView.getParent()).setBackgroundColor(clientColor);
        progressBar.setProgressDrawableEx(getResources().getDrawable(CommonUtil.getResId(R.drawable.ym_briretor_progress_bar_states,
                "ym_briretor_progress_bar_states", "drawable")), YmConfig.getWebViewProgressColor(), new ColorDrawable(clientColor));
    }

    public void finishReward() {
        // Reports a close and an exit to the session before finishing.
        adSession.notifyClose(true, true);
        adSession.notifyExit(true);
        finish();
    }

    public void onBackRequested(boolean close) {
        // A close request finishes at once. The back key instead steps back in the web history,
        // unless the help mask is showing, in which case it does nothing.
        if (interactionLocked) {
            return;
        }
        if (close) {
            finish();
            return;
        }
        if (helpMaskLayout.getVisibility() != View.VISIBLE) {
            if (webView.canGoBack()) {
                try {
                    // Before the reward is complete, going back onto the captured host would leave
                    // the task, so the help mask is shown instead.
                    if (!rewardCompleted) {
                        CommonWebView.BackForwardList history = webView.copyBackForwardList();
                        if (history != null && history.getCurrentIndex() > 0) {
                            String url = history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl();
                            url = CommonUtil.getHost(url);
                            if (StringUtil.isNotEmpty(url) && url.equalsIgnoreCase(baseUrl)) {
                                showHelpMask();
                                return;
                            }
                        }
                        // Marking the navigation as user-started keeps its pending URL update in
                        // onPageStateChanged.
                        webView.setTouchByUser();
                        webView.goBackOrForward(-1);
                        return;
                    }
                    // After completion, going back is unrestricted.
                    webView.setTouchByUser();
                    webView.goBack();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    protected void initViews() {
        // Views are looked up by name through CommonUtil.getResId, with the R constant as the
        // other argument.
        webView = findViewById(CommonUtil.getResId(R.id.ym_briretor_content_wv, "ym_briretor_content_wv", "id"));
        progressBar = findViewById(CommonUtil.getResId(R.id.ym_briretor_webview_progress, "ym_briretor_webview_progress", "id"));
        taskProgressBar = findViewById(CommonUtil.getResId(R.id.ym_briretor_progressBar_ll, "ym_briretor_progressBar_ll", "id"));
        taskProgressBar.setListener(new TaskProgressBar.TaskProgressListener() {
            @Override
            public void onProgressClick() {
                // After completion, the bar and coin lead back to the captured page. Before that
                // they open help only once the help hint has fired.
                if (rewardCompleted) {
                    finishWebBack();
                } else if (helpReady) {
                    showHelpMask();
                }
            }

            @Override
            public void onCoinClick() {
                if (rewardCompleted) {
                    finishWebBack();
                } else if (helpReady) {
                    showHelpMask();
                }
            }
        });
        titleContainer = findViewById(CommonUtil.getResId(R.id.ym_briretor_title_text_container, "ym_briretor_title_text_container", "id"));
        titleView = findViewById(CommonUtil.getResId(R.id.ym_briretor_title_tv, "ym_briretor_title_tv", "id"));
        titleView.setOnClickListener(this);
        closeView = findViewById(CommonUtil.getResId(R.id.ym_briretor_colse_iv, "ym_briretor_colse_iv", "id"));
        closeView.setOnClickListener(this);
        closeView.setVisibility(View.INVISIBLE);
        completeView = findViewById(CommonUtil.getResId(R.id.ym_briretor_complete_tv, "ym_briretor_complete_tv", "id"));
        completeView.setOnClickListener(this);
        countdownView = findViewById(CommonUtil.getResId(R.id.ym_briretor_countdown_tv, "ym_briretor_countdown_tv", "id"));
        helpMaskLayout = findViewById(CommonUtil.getResId(R.id.ym_briretor_help_mask_rl, "ym_briretor_help_mask_rl", "id"));
        helpCloseView = findViewById(CommonUtil.getResId(R.id.ym_briretor_help_close_iv, "ym_briretor_help_close_iv", "id"));
        helpCloseView.setOnClickListener(this);
        helpTitleView = findViewById(CommonUtil.getResId(R.id.ym_briretor_help_title_tv, "ym_briretor_help_title_tv", "id"));
        helpDescLayout = findViewById(CommonUtil.getResId(R.id.ym_briretor_help_desc_ll, "ym_briretor_help_desc_ll", "id"));
        helpOkView = findViewById(CommonUtil.getResId(R.id.ym_briretor_help_ok_tv, "ym_briretor_help_ok_tv", "id"));
        helpOkView.setOnClickListener(this);
        applyTheme();

        adSession = AdRegistry.getAd(getIntent().getStringExtra("id"));
        // Without a registered RewardAdInstance that has a config, the activity finishes right
        // away.
        if (adSession == null || adSession.getConfig() == null || !(adSession instanceof RewardAdInstance)) {
            finish();
            return;
        }

        boolean x5Extra = getIntent().getBooleanExtra("useX5", false);
        startUrl = getIntent().getStringExtra("url");
        // The flag can come from the intent extra or from useX5=1 inside the start URL.
        final boolean useX5 = x5Extra || startUrl.contains("useX5=1");
        final CommonWebView cachedWebView = ((RewardAdInstance) adSession).getCachedWebView();
        // The cached view is blanked before it is reused, so the old content is gone.
        if (cachedWebView != null) {
            cachedWebView.loadUrl("about:blank");
        }
        // Deferred by 1 ms through the event bus, after the views and session are ready. Until
        // this runs, helpTips and the titles are unset.
        EventBusHelper.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                bindWebView(useX5, cachedWebView);
                // Defaults to mode 1 over 35 s, which is 98 ms per degree. onAdItemChanged may
                // replace these.
                rewardMode = 1;
                durationSeconds = 35;
                progressIntervalMs = Math.round(durationSeconds * 1000F / 360 + 0.5F);
                webView.loadUrl(startUrl);
                fixedDuration = adSession.getConfig().getDurationMode() == 1;
                countdownSeconds = adSession.getConfig().getCountdown();
                countdownView.setText(String.format("%ds", countdownSeconds));
                waitSeconds = adSession.getConfig().getCloseDelay();
                uiHandler.removeMessages(MSG_CLOSE_DELAY_TICK);
                uiHandler.sendEmptyMessageDelayed(MSG_CLOSE_DELAY_TICK, 1000);
                helpTips = new ArrayList<String>();

                helpTips.add("按提示正常浏览页面即可顺利通关");
                helpTips.add("点击查看信息后如遇进度卡顿，请等待10秒超时后可顺利通关");
                helpTips.add("正常通关3次可增加【快速通关】1次");

                titleNotFinishedReward = "完成小说试读任务领取奖励";
                titleLockedReward = "完成小说试读任务领取奖励";
                titleDone = "任务已完成";
                titleFreeRead = "您可免费畅读本书了";
                titleView.setText(titleNotFinishedReward);
                // Arms the page-load timeout in seconds. onTaskPageReady cancels it.
                uiHandler.sendEmptyMessageDelayed(MSG_PAGE_LOAD_TIMEOUT, DebugConfig.getPageLoadTimeout() * 1000L);
            }
        }, 1);
    }

    public void finishWebBack() {
        // Walks the history back from the current entry to the nearest entry on the captured host.
        // For history [base, x, y] at index 2, it steps -2. If the current entry is already on
        // that host, it stays put. If no entry matches, it goes back one.
        if (interactionLocked) {
            return;
        }
        try {
            CommonWebView.BackForwardList history = webView.copyBackForwardList();
            if (history != null) {
                int i = history.getCurrentIndex();
                int index = 0;
                for (; i >= 0; --i) {
                    String url = history.getItemAtIndex(i).getUrl();
                    url = CommonUtil.getHost(url);
                    if (StringUtil.isNotEmpty(url) && url.equalsIgnoreCase(baseUrl)) {
                        if (index < 0) {
                            webView.goBackOrForward(index);
                        }
                        return;
                    }
                    --index;
                }
            }
            webView.goBack();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            // Taps within 3 s of the last accepted one are ignored. After completion the close
            // only reports an exit. Before it, a captured page decides through its skip handler,
            // and an uncaptured one is closed with full notifications.
            if (!interactionLocked) {
                long time = System.currentTimeMillis();
                if (time - lastCloseTime > 3000) {
                    lastCloseTime = time;
                    if (rewardCompleted) {
                        adSession.notifyExit(true);
                        finish();
                    } else {
                        if (pageCaptured) {
                            notifySkipAd();
                        } else {
                            finishReward();
                        }
                    }
                }
            }
        } else if (v == titleView) {
            long time = System.currentTimeMillis();
            // The debug toggle needs ten taps within 3 s of the first. The first tap resets the
            // count to 0, and the check count++ > 7 passes on the tenth. Setting lastDebugTapTime
            // to 0 makes the next tap open a new window.
            if (time - lastDebugTapTime > 3000) {
                lastDebugTapTime = time;
                debugTapCount = 0;
            } else {
                if (debugTapCount++ > 7) {
                    String msg;
                    if (DebugConfig.isDebug()) {
                        DebugConfig.setDebug(false);
                        msg = "关闭DEBUG模式";
                    } else {
                        DebugConfig.setDebug(true);
                        msg = "打开DEBUG模式";
                    }
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    lastDebugTapTime = 0;
                }
            }
        } else if (v == helpCloseView) {
            hideHelpMask(false);
        } else if (v == helpOkView) {
            onQuickPassClick();
        } else if (v == completeView) {
            finishWebBack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance finishes instead of rebuilding, and so does an intent without
        // extras.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent.getExtras() == null) {
            finish();
            return;
        }
        AppEnv.getInstance().init(getApplication());
        setContentView(CommonUtil.getResId(R.layout.ym_briretor_reward_webview_layout, "ym_briretor_reward_webview_layout", "layout"));
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the progress thread, which would otherwise loop on while paused.
        progressThreadRunning = false;
        // Drops every pending timed step, so no handler runs on the destroyed activity.
        uiHandler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.unregisterEventBus();
        }
        if (adSession != null) {
            // Releases and destroys the session once. Setting it to null makes later page
            // callbacks bail out.
            adSession.release();
            adSession.destroy();
            adSession = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and handled through onBackRequested(false).
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackRequested(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
