/*
 * Tests CustomFLAdapter against the com.fl.saas SDK. It covers init and privacy settings applied
 * both before and after init. It covers full-screen loaders (7 full-screen video, 15 interstitial,
 * 9 reward, 1 splash), draw and native ads (10 and 4), and the bidding strings each uploads. load
 * fetches a loader by type, sets bid type 1, loads a position id and idles the main looper.
 * YdAd.last() and NativeAd.last() then return the SDK ad that load created, which the test clicks,
 * plays and closes. One content frame is shared by every step, so the views left in it show what
 * each close removes.
 */
package io.dcloud.sdk.poly.adapter.custom.fl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.fl.saas.api.mixNative.NativeAd;
import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.ydsdk.YdAd;
import com.fl.saas.ydsdk.YdVideo;
import com.fl.saas.ydsdk.manager.YdConfig;

import io.dcloud.api.custom.base.UniAdPrivacyConfig;
import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.UniAdCustomBaseLoader;
import io.dcloud.api.custom.type.feed.UniAdCustomNativeAd;
import io.dcloud.api.custom.type.feed.UniAdCustomNativeAdLoader;
import io.dcloud.api.custom.type.draw.UniAdCustomDrawAdLoader;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomFLAdapterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Serves as both the splash container and the native-ad host; the test asserts its child
     * count.
     */
    private final FrameLayout screen = activity.findViewById(android.R.id.content);
    private final CustomFLAdapter adapter = new CustomFLAdapter();

    private UniAdCustomBaseLoader load(int type, String posId) {
        UniAdCustomBaseLoader loader = adapter.getAdsByType(type);
        loader.setBidType(1);
        loader.load(activity, new UniAdSlot(posId, 0, 0, null, null));
        shadowOf(Looper.getMainLooper()).idle();
        return loader;
    }

    @Test
    public void initNeedsAnAppidAndAppliesPrivacyBeforeAndAfterIt() throws Exception {
        // Set before init, yet applied: after the successful init, install-list collection and
        // location both read false.
        adapter.setPrivacyConfig(new UniAdPrivacyConfig("CanUseLocation", "CanGetInstallAppList"));
        adapter.init(activity, new JSONObject());
        adapter.init(activity, new JSONObject().put("appid", "fl-app"));
        // A missing appid fails with 310002, then the second init succeeds.
        assertEquals(Arrays.asList("onInitFail(310002, appId无效)", "onInitSuccess"), adapter.getEvents());
        assertEquals("fl-app", YdConfig.getInstance().getAppId());
        assertFalse(YdConfig.getInstance().isCollectAppInstallStatus());
        assertFalse(DeviceUtil.isCanUseLocation);

        // A new config naming only CanUseSensor turns sensors off and location back on. Each
        // config replaces the previous one, and it still applies after init.
        adapter.setPrivacyConfig(new UniAdPrivacyConfig("CanUseSensor"));
        assertFalse(DeviceUtil.isCanUseSensor);
        assertTrue(DeviceUtil.isCanUseLocation);
        // setPersonalAd after init switches personalization off in YdConfig.
        adapter.setPersonalAd(false);
        assertFalse(YdConfig.getInstance().isPersonalized());
    }

    @Test
    public void fullScreenLoadersLoadShowReportAndUploadBids() {
        // 7 full-screen video, 15 interstitial, 9 reward, 1 splash
        String[][] expected = {
                {"7", "onLoadSuccess", "onAdShow", "onAdClicked", "onAdClosed"},
                {"15", "onLoadSuccess", "onAdShow", "onAdClicked", "onAdClosed"},
                {"9", "onLoadSuccess", "onAdShow", "onAdPlayEnd", "onReward", "onAdSkip", "onAdClicked", "onAdClosed"},
                {"1", "onLoadSuccess", "onAdShow", "onAdClicked", "onAdClosed"}};
        for (String[] row : expected) {
            // Each pass loads a new loader for "300180"; the bid price asserted is 180.
            UniAdCustomBaseLoader loader = load(Integer.parseInt(row[0]), "300180");
            // Taken right after load, so it is the SDK ad this loader holds.
            YdAd ad = YdAd.last();
            assertEquals(180, loader.getBidPrice());
            if (loader instanceof CustomFLSplashAd) {
                assertTrue(((CustomFLSplashAd) loader).isReady());
                ((CustomFLSplashAd) loader).show(screen);
                // The splash adds exactly one child to the shared frame.
                assertEquals(1, screen.getChildCount());
            } else if (loader instanceof CustomFLInterstitialAd) {
                ((CustomFLInterstitialAd) loader).show(activity);
            } else if (loader instanceof CustomFLRewardAd) {
                ((CustomFLRewardAd) loader).show(activity);
                ((YdVideo) ad).playToEnd();
                ((YdVideo) ad).skip();
            } else {
                assertTrue(((CustomFLFullScreenAd) loader).isReady());
                ((CustomFLFullScreenAd) loader).show(activity);
            }
            // Click and close are common to every type, so the rows differ only by the reward's
            // play-end, reward and skip events.
            ad.click();
            ad.close();
            assertEquals(Arrays.asList(row).subList(1, row.length), loader.getEvents());
            // The win upload carries both prices, "win 200 150". The loss upload keeps the price
            // 220 and sends 0 for the adapter's reason 1.
            loader.onBidSuccess(200, 150);
            assertEquals("win 200 150", ad.getBiddingUpload());
            loader.onBidFail(220, 1);
            assertEquals("loss 220 0", ad.getBiddingUpload());
            // destroy leaves the SDK ad not ready.
            loader.destroy();
            assertFalse(ad.isReady());
        }
        // The splash was the only view added, so an empty frame shows it was removed by its close.
        assertEquals(0, screen.getChildCount());
    }

    @Test
    public void drawAndNativeAdsRenderShowAndUploadBids() {
        for (int type : new int[] {10, 4}) {
            UniAdCustomBaseLoader loader = load(type, "300120");
            UniAdCustomNativeAd ad = type == 10 ? ((UniAdCustomDrawAdLoader) loader).getAds().get(0)
                    : ((UniAdCustomNativeAdLoader) loader).getAds().get(0);
            // The SDK native ad behind the loader's first ad, used to fire click, playVideo and
            // close.
            NativeAd sdkAd = NativeAd.last();
            assertEquals(120, ad.getBidPrice());
            ad.render();
            // Attaching the rendered view to the screen is followed by onAdShow in the events.
            screen.addView(ad.getNativeAd());
            sdkAd.click();
            // Only the draw ad (type 10) records video start and end; the native ad records none.
            sdkAd.playVideo();
            sdkAd.close();
            // Bid results go to the ad object itself and upload "win 200 150" to the SDK ad.
            ad.onBidSuccess(200, 150);
            assertEquals("win 200 150", sdkAd.getBiddingUpload());
            assertEquals(type == 10 ? Arrays.asList("onRenderSuccess", "onAdShow", "onAdClicked", "onVideoPlayStart",
                    "onVideoPlayEnd", "onAdClosed()") : Arrays.asList("onRenderSuccess", "onAdShow", "onAdClicked",
                    "onAdClosed()"), ad.getEvents());
        }
    }

    @Test
    public void emptyPosIdAndSdkFailureAreLoadFailures() {
        // An empty posId fails with 330002. An unknown position gives the SDK's 1000 no-ad failure
        // for draw and reward.
        assertEquals(Arrays.asList("onLoadFail(330002, posId无效)"), load(15, "").getEvents());
        assertEquals(Arrays.asList("onLoadFail(1000, no ad)"), load(10, "no-such-pos").getEvents());
        assertEquals(Arrays.asList("onLoadFail(1000, no ad)"), load(9, "no-such-pos").getEvents());
    }
}
