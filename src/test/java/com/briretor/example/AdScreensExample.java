package com.briretor.example;

import static com.briretor.activityComm.AdScreensTest.idle;
import static com.briretor.activityComm.AdScreensTest.js;
import static com.briretor.activityComm.AdScreensTest.navigate;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briretor.R;
import com.briretor.YmInterstitialAd;
import com.briretor.YmRewardAd;
import com.briretor.activityComm.InterstitialAdWebView;
import com.briretor.activityComm.RewardAdProxyActivity2;
import com.briretor.activityComm.RewardAdWebView;
import com.briretor.ad.AdManager2;
import com.briretor.ad.InterstitialAdImpl;
import com.briretor.ad.RewardAdImpl;
import com.briretor.config.DebugConfig;
import com.briretor.config.Prefs;
import com.briretor.views.CommonWebView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad task screens: a reward ad shown as the host shows it, its page's bridge calls as a real
 * page makes them, a product ad action, an interstitial ad task and an illegal page. Start runs it
 * while the stand-in server runs.
 */
class AdScreensExample {

    private static final List<String> events = new ArrayList<>();

    private static void print(String what, Object result) {
        System.out.println("[start] " + what + " -> " + result);
    }

    static void run() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // A reward ad as YmLoadManager builds it, shown by the host: the proxy screen waits for its page.
        RewardAdImpl ad = rewardAd("demo-reward", "{countdown:3, preCountdown:1, closeDelay:1, rewardAd:{}, errorRate:0, interstitialFlags:1}");
        ad.showRewardAd(host);
        Activity proxy = startNext(host, RewardAdProxyActivity2.class);
        print("RewardAd.showRewardAd before its page loaded", proxy.getClass().getSimpleName() + " " + tree(proxy.getWindow().getDecorView()));
        CommonWebView webView = ad.getCachedWebView();
        navigate(webView, ad.getUrl());
        idle(500);
        RewardAdWebView screen = startNext(proxy, RewardAdWebView.class);
        print("RewardAdWebView", tree(screen.getWindow().getDecorView()));

        js(webView, "setReadCondition", "{condition:{timeout:1, maxHelpCount:3, title:{titleNNF:'读完本页领奖励', titleLF:'奖励已到账'}}}");
        js(webView, "onAdItemChanged", "{adId:'demo-reward', taskType:'buy', jumpPages:'dzad', duration:1}");
        js(webView, "onTaskPageReady");
        js(webView, "onStateRefresh");
        idle(3000);
        print("reward page: help config, countdown", text(screen, R.id.ym_briretor_title_tv)
                + ", countdown " + text(screen, R.id.ym_briretor_countdown_tv) + ", page told " + shadowOf(webView).getLastLoadedUrl());

        js(webView, "onProductInfoUpdate", "{productId:'book-gift', androidChannal:'shop'}");
        rewardAd("demo-product", "{}");
        js(webView, "onAdActionRequest", "demo-product");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        print("ad action on a product ad", "dialog \"" + shadowOf(dialog).getMessage() + "\", events " + events);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        print("product dialog confirmed", "events " + events + ", page " + shadowOf(webView).getLastLoadedUrl());

        while (shadowOf(screen).getNextStartedActivity() != null) {
            // screens the earlier examples started
        }
        js(webView, "onInterstitialRequest", "{productId:'ym-interstitial', androidChannal:'shop'}");
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 3000);
        Intent next = shadowOf(screen).getNextStartedActivity();
        print("secondary interstitial before the reward (flags 1)", next == null ? "no screen started (no ad loaded from /api/ad/load)" : next.getComponent().getShortClassName());

        js(webView, "onAdJumpConfig", "{firstJump:'挑一件好书', secondJump:'打开详情', interactionDesc:'滑动浏览', thirdJump:'再看一会'}");
        js(webView, "onAdInteraction", "secondJump");
        idle(400);
        print("jump config and second jump", "task bar " + tree(screen.findViewById(R.id.ym_briretor_progressBar_ll)));
        js(webView, "onAdInteraction", "interactTouch");
        waitUntil(() -> events.contains("complete"), 5000);
        js(webView, "onRewardCallback", "onReward");
        print("task complete", text(screen, R.id.ym_briretor_title_tv) + ", events " + events + ", page told " + shadowOf(webView).getLastLoadedUrl());
        js(webView, "onTaskReset", "{}");
        idle(400);
        screen.findViewById(R.id.ym_briretor_colse_iv).performClick();
        print("reward ad closed", "events " + events + ", finishing " + screen.isFinishing());

        buyTaskAndEarlyClose();
        interstitial(host);
        illegalPage();
    }

    private static RewardAdWebView show(RewardAdImpl ad) {
        Intent intent = new Intent().putExtra("id", ad.getAdData().getAdId()).putExtra("url", ad.getUrl());
        RewardAdWebView screen = Robolectric.buildActivity(RewardAdWebView.class, intent).setup().get();
        idle(10);
        return screen;
    }

    private static void buyTaskAndEarlyClose() throws Exception {
        events.clear();
        RewardAdImpl ad = rewardAd("demo-buy", "{countdown:3, closeDelay:1}");
        RewardAdWebView screen = show(ad);
        CommonWebView webView = ad.getCachedWebView();
        navigate(webView, ad.getUrl());
        js(webView, "onAdItemChanged", "{taskType:'buy', jumpPages:'item.htm', duration:1, processRate:1}");
        js(webView, "onTaskPageReady");
        navigate(webView, "https://shop.example/list");
        navigate(webView, "https://shop.example/item.htm?id=7");
        idle(400);
        print("buy task: first jump, then a page with the keyword item.htm", "task bar " + tree(screen.findViewById(R.id.ym_briretor_progressBar_ll)));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        print("back to the first jump, back again", "on " + webView.getUrl() + ", " + tree(screen.findViewById(R.id.ym_briretor_help_mask_rl)));
        screen.findViewById(R.id.ym_briretor_help_ok_tv).performClick();
        waitUntil(() -> events.contains("complete"), 5000);
        print("quick pass", "events " + events + ", quick passes used " + Prefs.getInt("reward_help_count", 0));

        events.clear();
        RewardAdImpl skip = rewardAd("demo-skip", "{countdown:3, closeDelay:1}");
        screen = show(skip);
        js(skip.getCachedWebView(), "onTaskPageReady");
        idle(1100);
        screen.findViewById(R.id.ym_briretor_colse_iv).performClick();
        String told = shadowOf(skip.getCachedWebView()).getLastLoadedUrl();
        js(skip.getCachedWebView(), "onFinishRequest");
        print("closed before the task", "page told " + told + ", then onFinishRequest: events " + events);
    }

    private static void interstitial(Activity host) throws Exception {
        events.clear();
        InterstitialAdImpl ad = new InterstitialAdImpl(new JSONObject(
                "{adId:'demo-interstitial', url:'https://ads.example/demo-interstitial', config:{countdown:3, closeDelay:2, closePosition:3}}"));
        AdManager2.register(ad);
        ad.setInterstitialAdInteractionListener(new YmInterstitialAd.InterstitialAdInteractionListener() {
            public void onAdShow() { events.add("show"); }
            public void onAdClick() { events.add("click"); }
            public void onAdClose() { events.add("close"); }
            public void onAdError() { events.add("error"); }
        });
        ad.showInterstitialAd(host);
        InterstitialAdWebView screen = startNext(host, InterstitialAdWebView.class);
        print("InterstitialAdWebView", tree(screen.getWindow().getDecorView()));
        View floatClose = screen.findViewById(R.id.ym_briretor_float_close_iv);
        idle(1100);
        String early = visibility(floatClose);
        idle(1000);
        print("interstitial close button", "after 1 s " + early + ", after 2 s " + visibility(floatClose));
        CommonWebView webView = ad.getWebView();
        navigate(webView, ad.getUrl());
        js(webView, "setReadCondition", "{condition:{timeout:1}}");
        js(webView, "onAdItemChanged", "{duration:1}");
        js(webView, "onTaskPageReady");
        navigate(webView, "https://news.example/story");
        View complete = screen.findViewById(R.id.ym_briretor_complete_tv);
        waitUntil(() -> complete.getVisibility() == View.VISIBLE, 5000);
        idle(400);
        complete.performClick();
        js(webView, "onTaskReset", "{}");
        idle(400);
        screen.findViewById(R.id.ym_briretor_colse_iv).performClick();
        print("interstitial task", text(screen, R.id.ym_briretor_title_tv) + ", back on " + webView.getUrl()
                + ", events " + events + ", finishing " + screen.isFinishing());
    }

    private static void illegalPage() throws Exception {
        events.clear();
        Prefs.putInt(DebugConfig.getKey("auto_close_flags"), 2);
        Prefs.putInt(DebugConfig.getKey("no_capture_close_delay"), 100);
        RewardAdImpl ad = rewardAd("demo-illegal", "{countdown:3, closeDelay:1}");
        RewardAdWebView screen = show(ad);
        navigate(ad.getCachedWebView(), ad.getUrl());
        print("page that never reports its task", ShadowToast.getTextOfLatestToast() + ", events " + events + ", finishing " + screen.isFinishing());
        Prefs.putInt(DebugConfig.getKey("auto_close_flags"), 0);
    }

    private static RewardAdImpl rewardAd(String id, String config) throws Exception {
        RewardAdImpl ad = new RewardAdImpl(new JSONObject("{adId:'" + id + "', url:'https://ads.example/" + id
                + "', adInfo:{productAdFlag:'1'}, config:" + config + "}"));
        AdManager2.register(ad);
        ad.setRewardAdInteractionListener(new YmRewardAd.RewardAdInteractionListener() {
            public void onAdShow() { events.add(id + ":show"); }
            public void onAdClick() { events.add(id + ":click"); }
            public void onAdClose() { events.add(id + ":close"); }
            public void onAdError() { events.add(id + ":error"); }
            public void onAdComplete() { events.add("complete"); }
            public void onAdSkipped() { events.add(id + ":skipped"); }
            public void onRewardVerify() { events.add("reward"); }
        });
        return ad;
    }

    /** The screen the activity started, created and resumed as the system would. */
    private static <T extends Activity> T startNext(Activity from, Class<T> screen) {
        T next = Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
        idle(10);
        return next;
    }

    private static void waitUntil(java.util.function.BooleanSupplier done, long ms) throws InterruptedException {
        for (long waited = 0; waited < ms && !done.getAsBoolean(); waited += 10) {
            Thread.sleep(10);
            idle(10);
        }
    }

    private static String text(Activity activity, int id) {
        return "\"" + ((TextView) activity.findViewById(id)).getText() + "\"";
    }

    private static String visibility(View view) {
        return view.getVisibility() == View.VISIBLE ? "visible" : "hidden";
    }

    /** The visible views under view, briefly: class names, and texts in quotes. */
    private static String tree(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        String name = view.getClass().getSimpleName();
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? name : name + " \"" + text.toString().replace('\n', ' ') + "\"";
        }
        if (!(view instanceof ViewGroup) || view instanceof CommonWebView) {
            return name;
        }
        StringBuilder tree = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            String child = tree(((ViewGroup) view).getChildAt(i));
            if (!child.isEmpty()) {
                tree.append(tree.length() == 0 ? "" : ", ").append(child);
            }
        }
        return tree.length() == 0 ? name : name + "[" + tree + "]";
    }
}
