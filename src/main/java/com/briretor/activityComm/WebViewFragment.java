package com.briretor.activityComm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.briretor.R;
import com.briretor.ad.AdReporter;
import com.briretor.ad.AdInfo;
import com.briretor.ad.TaskInfo;
import com.briretor.core.AppEnv;
import com.briretor.config.Prefs;
import com.briretor.config.DebugConfig;
import com.briretor.utils.CommonUtil;
import com.briretor.utils.AdLoader;
import com.briretor.utils.Logger;
import com.briretor.utils.StatusBarUtils;
import com.briretor.utils.StringUtil;
import com.briretor.utils.AppUtils;
import com.briretor.utils.EventBusHelper;
import com.briretor.views.CommonWebView;
import com.briretor.views.NativeAdUtil;
import com.briretor.views.PopupWebView;
import com.briretor.views.SkinProgressBar;
import com.briretor.views.TaskProgressBar;
import com.briretor.views.YmConfig;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebViewFragment extends Fragment implements CommonWebView.AwardListener {
    /**
     * Static, so a flag set by one page is seen by every page in the process. onResume and
     * fetchRewardText read it and clear it.
     */
    public static boolean reloadPending = false;
    /**
     * Every open instance in creation order: push in onCreateView, removal in onDestroy or
     * removeAndFinish. The dbback* URL rules treat index 0 as the root page.
     */
    private static Stack<WebViewFragment> fragmentStack = new Stack<>();
    /**
     * Static, so the coin-task fetch in initTask runs at most once per process, not once per page.
     */
    private static boolean coinFilterShown = false;
    protected Activity activity;
    protected RelativeLayout rootLayout;
    protected CommonWebView webView;
    protected SkinProgressBar progressBar;
    protected TaskProgressBar taskProgressBar;
    protected String pageTitle;
    protected String rewardText;
    protected String url;
    protected TaskListener listener;
    protected int maxProgress = 100;
    protected boolean titleEnabled = true;
    protected boolean openInNewPage = false;
    protected boolean newOpenFlag = false;
    protected boolean backRefreshFlag = false;
    protected boolean refreshOnBackFlag = false;
    protected boolean closeInProgress = false;
    protected boolean resultLocked = false;
    private String adCallbackParam;
    private String defaultHost;
    private float touchDownY;
    private float touchUpY;
    private Intent resultIntent = new Intent();
    private int taskId = -1;
    private TaskInfo taskInfo;
    private boolean coinTaskActive = false;
    private boolean accountFetched = false;
    private boolean needPost = false;
    private boolean dialogShowing = false;
    private boolean rewardReported = false;
    private volatile boolean paused = false;
    private String taskType = "";
    private int jsTaskMode;
    private List<String> buyKeywords = new ArrayList<>();
    private boolean fetchingCoin = false;
    private boolean fromTask = false;
    private String currentPage = "store";
    private boolean autoClose = false;
    private boolean h5AdLandingPage = false;
    private int backCount = 0;
    private boolean expandDescPending = false;
    private Map<String, PopupWebView> popupWindows = new HashMap<>();
    private boolean rewardRequested = false;
    private String backAdId;
    private long lastAdTime;
    private AdInfo adItem;
    private boolean adRewardPending;
    private boolean backActionUsed = false;
    private String jsCallbackName;
    private boolean expandAnimRunning = false;
    private String firstJumpText;
    private String secondJumpText;
    private String interactionDesc;
    private String thirdJumpText;
    private boolean secondJumpEnabled = false;
    private int duration = 15;
    private int timeoutSeconds = 10;
    /**
     * Milliseconds slept per degree of the 360-degree progress ring, so the ring takes about
     * duration seconds to fill. For 15 s: 15000 / 360 = 41.67, plus 0.5 rounds to 42 ms, and 360 ×
     * 42 ms ≈ 15.1 s.
     */
    private int speed = Math.round(15 * 1000.0F / 360.0F + 0.5F);
    private JSONArray rewardList;
    private String detectMode = "WEAK";
    private CommonWebView.WebViewListener webViewListener = new CommonWebView.WebViewListener() {
            @Override public void onRewardAdComplete() {
                // Only counts when a task is running (taskStatus 0) and a reward ad was asked for.
                // While paused the reward stays pending, and onResume submits it from the reader
                // page.
                if (taskStatus == 0 && rewardRequested) {
                    adRewardPending = true;
                    if (!paused) {
                        easyModeState = 1;
                        rewardInFlight = true;
                        // Every field touched here is also reset in onResume's matching branch;
                        // keep the two in step so one reward is not submitted twice.
                        submitTaskReward(taskId, bookId, chapterId, System.currentTimeMillis(), "闯关默认书名", "1", duration + "", "1", adCallbackParam);
                        adCallbackParam = "";
                        reloadAdPopup();
                        adRewardPending = false;
                        lastAdTime = 0;
                        rewardRequested = false;
                    }
                }
            }

            @Override public void onResultOk() {
                closeInProgress = false;
                // resultLocked keeps JS from overwriting the activity result once it is fixed.
                // Either way closeInProgress is released so back works again.
                if (!resultLocked) {
                    activity.setResult(Activity.RESULT_OK, resultIntent);
                }
            }

            @Override public void onResultCanceled() {
                closeInProgress = false;
                if (!resultLocked) {
                    activity.setResult(Activity.RESULT_CANCELED, resultIntent);
                }
            }

            // Three values for the page: the coin task id while a coin task runs, -1 for a running
            // normal task, 0 when no task runs.
            @Override public long getCoinTaskId() {
                if (coinTaskActive) {
                    return taskInfo.getTaskId();
                } else if (taskStatus == 0) {
                    return -1;
                }
                return 0;
            }

            // Ignored while on the ad page so a running ad task keeps its timing. If "condition"
            // is missing, getJSONObject throws after bookId and chapterId are set, and the timing
            // fields keep their old values.
            @Override public void setReadCondition(String params) {
                try {
                    if (!"ad".equalsIgnoreCase(currentPage) && StringUtil.isNotEmpty(params)) {
                        JSONObject json = new JSONObject(params);
                        bookId = json.optInt("bookId");
                        chapterId = json.optInt("chapterId");
                        JSONObject condition = json.getJSONObject("condition");
                        timeoutSeconds = condition.optInt("timeout", 10);
                        duration = condition.optInt("duration", 15);
                        // speed must follow duration each time it changes. For duration 20: 20000
                        // / 360 + 0.5 = 56.06, rounded to 56 ms per degree.
                        speed = Math.round(1.0f * duration * 1000 / 360 + 0.5f);
                        detectMode = condition.optString("detectMode", "WEAK");
                    }
                } catch (Exception e) {
                }
            }

            @Override public void onAdInteraction(String type) {
                if (activity.isFinishing()) {
                    return;
                }
                if (taskStatus == 0 && secondJumpEnabled) {
                    if ("secondJump".equalsIgnoreCase(type)) {
                        // Records the jump only when none is recorded yet or fewer than two
                        // distinct URLs are collected, so repeated events do not report the ad
                        // again.
                        if (!secondJumpDone || adClickUrls.size() < 2) {
                            secondJumpDone = true;
                            adClickUrls.add(webView.getUrl());
                            updateTaskState(false);
                            AdReporter.getInstance().reportAd(adItem);
                        }
                    } else if ("interactTouch".equalsIgnoreCase(type)) {
                        // An interaction fills the ring at once (target 360) rather than adding a
                        // 120-degree step.
                        startProgressAnim(true);
                        if (!expandDescPending && StringUtil.isNotEmpty(thirdJumpText)) {
                            taskProgressBar.setExpandDesc(thirdJumpText);
                        }
                    }
                }
            }

            @Override public void onAdJumpConfig(String jsonStr) {
                if (activity.isFinishing()) {
                    return;
                }
                if (taskStatus == 0 && secondJumpEnabled) {
                    try {
                        JSONObject json = new JSONObject(jsonStr);
                        firstJumpText = json.optString("firstJump");
                        secondJumpText = json.optString("secondJump");
                        interactionDesc = json.optString("interactionDesc");
                        thirdJumpText = json.optString("thirdJump");
                        // Only the first config while the bar is hidden starts the task. Later
                        // configs update the jump texts and nothing else.
                        if (!taskProgressBar.isShow()) {
                            if (!taskStarted) {
                                rewardRequested = false;
                                lastAdTime = 0;
                                adRewardPending = false;
                                currentPage = "ad";
                                lastTaskTime = System.currentTimeMillis();
                                adClickUrls.clear();
                                // Seeds the set with one entry so updateTaskState sees a non-empty
                                // set; a second distinct URL later marks the second jump.
                                adClickUrls.add("xxx.com.cn");
                                progress = 0;
                                progressTarget = 0;
                                taskStarted = true;
                                if (listener != null) {
                                    listener.updateTabState(1, adItem != null ? adItem.getInterstitialFlag() : 0);
                                }
                            }
                            showExpand(false, true, null, null, 0, 0);
                            if (listener != null) {
                                listener.showTaskBar();
                            }
                            updateTaskState(false);
                        }
                    } catch (Throwable t) {
                    }
                }
            }

            // "1" means the page should treat the ad task as failed. This is turned off when
            // ad_task_fail_handle is not 1. On the ad page, a running task that is not in easy
            // mode counts as failed. Elsewhere, a failure recorded within the last 5 minutes
            // (300000 ms) counts.
            @Override public String getAdTaskFailFlag() {
                try {
                    if (Prefs.getInt("ad_task_fail_handle", 1) != 1) {
                        return "0";
                    }
                    if ("ad".equalsIgnoreCase(currentPage)) {
                        if (taskStatus == 0 && easyModeState != 1) {
                            return "1";
                        }
                    } else {
                        long elapsed = System.currentTimeMillis() - Prefs.getLong(DebugConfig.getKey("ad_task_fail"), 0L);
                        if (elapsed < 5 * 60 * 1000) {
                            return "1";
                        }
                    }
                } catch (Throwable t) {
                }
                return "0";
            }

            @Override public void onOpenReward() {
                Prefs.removeKeys(new String[]{"current_url"});
                rewardRequested = true;
                lastAdTime = System.currentTimeMillis();
                AppUtils.setFlag(Prefs.getInt(DebugConfig.getKey("task_state_for_reward_open"), 0) != 1, true);
            }

            @Override public void requestRefreshOnBack() {
                refreshOnBackFlag = true;
            }

            @Override public void lockClose() {
                closeInProgress = true;
            }

            @Override public void closePage() {
                handleBack(true);
            }

            @Override public void showBackAd(String adId) {
                backAdId = adId;
                NativeAdUtil.getInstance().show(adId);
            }

            @Override public void setPageTitle(String title) {
                pageTitle = title;
                // Delayed 1 s so a later onPageChanged on the reader page wins; the reader page
                // shows the reward text in the title area instead.
                rootLayout.postDelayed(new Runnable() {
                        @Override public void run() {
                            if (!"reader".equalsIgnoreCase(currentPage)) {
                                if (listener != null) {
                                    listener.setTitle(pageTitle);
                                }
                            }
                        }
                    }, 1000);
            }

            @Override public int getProgressStyle() {
                return 3;
            }

            // Only a dotted identifier reaches the script. It is called only if it exists, with
            // duration in seconds as its single argument.
            @Override public void invokeDurationCallback(final String callback) {
                try {
                    if (!isCallbackName(callback)) {
                        return;
                    }
                    webView.loadUrl(String.format("javascript:if(%s){%s(%d)}", callback, callback, duration));
                } catch (Throwable t) {
                }
            }

            @Override public void hidePopup(String adId) {
                PopupWebView popupView = getPopupView(adId);
                if (popupView == null) {
                    return;
                }
                popupView.hidePopupWindow(adId);
            }

            @Override public void showPopup(String adId) {
                PopupWebView popupView = getPopupView(adId);
                if (popupView == null) {
                    return;
                }
                popupView.showPopupWindow(adId);
            }

            @Override public void destroyPopup(String adId) {
                PopupWebView popupView = getPopupView(adId);
                if (popupView == null) {
                    return;
                }
                popupView.destroyPopupWindow(adId);
            }

            @Override public void sendPopupMessage(String adId, String message) {
                PopupWebView popupView = getPopupView(adId);
                if (popupView == null) {
                    return;
                }
                popupView.onReceiveMessage(message);
            }

            // Reuses the popup already stored for adId; a new one is created and registered only
            // on first use.
            @Override public void createPopup(String adId, String callbackListener) {
                PopupWebView popupView = getPopupView(adId);
                if (popupView == null) {
                    popupView = new PopupWebView(activity);
                    popupWindows.put(adId, popupView);
                }
                popupView.preparePopupWindow(webView);
                popupView.createPopupWindow(adId, callbackListener);
            }

            @Override public void postPopupHeight(String adId, int height) {
                PopupWebView popupView = getPopupView(adId);
                if (popupView == null) {
                    return;
                }
                popupView.postPopupWindowHeight(adId, height);
            }

            @Override public String getFromTaskFlag() {
                return fromTask ? "1" : "0";
            }

            // Replaces the current ad and its task type. The server duration overrides the local
            // one unless use_monitor_control is set. FORCE is chosen with probability
            // getForceRate.
            @Override public void onAdItemChanged(AdInfo item) {
                adItem = item;
                taskType = item.getTaskType();
                jsTaskMode = item.getAdType();
                if (!Prefs.getBoolean("use_monitor_control", false) && item.getDuration() > 0) {
                    duration = (int) item.getDuration();
                    speed = Math.round(1.0f * duration * 1000 / 360 + 0.5f);
                    detectMode = (Math.random() < item.getProcessRate()) ? "FORCE" : "WEAK";
                }
                if ("buy".equalsIgnoreCase(taskType)) {
                    buyKeywords.clear();
                    if (StringUtil.isNotEmpty(item.getJumpPages())) {
                        // "dzad" switches to JS-reported jumps (onAdJumpConfig and
                        // onAdInteraction) and leaves buyKeywords empty, so URL keyword matching
                        // in onPageLoaded never marks a jump.
                        if (item.getJumpPages().equalsIgnoreCase("dzad")) {
                            secondJumpEnabled = true;
                            return;
                        }
                        String[] keywords = item.getJumpPages().split("\\|");
                        for (String keyword : keywords) {
                            if (StringUtil.isNotEmpty(keyword)) {
                                buyKeywords.add(keyword);
                            }
                        }
                    } else {
                        // With no buy params, these two URL fragments identify a product detail
                        // page as the second jump.
                        buyKeywords.add("detail.m.tmall");
                        buyKeywords.add("awp/core/detail");
                    }
                }
            }

            // The key names must match parseTaskParams, which rebuilds this state in the
            // landing-page instance from the "taskParams" argument. Returns null if building the
            // JSON throws.
            @Override public String getTaskParams() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("isNeedPost", needPost);
                    json.put("iDefaultHost", defaultHost);
                    json.put("iTaskStatus", taskStatus);
                    json.put("iDetectMode", detectMode);
                    json.put("iDuration", duration);
                    json.put("iSpeed", speed);
                    json.put("iTaskType", taskType);
                    json.put("iIsJs", jsTaskMode);
                    json.put("iTaskBuyParams", new JSONArray(buyKeywords));
                    json.put("iBackAdId", backAdId);
                    return json.toString();
                } catch (Throwable t) {
                }
                return null;
            }

            @Override public void showTaskTip(String jsonStr) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    String text = json.optString("text");
                    if (StringUtil.isNotEmpty(text)) {
                        jsCallbackName = json.optString("callback");
                        if (listener != null) {
                            listener.setTipText(text);
                            listener.setEntryMode("reader".equalsIgnoreCase(currentPage) ? 1 : 0);
                        }
                    }
                } catch (Throwable t) {
                }
            }

            @Override public float getTaskProgress() {
                if (listener != null) {
                    return listener.getTaskProgress();
                }
                return 0;
            }

            // Arriving at "store" or "reader" with a task armed closes any ad visit still open
            // (finishAdTask only acts while currentPage is "ad"). currentPage changes only after
            // that, which the ordering depends on.
            @Override public void onPageChanged(final String page) {
                int dialogMode = 0;
                if ("store".equalsIgnoreCase(page)) {
                    if (needPost) {
                        hideProgressBar();
                        if (listener != null) {
                            listener.hideTaskBar();
                        }
                        finishAdTask();
                    }
                    currentPage = "store";
                } else if ("reader".equalsIgnoreCase(page)) {
                    if (needPost) {
                        dialogShowing = false;
                        // When the last task-status time has expired the task restarts locally;
                        // otherwise the server is asked. finishAdTask still runs between the two
                        // for an open ad visit.
                        boolean expired = CommonUtil.isNewDay(Prefs.getLong(DebugConfig.getKey("task_status_time"), 0));
                        if (expired) {
                            continueRead = Prefs.getInt(DebugConfig.getKey("continue_read"), 1);
                            updateNextButton();
                            startTask();
                            if (listener != null) {
                                listener.showTaskBar();
                            }
                        }
                        finishAdTask();
                        if (!expired) {
                            queryTaskStatus();
                        }
                        dialogMode = 1;
                    }
                    currentPage = "reader";
                } else {
                    currentPage = page;
                }
                if ("profile".equalsIgnoreCase(currentPage)) {
                    if (listener != null) {
                        listener.updateTabState(1, 0);
                        listener.setEntryMode(0);
                    }
                } else if (listener != null) {
                    // Tab, entry mode and reward text are set only on the task's own host. Foreign
                    // hosts only get the page title.
                    String host = CommonUtil.getHost(webView.getUrl());
                    if (StringUtil.isNotEmpty(defaultHost) && defaultHost.equalsIgnoreCase(host)) {
                        listener.updateTabState(canGoBackInPage() ? 1 : 0, 0);
                        listener.setEntryMode(dialogMode);
                        if ("reader".equalsIgnoreCase(currentPage) && Prefs.getBoolean(DebugConfig.getKey("project_valid"), true)) {
                            listener.showReward(rewardText);
                        } else {
                            if (!titleEnabled) {
                                return;
                            }
                            listener.setTitle(webView.getTitle());
                        }
                    } else if (titleEnabled) {
                        listener.setTitle(webView.getTitle());
                    }
                }
            }

            // Sets defaultHost once: later calls return early on needPost. Everything is armed
            // only with a task id from the hascoin preference (onCreateView, or initTask on an ad page) and a resolvable host.
            @Override public void onTaskPageReady() {
                if ("profile".equalsIgnoreCase(currentPage)) {
                    return;
                }
                if (needPost) {
                    return;
                }
                String url = webView.getUrl();
                if (StringUtil.isEmpty(url)) {
                    url = WebViewFragment.this.url;
                }
                defaultHost = CommonUtil.getHost(url);
                if (taskId <= 0) {
                    return;
                }
                if (StringUtil.isEmpty(defaultHost)) {
                    return;
                }
                needPost = true;
                fetchRewardText();
            }

            @Override public void openAlipayTransfer() {
                try {
                    // The inner URL is encoded whole so it can travel as one query parameter of
                    // the alipays link.
                    String transferUrl = URLEncoder.encode(String.format("%s/alipay/account/transferpage?bpid=%s&buid=%s", DebugConfig.getBaseUrl(), AppEnv.appId, String.valueOf(Prefs.getAccount().getUserId())));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(String.format("alipays://platformapi/startapp?appId=20000067&url=%s", transferUrl)));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(activity, "没有安装支付宝或者不是最新版", Toast.LENGTH_SHORT).show();
                }
                // Set whether or not the launch worked, so the balance is fetched again when the
                // page resumes.
                reloadPending = true;
            }

            @Override public void openSurvey(String url) {
                try {
                    Intent intent = new Intent(AppEnv.getContext(), SurveyWebView.class);
                    intent.putExtra("url", url);
                    intent.putExtra("back", true);
                    startActivity(intent);
                } catch (Throwable t) {
                }
            }

            @Override public void setStatusBarMode(int statusBarMode) {
                if (activity != null) {
                    if (listener != null) {
                        try {
                            if (listener.isImmersive()) {
                                if (statusBarMode == 0) {
                                    StatusBarUtils.setLightMode(activity);
                                    return;
                                }
                                StatusBarUtils.setDarkMode(activity);
                            }
                        } catch (Throwable t) {
                        }
                    }
                }
            }
        };
    private int taskStatus = 1;
    private int continueRead = 1;
    private volatile float progress = 0;
    private volatile boolean progressRunning = false;
    /** The one progress thread that may run; one left over from before a reset ends at its next tick. */
    private volatile Thread progressThread;
    private volatile int progressTarget = 0;
    private int easyModeState = 0;
    private long expandStartTime = 0;
    private String adClickCounts = "";
    private String adDurations = "";
    private long lastTaskTime = 0;
    private boolean taskStarted = false;
    private boolean secondJumpDone = false;
    private boolean expandedOnce = false;
    private boolean secondStage = false;
    private Set<String> adClickUrls = new HashSet<>();
    private boolean rewardInFlight = false;
    private boolean closeDelayed = false;
    private int bookId;
    private int chapterId;

    /**
     * Does nothing while the activity is finishing or no ad item is current.
     */
    private void reloadAdPopup() {
        if (activity.isFinishing()) {
            return;
        }
        if (adItem != null) {
            reloadMatchingPopup();
        }
    }

    /**
     * Reloads only the first popup whose ad item equals the current one. Returns whether one
     * matched.
     */
    private boolean reloadMatchingPopup() {
        if (adItem == null) {
            return false;
        }
        for (PopupWebView popup : popupWindows.values()) {
            if (adItem.equals(popup.getAdItem())) {
                popup.reloadAd();
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the ad-visit state into the result intent. The 20001 branch of onActivityResult reads
     * the same keys in the opener, so names must stay in step.
     */
    private void saveStateToIntent() {
        resultIntent.putExtra("iCurrentWebPage", currentPage);
        resultIntent.putExtra("adClickCounts", adClickCounts);
        resultIntent.putExtra("adDurations", adDurations);
        resultIntent.putExtra("iLastTime", lastTaskTime);
        resultIntent.putExtra("iEasyModeState", easyModeState);
    }

    /**
     * After two back presses on an ad page, entry mode 2 is shown; finishAdTask resets the count.
     */
    private void handleBackLimit() {
        if (backCount >= 2) {
            if ("ad".equalsIgnoreCase(currentPage)) {
                if (listener != null) {
                    listener.setEntryMode(2);
                }
            }
        }
    }

    /**
     * taskProgressBar must be set through setTaskProgressBar before this runs; the listener and
     * updateCoinDisplay use it at once.
     */
    protected void setupViews(boolean x5) {
        taskProgressBar.setListener(new TaskProgressBar.TaskProgressListener() {

                @Override public void onProgressClick() {
                    if (!taskProgressBar.isProgressBarExpand()) {
                        String desc = getExpandTip(2);
                        showExpand(true, false, null, desc, 0, 0);
                    }
                }

                @Override public void onCoinClick() {
                }
            });

        updateCoinDisplay();
        progressBar = (SkinProgressBar) rootLayout.findViewById(CommonUtil.getResId(R.id.ym_briretor_webview_progress, "ym_briretor_webview_progress", "id"));
        progressBar.setMax(maxProgress);
        webView = (CommonWebView)rootLayout.findViewById(CommonUtil.getResId(R.id.ym_briretor_content_wv, "ym_briretor_content_wv", "id"));
        webView.initWebView(x5);
        webView.setOnAwardListener(this);
        webView.setPromptDownload(false);
        webView.resumeTimers();
        webView.setCommonWebViewClient(new CommonWebView.CommonWebViewClient() {

                @Override public boolean shouldOverrideUrlLoading(CommonWebView wv, String url) {
                    Logger.log("WebViewFragment", "tttttttttttttttttt, shouldOverrideUrlLoading=" + url);
                    // dbback* and new-page links are handled before any task logic.
                    if (shouldInterceptUrl(wv, url)) {
                        return true;
                    }
                    if (needPost) {
                        webView.report2Web();
                        // During a buy task on an ad page, a non-http link is handed to the system
                        // as an external app launch and counted as the second jump. If no activity
                        // takes it, the exception falls through to normal loading.
                        if ("ad".equalsIgnoreCase(currentPage) && "buy".equalsIgnoreCase(taskType)
                                && !url.startsWith("http://") && !url.startsWith("https://")) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                                if (!secondJumpDone || adClickUrls.size() < 2) {
                                    secondJumpDone = true;
                                    adClickUrls.add(url);
                                    updateTaskState(false);
                                    AdReporter.getInstance().reportAd(adItem);
                                }
                                return true;
                            } catch (Exception e) {
                            }
                        }
                    }
                    return super.shouldOverrideUrlLoading(wv, url);
                }

                @Override public void onPageStarted(CommonWebView wv, String url, Bitmap favicon) {
                    Logger.log("WebViewFragment", "ttttttttttttttttt, onPageStarted=" + url);
                    // Marker 1 means page start and 2 means page finish; both go through the same
                    // one-second delayed check.
                    onPageLoaded(wv, url, 1);
                    progressBar.setVisibility(View.VISIBLE);
                    super.onPageStarted(wv, url, favicon);
                }

                @Override public void onPageFinished(CommonWebView wv, String url) {
                    Logger.log("WebViewFragment", "ttttttttttttttttt, onPageFinished=" + url);
                    onPageLoaded(wv, url, 2);
                    progressBar.setVisibility(View.GONE);
                    super.onPageFinished(wv, url);
                }

                @Override public void onReceivedSslError(CommonWebView wv, CommonWebView.ErrorHandler handler, CommonWebView.ErrorInfo info) {
                    Logger.log("WebViewFragment", "ttttttttttttttt, err=" + info.getError() + ", url=" + info.getUrl());
                    if (DebugConfig.isDebug()) {
                        handler.proceed();
                    } else {
                        handler.cancel();
                    }
                }
            });
        // A title passed in arguments is fixed; only when none is given do page titles from the
        // web view update the bar.
        if (StringUtil.isEmpty(pageTitle)) {
            titleEnabled = true;
        } else {
            titleEnabled = false;
            if (listener != null) {
                listener.setTitle(pageTitle);
            }
        }
        webView.setCommonWebChromeClient(new CommonWebView.CommonWebChromeClient() {

                @Override public void onProgressChanged(CommonWebView wv, int newProgress) {
                    progressBar.setProgress(newProgress);
                    super.onProgressChanged(wv, newProgress);
                }

                @Override public void onReceivedTitle(CommonWebView wv, String title) {
                    if (titleEnabled && StringUtil.isNotEmpty(title)) {
                        pageTitle = title;
                        // Page titles are pushed only before a task host is known; after that
                        // onPageChanged and onPageLoaded own the title.
                        if (StringUtil.isEmpty(defaultHost)) {
                            if (listener != null) {
                                listener.setTitle(pageTitle);
                            }
                        }
                    }
                }
            });
        webView.setCommonWebViewListener(webViewListener);

        webView.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        touchUpY = event.getY();
                        // A vertical drag of more than 50 px counts as browsing and adds one
                        // 120-degree step. This applies only after the second jump and outside
                        // JS-driven jumps, and not while a reward is being submitted.
                        if (taskProgressBar.isShow() && !rewardInFlight) {
                            float diffY = Math.abs(touchUpY - touchDownY);
                            if (!secondJumpEnabled && secondJumpDone) {
                                if (diffY > 50) {
                                    startProgressAnim(false);
                                }
                            }
                        }
                        break;
                    }
                    // Returns false so the web view still gets every touch.
                    return false;
                }
            });
    }

    private void updateNextButton() {
        if (continueRead == 0) {
            webView.loadUrl("javascript:if(window.toggleNextButton){window.toggleNextButton(false)}");
        } else {
            webView.loadUrl("javascript:if(window.toggleNextButton){window.toggleNextButton(true)}");
        }
    }

    /**
     * An expanded bar is collapsed first and hidden 300 ms later. closeDelayed blocks back and
     * history navigation for those 300 ms.
     */
    private void hideProgressBar() {
        if (taskProgressBar.isShow() && taskProgressBar.isProgressBarExpand()) {
            closeDelayed = true;
            taskProgressBar.tryProgressBarExpand(false, 0);
            rootLayout.postDelayed(new Runnable() {
                    @Override public void run() {
                        closeDelayed = false;
                        taskProgressBar.hide();
                    }
                }, 300);
        } else {
            taskProgressBar.hide();
        }
    }

    /**
     * Back is always consumed here; handleBack decides between in-page back and closing.
     */
    public boolean handleKeyBack(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack(false);
            return true;
        }
        return false;
    }

    private void startTask() {
        webView.loadUrl("javascript:if(window.startTask){window.startTask()}");
        taskStatus = 0;
    }

    /**
     * Ignored while a collapse animation, a reward submission or a JS close lock is pending. force
     * skips the back-ad tries and in-page history and closes the page.
     */
    public void handleBack(boolean force) {
        if (closeDelayed || rewardInFlight || closeInProgress) {
            return;
        }
        if (!force) {
            // On an ad page, back may open the stored back ad instead of leaving. Each such press
            // counts toward handleBackLimit.
            if (tryPromotionPage() || tryClickAd()) {
                backCount += 1;
                handleBackLimit();
                return;
            }
        }
        if (!force && canGoBackInPage()) {
            webView.setTouchByUser();
            webView.goBack();
            // Off the ad page, an in-page back ends here with the page left open.
            if ("ad".equalsIgnoreCase(currentPage)) {
                backCount += 1;
                handleBackLimit();
                return;
            }
        } else {
            // 101 and 102 tell the opener to reload or refresh its content, checked in
            // onActivityResult under request code 101.
            int resultCode = Activity.RESULT_OK;
            if (backRefreshFlag) {
                resultCode = 101;
            } else if (refreshOnBackFlag) {
                resultCode = 102;
            }
            activity.setResult(resultCode, resultIntent);
            removeAndFinish(this);
        }
    }

    /**
     * Pages opened with dbnewopen have no in-page back, so back always closes them.
     */
    public boolean canGoBackInPage() {
        return !newOpenFlag && webView.canGoBack();
    }

    /**
     * On success the local coin-task count drops by one and the balance text is fetched again.
     */
    private void consumeCoin() {
        try {
            AdLoader.completeCoinTask(new AdLoader.AdCallback() {

                    @Override public boolean onResult(int clientType, int resultCode, Object data, Object... params) {
                        if (resultCode == 0) {
                            try {
                                taskInfo.setCount(taskInfo.getCount() - 1);
                                String message = (String) data;
                                if (listener != null) {
                                    listener.onRewardResult(message);
                                }
                                fetchRewardText();
                            } catch (Throwable t) {
                            }
                        }
                        return true;
                    }
                }, taskInfo.getTaskId(), 1);
        } catch (Throwable t) {
        }
    }

    private void notifyDetectFail() {
        try {
            webView.loadUrl("javascript:if(window.onTaskDetectFail) {window.onTaskDetectFail()}");
        } catch (Throwable t) {
        }
    }

    /**
     * Pops and finishes every page above the bottom one; that one, index 0, stays open. If this
     * page is on top, it is finished too.
     */
    public void finishOtherPages() {
        int size = fragmentStack.size();
        for (int i = 0; i < size - 1; i++) {
            WebViewFragment fragment = fragmentStack.pop();
            fragment.activity.finish();
        }
    }

    /**
     * Removes the page from the stack before finishing, so later dbback* checks no longer count
     * it.
     */
    public void removeAndFinish(WebViewFragment fragment) {
        if (fragment != null) {
            fragmentStack.remove(fragment);
            fragment.activity.finish();
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        webView.registerEventBus();
        EventBusHelper.getInstance().register(this);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webView.onActivityResult(requestCode, resultCode, data);
        // 100 comes from opening a link in a new page (openInNewPage). A RESULT_OK return reloads
        // this page.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                reload();
            }
        } else if (requestCode == 101) {
            if (resultCode == 100) {
                if (data != null && data.getStringExtra("url") != null) {
                    url = data.getStringExtra("url");
                    webView.loadUrl(url);
                    return;
                }
            } else if (resultCode == 101) {
            } else if (resultCode == 102) {
                refreshContent();
                return;
            } else {
                return;
            }
            webView.reload();
        } else if (requestCode == 20000) {
            rewardRequested = false;
            lastAdTime = 0;
            adRewardPending = false;
            if (resultCode == Activity.RESULT_OK) {
                // Both branches assume data is non-null when the result is RESULT_OK.
                boolean complete = data.getBooleanExtra("complete", false);
                if (complete) {
                    if (taskStatus == 0) {
                        easyModeState = 1;
                        rewardInFlight = true;
                        submitTaskReward(taskId, bookId, chapterId, System.currentTimeMillis(), "闯关默认书名", "1", duration + "", "1", adCallbackParam);
                        adCallbackParam = "";
                    }
                } else {
                    String adId = data.getStringExtra("adId");
                    String source = data.getStringExtra("source");
                    String script = String.format("javascript:if(window.onRewardVideoFail){window.onRewardVideoFail('%s', [\"%s\"])}", adId, source);
                    System.out.println(script);
                    webView.loadUrl(script);
                    if (taskStatus == 0) {
                        easyModeState = 0;
                        // The failure time feeds getAdTaskFailFlag's five-minute window.
                        Prefs.putLong(DebugConfig.getKey("ad_task_fail"), System.currentTimeMillis());
                        AdLoader.reportTaskFail(taskId, "1", duration + "", 0);
                        notifyDetectFail();
                    }
                }
            } else {
                if (taskStatus == 0) {
                    easyModeState = 0;
                    Prefs.putLong(DebugConfig.getKey("ad_task_fail"), System.currentTimeMillis());
                    AdLoader.reportTaskFail(taskId, "1", duration + "", 0);
                    notifyDetectFail();
                }
            }
        } else if (requestCode == 20001) {
            rewardRequested = false;
            lastAdTime = 0;
            adRewardPending = false;
            reloadAdPopup();
            String currentPageOld = currentPage;
            if (data == null) {
                if (taskStatus == 0) {
                    easyModeState = 0;
                    Prefs.putLong(DebugConfig.getKey("ad_task_fail"), System.currentTimeMillis());
                    AdLoader.reportTaskFail(taskId, "1", duration + "", 0);
                    notifyDetectFail();
                }
            } else {
                String id = data.getStringExtra("iBackAdId");
                // A back ad already opened in the child is cleared here so this page does not open
                // it again.
                if (StringUtil.isNotEmpty(id) && id.equalsIgnoreCase(backAdId)) {
                    backAdId = null;
                }
                if (needPost) {
                    currentPage = data.getStringExtra("iCurrentWebPage");
                    adClickCounts = data.getStringExtra("adClickCounts");
                    adDurations = data.getStringExtra("adDurations");
                    lastTaskTime = data.getLongExtra("iLastTime", 0);
                    easyModeState = data.getIntExtra("iEasyModeState", 0);
                    finishAdTask();
                }
            }
            currentPage = currentPageOld;
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    /**
     * Arguments and "url" must be present; both are dereferenced without checks. Each call pushes
     * this page onto fragmentStack again, and onDestroy removes every copy.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentStack.push(this);
        boolean x5 = getArguments().getBoolean("useX5", false);
        pageTitle = getArguments().getString("title");
        url = getArguments().getString("url");
        openInNewPage = getArguments().getBoolean("opennew", false);
        taskType = getArguments().getString("taskType", "show");
        fromTask = getArguments().getBoolean("fromTask", false);
        h5AdLandingPage = getArguments().getBoolean("h5AdLandingPage", false);

        if (!x5) {
            x5 = url.contains("useX5=1");
        }
        // dbnewopenbackrefresh is tested before dbnewopen because it contains it. The marker is
        // replaced with "none" so the loaded URL no longer carries it.
        if (url.contains("dbnewopenbackrefresh")) {
            backRefreshFlag = true;
            newOpenFlag = true;
            url = url.replace("dbnewopenbackrefresh", "none");
        } else if (url.contains("dbnewopen")) {
            newOpenFlag = true;
            url = url.replace("dbnewopen", "none");
        } else if (url.contains("autoClose=1")) {
            autoClose = true;
        }
        rootLayout = (RelativeLayout) inflater.inflate(CommonUtil.getResId(R.layout.ym_briretor_webview_fragment, "ym_briretor_webview_fragment", "layout"), null);
        setupViews(x5);
        applyTheme();
        boolean adPage = getArguments().getBoolean("adPage");
        // An H5 landing page or a non-ad page loads directly. An ad page first runs initTask to
        // set up config, coin task and login.
        if (h5AdLandingPage || !adPage) {
            if (h5AdLandingPage) {
                // A landing page takes its task state from the opener through parseTaskParams, and
                // counts as touched so the first load can start the ad visit.
                parseTaskParams();
                webView.setTouchByUser();
            }
            if (url.contains("_needloginbeforemonthpay=1") && !Prefs.getAccount().isLoggedIn()) {
                webView.login(null, null);
            } else {
                webView.loadUrl(url);
            }
            // -1 means no task: onTaskPageReady then never arms needPost.
            taskId = Prefs.getInt(DebugConfig.getKey("hascoin"), -1);
            AppUtils.registerTask();
        } else {
            initTask();
        }
        return rootLayout;
    }

    /**
     * Re-entered from its own callbacks. Each wait (config load, coin-task fetch, account fetch)
     * returns at once and calls initTask again when the result arrives. The coin fetch is limited
     * to once per process and the account fetch to once per page, so these loops end.
     */
    private void initTask() {
        if (!DebugConfig.isReady()) {
            if (url.contains("_needloginbeforemonthpay=1")) {
                if (!Prefs.getAccount().isLoggedIn()) {
                    webView.login(null, null);
                    return;
                }
            }
            webView.loadUrl(url);
            return;
        }
        // 0 means config was never set up, so the page waits for it. Otherwise config is refreshed
        // in the background without waiting.
        if (0 == Prefs.getLong(DebugConfig.getKey("config_setup"), 0)) {
            AdLoader.loadConfig(new AdLoader.AdCallback() {

                    @Override public boolean onResult(int clientType, int resultCode, Object data, Object... params) {
                        initTask();
                        return true;
                    }
                });
            return;
        }
        AdLoader.loadConfig(null);
        if (!Prefs.getBoolean("coin_task_filter", true)) {
            if (!coinFilterShown) {
                AdLoader.fetchCoinTasks(new AdLoader.AdCallback() {

                        @Override public boolean onResult(int clientType, int resultCode, Object data, Object... params) {
                            initTask();
                            return true;
                        }
                    });
                coinFilterShown = true;
                return;
            }
        }
        taskInfo = Prefs.getTaskInfo(1);
        // A coin task needs a stored task with a positive remaining count.
        coinTaskActive = taskInfo != null && taskInfo.getCount() > 0;
        if (coinTaskActive) {
            if (Prefs.getAccount().getUserId() <= 0) {
                if (!accountFetched) {
                    AdLoader.fetchAccount(new AdLoader.AdCallback() {

                            @Override public boolean onResult(int clientType, int resultCode, Object data, Object... params) {
                                initTask();
                                return true;
                            }
                        });
                    accountFetched = true;
                    return;
                }
            }
        }
        if (coinTaskActive) {
            if (Prefs.getAccount().getUserId() > 0) {
                defaultHost = "xxx.com";
                fetchRewardText();
                // Duration is the base time scaled by a random factor from 0.5 up to 1.5. For a
                // base of 20 s the range is 10 to 30 s.
                duration = (int) (taskInfo.getBaseDuration() * (0.5 + Math.random()));
                // duration is rounded down to a multiple of five seconds
                duration = duration / 5 * 5;
                // For 20 s: 20000 / 360 + 0.5 = 56.06, so 56 ms per degree. For duration 0 the
                // result is round(0.5) = 1, and the check below resets it to 30.
                speed = Math.round(duration * 1000.0F / 360.0F + 0.5F);
                if (speed <= 10) {
                    speed = 30;
                }
                // FORCE is chosen with probability second_jump_rate, default 0.7.
                detectMode = (Math.random() < Prefs.getFloat(DebugConfig.getKey("second_jump_rate"), 0.7f)) ? "FORCE" : "WEAK";
                taskStatus = 0;
                webView.setTouchByUser();
                updateCoinDisplay();
            }
        }
        taskId = Prefs.getInt(DebugConfig.getKey("hascoin"), -1);
        if (url.contains("_needloginbeforemonthpay=1")) {
            if (!Prefs.getAccount().isLoggedIn()) {
                webView.login(null, null);
                return;
            }
        }
        webView.loadUrl(url);
    }

    /**
     * Reverse of getTaskParams; keys and defaults must match. A missing or invalid argument throws
     * into the catch and leaves the current fields as they are.
     */
    private void parseTaskParams() {
        try {
            String taskParams = getArguments().getString("taskParams");
            JSONObject json = new JSONObject(taskParams);
            needPost = json.optBoolean("isNeedPost");
            defaultHost = json.optString("iDefaultHost", null);
            taskStatus = json.optInt("iTaskStatus", 1);
            detectMode = json.optString("iDetectMode", "WEAK");
            duration = json.optInt("iDuration", 15);
            speed = json.optInt("iSpeed", 30);
            taskType = json.optString("iTaskType", "show");
            jsTaskMode = json.optInt("iIsJs", 0);
            JSONArray array = json.optJSONArray("iTaskBuyParams");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    buyKeywords.add(array.getString(i));
                }
            }
            backAdId = json.optString("iBackAdId", null);
        } catch (Throwable t) {
        }
    }

    /**
     * Skipped on the ad page, and also once the stored query time has expired. A server status of
     * 0 restarts the task with the returned continue-read setting.
     */
    private void queryTaskStatus() {
        if ("ad".equalsIgnoreCase(currentPage)) {
            return;
        }
        if (CommonUtil.isNewDay(Prefs.getLong(DebugConfig.getKey("query_task_status_time"), 0))) {
            return;
        }
        AdLoader.queryTaskStatus(new AdLoader.AdCallback() {

                @Override public boolean onResult(int type, int code, Object data, Object... params) {
                    if (code == 0) {
                        Integer status = (Integer) data;
                        // params[0] must hold an Integer when code is 0.
                        int continueRead = (Integer) params[0];
                        if (status.intValue() == 0) {
                            WebViewFragment.this.continueRead = continueRead;
                            updateNextButton();
                            startTask();
                            if (listener != null) {
                                listener.showTaskBar();
                            }
                        }
                    }
                    return true;
                }
            });
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Ends the progress thread, which would otherwise loop on while paused.
        progressRunning = false;
        // Removes every copy of this page, since onCreateView can push it more than once.
        Iterator<WebViewFragment> it = fragmentStack.iterator();
        while (it.hasNext()) {
            if (it.next() == this) {
                it.remove();
            }
        }
        // Popups are destroyed by their own ad ids before the map is emptied.
        for (Map.Entry<String, PopupWebView> entry : popupWindows.entrySet()) {
            entry.getValue().destroyPopupWindow(entry.getKey());
        }
        popupWindows.clear();
        AppUtils.unregisterTask();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        webView.unregisterEventBus();
        EventBusHelper.getInstance().unregister(this);
        webView.finish();
        try {
            // The web view is detached from its parent before being stopped and destroyed.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        } catch (Throwable t) {
        }
    }

    @Override public void onPause() {
        super.onPause();
        // paused freezes the progress thread without stopping it, and makes onRewardAdComplete
        // defer its reward to onResume.
        paused = true;
        webView.changeVisibility(View.GONE);
        try {
            webView.loadUrl("javascript:if(window.switchCountDown){window.switchCountDown(false)}");
        } catch (Throwable t) {
        }
    }

    @Override public void onResume() {
        super.onResume();
        paused = false;
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
        webView.changeVisibility(View.VISIBLE);
        try {
            webView.loadUrl("javascript:if(window.switchCountDown){window.switchCountDown(true)}");
        } catch (Throwable t) {
        }
        try {
            // Back on the reader page after a reward ad, a reward still pending is submitted.
            // Otherwise task_state_for_reward_open decides: 2 submits, 1 records a failure, any
            // other value changes nothing.
            if ("reader".equalsIgnoreCase(currentPage)) {
                if (taskStatus == 0) {
                    if (lastAdTime > 0L) {
                        if (adRewardPending) {
                            easyModeState = 1;
                            rewardInFlight = true;
                            submitTaskReward(taskId, bookId, chapterId, System.currentTimeMillis(), "闯关默认书名", "1", duration + "", "1", adCallbackParam);
                            adCallbackParam = "";
                            reloadAdPopup();
                            adRewardPending = false;
                            lastAdTime = 0;
                            rewardRequested = false;
                        } else {
                            int lastResult = Prefs.getInt(DebugConfig.getKey("task_state_for_reward_open"), 0);
                            if (lastResult == 2) {
                                easyModeState = 1;
                                rewardInFlight = true;
                                submitTaskReward(taskId, bookId, chapterId, System.currentTimeMillis(), "闯关默认书名", "1", duration + "", "1", adCallbackParam);
                                adCallbackParam = "";
                                reloadAdPopup();
                                adRewardPending = false;
                                lastAdTime = 0;
                                rewardRequested = false;
                            } else if (lastResult == 1) {
                                easyModeState = 0;
                                Prefs.putLong(DebugConfig.getKey("ad_task_fail"), System.currentTimeMillis());
                                AdLoader.reportTaskFail(taskId, "1", duration + "", 0);
                                notifyDetectFail();
                                reloadAdPopup();
                                adRewardPending = false;
                                lastAdTime = 0;
                                rewardRequested = false;
                            }
                        }
                    }
                }
            }
            // The stored result is cleared whether or not it was used, so it applies to one return
            // at most.
            Prefs.removeKeys(new String[]{DebugConfig.getKey("task_state_for_reward_open")});
        } catch (Throwable t) {

        }
        if (needPost || coinTaskActive) {
            if (reloadPending) {
                fetchRewardText();
            }
        }
    }


    @Override public void onStop() {
        super.onStop();
        if (autoClose) {
            removeAndFinish(this);
        }
    }

    /**
     * With no original URL (nothing loaded yet) reload has nothing to repeat, so the start URL is
     * loaded instead.
     */
    public void reload() {
        if (StringUtil.isEmpty(webView.getOriginalUrl())) {
            webView.loadUrl(url);
            return;
        }
        webView.reload();
    }

    public void refreshContent() {
        webView.refreshContent();
    }

    public void invokeJsCallback() {
        try {
            if (StringUtil.isNotEmpty(jsCallbackName) && isCallbackName(jsCallbackName)) {
                webView.loadUrl(String.format("javascript:if(%s){%s()}", jsCallbackName, jsCallbackName));
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Accepts only JS identifiers joined by dots. For example, "app.onDone" passes, and "a();b" or
     * "x y" do not.
     */
    private static boolean isCallbackName(String name) {
        return name != null && name.matches("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");
    }

    /**
     * Only one balance request runs at a time. reloadPending is cleared even when no request is
     * made.
     */
    public void fetchRewardText() {
        if (coinTaskActive || Prefs.getBoolean(DebugConfig.getKey("project_valid"), true)) {
            if (fetchingCoin) {
                return;
            }
            fetchingCoin = true;
            AdLoader.fetchCoinBalance(new AdLoader.AdCallback() {

                    @Override public boolean onResult(int type, int code, Object data, Object... params) {
                        fetchingCoin = false;
                        if (code == 0) {
                            // The text is the reward unit followed by the balance, e.g. unit 金币
                            // and balance 120 give "金币120".
                            rewardText = String.format("%s%s", Prefs.getString("reward_unit", "金币"), String.valueOf(data));
                            if (listener != null && (coinTaskActive || "reader".equalsIgnoreCase(currentPage))) {
                                listener.showReward(rewardText);
                            }
                        }
                        return true;
                    }
                });
        }
        reloadPending = false;
    }

    @Override public void onAdLoadSuccess() {
        if ("ad".equalsIgnoreCase(currentPage)) {
            return;
        }
        // The task bar is shown only for a running task that is not in easy mode and has no reward
        // being submitted.
        if (taskStatus == 0) {
            if (easyModeState != 0) {
                return;
            } else if(rewardInFlight){
                return;
            }
            if (listener != null) {
                listener.showTaskBar();
            }
        }
    }

    @Override public void onAdLoadFail() {
    }

    @Override public int getTaskId() {
        return taskId;
    }

    @Override public void onDialogShown() {
        dialogShowing = true;
    }

    @Override public int getContinueRead() {
        return continueRead;
    }

    @Override public void onDialogDismissed() {
        dialogShowing = false;
        taskProgressBar.tryProgressBarExpand(false, 0);
    }

    @Override public int getTaskStatus() {
        return taskStatus;
    }

    @Override public void onRewardComplete() {
        if (taskStatus == 0) {
            easyModeState = 1;
            rewardInFlight = true;
            submitTaskReward(taskId, bookId, chapterId, System.currentTimeMillis(), "闯关默认书名", "1", duration + "", "1", adCallbackParam);
            adCallbackParam = "";
        }
    }

    @Override public void onHideTask() {
        if (listener != null) {
            listener.hideTaskBar();
        }
    }

    @Override public void onAwardClose() {
    }

    /**
     * 2 unless taskOnDlgWithContinueRead is set, then 0.
     */
    @Override public int getDialogType() {
        if (!Prefs.getBoolean(DebugConfig.getKey("taskOnDlgWithContinueRead"), false)) {
            return 2;
        }
        return 0;
    }

    /**
     * When the page cannot fetch now, the request is kept in reloadPending for the next onResume.
     */
    @Override public void refreshReward() {
        if (!activity.isFinishing() && (needPost || coinTaskActive)) {
            fetchRewardText();
            return;
        }
        reloadPending = true;
    }

    @Override public String getRewardList() {
        if (rewardList != null) {
            return rewardList.toString();
        }
        return "";
    }

    /**
     * Runs one second after each page start or finish, so the URL and title have settled. Leaving
     * defaultHost while a task is armed marks the page as "ad" and starts or advances the ad
     * visit.
     */
    private void onPageLoaded(CommonWebView wv, final String url, int loadEvent) {
        rootLayout.postDelayed(new Runnable() {

                @Override public void run() {
                    if (activity.isFinishing()) {
                        return;
                    }
                    if ((needPost || coinTaskActive) && StringUtil.isNotEmpty(defaultHost)) {
                        Logger.log("WebViewFragment", String.format("ttttttttttttttt--1, loc=%d, url=%s", loadEvent, url));
                        String host = CommonUtil.getHost(url);
                        if (!defaultHost.equalsIgnoreCase(host)) {
                            Logger.log("WebViewFragment", String.format("ttttttttttttttt--2, loc=%d, url=%s", loadEvent, url));
                            rewardRequested = false;
                            lastAdTime = 0;
                            adRewardPending = false;
                            currentPage = "ad";
                            boolean wasStarted = taskStarted;
                            // Only navigations after a user touch (or a setTouchByUser call)
                            // count. The touch flag is reset at the end of every check, so one
                            // touch covers one load.
                            if (wv.isTouchByUser()) {
                                Logger.log("WebViewFragment", String.format("ttttttttttttttt--3, loc=%d, url=%s", loadEvent, url));
                                if (!taskStarted) {
                                    Logger.log("WebViewFragment", String.format("ttttttttttttttt--4, loc=%d, url=%s", loadEvent, url));
                                    lastTaskTime = System.currentTimeMillis();
                                    adClickUrls.clear();
                                    adClickUrls.add(host);
                                    progress = 0;
                                    progressTarget = 0;
                                    taskStarted = true;
                                    if (taskStatus == 0) {
                                        Logger.log("WebViewFragment", String.format("ttttttttttttttt--5, loc=%d, url=%s", loadEvent, url));
                                        // With continue-read dialogs enabled and none showing, the
                                        // bar is hidden rather than shown.
                                        if (!dialogShowing && Prefs.getBoolean(DebugConfig.getKey("taskOnDlgWithContinueRead"), false)) {
                                            hideProgressBar();
                                            if (listener != null) {
                                                listener.hideTaskBar();
                                            }
                                        } else if (!"buy".equalsIgnoreCase(taskType) || !secondJumpEnabled) {
                                            showExpand(false, true, null, null, 0, 0);
                                            if (listener != null) {
                                                listener.showTaskBar();
                                            }
                                        }
                                    } else {
                                        // Without a running task the bar shows only while extra
                                        // rewards remain.
                                        if (Prefs.getInt(DebugConfig.getKey("extra_reward_count"), 0) <= 0) {
                                            hideProgressBar();
                                            if (listener != null) {
                                                listener.hideTaskBar();
                                            }
                                        } else {
                                            showExpand(false, true, null, null, 0, 0);
                                            if (listener != null) {
                                                listener.showTaskBar();
                                            }
                                        }
                                    }
                                } else {
                                    if (!secondJumpDone) {
                                        Logger.log("WebViewFragment", String.format("ttttttttttttttt--6, loc=%d, url=%s", loadEvent, url));
                                        // A buy task counts the second jump only on a URL
                                        // containing one of buyKeywords. Other tasks count it once
                                        // two distinct hosts have been visited.
                                        if ("buy".equalsIgnoreCase(taskType)) {
                                            for (String keyword : buyKeywords) {
                                                if (url.contains(keyword)) {
                                                    secondJumpDone = true;
                                                    adClickUrls.add(url);
                                                    AdReporter.getInstance().reportAd(adItem);
                                                }
                                            }
                                        } else {
                                            adClickUrls.add(host);
                                            if (adClickUrls.size() > 1) {
                                                secondJumpDone = true;
                                                AdReporter.getInstance().reportAd(adItem);
                                            }
                                        }
                                    } else {
                                        if (adClickUrls.size() < 2) {
                                            if (!"buy".equalsIgnoreCase(taskType)) {
                                                adClickUrls.add(host);
                                            } else {
                                                for (String keyword : buyKeywords) {
                                                    if (url.contains(keyword)) {
                                                        adClickUrls.add(url);
                                                    }
                                                }
                                            }
                                        }
                                        AdReporter.getInstance().reportAd(adItem);
                                    }
                                }
                            }
                            updateTaskState(false);
                            if (listener != null) {
                                if (!coinTaskActive) {
                                    if (!wasStarted) {
                                        listener.updateTabState(1, adItem != null ? adItem.getInterstitialFlag() : 0);
                                    }
                                    if (easyModeState == 1) {
                                        listener.setEntryMode(2);
                                    } else {
                                        listener.setEntryMode(backCount >= 2 ? 2 : 0);
                                    }
                                }
                                if (titleEnabled) {
                                    listener.setTitle(wv.getTitle());
                                }
                            }
                        }
                    }
                    // Reset even when nothing above ran, so an old touch never counts for a later
                    // automatic navigation.
                    wv.resetTouchState();
                }
            }, 1000);
    }

    private void showExpandWithDefaults(boolean showTips, String title, String desc, long delay, long descDelay) {
        showExpand(showTips, true, title, desc, delay, descDelay);
    }

    /**
     * updateProgress resets the ring graphic to 0. showTips expands the bar with text after delay
     * ms; otherwise the bar is shown collapsed.
     */
    private void showExpand(boolean showTips, boolean updateProgress, String title, String desc, long delay, long descDelay) {
        updateCoinDisplay();
        if (updateProgress) {
            taskProgressBar.setProgress(0f);
        }
        taskProgressBar.show();
        if (showTips) {
            taskProgressBar.setExpandTips(title, desc, descDelay);
            taskProgressBar.tryProgressBarExpand(true, delay);
        } else {
            taskProgressBar.tryProgressBarExpand(false, 0);
        }
    }

    /**
     * Does nothing while the bar is hidden. The second stage starts once the second jump is done
     * and at least two URLs are collected; secondStage keeps it from starting twice. forceDirect
     * (from the jump timeout) fills the ring at once, with no description.
     */
    private void updateTaskState(boolean forceDirect) {
        if (!taskProgressBar.isShow()) {
            return;
        }
        if (secondJumpDone && adClickUrls.size() > 1) {
            if (secondStage) {
                return;
            }
            String desc = getExpandTip(2);
            taskProgressBar.tryProgressBarExpand(false, 0);
            rootLayout.postDelayed(new Runnable() {
                    @Override public void run() {
                        if (!"ad".equalsIgnoreCase(currentPage)) {
                            return;
                        }
                        showExpand(true, false, "圆圈进度条走满即可通关", forceDirect ? null : desc, 0, 0);
                    }
                }, 300);
            expandStartTime = System.currentTimeMillis();
            secondStage = true;
            if (forceDirect) {
                startProgressAnim(true);
                return;
            }
        } else if (taskStarted && adClickUrls.size() > 0 && !expandedOnce) {
            expandedOnce = true;
            if (coinTaskActive || detectMode.equalsIgnoreCase("FORCE")) {
                showExpandWithDefaults(true, "圆圈进度条走满即可通关", getExpandTip(1), 0, 2000);
            } else {
                secondJumpDone = true;
                if (!"buy".equalsIgnoreCase(taskType)) {
                    if (!"theme".equalsIgnoreCase(taskType)) {
                        secondStage = true;
                    }
                }
                showExpandWithDefaults(true, "圆圈进度条走满即可通关", getExpandTip(!secondStage ? 1 : 2), 0, 2000);
                expandStartTime = System.currentTimeMillis();
            }
        } else {
            return;
        }
        startProgressAnim(false);
    }

    /**
     * Each plain call adds 120 degrees to the target, so three calls reach 360; quickly jumps the
     * target to 360. Only one worker thread runs. Later calls only raise the target it is chasing.
     */
    private void startProgressAnim(boolean quickly) {
        if (progress >= 360) {
            return;
        }
        if (quickly) {
            progressTarget = 360;
        } else if (progressTarget < 360) {
            progressTarget += 120;
        }
        applyExpandDesc();
        if (!progressRunning) {
            progressRunning = true;
            progressThread = new Thread() {
                @Override public void run() {
                    // One degree per tick, sleeping speed ms per tick. With speed 42, a 120-degree
                    // step takes about 5 s. Ticks are skipped while paused, but the loop keeps
                    // running until onDestroy.
                    do {
                        if (!paused) {
                            progress++;
                            if (progress >= progressTarget) {
                                progressRunning = false;
                                progress = progressTarget;
                                if (activity != null && !activity.isFinishing()) {
                                    activity.runOnUiThread(new Runnable() {

                                            @Override public void run() {
                                                if (taskProgressBar.isShow()) {
                                                    // Stopping short of 360 arms the jump timeout or the
                                                    // second-stage timeout, whichever fits the current
                                                    // state.
                                                    if (progress < 360) {
                                                        scheduleExpandAnim();
                                                        scheduleSecondStage();
                                                    } else if ("ad".equalsIgnoreCase(currentPage)) {
                                                        if (coinTaskActive) {
                                                            hideProgressBar();
                                                            if (listener != null) {
                                                                listener.hideTaskBar();
                                                            }
                                                            consumeCoin();
                                                        } else {
                                                            int extraRewardCount = Prefs.getInt(DebugConfig.getKey("extra_reward_count"), 0);
                                                            // Outside a running task, a full ring uses one extra
                                                            // reward if any remain. Otherwise it completes the
                                                            // task in easy mode.
                                                            if (taskStatus == 1 && extraRewardCount > 0) {
                                                                Prefs.putInt(DebugConfig.getKey("extra_reward_count"), extraRewardCount - 1);
                                                                hideProgressBar();
                                                                if (listener != null) {
                                                                    listener.hideTaskBar();
                                                                }
                                                                submitExtraReward(taskId, bookId, chapterId, System.currentTimeMillis(), "额外奖励", adClickUrls.size() + "", duration + "", "1");
                                                                rewardReported = true;
                                                            } else {
                                                                // Easy mode completion: collapse, show the done text
                                                                // 300 ms later, animate it 300 ms after that, then
                                                                // hide the bar and switch entry mode 3000 ms after
                                                                // the text appears. closeDelayed blocks back for the
                                                                // whole sequence.
                                                                easyModeState = 1;
                                                                closeDelayed = true;
                                                                taskProgressBar.tryProgressBarExpand(false, 0);
                                                                rootLayout.postDelayed(new Runnable() {

                                                                        @Override public void run() {
                                                                            showExpand(true, true, null, "完成啦！返回继续免费阅读", 0, 0);
                                                                            rootLayout.postDelayed(new Runnable() {
                                                                                    @Override public void run() {
                                                                                        taskProgressBar.setExpandDescAnim();
                                                                                    }
                                                                                }, 300);
                                                                            rootLayout.postDelayed(new Runnable() {

                                                                                    @Override public void run() {
                                                                                        closeDelayed = false;
                                                                                        hideProgressBar();
                                                                                        if (listener != null) {
                                                                                            listener.hideTaskBar();
                                                                                            listener.setEntryMode(2);
                                                                                        }
                                                                                        // A landing page passes its visit state back to its
                                                                                        // opener through the result intent.
                                                                                        if (h5AdLandingPage) {
                                                                                            saveStateToIntent();
                                                                                        }
                                                                                    }
                                                                                }, 3000);
                                                                        }
                                                                    }, 300);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                }
                            }
                            taskProgressBar.setProgress(progress);
                        }
                        try {
                            Thread.sleep(speed);
                        } catch (Exception ignored) {
                        }
                    } while (progressRunning && progressThread == this);
                }
            };
            progressThread.start();
        }
    }

    /**
     * Before the second jump, this waits timeoutSeconds (default 10 s). If no jump came and the
     * page is still on the same started ad visit, the current URL counts as the jump and the ring
     * fills.
     */
    private void scheduleExpandAnim() {
        if (secondJumpDone) {
            return;
        }
        if (expandAnimRunning) {
            return;
        }
        expandAnimRunning = true;
        taskProgressBar.setExpandDescAnim();
        rootLayout.postDelayed(new Runnable() {

                @Override public void run() {
                    expandAnimRunning = false;
                    if (!"ad".equalsIgnoreCase(currentPage)) {
                        return;
                    }
                    if (activity.isFinishing()) {
                        return;
                    }
                    if (!taskStarted) {
                        return;
                    }
                    if (secondJumpDone) {
                        return;
                    }
                    secondJumpDone = true;
                    adClickUrls.add(webView.getUrl());
                    updateTaskState(true);
                }
            }, timeoutSeconds * 1000);
    }

    /**
     * After the second jump, with the ring idle, this shows a prompt to browse. After
     * timeoutSeconds the ring fills anyway, unless applyExpandDesc or a new progress step cleared
     * the pending flag first.
     */
    private void scheduleSecondStage() {
        if (!secondJumpDone) {
            return;
        }
        if (progressRunning) {
            return;
        }
        if (expandDescPending) {
            return;
        }
        expandDescPending = true;
        String desc;
        if (secondJumpEnabled && StringUtil.isNotEmpty(interactionDesc)) {
            desc = interactionDesc;
        } else {
            desc = "滑动页面正常浏览进度才会走";
        }
        taskProgressBar.setExpandDesc(desc);
        taskProgressBar.setExpandDescAnim();
        rootLayout.postDelayed(new Runnable() {
                @Override public void run() {
                    // A cleared flag means progress resumed while waiting, so the forced fill is
                    // skipped.
                    boolean wasPending = expandDescPending;
                    expandDescPending = false;
                    if (!"ad".equalsIgnoreCase(currentPage)) {
                        return;
                    }
                    if (activity.isFinishing()) {
                        return;
                    }
                    if (progressRunning) {
                        return;
                    }
                    if (!wasPending) {
                        return;
                    }
                    secondStage = true;
                    taskProgressBar.tryProgressBarExpand(false, 0);
                    rootLayout.postDelayed(new Runnable() {
                            @Override public void run() {
                                if (!"ad".equalsIgnoreCase(currentPage)) {
                                    return;
                                }
                                if (activity.isFinishing()) {
                                    return;
                                }
                                showExpand(true, false, "圆圈进度条走满即可通关", null, 0, 0);
                            }
                        }, 300);
                    startProgressAnim(true);
                }
            }, timeoutSeconds * 1000);
    }

    /**
     * Consumes a pending prompt by swapping in the stage text. Clearing the flag cancels
     * scheduleSecondStage's delayed fill.
     */
    private void applyExpandDesc() {
        if (expandDescPending) {
            if (secondJumpEnabled && StringUtil.isNotEmpty(thirdJumpText)) {
                taskProgressBar.setExpandDesc(thirdJumpText);
            } else {
                String desc = getExpandTip(secondStage ? 2 : 1);
                taskProgressBar.setExpandDesc(desc);
            }
            expandDescPending = false;
        }
    }

    /**
     * Stage 1 is the text before the second jump; any other value is the text after it. Configured
     * texts override the built-in defaults by key.
     */
    private String getExpandTip(int stage) {
        if (stage == 1) {
            if ("theme".equalsIgnoreCase(taskType)) {
                return DebugConfig.getString("hd_1", "参与互动游戏领取福利");
            } else if ("buy".equalsIgnoreCase(taskType)) {
                if (secondJumpEnabled && StringUtil.isNotEmpty(firstJumpText)) {
                    return firstJumpText;
                }
                return DebugConfig.getString("yhq_1", "挑选宝贝后进入详情页领取优惠券");
            } else {
                if (jsTaskMode == 1) {
                    return DebugConfig.getString("js_1", "选择广告点击进入后查看");
                } else if (jsTaskMode == 2) {
                    return DebugConfig.getString("api_1", "选择广告点击进入后查看");
                } else {
                    return "选择广告点击进入后查看";
                }
            }
        } else {
            if ("theme".equalsIgnoreCase(taskType)) {
                return DebugConfig.getString("hd_2", "领取成功/请尽快使用您的福利");
            } else if ("buy".equalsIgnoreCase(taskType)) {
                if (secondJumpEnabled && StringUtil.isNotEmpty(secondJumpText)) {
                    return secondJumpText;
                }
                return DebugConfig.getString("yhq_2", "领券成功/下单购买立省50%");
            } else {
                if (jsTaskMode == 1) {
                    return DebugConfig.getString("js_2", "继续参与广告进度条走满即可通关");
                } else if (jsTaskMode == 2) {
                    return DebugConfig.getString("api_2", "继续参与广告进度条走满即可通关");
                } else {
                    return "继续参与广告进度条走满即可通关";
                }
            }
        }
    }

    private void submitExtraReward(int task, int book, int chapter, long time, String bookName, String clickCount, String durationText, String passFlag) {
        try {
            AdLoader.reportExtraReward(new AdLoader.AdCallback() {

                    @Override public boolean onResult(int type, int code, Object data, Object... params) {
                        String message = null;
                        try {
                            if (code == 0) {
                                if (!Prefs.getBoolean(DebugConfig.getKey("project_valid"), true)) {
                                    if (params != null) {
                                        Object value = params[0];
                                        if (value != null) {
                                            message = (String) value;
                                        }
                                    }
                                } else if (data != null) {
                                    message = String.valueOf(data);
                                    fetchRewardText();
                                }
                                if (listener != null) {
                                    listener.onRewardResult(message);
                                }
                            } else if (code == -7) {
                                // -7 reloads config; the reward is not retried.
                                AdLoader.loadConfig(null);
                            }
                        } catch (Exception e) {
                        }
                        return true;
                    }
                }, String.valueOf(book), chapter, task, clickCount, durationText, bookName, 0, 1, passFlag);
        } catch (Throwable t) {
        }
    }

    /**
     * Result params are read by position: [1] pass state, [3] continue-read, [4] reward list, [5]
     * message, [6] end-success payload. A non-null array shorter than seven ends in the catch
     * after part of this has run. rewardInFlight is always released first so back navigation is
     * unblocked.
     */
    private void submitTaskReward(int task, int book, int chapter, long time, String bookName, String clickCount, String durationText, String passFlag, String callbackParam) {
        try {
            AdLoader.reportTaskReward(new AdLoader.AdCallback() {

                    @Override public boolean onResult(int type, int code, Object data, Object... params) {
                        try {
                            rewardInFlight = false;
                            if (code == 0) {
                                int passState;
                                // A missing pass state counts as passed (1), so the task is not
                                // restarted.
                                if (params != null && params[1] != null) {
                                    passState = Integer.parseInt(params[1].toString());
                                    // Passed: in easy mode the ad popup is removed, otherwise the
                                    // bar is hidden. The task stops and the stored failure and
                                    // status times are cleared.
                                    if (passState == 1) {
                                        if (easyModeState == 1) {
                                            destroyAdPopup();
                                            easyModeState = 0;
                                        } else {
                                            hideProgressBar();
                                        }
                                        if (listener != null) {
                                            listener.hideTaskBar();
                                        }
                                        taskStatus = 1;
                                        Prefs.removeKeys(new String[]{DebugConfig.getKey("ad_task_fail")});
                                        Prefs.removeKeys(new String[]{DebugConfig.getKey("task_status_time")});
                                        Prefs.putLong(DebugConfig.getKey("query_task_status_time"), System.currentTimeMillis());
                                    } else if (passState == 0) {
                                        if (easyModeState == 1) {
                                            easyModeState = 0;
                                            if ("1".equalsIgnoreCase(passFlag)) {
                                                Prefs.putLong(DebugConfig.getKey("ad_task_fail"), System.currentTimeMillis());
                                                AdLoader.reportTaskFail(taskId, clickCount, durationText, 1);
                                            }
                                        }
                                        Prefs.putLong(DebugConfig.getKey("task_status_time"), System.currentTimeMillis());
                                    }
                                } else {
                                    passState = 1;
                                }
                                if (params != null) {
                                    Object value = params[3];
                                    if (value != null) {
                                        continueRead = Integer.parseInt(value.toString());
                                        Prefs.putInt(DebugConfig.getKey("continue_read"), continueRead);
                                        updateNextButton();
                                    }
                                }
                                // A failed attempt restarts the task at once unless restarts wait
                                // for the continue-read dialog.
                                if (passState == 0
                                        && !Prefs.getBoolean(DebugConfig.getKey("taskOnDlgWithContinueRead"), false)) {
                                    startTask();
                                    if (listener != null) {
                                        listener.showTaskBar();
                                    }
                                }
                                if (params != null) {
                                    Object value = params[4];
                                    if (value != null) {
                                        rewardList = (JSONArray) value;
                                    }
                                }
                                String message;
                                if (!Prefs.getBoolean(DebugConfig.getKey("project_valid"), true)) {
                                    if (params != null && params[5] != null) {
                                        message = (String) params[5];
                                    } else {
                                        message = null;
                                    }
                                } else if (data != null) {
                                    message = String.valueOf(data);
                                    fetchRewardText();
                                } else {
                                    message = null;
                                }
                                // In easy mode the result message is not passed to the listener.
                                if (listener != null && easyModeState != 1) {
                                    listener.onRewardResult(message);
                                }
                                if (Prefs.getInt(DebugConfig.getKey("extra_reward_count"), 0) > 0) {
                                    String tips = Prefs.getString(DebugConfig.getKey("extra_reward_tips"), null);
                                    if (!TextUtils.isEmpty(tips)) {
                                        Toast.makeText(activity, tips, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } else {
                                if (code == -7) {
                                    AdLoader.loadConfig(null);
                                }
                                if (easyModeState == 1) {
                                    easyModeState = 0;
                                    if ("1".equalsIgnoreCase(passFlag)) {
                                        Prefs.putLong(DebugConfig.getKey("ad_task_fail"), System.currentTimeMillis());
                                        AdLoader.reportTaskFail(taskId, clickCount, durationText, 1);
                                    }
                                }
                            }
                            if (params != null) {
                                Object value = params[6];
                                if (value != null) {
                                    reportEndSuccess((String) value);
                                }
                            }
                        } catch (Exception e) {
                        }
                        return true;
                    }
                }, String.valueOf(book), chapter, task, clickCount, durationText, bookName, 0, 1, passFlag, callbackParam);
        } catch (Throwable t) {
        }
    }

    /**
     * Destroys only the first popup matching the current ad item.
     */
    private void destroyAdPopup() {
        if (adItem == null) {
            return;
        }
        for (PopupWebView popup : popupWindows.values()) {
            if (adItem.equals(popup.getAdItem())) {
                popup.destroyPopupWindow(null);
                break;
            }
        }
    }

    public void applyTheme() {
        int background = getResources().getColor(CommonUtil.getResId(R.color.ym_briretor_client_bg, "ym_briretor_client_bg", "color"));
        rootLayout.setBackgroundColor(background);
        progressBar.setProgressDrawableEx(getResources().getDrawable(CommonUtil.getResId(R.drawable.ym_briretor_progress_bar_states, "ym_briretor_progress_bar_states", "drawable")), YmConfig.getWebViewProgressColor(), new ColorDrawable(background));
    }

    private void reportEndSuccess(String jsonStr) {
        try {
            webView.loadUrl("javascript:if(window.onReportEndSuccess){window.onReportEndSuccess(" + jsonStr + ")}");
        } catch (Throwable t) {
        }
    }

    /**
     * Closes one ad visit; does nothing unless currentPage is "ad". Click count and seconds are
     * appended to comma lists. For example, counts "3" plus a 2-URL visit become "3,2". If a task
     * is running, easy mode submits the reward and any other state records a failure. All
     * per-visit state is then reset.
     */
    private void finishAdTask() {
        if (!"ad".equalsIgnoreCase(currentPage)) {
            return;
        }
        taskType = "";
        adClickCounts = TextUtils.isEmpty(adClickCounts) ? adClickUrls.size() + "" : adClickCounts + "," + adClickUrls.size();
        // Whole seconds since the visit started; lastTaskTime is set when the visit begins.
        long seconds = (System.currentTimeMillis() - lastTaskTime) / 1000;
        adDurations = TextUtils.isEmpty(adDurations) ? seconds + "" : adDurations + "," + seconds;

        hideProgressBar();
        if (taskStatus == 0) {
            if (easyModeState == 1) {
                if (listener != null) {
                    listener.hideTaskBar();
                }
                submitTaskReward(taskId, bookId, chapterId, System.currentTimeMillis(), "闯关默认书名", adClickUrls.size() + "", duration + "", "1", adCallbackParam);
                rewardReported = true;
                rewardInFlight = true;
            } else {
                easyModeState = 0;
                Prefs.putLong(DebugConfig.getKey("ad_task_fail"), System.currentTimeMillis());
                AdLoader.reportTaskFail(taskId, adClickUrls.size() + "", duration + "", 0);
                notifyDetectFail();
            }
        }
        expandStartTime = 0;
        progressRunning = false;
        progress = 0;
        progressTarget = 0;
        taskStarted = false;
        secondJumpDone = false;
        expandedOnce = false;
        secondStage = false;
        adClickUrls.clear();
        backCount = 0;
        lastAdTime = 0;
        rewardRequested = false;
        backActionUsed = false;
        adItem = null;
        expandDescPending = false;
        expandAnimRunning = false;
        secondJumpEnabled = false;
        // The lists and callback parameter are cleared only after a reward has carried them.
        // Otherwise they build up across visits until onReadReward sends them.
        if (rewardReported) {
            adClickCounts = "";
            adDurations = "";
            adCallbackParam = "";
            rewardReported = false;
        }
    }

    /**
     * Returns to the newest history entry on defaultHost. For example, with the current index 4
     * and a match at index 2, this goes 2 entries back; a match at the current entry does nothing.
     * With no match, it is a plain goBack.
     */
    public void goBackInHistory() {
        if (closeDelayed || rewardInFlight) {
            return;
        }
        if (h5AdLandingPage) {
            handleBack(true);
            return;
        }
        try {
            CommonWebView.BackForwardList history = webView.copyBackForwardList();
            if (history != null) {
                int backStep = 0;
                for (int i = history.getCurrentIndex(); i >= 0; i--) {
                    String host = CommonUtil.getHost(history.getItemAtIndex(i).getUrl());
                    if (StringUtil.isNotEmpty(host) && host.equalsIgnoreCase(defaultHost)) {
                        if (backStep < 0) {
                            webView.goBackOrForward(backStep);
                        }
                        return;
                    } else {
                        backStep -= 1;
                    }
                }
            }
            webView.goBack();
        } catch (Throwable t) {
        }
    }

    /**
     * Only off-task, on an ad page, one step from the task host, with a stored back ad and before
     * the second jump. Visit state is reset, and the back ad id goes into the result intent for
     * the opener's 20001 handling. backActionUsed limits this to once per page.
     */
    private boolean tryClickAd() {
        if (backActionUsed) {
            return false;
        }
        if (taskStatus == 0) {
            return false;
        }
        if (!"ad".equalsIgnoreCase(currentPage)) {
            return false;
        }
        if (!isBackToAd()) {
            return false;
        }
        if (StringUtil.isEmpty(backAdId)) {
            return false;
        }
        if (secondJumpDone) {
            return false;
        }
        taskType = "";
        progressRunning = false;
        progress = 0;
        progressTarget = 0;
        taskStarted = false;
        secondJumpDone = false;
        expandedOnce = false;
        secondStage = false;
        adClickUrls.clear();
        expandDescPending = false;
        expandAnimRunning = false;
        if (rewardReported) {
            adClickCounts = "";
            adDurations = "";
            adCallbackParam = "";
            rewardReported = false;
        }
        webView.setTouchByUser();
        NativeAdUtil.getInstance().click(webView, backAdId, 0, 0, 0, 0, false, true);
        resultIntent.putExtra("iBackAdId", backAdId);
        backAdId = null;
        backActionUsed = true;
        return true;
    }

    /**
     * Same preconditions and reset as tryClickAd, but replaces the page with promotion_page_url
     * when isPromotionEnabled returns true.
     */
    private boolean tryPromotionPage() {
        if (backActionUsed) {
            return false;
        }
        if (taskStatus == 0) {
            return false;
        }
        if (!"ad".equalsIgnoreCase(currentPage)) {
            return false;
        }
        if (!isBackToAd()) {
            return false;
        }
        if (!isPromotionEnabled()) {
            return false;
        }
        taskType = "";
        progressRunning = false;
        progress = 0;
        progressTarget = 0;
        taskStarted = false;
        secondJumpDone = false;
        expandedOnce = false;
        secondStage = false;
        adClickUrls.clear();
        expandDescPending = false;
        expandAnimRunning = false;
        if (rewardReported) {
            adClickCounts = "";
            adDurations = "";
            adCallbackParam = "";
            rewardReported = false;
        }
        webView.setTouchByUser();
        webView.loadUrl(String.format("javascript:location.replace('%s')", Prefs.getString("promotion_page_url", "")));
        backActionUsed = true;
        return true;
    }

    /**
     * True when the previous history entry is on defaultHost, when there is no earlier entry, or
     * on a landing page that cannot go back. Any exception, such as a null history list, gives
     * false.
     */
    private boolean isBackToAd() {
        try {
            if (h5AdLandingPage && !webView.canGoBack()) {
                return true;
            }
            CommonWebView.BackForwardList history = webView.copyBackForwardList();
            if (history.getCurrentIndex() == 0) {
                return true;
            }
            String host = CommonUtil.getHost(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
            if (StringUtil.isNotEmpty(host)) {
                if (host.equalsIgnoreCase(defaultHost)) {
                    return true;
                }
            }
        } catch (Throwable t) {
        }
        return false;
    }

    private boolean isPromotionEnabled() {
        return false;
    }

    /**
     * Only http and https URLs are checked. Tests that share a prefix go longest first:
     * dbbackrefreshex inside dbbackrefresh, and dbbackrootrefresh before dbbackroot before dbback,
     * since each contains the next.
     */
    public boolean shouldInterceptUrl(CommonWebView view, final String url) {
        if (!StringUtil.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
            if (url.contains("dbnewopen") || url.contains("dbnewopenbackrefresh")) {
                Intent intent = new Intent();
                intent.setClass(activity, SurveyWebView.class);
                intent.putExtra("url", url);
                startActivityForResult(intent, 101);
                return true;
            } else {
                if (url.contains("dbbackrefresh")) {
                    Intent intent = new Intent();
                    if (url.contains("dbbackrefreshex")) {
                        intent.putExtra("url", url.replace("dbbackrefreshex", "none"));
                    }
                    // Result 100 matches the opener's request-101 branch. The "ex" form sends a
                    // URL for the opener to load.
                    activity.setResult(100, intent);
                    removeAndFinish(this);
                    return true;
                } else if (url.contains("dbbackrootrefresh")) {
                    if (fragmentStack.size() < 2) {
                        removeAndFinish(this);
                    } else {
                        // Index 1 is the page opened by the root, so this result reaches the root
                        // page when it is finished.
                        WebViewFragment parent = fragmentStack.get(1);
                        parent.activity.setResult(100);
                        finishOtherPages();
                    }
                    return true;
                } else if (url.contains("dbbackroot")) {
                    if (fragmentStack.size() == 1) {
                        removeAndFinish(this);
                    } else {
                        finishOtherPages();
                    }
                    return true;
                } else if (url.contains("dbback")) {
                    removeAndFinish(this);
                    return true;
                } else if (openInNewPage && !url.equalsIgnoreCase(this.url)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", StringUtil.isNotEmpty(pageTitle) ? pageTitle : "");
                    bundle.putString("url", url);
                    Intent intent = new Intent(activity, SurveyWebView.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 100);
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Returns null when the activity is finishing or the id is empty, so popup commands are
     * dropped then.
     */
    private PopupWebView getPopupView(String adId) {
        if (activity.isFinishing()) {
            return null;
        }
        if (StringUtil.isEmpty(adId)) {
            return null;
        }
        return popupWindows.get(adId);
    }

    @Override public String getAdReport(int bookId, int chapterId) {
        // Empty when no ad visit has been recorded since the last reward report.
        if (!TextUtils.isEmpty(adClickCounts)) {
            return "{\n" +
                "  \"adClickCounts\": \"" + adClickCounts + "\",\n" +
                "  \"bookId\": " + bookId + ",\n" +
                "  \"chapterId\": " + chapterId + ",\n" +
                "  \"adDurations\": \"" + adDurations + "\"\n" +
                "}";
        }
        return "";
    }

    @Override public void onAwardInit() {
    }

    @Override public void onChapterRead(int bookId, int chapterId, long time) {
        taskProgressBar.setProgress(0);
        if (Prefs.getAccount().getUserId() > 0) {
            AdLoader.reportProgress(String.valueOf(bookId), chapterId);
        }
    }

    @Override public void onReadReward(int bookId, int chapterId, long time, String bookName) {
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        if (Prefs.getAccount().getUserId() <= 0) {
            return;
        }
        if (taskId > 0) {
            // The collected click and duration lists go out with the read reward, and are cleared
            // even when no task id lets them be sent.
            submitTaskReward(taskId, bookId, chapterId, time, bookName, adClickCounts, adDurations, null, null);
        }
        adClickCounts = "";
        adDurations = "";
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public void setTaskProgressBar(TaskProgressBar taskProgressBar) {
        this.taskProgressBar = taskProgressBar;
    }

    /**
     * easyModeState selects the bar style: 0 is normal, 1 is easy-mode completion, 2 shows a
     * number. A coin task's text always wins over the state text.
     */
    private void updateCoinDisplay() {
        if (easyModeState == 0) {
            taskProgressBar.setCoinMode(0);
            taskProgressBar.setProgressBarBackground(1);
            taskProgressBar.setCoinText(null);
        } else if (easyModeState == 1) {
            taskProgressBar.setCoinMode(4);
            taskProgressBar.setProgressBarBackground(2);
            taskProgressBar.setCoinText(null);
        } else if (easyModeState == 2) {
            taskProgressBar.setCoinMode(2);
            taskProgressBar.setProgressBarBackground(1);
            if (expandStartTime <= 0) {
                taskProgressBar.setCoinText(String.valueOf(duration));
            } else {
                taskProgressBar.setCoinText(String.valueOf(expandStartTime));
            }
        }
        if (coinTaskActive) {
            taskProgressBar.setCoinText(String.valueOf(taskInfo.getCoinAmount()));
        }
    }

    @Override public void setCallbackParam(String param) {
        adCallbackParam = param;
    }

    @Override public void onAdEcpm(String adId, float ecpmLevel) {
    }

    public interface TaskListener {
        void updateTabState(int tabStatus, int interstitialFlag);

        void setTitle(String title);

        void showReward(String rewardText);

        void setTipText(String content);

        void setEntryMode(int taskEntry);

        void showTaskBar();

        void hideTaskBar();

        void onRewardResult(String message);

        boolean isImmersive();

        float getTaskProgress();
    }

}
