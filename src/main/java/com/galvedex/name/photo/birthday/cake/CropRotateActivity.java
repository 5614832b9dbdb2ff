/*
 * Decodes the photo at the intent's data Uri, bounded in size by half the screen width, then lets
 * the user turn it and cut it any number of times in any order before Done returns it. The field
 * bitmap holds the current result: each rotate or crop replaces it and hands it to CropImageView,
 * which resets its frame, and Done encodes whatever bitmap holds at that moment. If the photo
 * cannot be read, the activity toasts and finishes before showing anything.
 */
package com.galvedex.name.photo.birthday.cake;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.galvedex.name.photo.birthday.cake.photocorp.CWRotater;
import com.galvedex.name.photo.birthday.cake.photocorp.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the photo of the intent's data Uri, rotates and crops it, and returns it PNG-encoded under
 * "BytesImage". Back cancels.
 */
public class CropRotateActivity extends AppCompatActivity implements View.OnClickListener {
    private CropImageView cropImageView;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_rotate);
        cropImageView = findViewById(R.id.cropImageView);
        findViewById(R.id.rotateBtn).setOnClickListener(this);
        findViewById(R.id.cropBtn).setOnClickListener(this);
        findViewById(R.id.doneBtn).setOnClickListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        bitmap = readScaled(getIntent().getData(), dm.widthPixels);
        if (bitmap == null) {
            Toast.makeText(this, "Cannot open this photo.", Toast.LENGTH_LONG).show();
            finish();
            // Returning here keeps setImageBitmap from running with null, since CropImageView
            // reads the bitmap's width and height at once.
            return;
        }
        cropImageView.setImageBitmap(bitmap);
    }

    /**
     * The photo comes back through an intent, which holds little, so its longer side is scaled
     * down to half the screen width: first by a power of two while decoding, then exactly.
     */
    private Bitmap readScaled(Uri uri, int screenWidth) {
        int maxSide = screenWidth / 2;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This pass reads only the size and uses up the stream, so the real decode below opens
            // the Uri a second time.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int side = Math.max(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            // Example: a screen 1080 wide gives maxSide 540; for a 4000 px side the loop doubles
            // to 2, then to 4, and stops there because 4000 / 8 = 500 is below 540, so the decode
            // yields about 1000 px and never less than maxSide.
            options.inSampleSize = 1;
            while (side / (options.inSampleSize * 2) >= maxSide) options.inSampleSize *= 2;
            Bitmap decoded;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                decoded = BitmapFactory.decodeStream(in, null, options);
            }
            if (decoded == null) return null;
            // Continuing the example, scale is 540 / 1000 = 0.54. A photo whose longer side is
            // already at most maxSide gets a scale of 1 or more and is returned as decoded, so
            // small photos are never enlarged.
            float scale = (float) maxSide / Math.max(decoded.getWidth(), decoded.getHeight());
            if (scale >= 1) return decoded;
            // Math.max(1, …) keeps a very thin photo at least one pixel on each side after
            // scaling.
            return Bitmap.createScaledBitmap(decoded, Math.max(1, Math.round(decoded.getWidth() * scale)),
                    Math.max(1, Math.round(decoded.getHeight() * scale)), true);
        } catch (IOException e) {
            // A Uri that cannot be opened lands here too, since FileNotFoundException is an
            // IOException.
            return null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rotateBtn:
                // The turned bitmap replaces the current one, and setting it on the view restarts
                // the crop frame a tenth inside the new sides.
                bitmap = new CWRotater().rotate(bitmap);
                cropImageView.setImageBitmap(bitmap);
                break;
            case R.id.cropBtn:
                Rect rect = cropImageView.getCropRect();
                // getCropRect is in bitmap pixels and CropImageView keeps the frame inside the
                // bitmap, so the cut stays within bounds.
                bitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
                cropImageView.setImageBitmap(bitmap);
                break;
            case R.id.doneBtn:
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // PNG at quality 100 is lossless; the whole encoded picture travels inside the
                // result intent, which is why readScaled keeps it small.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                setResult(RESULT_OK, new Intent().putExtra("BytesImage", bytes.toByteArray()));
                finish();
                break;
        }
    }
}
