// Stand-in for MPAndroidChart 3.1.0 BarDataSet (JitPack-only library).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.Collections;
import java.util.List;

/** Entries sorted by x; drawn in one colour, bordered/shadowed/highlighted in the defaults below. */
public class BarDataSet implements IBarDataSet {
    private List<BarEntry> mValues;
    private List<Integer> mColors = Collections.singletonList(Color.rgb(140, 234, 255));
    private ValueFormatter mValueFormatter = new ValueFormatter() {
    };
    private boolean mDrawValues = true, mHighlightEnabled = true;

    public BarDataSet(List<BarEntry> values, String label) {
        // The label is dropped here; MPAndroidChart keeps it for the legend.
        mValues = values;
    }

    public void setValues(List<BarEntry> values) {
        mValues = values;
    }

    public void setColor(int color) {
        mColors = Collections.singletonList(color);
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** Entries carry no icons here, so there is nothing to switch. */
    public void setDrawIcons(boolean enabled) {
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        // Fixed at LEFT, MPAndroidChart's default, with no setAxisDependency here.
        return YAxis.AxisDependency.LEFT;
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return mValues.get(index);
    }

    /**
     * Ignores closestToY and keeps the first of equally near entries; MPAndroidChart
     * binary-searches the entries and, among entries at one x, takes the one nearest closestToY.
     */
    @Override
    public BarEntry getEntryForXValue(float xValue, float closestToY) {
        BarEntry best = null;
        for (BarEntry e : mValues) {
            if (best == null || Math.abs(e.getX() - xValue) < Math.abs(best.getX() - xValue)) best = e;
        }
        return best;
    }

    @Override
    public List<Integer> getColors() {
        return mColors;
    }

    @Override
    public int getColor() {
        return mColors.get(0);
    }

    @Override
    public int getBarBorderColor() {
        return Color.BLACK;
    }

    @Override
    public float getBarBorderWidth() {
        return 0f;
    }

    @Override
    public int getBarShadowColor() {
        return Color.rgb(215, 215, 215);
    }

    @Override
    public boolean isHighlightEnabled() {
        return mHighlightEnabled;
    }

    @Override
    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    @Override
    public int getHighLightColor() {
        return Color.rgb(255, 187, 115);
    }

    @Override
    public int getHighLightAlpha() {
        return 120;
    }

    @Override
    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    @Override
    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }
}
