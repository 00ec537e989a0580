// Stand-in for MPAndroidChart 3.1.0 BarHighlighter (JitPack-only library).
package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarHighlighter {
    protected final BarDataProvider mChart;

    public BarHighlighter(BarDataProvider chart) {
        mChart = chart;
    }

    /** The entry whose x is nearest the touched pixel, or null. */
    public Highlight getHighlight(float x, float y) {
        BarData data = mChart.getBarData();
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; data != null && i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            float[] pt = { x, y };
            mChart.getTransformer(set.getAxisDependency()).pixelsToValue(pt);
            BarEntry e = set.getEntryForXValue(pt[0], pt[1]);
            // The nearest entry is chosen by x value alone, with no cutoff. The library compares
            // pixel distances and drops entries beyond the chart's max highlight distance.
            if (e != null && Math.abs(e.getX() - pt[0]) < bestDistance) {
                bestDistance = Math.abs(e.getX() - pt[0]);
                best = new Highlight(e.getX(), e.getY(), i);
            }
        }
        return best;
    }
}
