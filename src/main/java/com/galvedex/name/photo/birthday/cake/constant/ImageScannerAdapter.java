package com.galvedex.name.photo.birthday.cake.constant;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Hands a file to Android's media scanner so that it shows in the device's gallery.
 */
public class ImageScannerAdapter {
    private final Context context;

    public ImageScannerAdapter(Context context) {
        this.context = context;
    }

    public void scanImage(String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"image/png"}, null);
    }
}
