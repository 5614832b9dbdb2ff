package com.galvedex.name.photo.birthday.cake.gallery;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.galvedex.name.photo.birthday.cake.R;

import java.io.File;

/**
 * Shows one saved picture, given as a file:// Uri string under "ImgUrl". Delete removes the file
 * and ends with RESULT_OK, so MySaveGallery reloads its grid.
 */
public class ImageDetail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail);

        final File imageFile = new File(Uri.parse(getIntent().getStringExtra("ImgUrl")).getPath());
        ImageView detailImageView = findViewById(R.id.detailImageView);
        detailImageView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath()));

        findViewById(R.id.deleteBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageFile.delete()) setResult(RESULT_OK);
                finish();
            }
        });
    }
}
