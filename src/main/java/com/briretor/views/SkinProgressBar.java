package com.briretor.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The page-load bar under the title: a horizontal ProgressBar whose look comes from the host's
 * theme colour (setProgressDrawableEx).
 */
public class SkinProgressBar extends ProgressBar {

    public SkinProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
    }

    public SkinProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    /**
     * progressDrawable is a layer-list with the layers @android:id/background and
     * @android:id/progress: the progress layer is tinted with color and the background layer is
     * replaced by background.
     */
    public void setProgressDrawableEx(Drawable progressDrawable, int color, Drawable background) {
        LayerDrawable layers = (LayerDrawable) progressDrawable.mutate();
        layers.findDrawableByLayerId(android.R.id.progress).setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        layers.setDrawableByLayerId(android.R.id.background, background);
        setProgressDrawable(layers);
    }
}
