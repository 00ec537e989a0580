// Stand-in for MPAndroidChart 3.1.0 ChartAnimator (JitPack-only library).
package com.github.mikephil.charting.animation;

import android.animation.ValueAnimator;
import android.view.View;

/** Phases run 0 to 1 while animating; renderers draw that share of the entries (X) or of each value (Y). */
public class ChartAnimator {
    private final View mChart;
    private float mPhaseX = 1f, mPhaseY = 1f;

    /**
     * Takes the chart view and invalidates it each frame; MPAndroidChart's ChartAnimator takes an
     * AnimatorUpdateListener instead.
     */
    public ChartAnimator(View chart) {
        mChart = chart;
    }

    public float getPhaseX() {
        return mPhaseX;
    }

    public float getPhaseY() {
        return mPhaseY;
    }

    public void animateX(int durationMillis) {
        animate(durationMillis, true);
    }

    public void animateY(int durationMillis) {
        animate(durationMillis, false);
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        animateX(durationMillisX);
        animateY(durationMillisY);
    }

    private void animate(int durationMillis, boolean x) {
        if (x) mPhaseX = 0f;
        else mPhaseY = 0f;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            if (x) mPhaseX = (float) a.getAnimatedValue();
            else mPhaseY = (float) a.getAnimatedValue();
            mChart.invalidate();
        });
        animator.start();
    }
}
