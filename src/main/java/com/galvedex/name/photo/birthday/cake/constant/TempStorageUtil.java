package com.galvedex.name.photo.birthday.cake.constant;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The picture that the editor hands to the save screen lives in a temporary folder on external
 * storage, apart from "PhotoBirthdayCake", until deleteFolder removes it.
 */
public class TempStorageUtil {

    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "PhotoBirthdayCakeTemp");
    }

    /**
     * Writes the bitmap as a PNG under a new name and returns the file's absolute path.
     */
    public static String save(Bitmap bitmap, Context context) throws IOException {
        File folder = folder();
        if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("Cannot create " + folder);
        File file = new File(folder, "cake_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    public static void deleteFolder() {
        File folder = folder();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) file.delete();
        }
        folder.delete();
    }
}
