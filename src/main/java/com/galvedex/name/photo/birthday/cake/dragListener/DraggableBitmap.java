package com.galvedex.name.photo.birthday.cake.dragListener;

import android.graphics.Bitmap;

/**
 * A photo laid over the cake, and the top left corner where DraggableImageView draws it.
 */
public class DraggableBitmap {
    final Bitmap bitmap;
    float x, y;

    public DraggableBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    boolean contains(float touchX, float touchY) {
        return touchX >= x && touchY >= y && touchX < x + bitmap.getWidth() && touchY < y + bitmap.getHeight();
    }
}
