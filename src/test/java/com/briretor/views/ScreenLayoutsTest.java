/*
 * Inflates the screens' layouts without a parent and checks the shape of each view tree. The
 * checks cover root types, the direct parent of each looked-up view, and the parent's
 * layout-params class. The reward and interstitial layouts also check that
 * SkinProgressBar.setProgressDrawableEx installs the track it is given as the progress drawable's
 * background layer.
 */
package com.briretor.views;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.briretor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens' layouts hold the views their code looks up, in the parents its casts need. */
@RunWith(RobolectricTestRunner.class)
public class ScreenLayoutsTest {

    /**
     * The application context, so layouts inflate with the application's theme.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private View inflate(int layout) {
        // A null root returns the layout's own root view, unwrapped, so type checks on it test the
        // layout file itself.
        return LayoutInflater.from(context).inflate(layout, null);
    }

    @Test
    public void screenLayoutsInflateWithTheParentsTheCastsNeed() {
        View fragment = inflate(R.layout.ym_briretor_webview_fragment);
        assertTrue(fragment instanceof RelativeLayout);
        // The content web view must be a direct child of the fragment root, not nested deeper.
        assertSame(fragment, fragment.findViewById(R.id.ym_briretor_content_wv).getParent());

        View survey = inflate(R.layout.ym_briretor_webview_layout);
        View titleParent = (View) survey.findViewById(R.id.ym_briretor_title_tv).getParent();
        // The title's parent is a LinearLayout whose own parent is a RelativeLayout, shown by its
        // params being RelativeLayout.LayoutParams.
        assertTrue(titleParent instanceof LinearLayout && titleParent.getLayoutParams() instanceof RelativeLayout.LayoutParams);
        assertTrue(survey.findViewById(R.id.ym_briretor_progressBar_ll) instanceof TaskProgressBar);

        // The same checks run over both the reward and the interstitial screen.
        for (int layout : new int[] {R.layout.ym_briretor_reward_webview_layout, R.layout.ym_briretor_interstitial_webview_layout}) {
            View screen = inflate(layout);
            assertTrue(screen.findViewById(R.id.ym_briretor_content_wv).getParent() instanceof RelativeLayout);
            assertTrue(screen.findViewById(R.id.ym_briretor_help_desc_ll) instanceof LinearLayout);
            // The typed lookup throws ClassCastException here if the view is not a
            // SkinProgressBar.
            SkinProgressBar progress = screen.findViewById(R.id.ym_briretor_webview_progress);
            ColorDrawable track = new ColorDrawable(0xFFF5F5F5);
            progress.setProgressDrawableEx(context.getDrawable(R.drawable.ym_briretor_progress_bar_states), 0xFF2196F3, track);
            // assertSame checks identity, so the passed ColorDrawable itself, not a copy, must sit
            // under android.R.id.background.
            assertSame(track, ((LayerDrawable) progress.getProgressDrawable()).findDrawableByLayerId(android.R.id.background));
        }
        // A fresh inflate of the interstitial screen: the web view sits in the content frame, and
        // the float close icon is that frame's sibling under a shared parent.
        View interstitial = inflate(R.layout.ym_briretor_interstitial_webview_layout);
        View content = interstitial.findViewById(R.id.ym_briretor_content_fl);
        View floatClose = interstitial.findViewById(R.id.ym_briretor_float_close_iv);
        assertTrue(content instanceof RelativeLayout && content.getLayoutParams() instanceof RelativeLayout.LayoutParams);
        assertSame(content.getParent(), floatClose.getParent());
        assertSame(content, interstitial.findViewById(R.id.ym_briretor_content_wv).getParent());
    }
}
