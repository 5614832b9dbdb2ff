package com.galvedex.name.photo.birthday.cake;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the view it is set on under the finger, kept within its parent. The offset between the
 * finger and the view's corner is taken on ACTION_DOWN, so the view does not jump.
 */
public class CakeTxtListener implements View.OnTouchListener {
    private float offsetX, offsetY;

    public CakeTxtListener(Context context) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                offsetX = view.getX() - event.getRawX();
                offsetY = view.getY() - event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                View parent = (View) view.getParent();
                view.setX(within(event.getRawX() + offsetX, parent.getWidth() - view.getWidth()));
                view.setY(within(event.getRawY() + offsetY, parent.getHeight() - view.getHeight()));
                break;
        }
        return true;
    }

    private static float within(float value, int max) {
        return Math.max(0, Math.min(value, max));
    }
}
