// Stand-in for MPAndroidChart 3.1.0 Transformer (JitPack-only library).
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

/** Maps chart values to pixels: axis range onto the content area, then zoom/drag, then offset. */
public class Transformer {
    private final ViewPortHandler mViewPortHandler;
    private final Matrix mValueToPx = new Matrix();
    private final Matrix mMatrix = new Matrix();

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void prepareMatrix(float xMin, float xRange, float yMin, float yRange) {
        RectF content = mViewPortHandler.getContentRect();
        mValueToPx.setTranslate(-xMin, -yMin);
        mValueToPx.postScale(content.width() / xRange, -content.height() / yRange);
    }

    private Matrix matrix() {
        mMatrix.set(mValueToPx);
        mMatrix.postConcat(mViewPortHandler.getMatrixTouch());
        // Y always runs bottom-up here. The library's offset matrix flips y for an inverted axis.
        mMatrix.postTranslate(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom());
        return mMatrix;
    }

    /** pts holds x, y pairs. */
    public void pointValuesToPixel(float[] pts) {
        matrix().mapPoints(pts);
    }

    public void rectValueToPixel(RectF r) {
        matrix().mapRect(r);
    }

    public void pixelsToValue(float[] pts) {
        Matrix inverse = new Matrix();
        matrix().invert(inverse);
        inverse.mapPoints(pts);
    }
}
