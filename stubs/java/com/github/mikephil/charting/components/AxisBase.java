// Stand-in for MPAndroidChart 3.1.0 AxisBase (JitPack-only library).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    /** Values that get a label (and grid line), mEntryCount of them. */
    public float[] mEntries = new float[0];
    public int mEntryCount;
    public float mAxisMinimum, mAxisMaximum;
    private boolean mCustomAxisMin;
    private int mLabelCount = 6;
    private float mGranularity;
    private float mSpaceMin, mSpaceMax;
    private boolean mDrawGridLines = true, mDrawAxisLine = true;
    private ValueFormatter mFormatter;
    private int mDecimals;

    public void setLabelCount(int count) {
        // Only kept at least 1 here; MPAndroidChart clamps the count to 2 through 25.
        mLabelCount = Math.max(count, 1);
    }

    /** Smallest step between labels. */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public void setSpaceMin(float space) {
        mSpaceMin = space;
    }

    public void setSpaceMax(float space) {
        mSpaceMax = space;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mFormatter = formatter;
    }

    public String getFormattedLabel(int index) {
        float value = mEntries[index];
        return mFormatter != null ? mFormatter.getAxisLabel(value, this) : String.format("%." + mDecimals + "f", value);
    }

    /** Sets the axis range from the data range and picks about labelCount evenly spaced labels. */
    public void calculate(float dataMin, float dataMax) {
        mAxisMinimum = mCustomAxisMin ? mAxisMinimum : dataMin - mSpaceMin;
        mAxisMaximum = Math.max(dataMax + mSpaceMax, mAxisMinimum);
        if (mAxisMaximum == mAxisMinimum) mAxisMaximum += 1;
        double raw = (mAxisMaximum - mAxisMinimum) / mLabelCount;
        double interval;
        if (mGranularity > 0) {
            interval = Math.max(mGranularity, Math.floor(raw / mGranularity) * mGranularity);
        } else {
            double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
            double f = raw / magnitude;
            // Steps snap up to 1, 2, 5 or 10 times a power of ten; MPAndroidChart rounds the step
            // to one significant digit, so a raw step of 3.3 gives 5 here but 3 there.
            interval = (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * magnitude;
        }
        double first = Math.ceil(mAxisMinimum / interval) * interval;
        mEntryCount = Math.max(0, (int) Math.floor((mAxisMaximum - first) / interval + 1e-6) + 1);
        mEntries = new float[mEntryCount];
        for (int i = 0; i < mEntryCount; i++) mEntries[i] = (float) (first + i * interval);
        mDecimals = interval < 1 ? (int) Math.ceil(-Math.log10(interval) - 1e-6) : 0;
    }
}
