/*
 * Keeps a crop frame in bitmap pixels while drawing it in view pixels: onDraw maps the frame
 * through the image matrix that FIT_CENTER sets, and onTouchEvent maps each touch back through its
 * inverse. A touch that starts near the bottom right corner resizes the frame, one that starts
 * elsewhere inside it moves it, and getCropRect rounds the frame for the caller to cut with.
 */
package com.galvedex.name.photo.birthday.cake.photocorp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap with a crop frame over it. Dragging inside the frame moves it; dragging near its
 * bottom right corner resizes it. The frame is kept in bitmap pixels, within the bitmap.
 */
public class CropImageView extends ImageView {
    /**
     * Both are in bitmap pixels, because touches are compared only after toBitmap has converted
     * them.
     */
    private static final float HANDLE = 40, MIN_SIDE = 10;
    private final RectF crop = new RectF();
    private final Paint framePaint = new Paint();
    private int bitmapWidth, bitmapHeight;
    private boolean resizing, moving;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.YELLOW);
    }

    /**
     * A new bitmap starts with the frame a tenth inside each of its sides.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        // For a 120 by 80 bitmap the frame starts at (12, 8, 108, 72).
        crop.set(bitmapWidth / 10f, bitmapHeight / 10f, bitmapWidth * 0.9f, bitmapHeight * 0.9f);
    }

    public Rect getCropRect() {
        Rect rect = new Rect();
        crop.round(rect);
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF frame = new RectF();
        getImageMatrix().mapRect(frame, crop);
        canvas.drawRect(frame, framePaint);
    }

    /**
     * Converts a touch point in view pixels to bitmap pixels.
     */
    private float[] toBitmap(MotionEvent event) {
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        return point;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] point = toBitmap(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The corner test comes first, so a touch near the corner resizes even when it is
                // also inside the frame; a touch outside both does nothing on the moves that
                // follow.
                resizing = Math.abs(point[0] - crop.right) < HANDLE && Math.abs(point[1] - crop.bottom) < HANDLE;
                moving = !resizing && crop.contains(point[0], point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                // lastX and lastY are set after every event, so dx and dy are the motion since the
                // previous event, in bitmap pixels.
                float dx = point[0] - lastX, dy = point[1] - lastY;
                if (resizing) {
                    // Right stays at least MIN_SIDE past left and at most bitmapWidth; dragging
                    // the corner of (12, 8, 108, 72) by (-48, -32) gives right 60 and bottom 40.
                    crop.right = Math.min(Math.max(crop.left + MIN_SIDE, crop.right + dx), bitmapWidth);
                    crop.bottom = Math.min(Math.max(crop.top + MIN_SIDE, crop.bottom + dy), bitmapHeight);
                } else if (moving) {
                    // The shift is clamped so no side leaves the bitmap: with left 12 and right
                    // 108 on a bitmap 120 wide, dx is held between -12 and 12.
                    crop.offset(Math.max(-crop.left, Math.min(dx, bitmapWidth - crop.right)),
                            Math.max(-crop.top, Math.min(dy, bitmapHeight - crop.bottom)));
                }
                invalidate();
                break;
        }
        lastX = point[0];
        lastY = point[1];
        return true;
    }
}
