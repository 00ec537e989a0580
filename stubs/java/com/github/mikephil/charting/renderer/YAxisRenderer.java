// Stand-in for MPAndroidChart 3.1.0 YAxisRenderer (JitPack-only library); left-axis placement only.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class YAxisRenderer {
    protected ViewPortHandler mViewPortHandler;
    protected YAxis mYAxis;
    protected Transformer mTrans;
    protected Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mYAxis = yAxis;
        mTrans = trans;
        mAxisLabelPaint.setTextSize(Utils.convertDpToPixel(10f));
    }

    /** x, y pixel pairs of the label entries. */
    private float[] positions() {
        float[] pts = new float[mYAxis.mEntryCount * 2];
        for (int i = 0; i < mYAxis.mEntryCount; i++) pts[i * 2 + 1] = mYAxis.mEntries[i];
        mTrans.pointValuesToPixel(pts);
        return pts;
    }

    public void renderGridLines(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawGridLinesEnabled()) return;
        // The grey is fixed here, as it is for the axis line below. The library uses the axis's
        // own grid and line colours and widths.
        mLinePaint.setColor(Color.LTGRAY);
        float[] pts = positions();
        for (int i = 1; i < pts.length; i += 2) c.drawLine(mViewPortHandler.contentLeft(), pts[i], mViewPortHandler.contentRight(), pts[i], mLinePaint);
    }

    public void renderAxisLine(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawAxisLineEnabled()) return;
        mLinePaint.setColor(Color.GRAY);
        c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(), mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(), mLinePaint);
    }

    /** Labels end just left of the content area, vertically centred on their values. */
    public void renderAxisLabels(Canvas c) {
        // Labels are drawn even when they are switched off on the axis, unlike the library, which
        // checks that flag.
        if (!mYAxis.isEnabled()) return;
        mAxisLabelPaint.setTextAlign(Paint.Align.RIGHT);
        drawYLabels(c, mViewPortHandler.contentLeft() - Utils.convertDpToPixel(5f), positions(), mAxisLabelPaint.getTextSize() / 3f);
    }

    protected void drawYLabels(Canvas c, float fixedPosition, float[] positions, float offset) {
        for (int i = 0; i < mYAxis.mEntryCount; i++) {
            c.drawText(mYAxis.getFormattedLabel(i), fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint);
        }
    }
}
