// Stand-in for MPAndroidChart 3.1.0 BarChart (JitPack-only library): one left Y axis, X axis labels, bars, values, tap highlight, horizontal drag.
package com.github.mikephil.charting.charts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.highlight.BarHighlighter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Both axis dependencies share one transformer; only the left axis is drawn. There is no pinch or
 * double-tap zoom: the x zoom is the one given to ViewPortHandler.refresh, and dragging pans it.
 */
public class BarChart extends View implements BarDataProvider {
    protected BarChartRenderer mRenderer;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;
    private BarHighlighter mHighlighter;
    private Transformer mTransformer;
    private XAxis mXAxis;
    private YAxis mAxisLeft, mAxisRight;
    private YAxisRenderer mAxisRendererLeft;
    private final ComponentBase mDescription = new ComponentBase(), mLegend = new ComponentBase();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData mData;
    private Highlight[] mHighlights = new Highlight[0];
    private boolean mDrawBarShadow, mDrawValueAboveBar = true, mFitBars, mDrawGridBackground, mPinchZoom;
    private boolean mTouchEnabled = true, mDragEnabled = true, mAutoScaleMinMax, mDragging;
    private float mDownX, mLastX;

    public BarChart(Context context) {
        super(context);
        init();
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        mAnimator = new ChartAnimator(this);
        mViewPortHandler = new ViewPortHandler();
        mTransformer = new Transformer(mViewPortHandler);
        mXAxis = new XAxis();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mAxisRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mTransformer);
        mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
        mHighlighter = new BarHighlighter(this);
        mPaint.setTextSize(Utils.convertDpToPixel(10f));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(BarData data) {
        mData = data;
        mHighlights = new Highlight[0];
        notifyDataSetChanged();
    }

    public BarData getData() {
        return mData;
    }

    @Override
    public BarData getBarData() {
        return mData;
    }

    /** Recomputes axis ranges, labels and the content area from the data. */
    public void notifyDataSetChanged() {
        if (mData == null) return;
        float half = mFitBars ? mData.getBarWidth() / 2f : 0f;
        mXAxis.calculate(mData.getXMin() - half, mData.getXMax() + half);
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        float labelWidth = 0f;
        for (int i = 0; mAxisLeft.isEnabled() && i < mAxisLeft.mEntryCount; i++) {
            labelWidth = Math.max(labelWidth, mPaint.measureText(mAxisLeft.getFormattedLabel(i)));
        }
        float min = Utils.convertDpToPixel(15f);
        float xLabels = mXAxis.isEnabled() ? mPaint.getTextSize() + Utils.convertDpToPixel(4f) : 0f;
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        mViewPortHandler.setContentRect(min + labelWidth, min + (bottom ? 0f : xLabels), getWidth() - min, getHeight() - min - (bottom ? xLabels : 0f));
        mTransformer.prepareMatrix(mXAxis.mAxisMinimum, mXAxis.mAxisMaximum - mXAxis.mAxisMinimum, mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum - mAxisLeft.mAxisMinimum);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        notifyDataSetChanged();
    }

    @Override
    protected void onDraw(Canvas c) {
        RectF content = mViewPortHandler.getContentRect();
        // With no data nothing is drawn here; MPAndroidChart instead writes its no-data text in
        // the middle of the view.
        if (mData == null || content.width() <= 0 || content.height() <= 0) return;
        if (mDrawGridBackground) {
            mPaint.setColor(Color.rgb(240, 240, 240));
            c.drawRect(content, mPaint);
        }
        mAxisRendererLeft.renderGridLines(c);
        drawXAxis(c, true);
        int save = c.save();
        c.clipRect(content);
        mRenderer.drawData(c);
        if (mHighlights.length > 0) mRenderer.drawHighlighted(c, mHighlights);
        c.restoreToCount(save);
        mAxisRendererLeft.renderAxisLine(c);
        drawXAxis(c, false);
        mRenderer.drawValues(c);
        mAxisRendererLeft.renderAxisLabels(c);
    }

    /** Grid lines, or else the axis line and labels. */
    private void drawXAxis(Canvas c, boolean grid) {
        if (!mXAxis.isEnabled() || (grid && !mXAxis.isDrawGridLinesEnabled())) return;
        RectF content = mViewPortHandler.getContentRect();
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float lineY = bottom ? content.bottom : content.top;
        mPaint.setColor(grid ? Color.LTGRAY : Color.GRAY);
        if (!grid && mXAxis.isDrawAxisLineEnabled()) c.drawLine(content.left, lineY, content.right, lineY, mPaint);
        float gap = Utils.convertDpToPixel(4f);
        float[] pt = new float[2];
        for (int i = 0; i < mXAxis.mEntryCount; i++) {
            pt[0] = mXAxis.mEntries[i];
            pt[1] = 0f;
            mTransformer.pointValuesToPixel(pt);
            if (!mViewPortHandler.isInBoundsLeft(pt[0]) || !mViewPortHandler.isInBoundsRight(pt[0])) continue;
            if (grid) {
                c.drawLine(pt[0], content.top, pt[0], content.bottom, mPaint);
            } else {
                mPaint.setColor(Color.BLACK);
                c.drawText(mXAxis.getFormattedLabel(i), pt[0], bottom ? lineY + gap + mPaint.getTextSize() : lineY - gap, mPaint);
            }
        }
    }

    /** A tap highlights the nearest bar (again: clears it); a sideways drag pans the zoomed x axis. */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!mTouchEnabled || mData == null) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = e.getX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && mDragEnabled && Math.abs(e.getX() - mDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    // Moves only by the finger's travel, with no fling after release, unlike
                    // MPAndroidChart, whose drag deceleration is on by default and keeps the chart
                    // sliding.
                    mViewPortHandler.translateX(e.getX() - mLastX);
                    invalidate();
                }
                mLastX = e.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    Highlight h = mHighlighter.getHighlight(e.getX(), e.getY());
                    mHighlights = h == null || (mHighlights.length > 0 && h.equalTo(mHighlights[0])) ? new Highlight[0] : new Highlight[] { h };
                    invalidate();
                }
                break;
        }
        return true;
    }

    public void animateX(int durationMillis) {
        mAnimator.animateX(durationMillis);
    }

    public void animateY(int durationMillis) {
        mAnimator.animateY(durationMillis);
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        mAnimator.animateXY(durationMillisX, durationMillisY);
    }

    /** Stores the chart as it is drawn now as fileName.jpg among the device's images. */
    public boolean saveToGallery(String fileName, int quality) {
        if (getWidth() == 0 || getHeight() == 0) return false;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        ContentResolver resolver = getContext().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) return false;
        try (OutputStream out = resolver.openOutputStream(uri)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    public void setHighlighter(BarHighlighter highlighter) {
        mHighlighter = highlighter;
    }

    public void setRendererLeftYAxis(YAxisRenderer renderer) {
        mAxisRendererLeft = renderer;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    @Override
    public Transformer getTransformer(YAxis.AxisDependency axis) {
        return mTransformer;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    /**
     * This axis is never given a range or drawn here, while MPAndroidChart draws the right axis by
     * default.
     */
    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public ComponentBase getDescription() {
        return mDescription;
    }

    public ComponentBase getLegend() {
        return mLegend;
    }

    /** Widens the x range by half a bar on each side so the outer bars are whole. */
    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
        notifyDataSetChanged();
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    @Override
    public boolean isDrawBarShadowEnabled() {
        return mDrawBarShadow;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    @Override
    public boolean isDrawValueAboveBarEnabled() {
        return mDrawValueAboveBar;
    }

    @Override
    public boolean isInverted(YAxis.AxisDependency axis) {
        // Always false, because this YAxis has no inverted setting, whereas MPAndroidChart returns
        // the axis' own setting.
        return false;
    }

    @Override
    public boolean isHighlightFullBarEnabled() {
        // Fixed at MPAndroidChart's default of false, with no setter to change it here.
        return false;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /**
     * Only stored: MPAndroidChart uses it so that a pinch scales both axes together, but nothing
     * here reads it.
     */
    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoom;
    }

    /** No pinch or double-tap zoom exists here, so there is nothing to switch. */
    public void setScaleEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    /** Kept only as a setting: the y range always spans all entries. */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        mAutoScaleMinMax = enabled;
    }

    public boolean isAutoScaleMinMaxEnabled() {
        return mAutoScaleMinMax;
    }
}
