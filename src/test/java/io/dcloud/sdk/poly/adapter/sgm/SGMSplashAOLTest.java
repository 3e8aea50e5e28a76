/*
 * Drives SGMSplashAOL through the host's sequence on one Robolectric activity. It checks both the
 * events the loader records and the show callbacks it makes. All loaders share that activity, its
 * content FrameLayout as the show target, and one list of callback names.
 */
package io.dcloud.sdk.poly.adapter.sgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import io.dcloud.sdk.core.entry.DCloudAOLSlot;
import io.dcloud.sdk.core.module.DCBaseAOLLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SGMSplashAOLTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout screen = activity.findViewById(android.R.id.content);
    /**
     * Callback names in arrival order, shared by every loader made here; the test clears it
     * between the failed and the successful loader.
     */
    private final List<String> shown = new ArrayList<>();

    /**
     * Runs the tasks queued on the main looper, so work posted there is done before the next
     * assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A loader as the host makes it: slot, activity, init, the show callback, then load. */
    private SGMSplashAOL load(String placementId, String appKey) {
        SGMSplashAOL aol = new SGMSplashAOL(new DCloudAOLSlot(placementId, true), activity);
        aol.init("sgm-app", appKey);
        aol.setVideoAdCallback(new DCBaseAOLLoader.VideoAdCallback() {
            public void onShow() { shown.add("onShow"); }
            public void onShowError(int code, String msg) { shown.add("onShowError(" + code + ")"); }
            public void onSkip() { shown.add("onSkip"); }
            public void onClick() { shown.add("onClick"); }
            public void onClose() { shown.add("onClose"); }
        });
        aol.load(null);
        idle();
        return aol;
    }

    /** One test: SGMInit is process-wide, so the failed init must come before the first successful one. */
    @Test
    public void initsLoadsShowsOffTheMainThreadWithTheWinPriceAndReportsErrors() throws Exception {
        assertEquals(Arrays.asList("loadFail(-5000, appId or appKey is empty)"), load("500320", "").getEvents());
        SGMSplashAOL failed = load("no-such-placement", "sgm-key");
        assertEquals(Arrays.asList("loadFail(1000, no ad)"), failed.getEvents());
        // A failed loader answers each show through onShowError: -5014 for a null container and
        // -5008 for a real one.
        failed.showIn(null);
        failed.showIn(screen);
        assertEquals(Arrays.asList("onShowError(-5014)", "onShowError(-5008)"), shown);
        shown.clear();

        SGMSplashAOL aol = load("500320", "sgm-key");
        assertEquals(Arrays.asList("loadSuccess"), aol.getEvents());
        assertEquals(320, aol.getBiddingECPM());
        assertTrue(aol.isValid());
        // Win price 400 and highest losing price 350; only the second is handed on to the ad, as
        // HIGHEST_LOSS_PRICE.
        aol.biddingSuccess(400, 350);
        assertEquals(350, aol.splashAd.getWinNotification().get("HIGHEST_LOSS_PRICE"));

        // The show is started on a worker thread, and the ad view reaches screen only after
        // idle(). By then the ad's bid eCPM is the win price 400, not the loaded 320.
        Thread worker = new Thread(() -> aol.showIn(screen));
        worker.start();
        worker.join(5000);
        idle();
        assertEquals(400, aol.splashAd.getBidEcpm());
        assertEquals(1, screen.getChildCount());
        aol.splashAd.click();
        // The skip removes the ad view and brings both onSkip and onClose; after it the loader is
        // no longer valid.
        aol.splashAd.skip();
        assertEquals(0, screen.getChildCount());
        assertEquals(Arrays.asList("onShow", "onClick", "onSkip", "onClose"), shown);
        assertFalse(aol.isValid());
        aol.biddingFail(400, 350, 2);
        assertEquals(2, aol.splashAd.getLossNotification().get("LOSS_REASON"));
    }
}
