/*
 * Shows an ad page in a CommonWebView inside a full-screen activity and runs a reward task over
 * it. Once the user leaves the starting page's host, a circular task bar fills over a set
 * duration, and at 360 degrees the ad is marked rewarded. Web view client callbacks feed
 * onPageState, which posts delayed messages to mainHandler; its switch routes ten message codes to
 * the timers, the navigation tracker onUrlLoaded, the help prompts and the illegal-ad checks. A
 * background thread moves progressDegrees toward progressTargetDegrees and posts UI work back, so
 * those volatile fields are shared across threads. The page's script reports back through
 * webViewListener, and bindViews must run first because it resolves adTask and schedules the web
 * view setup.
 */
package com.briretor.activityComm;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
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
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briretor.R;
import com.briretor.YmInterstitialAd;
import com.briretor.YmRewardAd;
import com.briretor.ad.AdInfo;
import com.briretor.ad.AdManager;
import com.briretor.ad.AdRegistry;
import com.briretor.ad.AdReporter;
import com.briretor.ad.Ad;
import com.briretor.ad.InterstitialAdInstance;
import com.briretor.ad.InterstitialAdLoader;
import com.briretor.ad.ProductAdDialog;
import com.briretor.ad.ProductHelper;
import com.briretor.core.AppEnv;
import com.briretor.config.DebugConfig;
import com.briretor.config.Prefs;
import com.briretor.utils.CommonUtil;
import com.briretor.utils.EventBusHelper;
import com.briretor.utils.Logger;
import com.briretor.utils.StringUtil;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that hosts the task, and the single click listener for its title, close, complete and
 * help views; onClick tells them apart by reference.
 */
public final class InterstitialAdWebView extends Activity implements View.OnClickListener {

	private CommonWebView webView;
    private SkinProgressBar webProgressBar;
	private RelativeLayout titleContainer;
	private RelativeLayout contentContainer;

	// 响应返回，关闭
	private TextView titleTv;
	private ImageView closeIv;
	private TextView completeTv;

	private TextView countdownTv;
	private ImageView floatCloseIv;
	private RelativeLayout helpMaskLayout;
	private ImageView helpCloseIv;
	private TextView helpTitleTv;
	private LinearLayout helpDescLayout;
	private TextView helpOkTv;

	/**
	 * Packed ARGB colour for the title bar and the final status bar colour; applyThemeAnimation
	 * strips its alpha so that it can fade in.
	 */
	protected int themeColor = -2142426;
	protected int textColor = -1;
	/**
	 * Looked up in AdRegistry by the "id" extra and set to null in onDestroy, which is why the
	 * callbacks check it before use.
	 */
	private Ad adTask;
	private String firstJumpText;
	private String secondJumpText;
	private String interactionDesc;
	private String thirdJumpText;
	private ProductAdDialog productAdDialog;
	private ProductHelper productHelper;
	private String productId;
	private String channelId;
	private InterstitialAdLoader interstitialAdLoader;
	private ValueAnimator themeAnimator;
	/**
	 * Time of the last accepted onAdActionRequest; it stays 0 until one arrives, and the flag-4
	 * illegal check treats 0 as no action.
	 */
	private long lastJumpTime;
	// 初始标题
	private String titleNotFinished;
	private String titleNotLoadedFinished;
	// 已领取奖励标题
	private String titleFinished;
	// 已加载广告标题
	private String titleLoadedNotFinished;
	private String targetUrl;
	/**
	 * Set to 1 in bindViews and to 1 or 2 in onAdItemChanged; updateRewardState takes its
	 * first-step branch on values above 1 and above 0.
	 */
	private int adStage;
	private int adStyle;
	/**
	 * Full-circle time in seconds; progressIntervalMs is derived from it as round(sec * 1000 / 360
	 * + 0.5), so 35 s gives round(97.72) = 98 ms per degree and a full circle of about 35.3 s.
	 */
	private int progressDurationSec;
	private int progressIntervalMs;
	private TaskProgressBar taskProgressBar;

	protected long lastTapTime;
	protected int tapCount;
	/**
	 * Current fill from 0 to 360, raised by 1 per tick on the progress thread and read on the main
	 * thread for countdown text and completion.
	 */
	private volatile float progressDegrees = 0;
	/**
	 * True while a progress thread is counting; it is cleared when the target is reached, by
	 * resetState and by onDestroy, and the thread returns at its next check.
	 */
	private volatile boolean progressRunning = false;
	/** The one progress thread that may run; one left over from before a reset ends at its next tick. */
	private volatile Thread progressThread;
	/**
	 * Where the progress thread stops: a non-forced start raises it by 120 (0, 120, 240, 360), and
	 * a forced start sets it to 360.
	 */
	private volatile int progressTargetDegrees = 0;
	// 初始页面的域名
	private String originHost;
	/**
	 * Delay in seconds before the auto-pass messages 3 and 4 fire; setReadCondition may replace it
	 * before interaction starts.
	 */
	private int helpTimeoutSec = 10;
	private List<String> helpList;
	/**
	 * True when the config duration mode is 1; the task bar then sits at a -100 dp offset instead
	 * of 10 dp, and adStage 2 is never chosen.
	 */
	private boolean reverseProgress;
	private float touchDownY;
	private float touchUpY;
	/**
	 * Raised for the 300 ms collapse-and-reshow of the task bar; while it is set, touches, back
	 * and close clicks are ignored.
	 */
	private boolean inputLocked = false;
	/**
	 * Set in onPause and cleared in onResume; the timers and the progress thread keep their
	 * schedule but do not count while it is set.
	 */
	private volatile boolean paused = false;
	private String adType = "";
	/**
	 * URL substrings that count as the second jump for a "buy" task; onAdItemChanged fills the
	 * list.
	 */
	private List<String> jumpKeywords = new ArrayList<>();
	/**
	 * True once the user has left the origin host or a jump config has arrived; it stops the close
	 * and countdown ticks and gates every help path.
	 */
	private boolean interacting = false;
	private int closeCountdownSec = 30;
	private long lastCloseClickTime = 0;
	private int countdownSec = 30;
	/**
	 * Set when the ad's jump pages equal "dzad"; page events (onAdInteraction) then drive the
	 * second jump, and swipes no longer add progress.
	 */
	private boolean jumpConfigEnabled = false;
	private int maxHelpCount = 5;
	private boolean helpUsed = false;
	private boolean timeoutHelped = false;
	private boolean expireHelped = false;
	/**
	 * Makes onTaskFinishRequest dispatch 'taskFinishedAndBack' to the page at most once.
	 */
	private boolean taskFinishedNotified = false;
	private boolean themeApplied = false;
	/**
	 * Set when the page answers the isOwnerPage probe; it stops further probes and turns off the
	 * flag-1 illegal check.
	 */
	private boolean closeEnabled = false;
	/**
	 * firstJumpStarted, secondJumpDone and visitedUrls together form the task's step state: the
	 * second step counts as reached only when secondJumpDone is true and visitedUrls has more than
	 * one entry.
	 */
	private boolean firstJumpStarted = false;
	private boolean secondJumpDone = false;
	private boolean completeTipShown = false;
	/**
	 * Ensures the second-step expand in updateRewardState happens once; it also picks the
	 * second-step tip text.
	 */
	private boolean expandedOnce = false;
	private boolean finishedByReward;
	/**
	 * Holds hosts or full URLs depending on the path that added them; as a set, a repeated host
	 * does not raise its size.
	 */
	private Set<String> visitedUrls = new HashSet<>();
	private boolean pageFinished = false;
	/**
	 * Runs on the main looper. Codes: 0 close tick, 1 countdown tick, 2 URL loaded (obj is the
	 * url, arg1 the page state), 3 and 4 auto-pass, 5 coin hint, 6 page-load timeout, 7/8/9
	 * illegal checks with flags 2/4/1. onDestroy removes every pending message.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				tickCloseTimer();
				return;
			case 1:
				tickCountdown();
				return;
			case 2:
				onUrlLoaded((String) msg.obj, msg.arg1);
				return;
			case 3:
				autoPassAfterTimeout();
				return;
			case 4:
				autoPassAfterExpand();
				return;
			case 5:
				showCoinHint();
				return;
			case 6:
				checkPageLoadTimeout();
				return;
			case 7:
				checkIllegalAd(2);
				return;
			case 8:
				checkIllegalAd(4);
				return;
			case 9:
				checkIllegalAd(1);
				return;
			}
		}
	};

	/**
	 * Runs once, guarded by themeApplied. Over 500 ms it fades the title in, raises the status bar
	 * alpha from 0 to 255 in the theme colour, and shrinks the content margins to zero; at value
	 * 0.5, alpha is (int)127.5 = 127 and a 20 px margin becomes 10.
	 */
	private void applyThemeAnimation() {
		if (themeApplied)
			return;
		themeApplied = true;
		this.titleContainer.setVisibility(View.VISIBLE);
		titleContainer.setAlpha(0.0f);

		// Keeps only the RGB bits so that the animated alpha can be ORed into bits 24 to 31 on
		// each frame.
		final int rgb = (Color.red(themeColor) << 16) | (Color.green(themeColor) << 8) | Color.blue(themeColor);
		// The same params object is changed and reapplied on every frame; the start margins are
		// captured once, so scaling does not compound.
		final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
		final int startLeft = lp.leftMargin;
		final int startTop = lp.topMargin;
		final int startRight = lp.rightMargin;
		final int startBottom = lp.bottomMargin;

		themeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		themeAnimator.setDuration(500);
		// 给updateListeners添加监听
		themeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// 获取当前进度,取值范围[0,1]
				float value = (float) valueAnimator.getAnimatedValue();
				titleContainer.setAlpha(value);
				int argb = (((int) (255.0f * value)) << 24) | rgb;
				CommonUtil.setStatusBarColor(InterstitialAdWebView.this, argb);
				float scale = 1.0f - value;
				lp.leftMargin = (int) (startLeft * scale);
				lp.topMargin = (int) (startTop * scale);
				lp.rightMargin = (int) (startRight * scale);
				lp.bottomMargin = (int) (scale * startBottom);
				contentContainer.setLayoutParams(lp);
			}
		});
		themeAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				super.onAnimationEnd(animator);
				// Nulling the animator stops the outline provider from scaling the corner radius,
				// and clipping is turned off once the margins reach zero.
				themeAnimator = null;
				CommonUtil.setStatusBarColor(InterstitialAdWebView.this, themeColor);
				setOutlineClip(false);
			}
		});
		themeAnimator.start();
	}

	/**
	 * Stage 1 gives the first-step hint and any other stage gives the second-step hint. A "buy"
	 * task uses page-supplied text when jump config is on and that text is non-empty; otherwise
	 * the text comes from DebugConfig by key, with a built-in default.
	 */
	private String getTipText(int stage) {
		if (stage == 1) {
			if ("theme".equalsIgnoreCase(adType)) {
				return DebugConfig.getString("thd_1", "参与互动游戏领取福利");
			}
			if ("buy".equalsIgnoreCase(adType)) {
				return (!this.jumpConfigEnabled || !StringUtil.isNotEmpty(this.firstJumpText)) ? DebugConfig.getString("tyhq_1", "挑选宝贝后进入详情页领取优惠券") : this.firstJumpText;
			}
			return adStyle == 1 ? DebugConfig.getString("tjs_1", "选择广告点击进入后查看") : adStyle == 2 ? DebugConfig.getString("tapi_1", "选择广告点击进入后查看") : "选择广告点击进入后查看";
		}
		if ("theme".equalsIgnoreCase(adType)) {
			return DebugConfig.getString("thd_2", "领取成功/请尽快使用您的福利");
		}
		if ("buy".equalsIgnoreCase(adType)) {
			return (!this.jumpConfigEnabled || !StringUtil.isNotEmpty(this.secondJumpText)) ? DebugConfig.getString("tyhq_2", "领券成功/下单购买立省50%") : this.secondJumpText;
		}
		return adStyle == 1 ? DebugConfig.getString("tjs_2", "继续参与广告进度条走满可得奖励") : adStyle == 2 ? DebugConfig.getString("tapi_2", "继续参与广告进度条走满可得奖励") : "继续参与广告进度条走满可得奖励";
	}

	/**
	 * State 1 means the page started and 2 means it finished. The url is handed to onUrlLoaded one
	 * second later. When the navigation was not touched by the user, a pending message 2 is
	 * dropped first, so of a quick chain of automatic redirects only the last is processed.
	 */
	private void onPageState(CommonWebView webView, String url, int state) {
		// 在页面加载后面或者跳转后面，预检是否是非法广告
		if (state == 2) {
			scheduleIllegalCheck();
		}
		if (!isFinishing() && this.adTask != null && !this.finishedByReward && !StringUtil.isEmpty(this.originHost)) {
			if (!webView.isTouchByUser()) {
				mainHandler.removeMessages(2);
			}
			// Both arg1 and arg2 carry the state; the handler reads only arg1.
			mainHandler.sendMessageDelayed(Message.obtain(mainHandler, 2, state, state, url), 1000L);
			// 清除手动点击状态
			webView.resetTouchState();
		}
	}

	/**
	 * Advances the task on each off-origin navigation in three phases: the first new host starts
	 * the task; then a "buy" task needs a URL containing a jump keyword, while others need a
	 * second distinct host; after that, entries are topped up to two and the ad is reported again.
	 * Each path ends in updateRewardState(false).
	 */
	private void onUrlLoaded(String url, int state) {
		if (isFinishing() || this.adTask == null || this.finishedByReward) {
			return;
		}
		Logger.log("InterstitialAdWebView",
				String.format("ttttttttttttttt--1, loc=%d, url=%s", state, url));
		String host = CommonUtil.getHost(url);
		// Navigation that stays on the starting host does not count toward any step.
		if (this.originHost.equalsIgnoreCase(host)) {
			return;
		}
		Logger.log("InterstitialAdWebView",
				String.format("ttttttttttttttt--2, loc=%d, url=%s", state, url));
		this.interacting = true;
		if (!firstJumpStarted) {
			Logger.log("InterstitialAdWebView",
					String.format("ttttttttttttttt--3, loc=%d, url=%s", state, url));
			this.visitedUrls.clear();
			this.visitedUrls.add(host);
			// A new task always starts its fill from zero, even after an earlier task's progress.
			this.progressDegrees = 0;
			this.progressTargetDegrees = 0;
			firstJumpStarted = true;
			Logger.log("InterstitialAdWebView",
					String.format("ttttttttttttttt--4, loc=%d, url=%s", state, url));
			this.floatCloseIv.setVisibility(View.INVISIBLE);
			this.closeIv.setVisibility(View.INVISIBLE);
			this.countdownTv.setVisibility(View.VISIBLE);
			this.titleTv.setText(this.titleLoadedNotFinished);
			// A "buy" task with jump config gets its task bar from onAdJumpConfig instead.
			if (!"buy".equalsIgnoreCase(this.adType) || !this.jumpConfigEnabled) {
				showTaskBar(false, true, null, null, 0, 0);
			}
			adTask.notifyClick(true);
			applyThemeAnimation();
			// Arms the flag-4 illegal check 50 ms later, which closes the page if no action
			// request has been recorded in lastJumpTime.
			this.mainHandler.removeMessages(8);
			this.mainHandler.sendEmptyMessageDelayed(8, 50L);
		} else if (!this.secondJumpDone) {
			Logger.log("InterstitialAdWebView",
					String.format("ttttttttttttttt--5, loc=%d, url=%s", state, url));
			if ("buy".equalsIgnoreCase(this.adType)) {
				// The full URL is stored, so with keywords ["a","b"] a URL containing "b" marks
				// the second jump and lifts visitedUrls to two entries.
				for (String keyword : this.jumpKeywords) {
					if (url.contains(keyword)) {
						this.secondJumpDone = true;
						this.visitedUrls.add(url);
						AdReporter.getInstance().reportAd(this.adInfo);
						break;
					}
				}
			} else {
				this.visitedUrls.add(host);
				if (this.visitedUrls.size() > 1) {
					this.secondJumpDone = true;

					AdReporter.getInstance().reportAd(this.adInfo);
				}
			}
		} else {
			// After the second jump, entries are still added until there are two, so that
			// updateRewardState's size check can pass.
			if (this.visitedUrls.size() < 2) {
				if (!"buy".equalsIgnoreCase(this.adType)) {
					this.visitedUrls.add(host);
				} else {
					for (String keyword : this.jumpKeywords) {
						if (url.contains(keyword)) {
							this.visitedUrls.add(url);
						}
					}
				}
			}

			AdReporter.getInstance().reportAd(this.adInfo);
		}
		updateRewardState(false);
	}

	/**
	 * When clipped, the container gets 15 dp rounded corners; while the theme animation runs, the
	 * radius shrinks by the same factor as the margins.
	 */
	private void setOutlineClip(final boolean clipped) {
		if (clipped) {
			contentContainer.setClipToOutline(true);
			contentContainer.setOutlineProvider(new ViewOutlineProvider() {
				@Override
				public void getOutline(View view, Outline outline) {
					float radius = CommonUtil.dp2px(15.0f);
					if (themeAnimator != null && themeAnimator.isRunning()) {
						float scale = 1.0f - ((float) themeAnimator.getAnimatedValue());
						radius = radius * scale;
					}
					outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
				}
			});
			return;
		}
		contentContainer.setClipToOutline(false);
	}

	/**
	 * Either moves the web view preloaded by the ad instance into the layout slot at index 0,
	 * replacing the layout's own view, or initialises the layout's own view. It then attaches the
	 * page, chrome and touch callbacks and webViewListener.
	 */
	private void initWebView(boolean useX5, CommonWebView existingWebView) {
		if (existingWebView != null) {
			// At this point this.webView is still the view from the layout, so its parent is the
			// slot the preloaded view takes over.
			RelativeLayout contentLayout = (RelativeLayout) this.webView.getParent();
			contentLayout.removeView(this.webView);
			this.webView = existingWebView;
			existingWebView.bindContext(this);
			contentLayout.addView(this.webView, 0, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		} else {
			this.webView.setPromptDownload(false);
			this.webView.initWebView(useX5);
		}
		this.webView.resumeTimers();

		this.webProgressBar.setMax(100);

		this.webView.setCommonWebViewClient(new CommonWebView.CommonWebViewClient() {

			@Override
			public void onReceivedSslError(CommonWebView webView, CommonWebView.ErrorHandler errorHandler,
					CommonWebView.ErrorInfo errorInfo) {
				Logger.log("InterstitialAdWebView", "ttttttttttttttt, err=" + errorInfo.getError() + ", url="
						+ errorInfo.getUrl());
				// Every SSL error cancels that load.
				errorHandler.cancel();
			}

			@Override
			public void onPageFinished(CommonWebView webView, String url) {
				Logger.log("InterstitialAdWebView", "ttttttttttttttt, onPageFinished=" + url);
				onPageState(webView, url, 2);
				webProgressBar.setVisibility(View.GONE);
				super.onPageFinished(webView, url);
			}

			@Override
			public void onPageStarted(CommonWebView webView, String url, Bitmap bitmap) {
				Logger.log("InterstitialAdWebView", "ttttttttttttttt, onPageStarted=" + url);
				onPageState(webView, url, 1);
				webProgressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(webView, url, bitmap);
			}

			@Override
			public boolean shouldOverrideUrlLoading(CommonWebView webView, String url) {
				Logger.log("InterstitialAdWebView", "tttttttttttttttt, shouldOverrideUrlLoading=" + url);
				InterstitialAdWebView.this.webView.report2Web();
				// External schemes are intercepted only after the first jump of a "buy" task; http
				// and https pages load normally.
				if (adStage <= 0 || !firstJumpStarted || !"buy".equalsIgnoreCase(adType)
						|| url.startsWith("http://") || url.startsWith("https://")) {
					return super.shouldOverrideUrlLoading(webView, url);
				}
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					// Opening an external app counts as the second jump until two entries exist.
					// If no app handles the intent, the exception falls back to default loading.
					if (!secondJumpDone || visitedUrls.size() < 2) {
						secondJumpDone = true;
						visitedUrls.add(url);
						updateRewardState(false);
						AdReporter.getInstance().reportAd(adInfo);
					}
					return true;
				} catch (Exception e) {
					return super.shouldOverrideUrlLoading(webView, url);
				}
			}
		});

		this.webView.setCommonWebChromeClient(new CommonWebView.CommonWebChromeClient() {

			@Override
			public void onProgressChanged(CommonWebView webView, int newProgress) {
				Logger.log("InterstitialAdWebView", "tttttttttttttttt, newProgress=" + newProgress);
				// Above 10 percent the owner-page probe is sent; above 95 percent the
				// illegal-check timers restart, and this may happen on several progress events.
				if (newProgress > 10) {
					checkOwnerPage();
				}
				if (newProgress > 95) {
					scheduleIllegalCheck();
				}
				webProgressBar.setProgress(newProgress);
				super.onProgressChanged(webView, newProgress);
			}

			@Override
			public void onReceivedTitle(CommonWebView webView, String title) {
			}
		});

		// Detects swipes. A release more than 50 px vertically from the press, while the bar
		// shows, after the second jump and without jump config, adds one 120-degree step.
		// Returning false lets the web view still scroll.
		this.webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (inputLocked) {
					return true;
				}
				switch (motionEvent.getAction()) {
				// 手指按下屏幕
				case MotionEvent.ACTION_DOWN:
					touchDownY = motionEvent.getY();
					break;
				case MotionEvent.ACTION_UP:
					touchUpY = motionEvent.getY();
					if (taskProgressBar.isShow()) {
						float distance = Math.abs(touchUpY - touchDownY);
						if (!jumpConfigEnabled && secondJumpDone && distance > 50.0f) {
							startProgressTimer(false);
						}
					}
					break;
				}
				return false;
			}
		});

		this.webView.registerEventBus();
		this.webView.setCommonWebViewListener(this.webViewListener);
	}

	private void showTaskTips(boolean visible, String title, String subtitle, long showDelayMs, long hideDelayMs) {
		showTaskBar(visible, true, title, subtitle, showDelayMs, hideDelayMs);
	}

	/**
	 * resetProgress sets the bar to zero. With texts, the tips are set and the bar expands after
	 * showDelayMs; without texts, it is shown collapsed.
	 */
	private void showTaskBar(boolean withTexts, boolean resetProgress, String title, String subtitle,
			long showDelayMs, long hideDelayMs) {
		setupTaskBarCoin();
		if (resetProgress) {
			taskProgressBar.setProgress(0);
		}
		if (withTexts) {
			taskProgressBar.setExpandTips(title, subtitle, hideDelayMs);
			taskProgressBar.show(CommonUtil.dp2px(reverseProgress ? -100.0f : 10.0f));
			taskProgressBar.tryProgressBarExpand(true, showDelayMs);
		} else {
			taskProgressBar.show(CommonUtil.dp2px(reverseProgress ? -100.0f : 10.0f));
			taskProgressBar.tryProgressBarExpand(false, 0);
		}
	}

	/**
	 * Each flag runs only when its bit is set in DebugConfig.getAutoCloseFlags(); with flags 5,
	 * checks 1 and 4 run and check 2 returns at once. Flag 1 needs neither an owner-page answer
	 * nor a ready page, flag 2 needs no ready page, and flag 4 needs no action request.
	 */
	private void checkIllegalAd(int flag) {
		if (isFinishing()) {
			return;
		}
		if ((DebugConfig.getAutoCloseFlags() & flag) == 0) {
			// 没有打开预检条件
			return;
		}
		boolean illegal;
		switch (flag) {
		case 1:
			illegal = !closeEnabled && !pageFinished;
			break;
		case 2:
			illegal = !pageFinished;
			break;
		case 4:
			illegal = lastJumpTime <= 0;
			break;
		default:
			illegal = true;
			break;
		}
		if (illegal) {
			Toast.makeText(this, "非法广告自动关闭", Toast.LENGTH_SHORT).show();
			// Reports both the requested URL and the URL now shown before closing.
			AdRegistry.reportIllegalAd(this.targetUrl, this.webView.getUrl());
			closeAndFinish();
		}
	}

	/**
	 * Passing false only hides the mask, as the help close icon does, so helpShowing stays true
	 * and a bar click can reopen it.
	 */
	private void hideHelpMask(boolean closeHelp) {
		this.helpMaskLayout.setVisibility(View.GONE);
		if (closeHelp) {
			this.helpShowing = false;
			this.mainHandler.removeMessages(5);
		}
	}

	/**
	 * Runs only until the page answers or becomes ready. A fresh UUID goes with each probe, and
	 * the page answers through onOwnerPage.
	 */
	private void checkOwnerPage() {
		if (!closeEnabled && !pageFinished) {
			try {
				String uuid = UUID.randomUUID().toString();
				webView.loadUrl(String.format("javascript:if(window.isOwnerPage){window.isOwnerPage('%s')}", uuid));
			} catch (Throwable th) {
			}
		}
	}

	/**
	 * Raises the target (to 360 when forced, by 120 otherwise) and starts one counting thread
	 * unless one is already running; a running thread picks up the new target itself. Nothing
	 * happens after the reward or once the fill has reached 360.
	 */
	private void startProgressTimer(boolean forceStart) {
		if (!finishedByReward && progressDegrees < 360) {
			if (forceStart) {
				progressTargetDegrees = 360;
			} else if (progressTargetDegrees < 360) {
				// With 0 as the start, three non-forced calls give 120, 240, 360, and each step
				// takes one third of progressDurationSec.
				progressTargetDegrees += 120;
			}
			cancelExpandTips();
			if (!progressRunning) {
				progressRunning = true;
			} else {
				return;
			}
			progressThread = new Thread() {
				@Override
				public void run() {
					while (true) {
						if (!paused) {
							progressDegrees += 1;
							// On reaching the target the thread marks itself stopped; the main
							// thread then completes the task at 360, or arms the help timers at
							// 120 or 240.
							if (progressDegrees >= progressTargetDegrees) {
								progressRunning = false;
								progressDegrees = progressTargetDegrees;
								if (!isFinishing()) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// If the bar was hidden in the meantime, the target is
											// reached with no further action.
											if (taskProgressBar.isShow()) {
												if (progressDegrees >= 360) {
													onTaskComplete();
												} else {
													scheduleExpandTips();
													showExpandTips();
												}
											}
										}
									});
								}
							} else {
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
							Thread.sleep(progressIntervalMs);
						} catch (Exception ignored) {
						}
						// Returns once stopped or once a newer thread has replaced progressThread.
						if (!progressRunning || progressThread != this) {
							return;
						}
					}
				}
			};
			progressThread.start();
		}
	}

	/**
	 * Calls the page's dispatch only if the page defines it; load errors are ignored.
	 */
	private void dispatchPreCountdownFinish() {
		try {
			webView.loadUrl("javascript:if(window.dispatch){window.dispatch('preCountdownFinish')}");
		} catch (Throwable ignored) {
		}
	}

	/**
	 * With triggered true (from autoPassAfterTimeout) the bar is forced to 360 and no subtitle is
	 * shown. Example, adStage 2 non-"buy": the first host shows the first tip and sets the target
	 * to 120, and the second host expands the bar and raises it to 240. Nothing happens while the
	 * bar is hidden.
	 */
	private void updateRewardState(boolean triggered) {
		if (taskProgressBar.isShow()) {
			if (secondJumpDone && visitedUrls.size() > 1) {
				if (!expandedOnce) {
					expandedOnce = true;
					inputLocked = true;
					final String tip = getTipText(2);
					taskProgressBar.tryProgressBarExpand(false, 0L);
					// The bar collapses first and is re-shown expanded 300 ms later; inputLocked
					// blocks input during the gap.
					EventBusHelper.getInstance().postDelayed(new Runnable() {
						@Override
						public void run() {
							inputLocked = false;
							if (interacting && !isFinishing()) {
								String subtitle = triggered ? null : tip;
								showTaskBar(true, false, "圆圈进度条走满完成任务", subtitle, 0L, 0L);
							}
						}
					}, 300L);
					if (triggered) {
						startProgressTimer(true);
					} else {
						startProgressTimer(false);
					}
				}
				// Once the second step is reached, the timeout auto-pass and the help mask are
				// cleared on every call.
				mainHandler.removeMessages(3);
				hideHelpMask(true);
				return;
			}
			if (!firstJumpStarted || visitedUrls.size() <= 0 || completeTipShown) {
				return;
			}
			completeTipShown = true;
			if (adStage > 1) {
				showTaskTips(true, "圆圈进度条走满完成任务", getTipText(1), 0L, 2000L);
				startProgressTimer(false);
			} else if (adStage > 0) {
				secondJumpDone = true;
				if (!"buy".equalsIgnoreCase(adType) && !"theme".equalsIgnoreCase(adType)) {
					expandedOnce = true;
				}
				String tip = getTipText(expandedOnce ? 2 : 1);
				showTaskTips(true, "圆圈进度条走满完成任务", tip, 0L, 2000L);
				startProgressTimer(reverseProgress);
			}
		}
	}

	/**
	 * Counts countdownSec down once a second until it reaches countdown minus preCountdown, then
	 * tells the page. With countdown 30 and preCountdown 5, it shows 29s down to 25s, then
	 * dispatches. onStateRefresh starts it, and interaction stops it.
	 */
	private void tickCountdown() {
		if (isFinishing() || interacting || adTask == null || adTask.getConfig() == null) {
			return;
		}
		if (countdownSec > adTask.getConfig().getCountdown() - adTask.getConfig().getPreCountdown()) {
			if (!paused) {
				countdownSec--;
				countdownTv.setText(String.format("%ds", countdownSec));
			}
			mainHandler.sendEmptyMessageDelayed(1, 1000L);
			return;
		}
		dispatchPreCountdownFinish();
	}

	/**
	 * Message 6, fired pageLoadTimeout seconds after the load. onTaskPageReady cancels it, so the
	 * page closes only if it never became ready and the user has not interacted.
	 */
	private void checkPageLoadTimeout() {
		if (!isFinishing() && !pageFinished && !interacting) {
			if (adTask != null && adTask.getConfig() != null) {
				closeAndFinish();
			}
		}
	}

	/**
	 * Ticks every second until closeCountdownSec reaches zero, then places the floating close
	 * button. A delay of 0 or less shows it on the first tick; paused ticks reschedule without
	 * counting.
	 */
	private void tickCloseTimer() {
		if (isFinishing() || interacting) {
			return;
		}
		if (!paused) {
			closeCountdownSec--;
		}
		if (closeCountdownSec <= 0) {
			layoutCloseButton();
		} else {
			mainHandler.sendEmptyMessageDelayed(0, 1000L);
		}
	}

	/**
	 * Help OK button. Unless an auto-pass already ran, it marks the second step done and runs the
	 * bar to 360. The shared Prefs help count rises on every claim, which lowers the remaining
	 * passes shown by showHelpMask.
	 */
	private void claimQuickPass() {
		if (!interacting || isFinishing() || finishedByReward) {
			return;
		}
		mainHandler.removeMessages(3);
		mainHandler.removeMessages(4);
		mainHandler.removeMessages(5);
		if (!timeoutHelped && !expireHelped) {
			inputLocked = true;
			secondJumpDone = true;
			expandedOnce = true;
			visitedUrls.add(webView.getUrl());
			taskProgressBar.tryProgressBarExpand(false, 0L);
			EventBusHelper.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					inputLocked = false;
					if (interacting && !isFinishing()) {
						showTaskBar(true, false, "圆圈进度条走满完成任务", null, 0L, 0L);
					}
				}
			}, 300L);
			startProgressTimer(true);
		}
		Prefs.putInt("reward_help_count", Prefs.getInt("reward_help_count", 0) + 1);
		helpUsed = true;
		adTask.notifyQuickPass();
		hideHelpMask(true);
	}

	/**
	 * Message 3, armed by scheduleExpandTips when progress stops before the second jump; it forces
	 * the second step through updateRewardState(true).
	 */
	private void autoPassAfterTimeout() {
		if (!interacting || isFinishing() || finishedByReward) {
			return;
		}
		if (firstJumpStarted && !secondJumpDone) {
			secondJumpDone = true;
			visitedUrls.add(webView.getUrl());
			updateRewardState(true);
			timeoutHelped = true;
		}
	}

	/**
	 * Message 4, armed by showExpandTips when progress stops after the second jump; if no thread
	 * is running by then, the bar is forced to 360.
	 */
	private void autoPassAfterExpand() {
		if (!interacting || isFinishing() || finishedByReward) {
			return;
		}
		if (!progressRunning) {
			expandedOnce = true;
			inputLocked = true;
			taskProgressBar.tryProgressBarExpand(false, 0L);
			EventBusHelper.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					inputLocked = false;
					if (interacting && !isFinishing()) {
						showTaskBar(true, false, "圆圈进度条走满完成任务", null, 0L, 0L);
					}
				}
			}, 300L);
			startProgressTimer(true);
			expireHelped = true;
			hideHelpMask(true);
		}
	}

	/**
	 * Each call pushes both checks back by their full delays, so they fire only after this long
	 * without a further page finish or high progress event.
	 */
	private void scheduleIllegalCheck() {
		if (isFinishing()) {
			return;
		}
		mainHandler.removeMessages(9);
		mainHandler.sendEmptyMessageDelayed(9, DebugConfig.getNoJumpCloseDelay());
		this.mainHandler.removeMessages(7);
		mainHandler.sendEmptyMessageDelayed(7, DebugConfig.getNoCaptureCloseDelay());
	}

	/**
	 * Places the floating close button relative to the content container's current bounds:
	 * position 0 above-left, 1 inside top-left, 3 inside top-right, anything else above-right.
	 * Positions 1 and 3 retint the icon for use over the page. The button's measured size is used,
	 * so it works after layout.
	 */
	private void layoutCloseButton() {
		RelativeLayout.LayoutParams lp;
		int position = adTask.getConfig().getClosePosition();
		switch (position) {
		case 1:
			this.floatCloseIv.setImageDrawable(CommonUtil.tintDrawable(
					this.getResources().getDrawable(
							CommonUtil.getResId(R.drawable.ym_briretor_close, "ym_briretor_close", "drawable")),
					0xffc0c0c0));
			lp = (RelativeLayout.LayoutParams) this.floatCloseIv.getLayoutParams();
			lp.leftMargin = this.contentContainer.getLeft() + CommonUtil.dp2px(5.0f);
			lp.topMargin = this.contentContainer.getTop() + CommonUtil.dp2px(5.0f);
			break;
		case 0:
			lp = (RelativeLayout.LayoutParams) this.floatCloseIv.getLayoutParams();
			lp.leftMargin = this.contentContainer.getLeft() + CommonUtil.dp2px(5.0f);
			lp.topMargin = this.contentContainer.getTop() - this.floatCloseIv.getHeight() - CommonUtil.dp2px(5.0f);
			break;
		case 3:
			this.floatCloseIv.setImageDrawable(CommonUtil.tintDrawable(
					this.getResources().getDrawable(
							CommonUtil.getResId(R.drawable.ym_briretor_close, "ym_briretor_close", "drawable")),
					0xffc0c0c0));
			lp = (RelativeLayout.LayoutParams) this.floatCloseIv.getLayoutParams();
			lp.leftMargin = this.contentContainer.getLeft() + this.contentContainer.getWidth()
					- this.floatCloseIv.getWidth() - CommonUtil.dp2px(5.0f);
			lp.topMargin = this.contentContainer.getTop() + CommonUtil.dp2px(5.0f);
			break;
		default:
			lp = (RelativeLayout.LayoutParams) this.floatCloseIv.getLayoutParams();
			lp.leftMargin = this.contentContainer.getLeft() + this.contentContainer.getWidth()
					- this.floatCloseIv.getWidth() - CommonUtil.dp2px(5.0f);
			lp.topMargin = this.contentContainer.getTop() - this.floatCloseIv.getHeight() - CommonUtil.dp2px(5.0f);
			break;
		}
		this.floatCloseIv.setLayoutParams(lp);
		this.floatCloseIv.setVisibility(View.VISIBLE);
		this.countdownTv.setVisibility(View.INVISIBLE);
	}

	private void showHelpMask() {
		if (!interacting || isFinishing() || finishedByReward || helpUsed
				|| helpMaskLayout.getVisibility() == View.VISIBLE) {
			return;
		}
		// Remaining seconds equal countdownSec times the unfilled share; 30 s at 240 degrees gives
		// round(10.0) = 10.
		int remainSec = Math.round(countdownSec * (1.0f - (progressDegrees / 360.0f)));
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("完成本次任务仅剩");
		int start = spannableStringBuilder.length();
		spannableStringBuilder.append(String.valueOf(remainSec));
		int end = spannableStringBuilder.length();
		spannableStringBuilder.append("秒");
		spannableStringBuilder.setSpan(new ForegroundColorSpan(-2207963), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.helpTitleTv.setText(spannableStringBuilder);
		// Rows are built only while the layout is empty, so the help list is read once per
		// activity.
		if (helpDescLayout.getChildCount() <= 0) {
			for (int i = 0; i < helpList.size(); i++) {
				LinearLayout row = new LinearLayout(this);
				row.setOrientation(LinearLayout.HORIZONTAL);
				TextView numberTv = new TextView(this);
				numberTv.setText(String.format("%d、", i + 1));
				numberTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
				numberTv.setTextColor(-13421773);
				row.addView(numberTv);
				TextView helpTv = new TextView(this);
				helpTv.setText(this.helpList.get(i));
				helpTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
				helpTv.setTextColor(-13421773);
				row.addView(helpTv);
				this.helpDescLayout.addView(row, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
		// Quick passes left are maxHelpCount minus the stored help count, floored at 0; at 0 the
		// button is disabled.
		int remaining = this.maxHelpCount - Prefs.getInt("reward_help_count", 0);
		if (remaining < 0) {
			remaining = 0;
		}
		this.helpOkTv.setText(String.format("快速通关（还剩%d次）", remaining));
		if (remaining <= 0) {
			helpOkTv.setEnabled(false);
		} else {
			helpOkTv.setEnabled(true);
		}
		helpMaskLayout.setAlpha(0.0f);
		helpMaskLayout.setScaleX(0.0f);
		helpMaskLayout.setScaleY(0.0f);
		helpMaskLayout.setVisibility(View.VISIBLE);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(500L);
		animatorSet.playTogether(ObjectAnimator.ofFloat(helpMaskLayout, "alpha", 0.0f, 1.0f),
				ObjectAnimator.ofFloat(helpMaskLayout, "scaleX", 0.0f, 1.0f),
				ObjectAnimator.ofFloat(helpMaskLayout, "scaleY", 0.0f, 1.0f));
		animatorSet.start();
	}

	/**
	 * Message 5, posted 5 s after help timers are armed; it relabels the coin and sets helpShowing
	 * so that bar clicks open the help mask.
	 */
	private void showCoinHint() {
		if (!interacting || isFinishing() || finishedByReward || helpUsed) {
			return;
		}
		taskProgressBar.setCoinTextWithAnim("通关\n帮助", -1877976);
		helpShowing = true;
	}

	private void dispatchTaskFinished() {
		try {
			this.webView.loadUrl("javascript:if(window.dispatch){window.dispatch('taskFinishedAndBack')}");
		} catch (Throwable th) {
		}
	}

	private void dispatchSkipAd() {
		try {
			this.webView.loadUrl("javascript:if(window.dispatch){window.dispatch('clickSkipAdButton')}");
		} catch (Throwable th) {
		}
	}

	/**
	 * Called on the main thread when the fill reaches 360. It switches the UI to the finished
	 * state and notifies reward and completion. Without a quick pass, every third natural
	 * completion lowers the stored help count by one (not below 0): complete count 2 becomes 3,
	 * help count 4 becomes 3, and the complete count resets.
	 */
	private void onTaskComplete() {
		if (isFinishing() || adTask == null) {
			return;
		}
		hideTaskBar();
		expandedOnce = true;
		finishedByReward = true;
		titleTv.setText(titleFinished);
		closeIv.setVisibility(View.INVISIBLE);
		countdownTv.setVisibility(View.INVISIBLE);
		completeTv.setVisibility(View.VISIBLE);
		CommonUtil.setStatusBarColor(this, -12401799);
		titleContainer.setBackgroundColor(-12401799);
		hideHelpMask(true);
		adTask.notifyReward(true);
		adTask.notifyComplete(true);
		if (helpUsed) {
			return;
		}
		int completeCount = Prefs.getInt("reward_complete_count", 0) + 1;
		if (completeCount >= 3) {
			int helpCount = Prefs.getInt("reward_help_count", 0) - 1;
			if (helpCount < 0) {
				helpCount = 0;
			}
			Prefs.putInt("reward_help_count", helpCount);
			Prefs.putInt("reward_complete_count", 0);
		} else {
			Prefs.putInt("reward_complete_count", completeCount);
		}
	}

	/**
	 * An expanded bar is collapsed first and hidden 300 ms later, with input locked in between.
	 */
	private void hideTaskBar() {
		if (taskProgressBar.isShow() && taskProgressBar.isProgressBarExpand()) {
			inputLocked = true;
			taskProgressBar.tryProgressBarExpand(false, 0L);
			EventBusHelper.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					inputLocked = false;
					taskProgressBar.hide();
				}
			}, 300L);
			return;
		}
		taskProgressBar.hide();
	}

	/**
	 * Clears per-task state for onTaskReset, which has already checked adTask and its config.
	 * finishedByReward, originHost, lastJumpTime and the help counters are kept, and clearing
	 * progressRunning lets any running thread return.
	 */
	private void resetState() {
		if (taskProgressBar.isShow()) {
			hideTaskBar();
		}
		adType = "";
		jumpKeywords.clear();
		progressRunning = false;
		progressDegrees = 0;
		progressTargetDegrees = 0;
		jumpConfigEnabled = false;
		firstJumpStarted = false;
		secondJumpDone = false;
		completeTipShown = false;
		expandedOnce = false;
		visitedUrls.clear();
		adInfo = null;
		countdownSec = adTask.getConfig().getCountdown();
		countdownTv.setText(String.format("%ds", countdownSec));
		mainHandler.removeMessages(2);
		mainHandler.removeMessages(3);
		mainHandler.removeMessages(4);
		hideHelpMask(true);
	}

	/**
	 * Acts only while the expand auto-pass (message 4) is pending. Since progress has just
	 * resumed, it re-shows the tips and cancels that auto-pass and the help mask.
	 */
	private void cancelExpandTips() {
		if (!mainHandler.hasMessages(4)) {
			return;
		}
		String tip = jumpConfigEnabled && StringUtil.isNotEmpty(thirdJumpText) ? thirdJumpText
				: getTipText(expandedOnce ? 2 : 1);
		showTaskBar(true, false, "圆圈进度条走满完成任务", tip, 0L, 0L);
		mainHandler.removeMessages(4);
		hideHelpMask(true);
	}

	private void setupTaskBarCoin() {
		taskProgressBar.setCoinMode(2);
		taskProgressBar.setProgressBarBackground(1);
		taskProgressBar.setCoinText("奖", -15066598);
	}

	/**
	 * Before the second jump only; it arms the timeout auto-pass and coin hint unless message 3 is
	 * already pending.
	 */
	private void scheduleExpandTips() {
		if (secondJumpDone || mainHandler.hasMessages(3)) {
			return;
		}
		mainHandler.sendEmptyMessageDelayed(3, this.helpTimeoutSec * 1000L);
		mainHandler.sendEmptyMessageDelayed(5, 5000L);
		taskProgressBar.setExpandDescAnim();
	}

	/**
	 * After the second jump, with no thread running and no message 4 pending; it arms the expand
	 * auto-pass and coin hint and shows the swipe or page-supplied description.
	 */
	private void showExpandTips() {
		if (!secondJumpDone || progressRunning || mainHandler.hasMessages(4)) {
			return;
		}
		mainHandler.sendEmptyMessageDelayed(4, this.helpTimeoutSec * 1000L);
		mainHandler.sendEmptyMessageDelayed(5, 5000L);
		if (jumpConfigEnabled && StringUtil.isNotEmpty(interactionDesc)) {
			taskProgressBar.setExpandDesc(interactionDesc);
		} else {
			taskProgressBar.setExpandDesc("滑动页面正常浏览进度才会走");
		}
		taskProgressBar.setExpandDescAnim();
	}

	/**
	 * Scales countdownSec by the unfilled share and floors it at 1: 30 s at 359 degrees gives
	 * round(0.08) = 0, shown as 1s. It also refreshes the help title when the mask is visible.
	 */
	private void updateCountdownText() {
		int remainSec = Math.round(countdownSec * (1.0f - (progressDegrees / 360.0f)));
		if (remainSec < 1) {
			remainSec = 1;
		}
		countdownTv.setText(String.format("%ds", remainSec));
		if (helpMaskLayout.getVisibility() == View.VISIBLE) {
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("完成本次任务仅剩");
			int start = spannableStringBuilder.length();
			spannableStringBuilder.append(String.valueOf(remainSec));
			int end = spannableStringBuilder.length();
			spannableStringBuilder.append("秒");
			spannableStringBuilder.setSpan(new ForegroundColorSpan(-2207963), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			helpTitleTv.setText(spannableStringBuilder);
		}
	}

	public void applyTheme() {
		titleContainer.setBackgroundColor(themeColor);
		// floatCloseIv
		floatCloseIv.setImageDrawable(CommonUtil.tintDrawable(
				getResources().getDrawable(
						CommonUtil.getResId(R.drawable.ym_briretor_close, "ym_briretor_close", "drawable")),
				textColor));
		// closeIv
		closeIv.setImageDrawable(CommonUtil.tintDrawable(
				getResources().getDrawable(CommonUtil.getResId(R.drawable.ym_briretor_toolbar_close, "ym_briretor_toolbar_close", "drawable")),
				textColor));
		// completeTv
		completeTv.setTextColor(textColor);
		// countdownTv
		countdownTv.setTextColor(textColor);
		// titleTv
		titleTv.setTextColor(textColor);
		int color = getResources()
				.getColor(CommonUtil.getResId(R.color.ym_briretor_client_bg, "ym_briretor_client_bg", "color"));

		((View) webView.getParent()).setBackgroundColor(color);
		webProgressBar.setProgressDrawableEx(
				getResources().getDrawable(CommonUtil.getResId(R.drawable.ym_briretor_progress_bar_states,
						"ym_briretor_progress_bar_states", "drawable")),
				YmConfig.getWebViewProgressColor(), new ColorDrawable(color));
	}

	/**
	 * Needs a non-null adTask; it reports close and exit before finishing.
	 */
	public void closeAndFinish() {
		adTask.notifyClose(true, true);
		adTask.notifyExit(true);
		finish();
	}

	/**
	 * Binds views and listeners, resolves adTask from the "id" extra, and finishes when it is
	 * missing or not an InterstitialAdInstance. The remaining setup is posted to run 1 ms later.
	 */
	protected void bindViews() {
		webView = (CommonWebView) findViewById(
				CommonUtil.getResId(R.id.ym_briretor_content_wv, "ym_briretor_content_wv", "id"));
		webProgressBar = (SkinProgressBar) findViewById(
                CommonUtil.getResId(R.id.ym_briretor_webview_progress, "ym_briretor_webview_progress", "id"));
		taskProgressBar = (TaskProgressBar) findViewById(
				CommonUtil.getResId(R.id.ym_briretor_progressBar_ll, "ym_briretor_progressBar_ll", "id"));
		taskProgressBar.setListener(new TaskProgressBar.TaskProgressListener() {
			// After the reward, a bar or coin click returns to the origin page; before it, the
			// click opens help only once the coin hint has appeared.
			@Override
			public void onProgressClick() {
				if (finishedByReward) {
					goBackToOrigin();
					return;
				}
				if (helpShowing) {
					showHelpMask();
				}
			}

			@Override
			public void onCoinClick() {
				if (finishedByReward) {
					goBackToOrigin();
					return;
				}
				if (helpShowing) {
					showHelpMask();
				}
			}
		});
		this.titleContainer = (RelativeLayout) findViewById(
				CommonUtil.getResId(R.id.ym_briretor_title_text_container, "ym_briretor_title_text_container", "id"));
		this.contentContainer = (RelativeLayout) findViewById(
				CommonUtil.getResId(R.id.ym_briretor_content_fl, "ym_briretor_content_fl", "id"));
		setOutlineClip(true);
		this.titleTv = (TextView) findViewById(CommonUtil.getResId(R.id.ym_briretor_title_tv, "ym_briretor_title_tv", "id"));
		this.titleTv.setOnClickListener(this);
		this.closeIv = (ImageView) findViewById(
				CommonUtil.getResId(R.id.ym_briretor_colse_iv, "ym_briretor_colse_iv", "id"));
		this.closeIv.setOnClickListener(this);
		this.closeIv.setVisibility(View.INVISIBLE);
		this.completeTv = (TextView) findViewById(
				CommonUtil.getResId(R.id.ym_briretor_complete_tv, "ym_briretor_complete_tv", "id"));
		this.completeTv.setOnClickListener(this);
		this.countdownTv = (TextView) findViewById(
				CommonUtil.getResId(R.id.ym_briretor_countdown_tv, "ym_briretor_countdown_tv", "id"));
		this.floatCloseIv = (ImageView) findViewById(
				CommonUtil.getResId(R.id.ym_briretor_float_close_iv, "ym_briretor_float_close_iv", "id"));
		this.floatCloseIv.setOnClickListener(this);
		this.helpMaskLayout = (RelativeLayout) findViewById(
				CommonUtil.getResId(R.id.ym_briretor_help_mask_rl, "ym_briretor_help_mask_rl", "id"));
		this.helpCloseIv = (ImageView) findViewById(
				CommonUtil.getResId(R.id.ym_briretor_help_close_iv, "ym_briretor_help_close_iv", "id"));
		this.helpCloseIv.setOnClickListener(this);
		this.helpTitleTv = (TextView) findViewById(
				CommonUtil.getResId(R.id.ym_briretor_help_title_tv, "ym_briretor_help_title_tv", "id"));
		this.helpDescLayout = (LinearLayout) findViewById(
				CommonUtil.getResId(R.id.ym_briretor_help_desc_ll, "ym_briretor_help_desc_ll", "id"));
		this.helpOkTv = (TextView) findViewById(CommonUtil.getResId(R.id.ym_briretor_help_ok_tv, "ym_briretor_help_ok_tv", "id"));
		this.helpOkTv.setOnClickListener(this);
		applyTheme();
		adTask = AdRegistry.getAd(getIntent().getStringExtra("id"));
		if (adTask == null || adTask.getConfig() == null || !(adTask instanceof InterstitialAdInstance)) {
			finish();
			return;
		}
		boolean useX5 = getIntent().getBooleanExtra("useX5", false);
		this.targetUrl = getIntent().getStringExtra("url");
		if (!useX5) {
			// targetUrl must be non-null here; a "useX5=1" query switches the flag on when the
			// extra did not.
			useX5 = this.targetUrl.contains("useX5=1");
		}
		CommonWebView existingWebView = ((InterstitialAdInstance) adTask).getWebView();
		if (existingWebView != null) {
			// A preloaded web view is cleared before initWebView moves it into this layout.
			existingWebView.loadUrl("about:blank");
		}
		final boolean finalUseX5 = useX5;
		EventBusHelper.getInstance().postDelayed(new Runnable() {
			@Override
			public void run() {
				initWebView(finalUseX5, existingWebView);
				adStage = 1;
				progressDurationSec = 35;

				progressIntervalMs = Math.round(progressDurationSec * 1000.0f / 360.0f + 0.5f);

				webView.loadUrl(targetUrl);
				// The default adStage and timing set here can later be replaced by
				// onAdItemChanged.
				reverseProgress = adTask.getConfig().getDurationMode() == 1;
				countdownSec = adTask.getConfig().getCountdown();
				countdownTv.setText(String.format("%ds", countdownSec));
				closeCountdownSec = adTask.getConfig().getCloseDelay();
				mainHandler.removeMessages(0);
				mainHandler.sendEmptyMessageDelayed(0, 1000L);
				helpList = new ArrayList<>();
				helpList.add("按提示正常浏览页面即可顺利通关");
				helpList.add("点击查看信息后如遇进度卡顿，请等待10秒超时后可顺利通关");
				helpList.add("正常通关3次可增加【快速通关】1次");
				titleNotFinished = "倒计时结束自动领取奖励";
				titleLoadedNotFinished = "倒计时结束自动领取奖励";
				titleFinished = "您可免费畅读本书了";
				titleNotLoadedFinished = "您可免费畅读本书了";
				titleTv.setText(titleNotFinished);
				// 最长等待
				mainHandler.sendEmptyMessageDelayed(6, DebugConfig.getPageLoadTimeout() * 1000L);
			}
		}, 1L);
	}

	/**
	 * forceClose finishes without notifying adTask. Otherwise nothing happens while the help mask
	 * is visible or there is no history. Before the reward, stepping back onto the origin host
	 * opens the help mask instead; after the reward, back is a plain goBack.
	 */
	public void handleBack(boolean forceClose) {
		if (this.inputLocked) {
			return;
		}
		if (forceClose) {
			finish();
		} else if (this.helpMaskLayout.getVisibility() == View.VISIBLE || !this.webView.canGoBack()) {
		} else {
			try {
				if (this.finishedByReward) {
					this.webView.setTouchByUser();
					this.webView.goBack();
					return;
				}
				CommonWebView.BackForwardList history = this.webView.copyBackForwardList();
				if (history != null && history.getCurrentIndex() > 0) {
					String host = CommonUtil.getHost(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
					if (StringUtil.isNotEmpty(host) && host.equalsIgnoreCase(this.originHost)) {
						showHelpMask();
						return;
					}
				}
				this.webView.setTouchByUser();
				this.webView.goBackOrForward(-1);
			} catch (Throwable ignored) {
			}
		}
	}

	/**
	 * Walks the history from the current entry down to the newest entry on the origin host. With
	 * the current index at 3 and the origin at 1, steps is -2; if the current entry is already on
	 * the origin, steps is 0 and nothing moves. With no origin entry, it does a plain goBack.
	 */
	public void goBackToOrigin() {
		if (this.inputLocked) {
			return;
		}
		try {
			CommonWebView.BackForwardList history = this.webView.copyBackForwardList();
			int steps = 0;
			if (history != null) {
				for (int index = history.getCurrentIndex(); index >= 0; index--) {
					String host = CommonUtil.getHost(history.getItemAtIndex(index).getUrl());
					if (StringUtil.isNotEmpty(host) && host.equalsIgnoreCase(this.originHost)) {
						if (steps < 0) {
							this.webView.goBackOrForward(steps);
						}
						return;
					}
					steps--;
				}
			}
			this.webView.goBack();
		} catch (Throwable ignored) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		if (view == this.floatCloseIv) {
			if (this.inputLocked) {
				return;
			}
			long now = System.currentTimeMillis();
			// Both close views share lastCloseClickTime, so clicks within 3 s of either are
			// ignored.
			if (now - this.lastCloseClickTime <= 3000) {
				return;
			}
			this.lastCloseClickTime = now;
			// Once the page is ready, the page handles the skip; before that, the activity closes
			// itself.
			if (this.pageFinished) {
				dispatchSkipAd();
			} else {
				closeAndFinish();
			}
		} else if (view == this.closeIv) {
			if (this.inputLocked) {
				return;
			}
			long now = System.currentTimeMillis();
			if (now - this.lastCloseClickTime <= 3000) {
				return;
			}
			this.lastCloseClickTime = now;
			if (this.finishedByReward) {
				this.adTask.notifyExit(true);
				finish();
				return;
			}
			dispatchSkipAd();
		} else if (view == this.titleTv) {
			long now = System.currentTimeMillis();
			// A tap more than 3 s after the window start opens a new window. The window is not
			// extended, so the tenth tap within 3 s of the first (tapCount reaching 8 before the
			// increment) toggles debug mode and clears the window.
			if (now - this.lastTapTime > 3000) {
				this.lastTapTime = now;
				this.tapCount = 0;
				return;
			}
			if (this.tapCount++ > 7) {
				String message;
				if (DebugConfig.isDebug()) {
					message = "关闭DEBUG模式";
					DebugConfig.setDebug(false);
				} else {
					message = "打开DEBUG模式";
					DebugConfig.setDebug(true);
				}
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				this.lastTapTime = 0L;
			}
		} else if (view == this.helpCloseIv) {
			hideHelpMask(false);
		} else if (view == this.helpOkTv) {
			claimQuickPass();
		} else if (view == this.completeTv) {
			goBackToOrigin();
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// A restored instance finishes at once, as does a launch with no extras.
		if (bundle != null) {
			finish();
			return;
		}
		// 确保sdk初始化成功
		if (getIntent().getExtras() != null) {
			AppEnv.getInstance().init(getApplication());
			int layoutId = CommonUtil.getResId(R.layout.ym_briretor_interstitial_webview_layout,
					"ym_briretor_interstitial_webview_layout", "layout");
			setContentView(layoutId);
			bindViews();
			return;
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the progress thread, which would otherwise loop on while paused.
		this.progressRunning = false;
		this.mainHandler.removeCallbacksAndMessages(null);
		if (this.webView != null) {
			this.webView.unregisterEventBus();
		}
		// The ad is released and destroyed here; callbacks that run later see a null adTask.
		if (this.adTask != null) {
			this.adTask.release();
			this.adTask.destroy();
			this.adTask = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		handleBack(false);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		if (this.webView != null) {
			this.webView.onResume();
			this.webView.resumeTimers();
		}
		// Show is reported on every resume, not only the first.
		this.adTask.notifyShow(true);
	}

	/**
	 * The current ad item, set by onAdItemChanged, passed to AdReporter and cleared by resetState.
	 */
	private AdInfo adInfo;
	/**
	 * Set by showCoinHint and cleared when the help mask is closed for good; bar and coin clicks
	 * open help only while it is true.
	 */
	private boolean helpShowing;
	CommonWebView.WebViewListener webViewListener = new CommonWebView.WebViewListener() {

		// Unless the Prefs flag "use_monitor_control" is set, a positive duration resets the speed
		// and picks adStage 2 with probability processRate. For example, 20 s gives round(56.06) =
		// 56 ms per degree.
		@Override
		public void onAdItemChanged(AdInfo adInfo) {
			InterstitialAdWebView.this.adInfo = adInfo;
			adType = adInfo.getTaskType();
			adStyle = adInfo.getAdType();
			if (!Prefs.getBoolean("use_monitor_control", false)) {
				if (adInfo.getDuration() > 0) {
					progressDurationSec = (int) adInfo.getDuration();

					progressIntervalMs = Math.round(progressDurationSec * 1000.0f / 360.0f + 0.5f);
					if (!reverseProgress && Math.random() < adInfo.getProcessRate()) {
						adStage = 2;
					} else {
						adStage = 1;
					}
				}
			}
			if ("buy".equalsIgnoreCase(adType)) {
				jumpKeywords.clear();
				if (StringUtil.isNotEmpty(adInfo.getJumpPages())) {
					if (adInfo.getJumpPages().equalsIgnoreCase("dzad")) {
						jumpConfigEnabled = true;
						// The "dzad" value turns on jump config and leaves the keyword list empty.
						return;
					}
					// Splits on '|' and skips empty parts, so "a|b||c" gives a, b and c.
					String[] pages = adInfo.getJumpPages().split("\\|");
					for (String page : pages) {
						if (StringUtil.isNotEmpty(page)) {
							jumpKeywords.add(page);
						}
					}
					return;
				}
				jumpKeywords.add("detail.m.tmall");
				jumpKeywords.add("awp/core/detail");
			}
		}

		@Override
		public void onAdActionRequest(String actionId, final Runnable runnable) {
			long now = System.currentTimeMillis();
			if (now - lastJumpTime < 10000) {
				return;
			}
			lastJumpTime = now;
			AdInfo adInfo = ((AdManager) NativeAdUtil.getInstance()).findAd(actionId);
			if (adInfo == null || !"1".equalsIgnoreCase(adInfo.getProductAdFlag())) {
				runnable.run();
				return;
			}
			productAdDialog = new ProductAdDialog();
			productAdDialog.show(InterstitialAdWebView.this, productId, channelId,
					new ProductAdDialog.RewardAdCallback() {
						@Override
						public void onRewardCompleted() {
							runnable.run();
						}
					});
		}

		// rewardStatus is used both as the JavaScript condition and as the function called. On
		// success the config JSON is passed as is; otherwise it carries resultCode -1. Success
		// needs a configured reward ad and either a new day or a random draw at or above
		// errorRate; with errorRate 0.3 on the same day, that is about 70 percent.
		@Override
		public void onRewardCallback(String rewardStatus) {
			if (isFinishing() || adTask == null || adTask.getConfig() == null) {
				return;
			}
			JSONObject rewardJson = adTask.getConfig().toJson();
			try {
				if (adTask.getConfig().getRewardAd() != null
						&& (CommonUtil.isNewDay(Prefs.getLong("rewardad_show_time", 0L))
								|| !(Math.random() < adTask.getConfig().getErrorRate()))) {
					Prefs.putLong("rewardad_show_time", System.currentTimeMillis());
					String js = String.format("javascript:if(%s){%s(%s)}", rewardStatus, rewardStatus, rewardJson);
					webView.loadUrl(js);
					return;
				}
			} catch (Throwable ignored) {
			}
			try {
				Prefs.putLong("rewardad_show_time", System.currentTimeMillis());
				// 告诉H5发奖失败
				rewardJson.put("resultCode", "-1");
				String js = String.format("javascript:if(%s){%s(%s)}", rewardStatus, rewardStatus, rewardJson);
				webView.loadUrl(js);
			} catch (Throwable ignored) {
			}
		}

		@Override
		public void onOwnerPage(String config) {
			closeEnabled = true;
		}

		// The product is loaded at most once per helper; later calls are ignored once loading has
		// finished.
		@Override
		public void onProductInfo(String info) {
			try {
				JSONObject json = new JSONObject(info);
				String productId = json.optString("productId");
				String channelId = json.optString("androidChannal");
				if (productHelper == null) {
					productHelper = new ProductHelper();
				}
				if (!productHelper.isLoaded()) {
					productHelper.load(productId, channelId);
				}
			} catch (Throwable ignored) {
			}
		}

		// Returns 9 after the reward and 8 before it.
		@Override
		public int getProgressStyle() {
			if (finishedByReward) {
				return 9;
			}
			return 8;
		}

		@Override
		public void onInterstitialRequest(String info) {
			if (isFinishing() || adTask == null || adTask.getConfig() == null) {
				return;
			}
			// Bit 1 of the interstitial flags allows a request before the reward and bit 2 after
			// it; with flags 2, only requests after the reward go ahead.
			if (finishedByReward ? (adTask.getConfig().getInterstitialFlags() & 2) == 0 : (adTask.getConfig().getInterstitialFlags() & 1) == 0) {
				return;
			}
			try {
				JSONObject json = new JSONObject(info);
				String productId = json.optString("productId");
				String channelId = json.optString("androidChannal");
				interstitialAdLoader = new InterstitialAdLoader();
				interstitialAdLoader.load(InterstitialAdWebView.this, productId, channelId,
						new YmInterstitialAd.InterstitialAdInteractionListener() {
							@Override
							public void onAdClick() {
								if (finishedByReward || adTask == null) {
									return;
								}
								adTask.notifyClick(false);
								adTask.notifyReward(false);
							}

							@Override
							public void onAdClose() {
								// The activity closes on the interstitial's close only once the
								// loader reports completion and the task has not already been
								// rewarded.
								if (finishedByReward || !interstitialAdLoader.isCompleted()) {
									return;
								}
								if (adTask != null) {
									adTask.notifyComplete(false);
									adTask.notifyClose(true, false);
									adTask.notifyExit(true);
								}
								finish();
							}

							@Override
							public void onAdError() {
							}

							@Override
							public void onAdShow() {
								if (finishedByReward || adTask == null) {
									return;
								}
								adTask.notifyShow(false);
							}
						});
			} catch (Throwable th) {
			}
		}

		@Override
		public String getProductReady() {
			return (productHelper == null || !productHelper.isLoaded()) ? "0" : "1";
		}

		@Override
		public void onTaskFinishRequest(String orientation) {
			if (finishedByReward && !taskFinishedNotified) {
				dispatchTaskFinished();
				taskFinishedNotified = true;
			}
		}

		@Override
		public void onAdInteraction(String type) {
			if (isFinishing() || adTask == null || finishedByReward) {
				return;
			}
			if (!jumpConfigEnabled) {
				// 不接受跳转事件
				return;
			}
			if ("secondJump".equalsIgnoreCase(type)) {
				if (secondJumpDone && visitedUrls.size() >= 2) {
					return;
				}
				secondJumpDone = true;
				visitedUrls.add(webView.getUrl());
				updateRewardState(false);
				AdReporter.getInstance().reportAd(adInfo);
			} else if ("interactTouch".equalsIgnoreCase(type)) {
				startProgressTimer(true);
				if (!mainHandler.hasMessages(4) && StringUtil.isNotEmpty(thirdJumpText)) {
					taskProgressBar.setExpandDesc(thirdJumpText);
				}
			}
		}

		@Override
		public void onAdJumpConfig(String jsonStr) {
			if (!isFinishing()
					&& adTask != null
					&& !finishedByReward
					&& jumpConfigEnabled) {
				try {
					JSONObject json = new JSONObject(jsonStr);
					firstJumpText = json.optString("firstJump");
					secondJumpText = json.optString("secondJump");
					interactionDesc = json.optString("interactionDesc");
					thirdJumpText = json.optString("thirdJump");
					if (!taskProgressBar.isShow()) {
						if (!firstJumpStarted) {
							interacting = true;
							visitedUrls.clear();
							visitedUrls.add("xxx.com.cn");
							progressDegrees = 0f;
							progressTargetDegrees = 0;
							firstJumpStarted = true;
							floatCloseIv.setVisibility(View.INVISIBLE);
							closeIv.setVisibility(View.INVISIBLE);
							countdownTv.setVisibility(View.VISIBLE);
							adTask.notifyClick(true);
						}
						showTaskBar(false, true, null, null, 0, 0);
						updateRewardState(false);
					}
				} catch (Throwable th) {
				}
			}
		}

		@Override
		public void onTaskPageReady() {
			if (pageFinished) {
				return;
			}
			String url = webView.getUrl();
			if (StringUtil.isEmpty(url)) {
				url = targetUrl;
			}
			originHost = CommonUtil.getHost(url);
			pageFinished = true;
			mainHandler.removeMessages(6);
		}

		@Override
		public void closePage() {
			handleBack(true);
		}

		@Override
		public void openSurvey(String url) {
			try {
				Intent intent = new Intent(AppEnv.getContext(), SurveyWebView.class);
				intent.putExtra("url", url);
				intent.putExtra("back", true);
				startActivity(intent);
			} catch (Throwable th) {
			}
		}

		// Stores the ids that onAdActionRequest passes to the product dialog.
		@Override
		public void onProductInfoUpdate(String info) {
			try {
				JSONObject json = new JSONObject(info);
				productId = json.optString("productId");
				channelId = json.optString("androidChannal");
			} catch (Throwable th) {
			}
		}

		@Override
		public void onStateRefresh() {
			if (finishedByReward) {
				return;
			}
			mainHandler.removeMessages(1);
			mainHandler.sendEmptyMessageDelayed(1, 1000L);
		}

		@Override
		public void setReadCondition(String jsonConfig) {
			try {
				if (!interacting && StringUtil.isNotEmpty(jsonConfig)) {
					JSONObject condition = new JSONObject(jsonConfig).getJSONObject("condition");
					helpTimeoutSec = condition.optInt("timeout", 10);
					maxHelpCount = condition.optInt("maxHelpCount", 5);
					JSONArray help = condition.optJSONArray("help");
					if (help != null && help.length() > 0) {
						helpList.clear();
						for (int i = 0; i < help.length(); i++) {
							helpList.add(help.getString(i));
						}
					}
					JSONObject title = condition.optJSONObject("title");
					if (title != null) {
						titleNotFinished = title.optString("titleNNF",
								"倒计时结束自动领取奖励");
						titleLoadedNotFinished = title.optString("titleLNF",
								"倒计时结束自动领取奖励");
						titleFinished = title.optString("titleLF", "您可免费畅读本书了");
						titleNotLoadedFinished = title.optString("titleNF",
								"您可免费畅读本书了");
						titleTv.setText(finishedByReward ? titleNotLoadedFinished : titleNotFinished);
					}
				}
			} catch (Exception unused) {
			}
		}

		@Override
		public void onFinishRequest() {
			closeAndFinish();
		}

		@Override
		public void onTaskReset(String config) {
			if (isFinishing() || adTask == null || adTask.getConfig() == null) {
				return;
			}
			resetState();
			interacting = false;
			if (finishedByReward) {
				titleTv.setText(titleNotLoadedFinished);
				completeTv.setVisibility(View.INVISIBLE);
				closeIv.setVisibility(View.VISIBLE);
				return;
			} else {
				// The close-delay tick stops while a task runs, so it starts again from the full delay.
				closeCountdownSec = adTask.getConfig().getCloseDelay();
				mainHandler.removeMessages(0);
				mainHandler.sendEmptyMessageDelayed(0, 1000L);
			}
		}

		@Override
		public void onRewardAdRequest() {
			try {
				productHelper.show(InterstitialAdWebView.this,
						new YmRewardAd.RewardAdInteractionListener() {
							@Override
							public void onAdClick() {
								if (adTask == null) {
									return;
								}
								adTask.notifyClick(false);
							}

							@Override
							public void onAdClose() {
								if (adTask != null) {
									adTask.notifyClose(true, false);
									adTask.notifyExit(true);
								}
								finish();
							}

							@Override
							public void onAdComplete() {
								if (adTask == null) {
									return;
								}
								adTask.notifyComplete(false);
							}

							@Override
							public void onAdError() {
								onFinishRequest();
							}

							@Override
							public void onAdShow() {
								if (adTask == null) {
									return;
								}
								adTask.notifyShow(false);
							}

							@Override
							public void onAdSkipped() {
								if (adTask == null) {
									return;
								}
								adTask.notifyClose(false, true);
							}

							@Override
							public void onRewardVerify() {
								if (adTask == null) {
									return;
								}
								adTask.notifyReward(false);
							}
						});
			} catch (Throwable ignored) {
				onFinishRequest();
			}
		}
	};
}
