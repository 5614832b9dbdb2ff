package com.galvedex.name.photo.birthday.cake;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the picture of "ImgUrl", saves copies of it into "PhotoBirthdayCake", which MySaveGallery
 * lists, and shares it.
 */
public class CakeSaveActivity extends AppCompatActivity implements View.OnClickListener {
    private File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cake_save);

        imageFile = new File(Uri.parse(getIntent().getStringExtra("ImgUrl")).getPath());
        ImageView savedImageView = findViewById(R.id.savedImageView);
        savedImageView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath()));

        findViewById(R.id.saveBtn).setOnClickListener(this);
        findViewById(R.id.shareBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.saveBtn:
                saveCopy();
                break;
            case R.id.shareBtn:
                // Android 7 and later refuse a file:// Uri in an intent, so the file goes out as
                // a content Uri of the FileProvider declared in the manifest.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/png");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share Cake"));
                break;
        }
    }

    private void saveCopy() {
        File folder = new File(Environment.getExternalStorageDirectory(), "PhotoBirthdayCake");
        try {
            if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("Cannot create " + folder);
            // createTempFile picks a name that no file in the folder has yet.
            File copy = File.createTempFile("Cake_", ".png", folder);
            try (InputStream in = new FileInputStream(imageFile); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            // The editor deletes the temporary folder once the picture is kept here.
            setResult(RESULT_OK);
            Toast.makeText(this, "Saved to PhotoBirthdayCake.", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, "Could not save.", Toast.LENGTH_LONG).show();
        }
    }
}
