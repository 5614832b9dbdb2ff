/*
 * Builds each grid cell's picture view in code. An ImageView that stretches its bitmap with FIT_XY
 * is added to the row's frameRowView RelativeLayout, filling its width, with a fixed height of
 * screenHeight. The adapter later draws loaded bitmaps into imgLesson.
 */
package com.galvedex.name.photo.birthday.cake.gallery;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvedex.name.photo.birthday.cake.R;

public class SaveGalleryViewHolder extends RecyclerView.ViewHolder {

    ImageView imgLesson;

    public SaveGalleryViewHolder(@NonNull View itemView,Context context,int screenWidth,int screenHeight) {
        super(itemView);
        RelativeLayout relativeLayout=itemView.findViewById(R.id.frameRowView);
        imgLesson=new ImageView(context);
        imgLesson.setScaleType(ImageView.ScaleType.FIT_XY);
        // With a 1920-pixel-high screen, screenHeight is 480, so each image is 480 pixels tall
        // inside 5-pixel margins.
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,screenHeight);
        layoutParams.setMargins(5,5,5,5);
        relativeLayout.addView(imgLesson,layoutParams);

    }
}
