// Stand-in for Android-Image-Cropper's view: the image fitted to the view under a crop window that is dragged to move and by its corners to resize.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
    public enum Guidelines { OFF, ON_TOUCH, ON }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchSlop = 24 * getResources().getDisplayMetrics().density;
    private final Matrix matrix = new Matrix();
    private final RectF imageRect = new RectF();
    private final RectF window = new RectF();
    private Bitmap bitmap;
    boolean fixAspectRatio;
    float guidelinesThickness = 1;
    int borderLineColor = 0xAAFFFFFF;
    int guidelinesColor = 0xAAFFFFFF;
    Guidelines guidelines = Guidelines.ON_TOUCH;
    private int corner = -1;
    private float lastX, lastY;
    private boolean touching;

    CropImageView(Context context) {
        super(context);
    }

    void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layoutImage();
    }

    private void layoutImage() {
        if (bitmap == null || getWidth() == 0) return;
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(imageRect);
        float w = fixAspectRatio ? Math.min(imageRect.width(), imageRect.height()) : imageRect.width();
        float h = fixAspectRatio ? w : imageRect.height();
        window.set(imageRect.centerX() - w * 0.4f, imageRect.centerY() - h * 0.4f, imageRect.centerX() + w * 0.4f, imageRect.centerY() + h * 0.4f);
        invalidate();
    }

    /** The part of the bitmap under the crop window. */
    Bitmap getCroppedImage() {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        RectF r = new RectF(window);
        inverse.mapRect(r);
        int left = Math.max(0, Math.round(r.left)), top = Math.max(0, Math.round(r.top));
        int width = Math.min(bitmap.getWidth() - left, Math.round(r.width())), height = Math.min(bitmap.getHeight() - top, Math.round(r.height()));
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, width), Math.max(1, height));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, matrix, null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, window.top, paint);
        canvas.drawRect(imageRect.left, window.bottom, imageRect.right, imageRect.bottom, paint);
        canvas.drawRect(imageRect.left, window.top, window.left, window.bottom, paint);
        canvas.drawRect(window.right, window.top, imageRect.right, window.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && touching)) {
            paint.setColor(guidelinesColor);
            paint.setStrokeWidth(guidelinesThickness);
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3, y = window.top + window.height() * i / 3;
                canvas.drawLine(x, window.top, x, window.bottom, paint);
                canvas.drawLine(window.left, y, window.right, y, paint);
            }
        }
        // No corner marks are drawn here, unlike the library, which draws thicker marks at the
        // window's corners.
        paint.setColor(borderLineColor);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        canvas.drawRect(window, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                corner = -1;
                float[][] corners = {{window.left, window.top}, {window.right, window.top}, {window.left, window.bottom}, {window.right, window.bottom}};
                // Only the four corners work as grips here; the library's window can also be
                // resized by dragging any of its edges.
                for (int i = 0; i < 4; i++) if (Math.hypot(x - corners[i][0], y - corners[i][1]) < touchSlop) corner = i;
                break;
            case MotionEvent.ACTION_MOVE:
                if (corner >= 0) resize(x, y);
                else if (window.contains(lastX, lastY)) move(x - lastX, y - lastY);
                break;
            default:
                touching = false;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private void move(float dx, float dy) {
        dx = Math.max(imageRect.left - window.left, Math.min(imageRect.right - window.right, dx));
        dy = Math.max(imageRect.top - window.top, Math.min(imageRect.bottom - window.bottom, dy));
        window.offset(dx, dy);
    }

    /** Moves the held corner to (x, y) inside the image, the opposite corner staying put. */
    private void resize(float x, float y) {
        float fixedX = corner % 2 == 0 ? window.right : window.left;
        float fixedY = corner < 2 ? window.bottom : window.top;
        // The smallest window side here is twice the 24 dp grip radius, so 48 dp; the library's
        // default minimum is 42 dp.
        float min = 2 * touchSlop;
        float w = Math.max(min, Math.min(Math.abs(Math.max(imageRect.left, Math.min(imageRect.right, x)) - fixedX), corner % 2 == 0 ? fixedX - imageRect.left : imageRect.right - fixedX));
        float h = Math.max(min, Math.min(Math.abs(Math.max(imageRect.top, Math.min(imageRect.bottom, y)) - fixedY), corner < 2 ? fixedY - imageRect.top : imageRect.bottom - fixedY));
        if (fixAspectRatio) w = h = Math.min(w, h);
        float left = corner % 2 == 0 ? fixedX - w : fixedX, top = corner < 2 ? fixedY - h : fixedY;
        window.set(left, top, left + w, top + h);
    }
}
