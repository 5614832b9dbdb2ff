/*
 * Shows the images saved in the PhotoBirthdayCake folder on external storage as a three-column
 * grid under a banner ad. onCreate sets up the image loader, the ad and the grid, and then starts
 * MyGalleryAsy if storage write permission is granted. MyGalleryAsy shows a progress dialog, fills
 * arrayList with file URI strings off the main thread, and then attaches a SaveWorkAdapter over
 * that same list. Tapping a cell opens ImageDetail. When ImageDetail returns RESULT_OK, the list
 * is replaced and the task runs again to reload the folder.
 */
package com.galvedex.name.photo.birthday.cake.gallery;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.galvedex.name.photo.birthday.cake.R;
import com.galvedex.name.photo.birthday.cake.listener.ImageClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MySaveGallery extends AppCompatActivity {

    private RecyclerView recyclerView;

    private int screenWidth, screenHeight;
    private ArrayList<String> arrayList;
    private MyGalleryAsy myGalleryAsy;

    private AdView mAdView;


    /**
     * Entries equal to empty.png, ignoring case, open nothing. Any other entry's file URI string
     * goes to ImageDetail as the ImgUrl extra under request code 45.
     */
    final ImageClickListener imageClickListener = new ImageClickListener() {
        @Override
        public void clickOnImage(int position) {
            if (!arrayList.get(position).equalsIgnoreCase("empty.png")) {
                Intent intent = new Intent(MySaveGallery.this, ImageDetail.class);
                intent.putExtra("ImgUrl", arrayList.get(position));
                startActivityForResult(intent, 45);
            }
        }
    };

    /**
     * onPreExecute and onPostExecute run on the main thread, around doInBackground on a worker
     * thread. Each step bails out once the activity is gone or finishing.
     */
    static class MyGalleryAsy extends AsyncTask<Void, Void, Void> {
        // use weak reference to prevent leak
        private WeakReference<MySaveGallery> workWeakReference;
        private ProgressDialog dialog;

        MyGalleryAsy(MySaveGallery workActivity) {
            workWeakReference = new WeakReference<>(workActivity);
        }

        @Override
        protected void onPreExecute() {
            final MySaveGallery activity = workWeakReference.get();
            if (activity == null) {
                return;
            }
            if (activity.isFinishing()) {
                return;
            }
            // If the activity was gone or finishing, dialog stays null, and onPostExecute checks
            // for that before dismissing.
            dialog = ProgressDialog.show(activity, "", "Loading ...", true);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            final MySaveGallery activity = workWeakReference.get();
            if (activity == null) {
                return null;
            }
            if (activity.isFinishing()) {
                return null;
            }
            // Fills the activity's list on the worker thread. No adapter is attached to that list
            // until onPostExecute, so the grid never reads it mid-scan.
            activity.getSDCardImages();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // check to prevent leak
            final MySaveGallery activity = workWeakReference.get();
            // A finishing activity shows no dialog, and a destroyed one has taken its window,
            // where dismiss would throw.
            if (dialog != null && activity != null && !activity.isDestroyed()) {
                dialog.dismiss();
            }
            if (activity == null) {
                return;
            }
            if (activity.isFinishing()) {
                return;
            }
            SaveWorkAdapter recyclerGalleryAdapter = new SaveWorkAdapter(activity, activity.arrayList, activity.screenWidth, activity.screenHeight, activity.imageClickListener);
            activity.recyclerView.setAdapter(recyclerGalleryAdapter);
            // A missing folder, an empty one or a failed listing all leave the list empty and
            // reach this toast.
            if (activity.arrayList.size() <= 0) {
                Toast.makeText(activity, "Empty List." , Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mywork_category);

        arrayList = new ArrayList<>();
        // SaveWorkAdapter loads through ImageLoader, which throws until it is initialised; a
        // second init only logs a warning.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        mAdView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.adLayout4);
        adContainer.addView(mAdView);
        mAdView.loadAd();


        // Grid cell size from the screen metrics
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // A 1080 by 1920 display gives cells 1080 / 3 - 30 = 330 wide and 1920 / 4 = 480 high.
        screenWidth = metrics.widthPixels / 3 - 30;
        screenHeight = metrics.heightPixels / 4;

        recyclerView = findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager layoutManagerGallery = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManagerGallery);


        // Load saved images only when storage permission is granted
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), "First Enable Storage Permission.", Toast.LENGTH_LONG).show();
            // Returning here skips the scan, so no adapter is ever set and the grid stays blank.
            return;
        }
        myGalleryAsy = new MyGalleryAsy(this);
        myGalleryAsy.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any RESULT_OK reloads the folder.
        if (resultCode == RESULT_OK) {
            arrayList.clear();
            arrayList = new ArrayList<>();
            // The grid stays empty until onPostExecute attaches a new adapter over the fresh list.
            recyclerView.setAdapter(null);
            myGalleryAsy = new MyGalleryAsy(this);
            myGalleryAsy.execute();
        }
    }

    private void getSDCardImages() {

        // A missing path, or a plain file with this name, leaves the list unchanged.
        File f = new File(Environment.getExternalStorageDirectory(), "PhotoBirthdayCake");
        if (f.exists() && f.isDirectory()) {
            String path = Uri.fromFile(f).toString() + "/";
            // list returns null on an I/O error, and its unspecified name order becomes the grid
            // order.
            String[] files = f.list();
            if (files != null) {
                for (String file : files) {
                    arrayList.add(path + file);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Exceptions from destroy are swallowed so that super.onDestroy still runs.
        try {
            if (mAdView != null) {
                mAdView.destroy();
            }
        } catch (Exception e) {}

        super.onDestroy();
    }
}
