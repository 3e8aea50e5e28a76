/*
 * Tests CustomBZAdapter, which connects the custom ad loaders to the com.beizi.fusion SDK. It
 * covers init and the forwarding of privacy and personalization settings. For each ad type code
 * passed to getAdsByType (15 interstitial, 9 reward, 4 native, 1 splash), it covers load, show,
 * SDK callbacks and bid reporting. load is the shared path: it fetches a loader, sets bid type 1,
 * loads a slot, and idles the main looper so posted callbacks land before the assertions.
 * BeiZiAd.last() returns the SDK ad created by the latest load; the tests drive it with click and
 * close to act as the user, then compare each loader's ordered event list.
 */
package io.dcloud.sdk.poly.adapter.custom.bz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.beizi.fusion.BeiZiAd;
import com.beizi.fusion.BeiZiCustomController;
import com.beizi.fusion.BeiZis;
import com.beizi.fusion.RewardedVideoAd;

import io.dcloud.api.custom.base.UniAdPrivacyConfig;
import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.UniAdCustomBaseLoader;
import io.dcloud.api.custom.type.feed.UniAdCustomNativeAd;
import io.dcloud.api.custom.type.interstitial.UniAdCustomInterstitialLoader;
import io.dcloud.api.custom.type.reward.UniAdCustomRewardLoader;
import io.dcloud.api.custom.type.splash.UniAdCustomSplashLoader;
import io.dcloud.sdk.poly.adapter.custom.bz.util.UIUtil;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CustomBZAdapterTest {
    /**
     * Kept as a field so the splash test can change the activity's window focus.
     */
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = controller.get();
    private final CustomBZAdapter adapter = new CustomBZAdapter();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The caller picks T through the type code; a mismatched pair fails with ClassCastException
     * where the result is assigned.
     */
    private <T extends UniAdCustomBaseLoader> T load(int type, String slotId) {
        @SuppressWarnings("unchecked") T loader = (T) adapter.getAdsByType(type);
        loader.setBidType(1);
        // A 0×0 size with a JSON extra; the splash test shows that 0×0 takes the screen's size.
        loader.load(activity, new UniAdSlot(slotId, 0, 0, "{\"type\":2}", null));
        idle();
        return loader;
    }

    private static void assertEvents(UniAdCustomBaseLoader loader, String... events) {
        // The comparison is exact and ordered, so a missing, extra or reordered event fails.
        assertEquals(Arrays.asList(events), loader.getEvents());
    }

    @Test
    public void initNeedsAnAppidAndHandsPrivacyAndPersonalSwitchToTheSdk() throws Exception {
        // A missing key and an empty string both fail with 100001, as the first two expected
        // events show.
        adapter.init(activity, new JSONObject());
        adapter.init(activity, new JSONObject().put("appid", ""));
        // Privacy and personalization are set before the successful init. The asserts below show
        // that, with CanUseSensor and CanGetOAID named, the SDK reports sensors forbidden and OAID
        // unusable, while the unnamed location stays usable.
        adapter.setPrivacyConfig(new UniAdPrivacyConfig("CanUseSensor", "CanGetOAID"));
        adapter.setPersonalAd(false);
        adapter.init(activity, new JSONObject().put("appid", "bz-app"));

        assertEquals(Arrays.asList("onInitFail(100001, appid is null)", "onInitFail(100001, appid is null)", "onInitSuccess"),
                adapter.getEvents());
        assertEquals("bz-app", BeiZis.getAppId());
        BeiZiCustomController sdkAsks = BeiZis.getCustomController();
        assertTrue(sdkAsks.forbidSensor());
        assertFalse(sdkAsks.isCanUseOaid());
        assertTrue(sdkAsks.isCanUseLocation());
        assertFalse(BeiZis.isSupportPersonalized());
        // setPersonalAd after init reaches the SDK at once, without a second init.
        adapter.setPersonalAd(true);
        assertTrue(BeiZis.isSupportPersonalized());
    }

    @Test
    public void interstitialLoadsShowsReportsAndSendsTheWin() {
        UniAdCustomInterstitialLoader loader = load(15, "100250");
        assertEquals(250, loader.getBidPrice());
        assertTrue(loader.isReady());
        loader.show(activity);
        BeiZiAd.last().click();
        BeiZiAd.last().close();
        // The win notification carries the second argument, 260, as the string highestLossPrice.
        loader.onBidSuccess(300, 260);
        assertEvents(loader, "onLoadSuccess", "onAdShow", "onAdClicked", "onAdClosed", "onBidSuccess(300, 260)");
        assertEquals("260", BeiZiAd.last().getWinNotification().get("highestLossPrice"));
        // destroy leaves the loader not ready.
        loader.destroy();
        assertFalse(loader.isReady());
    }

    @Test
    public void rewardLoadsShowsRewardsAndSendsTheLoss() {
        UniAdCustomRewardLoader loader = load(9, "100150");
        // Taken right after load, since only this load has created an SDK ad.
        RewardedVideoAd ad = (RewardedVideoAd) BeiZiAd.last();
        loader.show(activity);
        ad.playToEnd();
        ad.click();
        ad.close();
        // The adapter's reason 2 arrives at the SDK as lossReason "1", so reasons are mapped, not
        // passed through.
        loader.onBidFail(300, 2);
        assertEvents(loader, "onLoadSuccess", "onAdShow", "onAdPlayEnd", "onReward", "onAdClicked", "onAdClosed", "onBidFail(300, 2)");
        assertEquals("1", ad.getLossNotification().get("lossReason"));
    }

    @Test
    public void nativeAdRendersShowsWhenOnScreenAndIsDestroyed() {
        UniAdCustomBaseLoader loader = load(4, "100120");
        UniAdCustomNativeAd ad = ((CustomBZNativeAdLoader) loader).getAds().get(0);
        assertEquals(120, ad.getBidPrice());
        ad.render();
        View view = ad.getNativeAd();
        FrameLayout container = activity.findViewById(android.R.id.content);
        // Adding the rendered view to the activity content is what makes onAdShow appear in the
        // events.
        container.addView(view);
        BeiZiAd.last().click();
        BeiZiAd.last().close();
        // close detaches the view from its parent, and the event is recorded as onAdClosed().
        assertNull(view.getParent());
        assertEquals(Arrays.asList("onRenderSuccess", "onAdShow", "onAdClicked", "onAdClosed()"), ad.getEvents());

        // After destroy, render fails with 200004 as the fifth event and leaves no view.
        ad.destroy();
        ad.render();
        assertNull(ad.getNativeAd());
        assertEquals("onRenderFail(200004, ad is null, show fail)", ad.getEvents().get(4));
    }

    @Test
    public void splashHoldsTheCloseBackWhileTheWindowLacksFocus() {
        UniAdCustomSplashLoader loader = load(1, "100300");
        FrameLayout container = activity.findViewById(android.R.id.content);
        loader.show(container);
        // The show is posted, so the looper is idled before the child is counted.
        idle();
        assertEquals(1, container.getChildCount());
        // The 0x0 slot takes the screen's size.
        assertEquals(UIUtil.getScreenWidthInPx(activity), container.getChildAt(0).getLayoutParams().width);
        // While the window lacks focus, the SDK's close is held back. Regaining focus delivers
        // onAdClosed and removes the splash view.
        controller.windowFocusChanged(false);
        idle();
        BeiZiAd.last().close();
        assertEvents(loader, "onLoadSuccess", "onAdShow");
        controller.windowFocusChanged(true);
        idle();
        assertEvents(loader, "onLoadSuccess", "onAdShow", "onAdClosed");
        assertEquals(0, container.getChildCount());

        // A close sent while focused is not sent again when focus goes and comes back.
        UniAdCustomSplashLoader focused = load(1, "100300");
        // This close happens while focused, so it is delivered at once, and the later focus loss
        // and return add nothing.
        focused.show(container);
        idle();
        BeiZiAd.last().close();
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        idle();
        assertEvents(focused, "onLoadSuccess", "onAdShow", "onAdClosed");
    }

    @Test
    public void badArgumentsAndSdkFailuresAreReportedWithTheirCodes() {
        // Taken straight from getAdsByType, so its failures are recorded without a successful load
        // first.
        UniAdCustomInterstitialLoader interstitial = (UniAdCustomInterstitialLoader) adapter.getAdsByType(15);
        // Null context gives 200001; a null slot and an empty slot id both give 200002; show(null)
        // gives 200003; show before any load gives 200004. All are recorded as onLoadFail.
        interstitial.load(null, new UniAdSlot("100250", 0, 0, null, null));
        interstitial.load(activity, null);
        interstitial.load(activity, new UniAdSlot("", 0, 0, null, null));
        interstitial.show(null);
        interstitial.show(activity);
        assertEvents(interstitial, "onLoadFail(200001, context is null)", "onLoadFail(200002, slotId is null)",
                "onLoadFail(200002, slotId is null)", "onLoadFail(200003, param is null, show fail)",
                "onLoadFail(200004, ad is null, show fail)");

        // An unknown slot makes the SDK fail with 1000, and that loader stays not ready; an
        // interstitial with an unknown slot is not ready either.
        UniAdCustomRewardLoader noFill = load(9, "no-such-slot");
        assertEvents(noFill, "onLoadFail(1000, 1000)");
        assertFalse(noFill.isReady());
        assertFalse(this.<UniAdCustomInterstitialLoader>load(15, "no-such-slot").isReady());
    }
}
