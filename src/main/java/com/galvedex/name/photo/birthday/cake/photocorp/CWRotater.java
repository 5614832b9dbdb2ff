/*
 * Sets mDegree to 90 on every rotate call, then hands src to BaseRotater's rotate.
 */
package com.galvedex.name.photo.birthday.cake.photocorp;

import android.graphics.Bitmap;

// 90 degree clock-wise rotater
public class CWRotater extends BaseRotater {

    @Override
    void setmDegree() {
        mDegree = 90;
    }

    @Override
    public Bitmap rotate(Bitmap src) {
        setmDegree();
        return super.rotate(src);
    }
}
