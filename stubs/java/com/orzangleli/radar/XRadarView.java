// Stand-in for XRadarView (com.orzangleli): a radar chart with one axis per title, background rings in the given colours, and the percents (0..1) as a polygon.
package com.orzangleli.radar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class XRadarView extends View {
    private static final int LAYERS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = {Color.LTGRAY};
    private boolean circle;
    private CharSequence[] titles = {};
    private double[] percents = {};

    public XRadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public int[] getColors() {
        return colors;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    public boolean getCircle() {
        return circle;
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
        invalidate();
    }

    public CharSequence[] getTitles() {
        return titles;
    }

    public void setTitles(CharSequence[] titles) {
        this.titles = titles;
        invalidate();
    }

    public double[] getPercents() {
        return percents;
    }

    public void setPercents(double[] percents) {
        this.percents = percents;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = titles.length;
        if (n < 3) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - 2.5f * paint.getTextSize();
        paint.setStyle(Paint.Style.FILL);
        for (int layer = LAYERS; layer > 0; layer--) {
            paint.setColor(colors.length > 0 ? colors[(LAYERS - layer) % colors.length] : Color.LTGRAY);
            if (circle) canvas.drawCircle(cx, cy, radius * layer / LAYERS, paint);
            else canvas.drawPath(polygon(cx, cy, radius * layer / LAYERS, null, n), paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        for (int i = 0; i < n; i++) canvas.drawLine(cx, cy, x(cx, radius, i, n), y(cy, radius, i, n), paint);
        Path data = polygon(cx, cy, radius, percents, n);
        paint.setColor(0xFF4A90E2);
        canvas.drawPath(data, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x664A90E2);
        canvas.drawPath(data, paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < n; i++) {
            float r = radius + 1.2f * paint.getTextSize();
            canvas.drawText(titles[i].toString(), x(cx, r, i, n), y(cy, r, i, n) + paint.getTextSize() / 3, paint);
        }
    }

    /** A polygon through the n axes at radius times each value (1 where values is null). */
    private Path polygon(float cx, float cy, float radius, double[] values, int n) {
        Path path = new Path();
        for (int i = 0; i < n; i++) {
            float r = values == null ? radius : (float) (radius * (i < values.length ? values[i] : 0));
            if (i == 0) path.moveTo(x(cx, r, i, n), y(cy, r, i, n));
            else path.lineTo(x(cx, r, i, n), y(cy, r, i, n));
        }
        path.close();
        return path;
    }

    private static float x(float cx, float r, int i, int n) {
        return (float) (cx + r * Math.sin(2 * Math.PI * i / n));
    }

    private static float y(float cy, float r, int i, int n) {
        return (float) (cy - r * Math.cos(2 * Math.PI * i / n));
    }
}
