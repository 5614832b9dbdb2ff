/*
 * Binds each file URI string in the given list to a grid cell. onCreateViewHolder inflates the
 * cell layout and builds a SaveGalleryViewHolder sized from the cell dimensions. onBindViewHolder
 * loads the picture asynchronously through the shared ImageLoader and wires a click that reports
 * the cell's position to the ImageClickListener. The constructor stores the caller's list itself,
 * so the list's contents at bind time decide what each cell shows.
 */
package com.galvedex.name.photo.birthday.cake.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.galvedex.name.photo.birthday.cake.R;
import com.galvedex.name.photo.birthday.cake.listener.ImageClickListener;
import com.galvedex.name.photo.birthday.cake.photocorp.BitmapScaler;

import java.util.ArrayList;

public class SaveWorkAdapter extends RecyclerView.Adapter<SaveGalleryViewHolder> {
    private Context context;
    private int screenWidth, screenHeight;
    private ArrayList<String> arrayList;
    private ImageClickListener myClickListener;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * screenWidth and screenHeight are passed on to every view holder. ImageLoader must already be
     * initialised before loadImage runs, as the gallery activity does in onCreate.
     */
    public SaveWorkAdapter(Context context, ArrayList<String> arrayList, int screenWidth, int screenHeight, ImageClickListener myClickListener) {
        this.context = context;
        this.arrayList = arrayList;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.myClickListener = myClickListener;
        options = BitmapScaler.getDisplayImageOptions(true);
        imageLoader = ImageLoader.getInstance();

    }

    @NonNull
    @Override
    public SaveGalleryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.frame_collection_view_holder, viewGroup, false);

        // The inflated layout must contain the frameRowView RelativeLayout that the holder adds
        // its image to.
        return new SaveGalleryViewHolder(view, viewGroup.getContext(),screenWidth,screenHeight);
    }

    @Override
    public void onBindViewHolder(@NonNull final SaveGalleryViewHolder frameCollectionViewHolder, int i) {

        ImageSize targetSize = new ImageSize(150, 150); // result Bitmap will be fit to this size

        // A reused cell drops its old picture and takes only the load for the file bound last,
        // so a late or failed load never shows another file's picture.
        frameCollectionViewHolder.imgLesson.setImageDrawable(null);
        frameCollectionViewHolder.imgLesson.setTag(arrayList.get(i));
        // loadImage returns at once and the listener fires later, possibly after this holder has
        // been rebound to another position.
        imageLoader.loadImage(arrayList.get(i), targetSize, options, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Only a successful load sets a bitmap. On failure or cancel the view stays empty.
                if (imageUri.equals(frameCollectionViewHolder.imgLesson.getTag())) {
                    frameCollectionViewHolder.imgLesson.setImageBitmap(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
            }
        });
        // The bind-time position is stored on the row and read back on click. For example, tapping
        // the fourth file reports 3, which the activity uses to index its own list.
        frameCollectionViewHolder.itemView.setTag(i);
        frameCollectionViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myClickListener.clickOnImage((Integer) v.getTag());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the shared list, so it includes every entry added before the adapter was created.
        return arrayList.size();
    }


}
