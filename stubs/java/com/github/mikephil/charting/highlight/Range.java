// Stand-in for MPAndroidChart 3.1.0 Range (JitPack-only library).
package com.github.mikephil.charting.highlight;

public final class Range {
    public final float from, to;

    public Range(float from, float to) {
        this.from = from;
        this.to = to;
    }
}
