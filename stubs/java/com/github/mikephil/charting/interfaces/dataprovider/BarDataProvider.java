// Stand-in for MPAndroidChart 3.1.0 BarDataProvider (JitPack-only library).
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.utils.Transformer;

/**
 * Unlike the library's BarDataProvider, which extends BarLineScatterCandleBubbleDataProvider and
 * gets getTransformer and isInverted from it, this stub declares them itself and extends nothing.
 */
public interface BarDataProvider {
    BarData getBarData();

    Transformer getTransformer(YAxis.AxisDependency axis);

    boolean isDrawBarShadowEnabled();

    boolean isDrawValueAboveBarEnabled();

    boolean isInverted(YAxis.AxisDependency axis);

    boolean isHighlightFullBarEnabled();
}
