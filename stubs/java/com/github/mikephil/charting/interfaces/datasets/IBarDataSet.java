// Stand-in for MPAndroidChart 3.1.0 IBarDataSet (JitPack-only library).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public interface IBarDataSet {
    YAxis.AxisDependency getAxisDependency();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    /** The entry whose x is nearest xValue, or null when the set is empty. */
    BarEntry getEntryForXValue(float xValue, float closestToY);

    List<Integer> getColors();

    int getColor();

    int getBarBorderColor();

    float getBarBorderWidth();

    int getBarShadowColor();

    boolean isHighlightEnabled();

    void setHighlightEnabled(boolean enabled);

    int getHighLightColor();

    int getHighLightAlpha();

    void setDrawValues(boolean enabled);

    boolean isDrawValuesEnabled();

    ValueFormatter getValueFormatter();
}
