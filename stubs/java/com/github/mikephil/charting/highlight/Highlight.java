// Stand-in for MPAndroidChart 3.1.0 Highlight (JitPack-only library).
package com.github.mikephil.charting.highlight;

/** A selected entry: its x/y value, its data set, and where the highlight was drawn. */
public class Highlight {
    private final float mX, mY;
    private final int mDataSetIndex;
    private float mDrawX, mDrawY;

    public Highlight(float x, float y, int dataSetIndex) {
        mX = x;
        mY = y;
        mDataSetIndex = dataSetIndex;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }

    /** Entries are never stacked here, so no stack segment is chosen. */
    public int getStackIndex() {
        return -1;
    }

    public void setDraw(float x, float y) {
        mDrawX = x;
        mDrawY = y;
    }

    public boolean equalTo(Highlight h) {
        return h != null && h.mX == mX && h.mDataSetIndex == mDataSetIndex;
    }
}
