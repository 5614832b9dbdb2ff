package com.galvedex.name.photo.birthday.cake.photocorp;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class BitmapScaler {

    /**
     * Options for Universal Image Loader. cache keeps loaded images in memory and on disk.
     */
    public static DisplayImageOptions getDisplayImageOptions(boolean cache) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(cache)
                .cacheOnDisk(cache)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
