// Stand-in for MPAndroidChart 3.1.0 Entry (JitPack-only library).
package com.github.mikephil.charting.data;

public class Entry {
    /**
     * Both values are fixed once set in this stub, unlike MPAndroidChart's Entry, which has setX
     * and setY.
     */
    private final float mX, mY;

    public Entry(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
