package com.zenmevan.statussaver.downloadstatus.adapter;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The page leaving to the left slides as usual, while the page coming from the right waits in
 * place, fading in and growing from three quarters of its size, so it seems to rise from below.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        // position is measured in page widths: 0 centred, -1 fully left, 1 fully right.
        if (position < -1 || position > 1) {
            // Off screen on either side
            page.setAlpha(0f);
        } else if (position <= 0) {
            // The page on the left keeps the default slide
            page.setAlpha(1f);
            // Reset because the same page view returns to the left after being scaled on the
            // right.
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // The page on the right stays put against the slide, fading and shrinking with distance
            page.setAlpha(1 - position);
            // Cancels the slide: at position 0.5 on a 1080-pixel page this is -540, which keeps
            // the page at x 0.
            page.setTranslationX(page.getWidth() * -position);
            // Position 0 gives 1, 0.5 gives 0.875, and 1 gives 0.75.
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
