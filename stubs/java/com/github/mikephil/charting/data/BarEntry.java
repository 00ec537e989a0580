// Stand-in for MPAndroidChart 3.1.0 BarEntry (JitPack-only library); single-value bars only, no stacks.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Range;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }

    public boolean isStacked() {
        return false;
    }

    /** The bar's one segment, from zero to its value. */
    public Range[] getRanges() {
        return new Range[] { new Range(Math.min(0f, getY()), Math.max(0f, getY())) };
    }

    public float getPositiveSum() {
        return Math.max(0f, getY());
    }

    public float getNegativeSum() {
        return Math.max(0f, -getY());
    }
}
