// Stand-in for MPAndroidChart 3.1.0 BarBuffer (JitPack-only library).
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/** After feed, buffer holds left, top, right, bottom (in values) for each drawn bar; size() floats are used. */
public class BarBuffer {
    public float[] buffer = new float[0];
    private int mSize;
    private float mPhaseX = 1f, mPhaseY = 1f, mBarWidth = 1f;
    private boolean mInverted;
    private int mDataSetIndex;

    public void setPhases(float phaseX, float phaseY) {
        mPhaseX = phaseX;
        mPhaseY = phaseY;
    }

    public void setDataSet(int index) {
        mDataSetIndex = index;
    }

    public void setInverted(boolean inverted) {
        mInverted = inverted;
    }

    public void setBarWidth(float barWidth) {
        mBarWidth = barWidth;
    }

    public int size() {
        return mSize;
    }

    /** Takes the first phaseX share of the entries, each value scaled by phaseY. */
    public void feed(IBarDataSet set) {
        int count = (int) Math.ceil(set.getEntryCount() * mPhaseX);
        if (buffer.length < count * 4) buffer = new float[count * 4];
        mSize = 0;
        float half = mBarWidth / 2f;
        for (int i = 0; i < count; i++) {
            BarEntry e = set.getEntryForIndex(i);
            float top = Math.max(e.getY(), 0f) * mPhaseY, bottom = Math.min(e.getY(), 0f) * mPhaseY;
            buffer[mSize++] = e.getX() - half;
            buffer[mSize++] = mInverted ? bottom : top;
            buffer[mSize++] = e.getX() + half;
            buffer[mSize++] = mInverted ? top : bottom;
        }
    }
}
