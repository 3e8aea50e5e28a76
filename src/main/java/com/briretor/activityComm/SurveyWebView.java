/*
 * Hosts a WebViewFragment under a custom title bar and acts as that fragment's TaskListener, so
 * the fragment drives the title text, the coin icon, the left and right buttons and the bar colors
 * through these callbacks. onCreate reads the intent extras, inflates the layout, builds the
 * fragment and views in initViews, then paints them with applyTheme. Title animations share the
 * titleAnimating flag: while it is set, setTitle and showReward only record currentTitle, and
 * restoreTitle shows it when the flash ends. While resumed, a Timer counts idle seconds and clears
 * keep-screen-on after 120 seconds without a key or touch down.
 */
package com.briretor.activityComm;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.briretor.R;
import com.briretor.config.DebugConfig;
import com.briretor.core.AppEnv;
import com.briretor.utils.AppUtils;
import com.briretor.utils.CommonUtil;
import com.briretor.utils.Logger;
import com.briretor.utils.StatusBarUtils;
import com.briretor.utils.StringUtil;
import com.briretor.views.Rotate3dAnimation;
import com.briretor.views.TaskProgressBar;
import com.briretor.views.YmConfig;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public final class SurveyWebView extends FragmentActivity implements View.OnClickListener, WebViewFragment.TaskListener {

    protected ImageView leftButton,coinIcon;
    protected TextView titleView,rightButton;
    protected WebViewFragment contentFragment;
    protected View titleContainer;
    protected FrameLayout customHeaderContainer;
    /**
     * leftState 0 means close mode (close icon unless showBack, and handleBack(true)); any other
     * value means back mode. rightState picks the right button mode described at setEntryMode.
     */
    protected int leftState = 0/*关闭*/,rightState = 0,titleBarBgColor,titleBarTextColor;
    protected boolean fullscreen,showBack = false;
    protected String rightText,currentTitle;
    /**
     * lastTapTime and tapCount are only used by the title-tap debug toggle in onClick.
     */
    protected long lastTapTime ;
    protected int tapCount;

    private Timer screenTimer = null;
    /**
     * Written by the Timer thread and by the UI thread on key and touch events, hence volatile.
     */
    private volatile long idleSeconds = 0;
    /**
     * Mirrors FLAG_KEEP_SCREEN_ON so setScreenOn only touches the window when the state actually
     * changes.
     */
    private boolean keepScreenOn = false;

    private void setScreenOn(boolean on) {
        if (keepScreenOn != on) {
            keepScreenOn = on;
            if (on) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    private void slideTitle(boolean up, AnimatorListener listener) {
        // up=true moves from one title height below to 0, sliding in; up=false moves from 0 to one
        // height above, sliding out. The height is read when the animation starts.
        ObjectAnimator slideAnim = ObjectAnimator.ofFloat(titleView, "translationY", up ? titleView.getHeight() : 0, up ? 0 : -titleView.getHeight());
        slideAnim.setDuration(up ? 300 : 200);
        slideAnim.addListener(listener);
        slideAnim.start();
    }

    /**
     * Sequence: slide out, swap in the reward text with pickTextColor, slide in, wait 3000 ms,
     * then restoreTitle. titleAnimating stays true over the whole chain and is cleared only when
     * restoreTitle's slide-in ends.
     */
    private void flashTitle(final String text) {
        final AnimatorListener slideInListener = new AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                titleView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        restoreTitle();
                    }
                },3000);
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        };
        slideTitle(false,new AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                titleView.setText(text);
                pickTextColor();

                slideTitle(true,slideInListener);
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

    }

    /**
     * Gives the title's parent equal left and right margins so the title stays centered between
     * the buttons. Example: left button visible at 96 px, right at 100 px, density 2: right needs
     * 100 + 20 + 24 = 144, so both margins become 144. The parent must be a LinearLayout inside a
     * RelativeLayout; any exception leaves the margins unchanged.
     */
    private void adjustTitleMargins(){
        if(isFinishing()){
            return;
        }
        try{
            int maxMargin = 0;
            if(leftButton.getVisibility() == View.VISIBLE){
                maxMargin = leftButton.getWidth();
            }
            if(rightButton.getVisibility() == View.VISIBLE){
                maxMargin = Math.max(maxMargin,rightButton.getWidth() + CommonUtil.dp2px(10f) + CommonUtil.dp2px(12f));
            }
            int margin = Math.max(maxMargin,0);
            {
                LinearLayout ll = (LinearLayout) titleView.getParent();
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ll.getLayoutParams();
                rlp.leftMargin = margin;
                rlp.rightMargin = margin;
                ll.setLayoutParams(rlp);
            }
        }catch(Throwable e){

        }
    }

    /**
     * One shared Runnable, so removeCallbacks followed by postDelayed(500) restarts the delay and
     * several changes in a row trigger a single margin update after the button widths settle.
     */
    private Runnable adjustMarginsTask = new Runnable() {
        @Override
        public void run() {
            adjustTitleMargins();
        }
    };

    /**
     * Slides the flashed text out and brings back currentTitle, which may have changed through
     * setTitle or showReward during the flash, with the normal text color.
     */
    private void restoreTitle(){
        AnimatorListener slideInListener = new AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                titleAnimating = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        };
        slideTitle(false,new AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                titleView.setText(currentTitle);
                applyTextColor();
                slideTitle(true,slideInListener);
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    @Override
    public void showReward(String title) {
        // Titles are compared case-insensitively, so a title differing only in case from the
        // current one is ignored.
        if(StringUtil.isEmpty(title) || title.equalsIgnoreCase(currentTitle)){
            return;
        }
        this.currentTitle = title;
        // Unlike setTitle, this shows the coin icon beside the title.
        coinIcon.setVisibility(View.VISIBLE);
        if( ! titleAnimating){
            titleView.setText(title);
        }
    }

    @Override
    public void setTipText(String text) {
        // The text is kept even while hidden, so a later setEntryMode(1) can show it.
        // rightTextLocked stops both paths from changing the button.
        rightText = text;
        if(rightState == 1 && ! rightTextLocked){
            if(StringUtil.isNotEmpty(rightText)){
                rightButton.setText(rightText);
                rightButton.setVisibility(View.VISIBLE);
            } else {
                rightButton.setVisibility(View.INVISIBLE);
            }
            titleContainer.removeCallbacks(adjustMarginsTask);
            titleContainer.postDelayed(adjustMarginsTask, 500);
        }
    }

    @Override
    public void onRewardResult(String title) {
        // The coin spins only when it is visible and no spin is running; rotateAnim goes back to
        // null when the 800 ms spin ends, which lets the next reward spin it.
        if(coinIcon.getVisibility() == View.VISIBLE && rotateAnim == null){
            rotateAnim = new Rotate3dAnimation(0, 360,coinIcon.getWidth()/2,coinIcon.getHeight()/2,0,true);
            rotateAnim.setDuration(800);
            rotateAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rotateAnim = null;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            coinIcon.startAnimation(rotateAnim);
        }
        // A reward text arriving during a flash is dropped rather than queued.
        if(StringUtil.isNotEmpty(title) && ! titleAnimating){
            titleAnimating = true;
            flashTitle(title);
        }
    }

    @Override
    public float getTaskProgress() {
        // Returns the status bar height in pixels in fullscreen mode, falling back to 20 dp if the
        // lookup throws, and 0 when the title bar is shown.
        if(fullscreen){
            try{
                return CommonUtil.getStatusBarHeight(this);
            }catch(Throwable e){
                return CommonUtil.dp2px(20f);
            }
        } else {
            return 0;
        }
    }

    private AnimatorSet iconAnimator;

    @Override
    public void setEntryMode(int state) {
        // rightState 1 shows rightText and runs the JS callback on click. State 2 shows "关闭" and
        // goes back in history. Any other state hides the button. While rightTextLocked, state 1
        // leaves the button as it is.
        if (rightState == state) {
            // The early return means repeating the same state does not re-read rightText;
            // setTipText handles text changes while in state 1.
            return;
        }

        rightState = state;

        if (state == 1 && ! rightTextLocked) {
            if(StringUtil.isNotEmpty(rightText)){
                rightButton.setText(rightText);
                rightButton.setVisibility(View.VISIBLE);
            } else {
                rightButton.setVisibility(View.INVISIBLE);
            }
        } else if (state == 2) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText("关闭");
        } else if (state != 1) {
            rightButton.setVisibility(View.INVISIBLE);
        }
        titleContainer.removeCallbacks(adjustMarginsTask);
        titleContainer.postDelayed(adjustMarginsTask, 500);
    }

    @Override
    public boolean isImmersive() {
        return fullscreen;
    }

    /**
     * Skips work only when the state is unchanged, flag is 0 and no pulse is running, so a flag
     * greater than 0 always restarts the pulse and a flag 0 call during a pulse cancels it.
     */
    @Override
    public void updateTabState(int state, int flag) {
        if(leftState == state && flag == 0 && (iconAnimator == null || !iconAnimator.isRunning())){
            return;
        }

        leftState = state;

        // The back icon is used when the intent asked for it with "back" or when the state is
        // non-zero; otherwise the close icon. Both are tinted with the current text color.
        if (showBack || state != 0) {
            leftButton.setImageDrawable(CommonUtil.tintDrawable(getResources().getDrawable(CommonUtil.getResId(R.drawable.ym_briretor_toolbar_back,"ym_briretor_toolbar_back","drawable")),titleBarTextColor));
        } else {
            leftButton.setImageDrawable(CommonUtil.tintDrawable(getResources().getDrawable(CommonUtil.getResId(R.drawable.ym_briretor_toolbar_close,"ym_briretor_toolbar_close","drawable")),titleBarTextColor));
        }

        titleContainer.removeCallbacks(adjustMarginsTask);
        titleContainer.postDelayed(adjustMarginsTask, 500);

        if (iconAnimator != null) {
            // Animator.cancel also fires onAnimationEnd, which puts alpha and scale back to 1
            // before a new pulse starts.
            iconAnimator.cancel();
            iconAnimator = null;
        }

        // Pulse the left button once per second, flag times
        if (flag > 0) {
            // Example flag=2: alpha becomes 0.6, 0, 0.6, 0, 0.6 and scale 1, 0, 1, 0, 1 over 2000
            // ms linear, so the icon shrinks away and returns twice and ends at alpha 0.6 before
            // the end listener resets it to 1.
            float[] alpha = new float[2 * flag + 1];
            float[] scale = new float[2 * flag + 1];

            for (int index = 0; index < flag; ++index) {
                alpha[2 * index] = 0.6f;
                alpha[2 * index + 1] = 0.0f;
                scale[2 * index] = 1.0f;
                scale[2 * index + 1] = 0.0f;
            }

            alpha[2 * flag] = 0.6f;
            scale[2 * flag] = 1.0f;

            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(leftButton, "alpha", alpha);
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(leftButton, "scaleX", scale);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(leftButton, "scaleY", scale);

            iconAnimator = new AnimatorSet();
            iconAnimator.playTogether(alphaAnim, scaleXAnim, scaleYAnim);
            iconAnimator.setDuration(flag * 1000L);
            iconAnimator.setInterpolator(new LinearInterpolator());
            iconAnimator.addListener(new AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    leftButton.setAlpha(1.0f);
                    leftButton.setScaleX(1.0f);
                    leftButton.setScaleY(1.0f);
                    iconAnimator = null;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            iconAnimator.start();
        }
    }

    @Override
    public void hideTaskBar(){
        // Both hideTaskBar and showTaskBar end in applyTheme, which does nothing in fullscreen
        // mode, though the stored colors still change.
        if(titleBarBgColor == YmConfig.getTitleBarBgColor()
                && titleBarTextColor == YmConfig.getTitleBarTextColor()){
            return;
        }
        titleBarBgColor = YmConfig.getTitleBarBgColor();
        titleBarTextColor = YmConfig.getTitleBarTextColor();
        applyTheme();
    }

    @Override
    public void setTitle(String title) {
        if(StringUtil.isEmpty(title) || title.equalsIgnoreCase(currentTitle)){
            return;
        }
        this.currentTitle = title;
        // A plain title hides the coin icon that showReward shows.
        coinIcon.setVisibility(View.GONE);
        if( ! titleAnimating){
            titleView.setText(title);
        }
    }

    private void applyTextColor() {
        titleView.setTextColor(titleBarTextColor);
    }

    private void pickTextColor(){
        // White text on the 0xffdf4f26 background that showTaskBar sets; 0xffff4d4d on any other
        // background.
        titleView.setTextColor(titleBarBgColor == 0xffdf4f26 ? Color.WHITE : 0xffff4d4d);
    }

    /**
     * Non-null only while a coin spin runs.
     */
    Rotate3dAnimation rotateAnim = null;

    /**
     * Set by onRewardResult before flashTitle and cleared at the end of restoreTitle's slide-in.
     */
    boolean titleAnimating = false;

    @Override
    public void showTaskBar() {
        // Switches to the fixed background and white text. hideTaskBar switches back to the
        // YmConfig colors. Both are no-ops when the colors already match.
        if(titleBarBgColor == 0xffdf4f26 && titleBarTextColor == Color.WHITE){
            return;
        }
        titleBarBgColor = 0xffdf4f26;
        titleBarTextColor = Color.WHITE;
        applyTheme();
    }

    /**
     * 超过两分钟没有操作置灯.
     */
    private void startIdleTimer() {
        // The counter starts at zero on every resume. Ticks run every second after a one-second
        // delay on the Timer's own thread, so the window flag change is posted to the UI thread;
        // the counter then restarts, so the flag is cleared again each further 120 idle seconds.
        idleSeconds = 0;
        if (screenTimer == null) {
            screenTimer = new Timer();
        }
        screenTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                idleSeconds++;
                if (idleSeconds >= 120) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setScreenOn(false);
                        }
                    });
                    idleSeconds = 0;
                }
            }
        }, 1000, 1000);
    }

    private void stopIdleTimer() {
        if (screenTimer != null) {
            // A cancelled Timer cannot schedule new tasks, so it is dropped here and
            // startIdleTimer builds a fresh one on the next resume.
            screenTimer.cancel();
            screenTimer = null;
        }
    }

    /**
     * Static, so it applies to every instance: while true, setTipText and setEntryMode(1) leave
     * the right button as it is, though rightText and rightState are still recorded.
     */
    public static boolean rightTextLocked;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key down counts as activity: it restarts the idle count and turns keep-screen-on
        // back on, and the event still goes on to normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            idleSeconds = 0;
            setScreenOn(true);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first finger down counts as activity, not moves or lifts.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            idleSeconds = 0;
            setScreenOn(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void applyTheme(){
        // In fullscreen mode the title bar is hidden and initViews has already set the status bar,
        // so nothing is painted here.
        if(fullscreen){
            return;
        }
        CommonUtil.setStatusBarColor(this,titleBarBgColor);
        View root = (View) titleContainer.getParent();
        root.setBackgroundColor(titleBarBgColor);

        titleContainer.setBackgroundColor(titleBarBgColor);
        // The same close-or-back choice as updateTabState, retinted with the current text color.
        if (showBack || leftState != 0) {
            leftButton.setImageDrawable(CommonUtil.tintDrawable(getResources().getDrawable(CommonUtil.getResId(R.drawable.ym_briretor_toolbar_back,"ym_briretor_toolbar_back","drawable")),titleBarTextColor));
        } else {
            leftButton.setImageDrawable(CommonUtil.tintDrawable(getResources().getDrawable(CommonUtil.getResId(R.drawable.ym_briretor_toolbar_close,"ym_briretor_toolbar_close","drawable")),titleBarTextColor));
        }


        rightButton.setTextColor(titleBarTextColor);
        titleView.setTextColor(titleBarTextColor);
    }


    /**
     * The fragment class comes from the "fragment_class" extra and is built by reflection with its
     * no-argument constructor; it must be WebViewFragment or a subclass, or the cast throws and
     * onCreate finishes. The fragment gets all intent extras as arguments and this activity as its
     * listener.
     */
    protected void initViews() throws ClassNotFoundException, IllegalAccessException, InstantiationException{
        showBack = getIntent().getBooleanExtra("back", false);
        fullscreen = getIntent().getBooleanExtra("fullscreen", false);
        String clazz = getIntent().getStringExtra("fragment_class");
        contentFragment = (WebViewFragment) Class.forName(StringUtil.isEmpty(clazz) ? "com.briretor.activityComm.WebViewFragment" : clazz).newInstance();
        TaskProgressBar progressBar = findViewById(CommonUtil.getResId(R.id.ym_briretor_progressBar_ll,"ym_briretor_progressBar_ll","id"));
        contentFragment.setTaskProgressBar(progressBar);
        contentFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(CommonUtil.getResId(R.id.ym_briretor_content_fl,"ym_briretor_content_fl","id"), contentFragment, "ym_webview_1").commitAllowingStateLoss();
        contentFragment.setListener(this);

        try{
            // A view can have only one parent, so the shared custom header is detached from any
            // earlier container before being added here; failures leave the header container
            // hidden.
            View header = YmConfig.getCustomReadHeader();
            if(header != null){
                if(header.getParent() != null){
                    ((ViewGroup)header.getParent()).removeView(header);
                }
                customHeaderContainer = findViewById(CommonUtil.getResId(R.id.ym_briretor_custom_header_container,"ym_briretor_custom_header_container","id"));
                customHeaderContainer.setVisibility(View.VISIBLE);
                customHeaderContainer.addView(header, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            }
        }catch(Exception e){}

        titleContainer = findViewById(CommonUtil.getResId(R.id.ym_briretor_title_text_container,"ym_briretor_title_text_container","id"));
        titleView = findViewById(CommonUtil.getResId(R.id.ym_briretor_title_tv,"ym_briretor_title_tv","id"));
        titleView.setOnClickListener(this);

        coinIcon = findViewById(CommonUtil.getResId(R.id.ym_briretor_title_coin_iv,"ym_briretor_title_coin_iv","id"));
        coinIcon.setVisibility(View.GONE);

        leftButton = findViewById(CommonUtil.getResId(R.id.ym_briretor_toolbar_left_btn,"ym_briretor_toolbar_left_btn","id"));
        leftButton.setOnClickListener(this);
        rightButton = findViewById(CommonUtil.getResId(R.id.ym_briretor_toolbar_right_btn,"ym_briretor_toolbar_right_btn","id"));
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.INVISIBLE);
        // Fullscreen hides the title bar and lets content draw behind a transparent status bar;
        // otherwise a margin update is queued once the buttons have been laid out.
        if(fullscreen){
            try{
                titleContainer.setVisibility(View.GONE);
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // Drop the top inset so content draws under the status bar
                window.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        // The decor view applies the insets first, then the top system inset is
                        // reported as 0 while left, right and bottom stay as they were.
                        insets = v.onApplyWindowInsets(insets);
                        return insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(),
                                0, insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                    }
                });
                ViewCompat.requestApplyInsets(window.getDecorView());
                StatusBarUtils.setColor(this,0,0);
                StatusBarUtils.setImmersive(this);
            }catch(Throwable e){}
        } else {
            titleContainer.removeCallbacks(adjustMarginsTask);
            titleContainer.postDelayed(adjustMarginsTask, 500);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded so the web fragment can handle requests it started.
        contentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            // Left-button taps are ignored while the pulse runs; otherwise handleBack gets true in
            // close mode and false in back mode.
            if( (iconAnimator == null || !iconAnimator.isRunning()) ){
                contentFragment.handleBack(leftState == 0);
            }
            return;
        }
        if (v == rightButton) {
            // Right-button taps do nothing in any state other than 1 or 2, matching the hidden
            // button.
            if(rightState == 1){
                contentFragment.invokeJsCallback();
            } else  if(rightState == 2){
                contentFragment.goBackInHistory();
            }
            return;
        }
        if (v == titleView) {
            // Rapid taps on the title toggle debug mode
            long currentTimeMillis = System.currentTimeMillis();
            // The three-second window is measured from the first tap, since later taps do not move
            // lastTapTime. Trace: tap 1 starts the window with tapCount 0, taps 2 to 9 raise it to
            // 8, and tap 10 sees 8 > 7 and toggles debug mode.
            if ((currentTimeMillis - lastTapTime) > 3000) {
                lastTapTime = currentTimeMillis;
                tapCount = 0;
                return;
            }
            if (tapCount++ > 7) {
                String text;
                if (DebugConfig.isDebug()) {
                    DebugConfig.setDebug(false);
                    text = "关闭DEBUG模式";
                } else {
                    DebugConfig.setDebug(true);
                    text = "打开DEBUG模式";
                }

                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
                // Resetting lastTapTime makes the next tap start a fresh window.
                lastTapTime = 0;
            }
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Logger.log("SurveyWebView","回收后被系统恢复");
            // Removing the saved fragment state before super.onCreate stops FragmentActivity from
            // recreating the old fragments, since a restored instance finishes right after.
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        if(savedInstanceState!=null){
            finish();
            return;
        }
        // All setup reads intent extras, so an intent without extras closes the activity.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }
        AppEnv.getInstance().init(this.getApplication());
        setContentView(CommonUtil.getResId(R.layout.ym_briretor_webview_layout,"ym_briretor_webview_layout","layout"));
        titleBarBgColor = YmConfig.getTitleBarBgColor();
        titleBarTextColor = YmConfig.getTitleBarTextColor();
        // Any failure while building views or applying the theme finishes the activity.
        // onPageReady is posted to the title container so it runs after the view is attached and
        // queued behind the first layout.
        try {
            initViews();
            applyTheme();
            titleContainer.post(new Runnable() {
                @Override
                public void run() {
                    AppUtils.onPageReady();
                }
            });
        } catch (Throwable e) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 动画播放时拦截按键事件.
        if (iconAnimator != null && iconAnimator.isRunning()) {
            return true;
        }
        // true-事件被webview处理了
        return contentFragment.handleKeyBack(keyCode,event)
                || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause clears keep-screen-on and stops the idle timer; only a pause that ends the
        // activity also empties the custom header container, so the header view is no longer
        // attached to this screen.
        setScreenOn(false);
        stopIdleTimer();
        if(isFinishing() ){
            try{
                if (customHeaderContainer != null) {
                    customHeaderContainer.removeAllViews();
                    customHeaderContainer = null;
                }
            }catch(Exception e){

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume keeps the screen on again and restarts the idle count from zero.
        setScreenOn(true);
        startIdleTimer();
    }
}
