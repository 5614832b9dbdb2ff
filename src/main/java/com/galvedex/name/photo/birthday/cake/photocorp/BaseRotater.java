package com.galvedex.name.photo.birthday.cake.photocorp;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Turns a bitmap by mDegree degrees, which each subclass sets in setmDegree.
 */
public abstract class BaseRotater {
    int mDegree;

    abstract void setmDegree();

    public Bitmap rotate(Bitmap src) {
        Matrix matrix = new Matrix();
        matrix.postRotate(mDegree);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
}
