package com.galvedex.name.photo.birthday.cake.dragListener;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.galvedex.name.photo.birthday.cake.CakeNameActivity;

import java.util.ArrayList;

/**
 * Draws its own image (the cake) and over it each overlay, which one finger drags. While an
 * overlay is dragged this view is raised above the background cake; on release the background
 * cake goes back in front.
 */
public class DraggableImageView extends ImageView {
    private final ArrayList<DraggableBitmap> overlays = new ArrayList<>();
    private DraggableBitmap dragged;
    private float lastX, lastY;

    public DraggableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds the overlay centred in the view and returns its slot for replaceOverlayBitmap.
     */
    public int addOverlayBitmap(DraggableBitmap draggableBitmap) {
        overlays.add(centre(draggableBitmap));
        invalidate();
        return overlays.size() - 1;
    }

    public void replaceOverlayBitmap(DraggableBitmap draggableBitmap, int slot) {
        overlays.set(slot, centre(draggableBitmap));
        invalidate();
    }

    private DraggableBitmap centre(DraggableBitmap draggableBitmap) {
        draggableBitmap.x = (getWidth() - draggableBitmap.bitmap.getWidth()) / 2f;
        draggableBitmap.y = (getHeight() - draggableBitmap.bitmap.getHeight()) / 2f;
        return draggableBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (DraggableBitmap overlay : overlays) {
            canvas.drawBitmap(overlay.bitmap, overlay.x, overlay.y, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The topmost overlay under the finger is taken.
                for (int i = overlays.size() - 1; i >= 0 && dragged == null; i--) {
                    if (overlays.get(i).contains(event.getX(), event.getY())) dragged = overlays.get(i);
                }
                if (dragged == null) return false;
                CakeNameActivity.showInvisible(getContext());
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null && event.getPointerCount() == 1) {
                    dragged.x += event.getX() - lastX;
                    dragged.y += event.getY() - lastY;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged != null) {
                    dragged = null;
                    CakeNameActivity.showVisible(getContext());
                }
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
