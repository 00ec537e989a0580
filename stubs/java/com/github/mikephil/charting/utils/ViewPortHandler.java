// Stand-in for MPAndroidChart 3.1.0 ViewPortHandler (JitPack-only library).
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

/** The chart's content area (inside the axis labels) and the zoom/drag matrix applied inside it. */
public class ViewPortHandler {
    private final RectF mContentRect = new RectF();
    private final Matrix mMatrixTouch = new Matrix();
    private final float[] mValues = new float[9];

    public void setContentRect(float left, float top, float right, float bottom) {
        mContentRect.set(left, top, right, bottom);
        limit();
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public Matrix getMatrixTouch() {
        return mMatrixTouch;
    }

    public float contentLeft() {
        return mContentRect.left;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    public float contentTop() {
        return mContentRect.top;
    }

    public float contentBottom() {
        return mContentRect.bottom;
    }

    public boolean isInBoundsLeft(float x) {
        return mContentRect.left <= x + 1;
    }

    public boolean isInBoundsRight(float x) {
        return x - 1 <= mContentRect.right;
    }

    /** Takes matrix as the new zoom/drag state (x scale at least 1, no dragging past the data). */
    public void refresh(Matrix matrix, View chart, boolean invalidate) {
        mMatrixTouch.set(matrix);
        limit();
        if (invalidate) chart.invalidate();
    }

    public void translateX(float dx) {
        mMatrixTouch.postTranslate(dx, 0);
        limit();
    }

    private void limit() {
        mMatrixTouch.getValues(mValues);
        float scaleX = Math.max(1f, mValues[Matrix.MSCALE_X]);
        mValues[Matrix.MSCALE_X] = scaleX;
        mValues[Matrix.MTRANS_X] = Math.min(0f, Math.max(-mContentRect.width() * (scaleX - 1), mValues[Matrix.MTRANS_X]));
        mMatrixTouch.setValues(mValues);
    }
}
