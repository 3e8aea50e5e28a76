/*
 * Drives the SDK end to end as one Robolectric test and prints each result instead of asserting
 * it. run starts a StubServer from stubs/server-data.json and then, in order, reads an id through
 * a local Binder, calls each TapSDKModule method by name, boots the app hook and a deep link,
 * calls the novel module's JS methods, and loads and shows ads through each adapter. The server is
 * stopped in a finally block. The shared activity and container host every module and ad view.
 * waitFor and open advance the main looper so that posted work and started screens are observed.
 */
package com.briretor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.briretor.activityComm.SchemeActivity;
import com.briretor.ad.AdRegistry;
import com.briretor.ad.RewardAdInstance;
import com.briretor.core.AppEnv;
import com.briretor.deviceid.OpenDeviceIdProxy;
import com.briretor.server.StubServer;
import com.briretor.uniapp.IYmNovelModule;
import com.briretor.uniapp.YmNovelAppProxy;
import com.briretor.views.CommonWebView;

import io.dcloud.api.custom.UniAdCustomAdapter;
import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.UniAdCustomBaseLoader;
import io.dcloud.api.custom.type.draw.UniAdCustomDrawAdLoader;
import io.dcloud.api.custom.type.feed.UniAdCustomNativeAd;
import io.dcloud.api.custom.type.feed.UniAdCustomNativeAdLoader;
import io.dcloud.api.custom.type.full.UniAdCustomFullScreenVideoLoader;
import io.dcloud.api.custom.type.interstitial.UniAdCustomInterstitialLoader;
import io.dcloud.api.custom.type.reward.UniAdCustomRewardLoader;
import io.dcloud.api.custom.type.splash.UniAdCustomSplashLoader;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.sdk.core.entry.DCloudAOLSlot;
import io.dcloud.sdk.core.module.DCBaseAOLLoader;
import io.dcloud.sdk.poly.adapter.custom.bz.CustomBZAdapter;
import io.dcloud.sdk.poly.adapter.custom.fl.CustomFLAdapter;
import io.dcloud.sdk.poly.adapter.sgm.SGMSplashAOL;
import io.dcloud.sdk.poly.adapter.yuemeng.YuemengAdapter;
import io.dcloud.uniplugin.TapSDKModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The start: does the host's part (the uni-app runtime, an app, the uni-ad host) under Robolectric
 * against the stand-in server and prints what the SDK's code gives back. The page's own calls and
 * the user's taps are left to the tests. Run it with {@code mvn -q test -Pstart}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * The application whose shadow open polls for started screens and whose package info the app
     * step edits.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One activity, created and resumed by setup, is the page for both modules and the context for
     * the ad adapters.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The activity's content frame; splash ads and rendered native or draw items are added to it.
     */
    private final FrameLayout container = activity.findViewById(android.R.id.content);

    private static void print(String what, Object result) {
        System.out.println("[start] " + what + " -> " + result);
    }

    /** Runs the main thread's posted work until done holds, for at most five seconds. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each of the 100 rounds runs 50 ms of main-looper time, so posted work executes, and then
        // sleeps 50 ms of real time for other threads. When the limit passes it returns silently
        // with the condition still false.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** A JS function: prints what reaches it, as JS gets it. */
    private static class Js implements UniJSCallback {
        private final String name;
        /**
         * The most recent value delivered; it stays null until the first answer, which answered
         * polls for.
         */
        private Object last;

        Js(String name) { this.name = name; }

        /**
         * One-shot and keep-alive deliveries are treated alike, so both are recorded and printed.
         */
        @Override public void invoke(Object data) { invokeAndKeepAlive(data); }

        @Override public void invokeAndKeepAlive(Object data) {
            last = data;
            print(name, data);
        }

        /** Waits for the first answer. */
        Map<?, ?> answered() throws InterruptedException {
            waitFor(() -> last != null);
            // The cast assumes the answer is a map; if nothing arrived within the wait, this
            // returns null.
            return (Map<?, ?>) last;
        }
    }

    @Test
    public void run() throws Exception {
        // start returns the server's base URL, which is printed; the server reads its data from
        // this JSON file.
        StubServer server = new StubServer(new File("stubs/server-data.json"));
        print("stand-in server", server.start());
        try {
            deviceId();
            tapTap();
            app();
            novelModule();
            adapters();
        } finally {
            // Runs even when a step throws, so the server never outlives the test.
            server.stop();
        }
    }

    /** A vendor id service on a local Binder, read through the SDK's proxy. */
    private void deviceId() {
        // Answers every transaction code with the same string once the token matches, so this step
        // does not depend on which code the proxy uses.
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                reply.writeNoException();
                reply.writeString("oaid-from-local-service");
                return true;
            }
        };
        print("OpenDeviceIdProxy.getOaid", new OpenDeviceIdProxy(service).getOaid());
    }

    /** The uni-app runtime: a page instance makes the TapTap module and JS calls each method once, by name. */
    private void tapTap() throws Exception {
        // createModule binds the module to a page instance for this activity before any JS-style
        // call reaches it.
        TapSDKModule module = new UniSDKInstance(activity).createModule(TapSDKModule.class);
        // Each row is a method name and its JSON argument; registerComplianceCallback must come
        // before startCompliance, because the loop awaits the registered callback there.
        String[][] calls = {{"testInit", "{\"region\":\"CN\"}"},
                {"init", "{\"clientId\":\"demo-client\",\"clientToken\":\"demo-token\",\"region\":\"GLOBAL\"}"},
                {"login", "{}"}, {"getCurrentUser", "{}"}, {"checkLoginStatus", "{}"},
                {"registerComplianceCallback", "{}"}, {"startCompliance", "{\"userIdentifier\":\"player-1\"}"},
                {"getAgeRange", "{}"}, {"getRemainingTime", "{}"}, {"exitCompliance", "{}"}, {"logout", "{}"}};
        // Holds the registerComplianceCallback callback until startCompliance; if it were still
        // null there, compliance.answered() would throw.
        Js compliance = null;
        for (String[] call : calls) {
            Js js = new Js("TapSDKModule." + call[0] + " " + call[1]);
            // Looks the method up by its name string with the (JSONObject, UniJSCallback)
            // signature that every listed method must have, and parses the argument text into a
            // JSONObject.
            TapSDKModule.class.getMethod(call[0], JSONObject.class, UniJSCallback.class)
                    .invoke(module, JSONObject.parseObject(call[1]), js);
            // The compliance callback answers with the start's compliance result, not to the call.
            if (call[0].equals("registerComplianceCallback")) {
                compliance = js;
                continue;
            }
            // Waits up to five seconds for this call's own answer before the next call starts, so
            // the calls run one at a time.
            js.answered();
            if (call[0].equals("startCompliance")) {
                // startCompliance is awaited twice: through its own callback above and through the
                // callback registered earlier.
                compliance.answered();
            }
        }
    }

    /** The app: its uni-app hook reads YM_APPID; a yuemeng:// link reaches SchemeActivity. */
    private void app() throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString("YM_APPID", "demo-app");
        // Writes meta-data into the package info Robolectric keeps for this app, so the hook's
        // YM_APPID lookup finds "demo-app".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        new YmNovelAppProxy().onCreate(app);
        print("YmNovelAppProxy.onCreate with YM_APPID=demo-app: SDK app id", AppEnv.appId);
        // The reader URL is percent-encoded so that its own ? and = stay inside the url parameter,
        // e.g. "/reader?bookId=book-12" becomes "%2Freader%3FbookId%3Dbook-12".
        String link = "yuemeng://open?url=" + Uri.encode(System.getProperty("briretor.server") + "/reader?bookId=book-12");
        // Builds SchemeActivity with the VIEW intent directly, as the system would route the link;
        // setup runs it through to resumed.
        Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        // Whatever screen SchemeActivity starts in response to the link is picked up and opened
        // here.
        open("SchemeActivity " + link);
    }

    /** The uni-app runtime calls each of the novel module's JS methods once. */
    private void novelModule() throws Exception {
        IYmNovelModule module = new UniSDKInstance(activity).createModule(IYmNovelModule.class);
        module.toast("hello from JS");
        // Robolectric records toasts, so the latest toast text shows what toast displayed.
        print("IYmNovelModule.toast", ShadowToast.getTextOfLatestToast());
        // The device's id (Robolectric's device has none).
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        module.showImei();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; if showImei copied nothing, getPrimaryClip is
        // null and this throws.
        print("IYmNovelModule.showImei: clipboard", clipboard.getPrimaryClip().getItemAt(0).getText());
        module.setOutUserId("host-user-7");

        Js load = new Js("IYmNovelModule.loadRewardAd ym-reward");
        module.loadRewardAd("{\"posId\":\"ym-reward\"}", load);
        // The load answer map carries the adId that the later isAdEnable and show calls take.
        String adId = (String) load.answered().get("adId");
        module.isAdEnable(adId, new Js("IYmNovelModule.isAdEnable " + adId));
        // This callback receives the ad's lifecycle events through invokeAndKeepAlive, so it may
        // print several times.
        module.showRewardAd(adId, new Js("IYmNovelModule.showRewardAd (event)"));
        // The reward show first starts a proxy screen; openRewardAd carries the chain on to the
        // ad's own screen.
        openRewardAd("IYmNovelModule.showRewardAd");

        Js interstitial = new Js("IYmNovelModule.loadYmInterstitialAd ym-interstitial");
        module.loadYmInterstitialAd("{\"posId\":\"ym-interstitial\"}", interstitial);
        // The interstitial needs no page-loaded step here: the screen its show starts is opened
        // directly.
        module.showInterstitialAd((String) interstitial.answered().get("adId"), new Js("IYmNovelModule.showInterstitialAd (event)"));
        open("IYmNovelModule.showInterstitialAd");

        module.openReader("book-9");
        open("IYmNovelModule.openReader(book-9)");
    }

    /**
     * Opens the proxy screen a reward ad's show started; the web view reports the ad's preloaded
     * page loaded (Robolectric's loads nothing), and the proxy screen starts the ad's screen.
     */
    private void openRewardAd(String what) throws Exception {
        // The first started screen carries an adId extra, which is used to find the ad in
        // AdRegistry.
        String adId = open(what + " before the ad's page loaded").getStringExtra("adId");
        // The cast assumes the registered ad is a RewardAdInstance, the kind that keeps a
        // preloaded web view.
        CommonWebView page = ((RewardAdInstance) AdRegistry.getAd(adId)).getCachedWebView();
        // Calls the client's onPageFinished by hand with the last URL the view was asked to load,
        // because Robolectric's web view loads nothing itself.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // Only after that report does the proxy start the ad's screen, which this second open
        // waits for.
        open(what + ", the ad's page loaded");
    }

    /**
     * Opens the screen the SDK asked the system for, as the system would, and prints it with the
     * stand-in page it loads (its extra url).
     */
    private Intent open(String what) throws Exception {
        // A one-element array lets the lambda store the result, since a local captured by a lambda
        // must be effectively final.
        Intent[] started = new Intent[1];
        // Each poll takes one started intent from the queue, so screens come out in the order they
        // were started.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The intent must name a component explicitly, otherwise getComponent is null; its class
        // is loaded and checked to be an Activity.
        Class<? extends Activity> screen = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
        // Building the screen with the same intent runs its lifecycle to resumed, which may start
        // the next screen that a later open picks up.
        Robolectric.buildActivity(screen, started[0]).setup();
        String url = started[0].getStringExtra("url");
        String page = "";
        // Screens without a url extra are printed without a page.
        if (url != null) {
            try (InputStream in = new URL(url).openStream()) {
                String html = new String(in.readAllBytes(), "UTF-8");
                // Cuts out the title element with its tags, adding 8 for the length of "</title>",
                // e.g. "<title>X</title>"; a page without a title makes substring throw.
                page = " with " + url + ", the stand-in page " + html.substring(html.indexOf("<title>"), html.indexOf("</title>") + 8);
            }
        }
        print(what + ": opens", screen.getSimpleName() + page);
        // Returned so callers can read extras such as adId.
        return started[0];
    }

    /** The uni-ad host: each adapter initialised, one ad of each loader type loaded and shown. */
    private void adapters() throws Exception {
        // Each int array lists the loader types passed to getAdsByType; they are loaded and shown
        // in array order on the given slot id.
        show("BeiZi", new CustomBZAdapter(), "bz-app", new int[] {15, 9, 4, 1}, "100250");
        show("FL", new CustomFLAdapter(), "fl-app", new int[] {7, 15, 9, 1, 10, 4}, "300180");

        List<String> heard = new ArrayList<>();
        // This splash loader is built directly for one slot and driven through its own init, load
        // and showIn, not through getAdsByType.
        SGMSplashAOL sigmob = new SGMSplashAOL(new DCloudAOLSlot("500320", true), activity);
        sigmob.init("sgm-app", "sgm-key");
        // Each callback appends its name to heard, so the print shows the order in which they
        // fired.
        sigmob.setVideoAdCallback(new DCBaseAOLLoader.VideoAdCallback() {
            public void onShow() { heard.add("onShow"); }
            public void onShowError(int code, String msg) { heard.add("onShowError(" + code + ", " + msg + ")"); }
            public void onSkip() { heard.add("onSkip"); }
            public void onClick() { heard.add("onClick"); }
            public void onClose() { heard.add("onClose"); }
        });
        // No callback is given to load; completion is detected by polling getEvents instead.
        sigmob.load(null);
        waitFor(() -> !sigmob.getEvents().isEmpty());
        sigmob.showIn(container);
        // Waits for the first video callback before printing the loader's events and the callbacks
        // together.
        waitFor(() -> !heard.isEmpty());
        print("Sigmob splash 500320 load, show", sigmob.getEvents() + " " + heard);

        YuemengAdapter yuemeng = new YuemengAdapter();
        yuemeng.init(app, new org.json.JSONObject().put("appid", "demo-app"));
        // init finishes asynchronously, so its event list is polled until it is non-empty.
        waitFor(() -> !yuemeng.getEvents().isEmpty());
        print("Yuemeng init", yuemeng.getEvents());
        // The cast assumes getAdsByType returns a reward loader for this type.
        UniAdCustomRewardLoader reward = (UniAdCustomRewardLoader) yuemeng.getAdsByType(9);
        // The slot carries "host-user-7" as its last argument, the same user id the novel module
        // was given.
        reward.load(activity, new UniAdSlot("uni-reward-slot", 0, 0, null, "host-user-7"));
        waitFor(() -> !reward.getEvents().isEmpty());
        reward.show(activity);
        // The reward show goes through the same proxy screen and page-loaded step as the module's
        // reward ad.
        openRewardAd("Yuemeng reward uni-reward-slot show");
        print("Yuemeng reward uni-reward-slot load, show", reward.getEvents());
    }

    /** Inits the adapter, loads each ad type on the slot and shows it (a native or draw item: rendered and put on screen). */
    private void show(String name, UniAdCustomAdapter adapter, String appId, int[] types, String slotId) throws Exception {
        // init comes before any getAdsByType; its events are printed at once, without waiting.
        adapter.init(activity, new org.json.JSONObject().put("appid", appId));
        print(name + " init", adapter.getEvents());
        for (int type : types) {
            UniAdCustomBaseLoader loader = adapter.getAdsByType(type);
            // Each loader gets a new slot with the same id and no user id.
            loader.load(activity, new UniAdSlot(slotId, 0, 0, null, null));
            // The first recorded event marks the load as finished, whether it succeeded or failed.
            waitFor(() -> !loader.getEvents().isEmpty());
            String item = "";
            // Native and draw loaders have no show: their first item is rendered and its view is
            // put in the container.
            if (loader instanceof UniAdCustomNativeAdLoader || loader instanceof UniAdCustomDrawAdLoader) {
                // Only the first loaded item is used; an empty list makes get(0) throw.
                UniAdCustomNativeAd ad = loader instanceof UniAdCustomDrawAdLoader
                        ? ((UniAdCustomDrawAdLoader) loader).getAds().get(0) : ((UniAdCustomNativeAdLoader) loader).getAds().get(0);
                ad.render();
                container.addView(ad.getNativeAd());
                item = " item " + ad.getEvents();
            } else if (loader instanceof UniAdCustomSplashLoader) {
                ((UniAdCustomSplashLoader) loader).show(container);
            } else if (loader instanceof UniAdCustomRewardLoader) {
                ((UniAdCustomRewardLoader) loader).show(activity);
            } else if (loader instanceof UniAdCustomInterstitialLoader) {
                ((UniAdCustomInterstitialLoader) loader).show(activity);
            } else {
                ((UniAdCustomFullScreenVideoLoader) loader).show(activity);
            }
            // Runs the posted work so that show's callbacks are recorded before the event list is
            // printed.
            shadowOf(Looper.getMainLooper()).idle();
            print(name + " " + loader.getClass().getSimpleName() + " " + slotId + " load, show", loader.getEvents() + item);
        }
    }
}
