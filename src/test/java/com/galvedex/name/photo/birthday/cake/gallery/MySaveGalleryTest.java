/*
 * Robolectric tests of the My Work gallery. start optionally grants storage writing, writes a
 * number of small PNG files into the pictures folder, and then builds MySaveGallery. Loading
 * happens on background threads, so waitFor drives the main looper until a condition holds. The
 * tests cover the loaded grid, a load that outlives its screen, reuse of a grid cell, the empty
 * and no-permission toasts, and deleting from ImageDetail followed by a reload.
 */
package com.galvedex.name.photo.birthday.cake.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManagerGlobal;

import com.galvedex.name.photo.birthday.cake.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * My Work lists the saved pictures, opens one in ImageDetail and reloads after a delete.
 */
@RunWith(RobolectricTestRunner.class)
public class MySaveGalleryTest {
    /**
     * The folder under external storage where saved pictures are written and then listed.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "PhotoBirthdayCake");

    /** Runs the main looper, while the list and the images load on other threads, until done. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Each round moves the main looper's clock on by 20 ms and sleeps 10 ms of real time, so
        // background threads can progress. Over at most 500 rounds that is about 5 s of real time.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Checks once more after the loop, so a condition that never became true fails here with
        // an assertion.
        assertTrue(done.call());
    }

    private MySaveGallery start(boolean permitted, int pictures) throws Exception {
        if (permitted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        folder.mkdirs();
        // Files are written before the activity is built, so they already exist when it lists the
        // folder. With pictures = 2, the files are cake0.png and cake1.png, each 30x20.
        for (int i = 0; i < pictures; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, "cake" + i + ".png"))) {
                Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return Robolectric.buildActivity(MySaveGallery.class).setup().get();
    }

    @Test
    public void theGridShowsEachSavedPictureLoaded() throws Exception {
        MySaveGallery gallery = start(true, 2);
        final RecyclerView grid = gallery.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            final SaveGalleryViewHolder holder = (SaveGalleryViewHolder) grid.findViewHolderForAdapterPosition(i);
            waitFor(() -> holder.imgLesson.getDrawable() != null);
        }
    }

    @Test
    public void aLoadThatEndsAfterItsScreenIsGoneDoesNotCrash() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The screen is rotated while its list still loads: its windows go as Android destroys it.
        final CountDownLatch loading = new CountDownLatch(1);
        // Occupies AsyncTask's serial executor until the latch opens. Any AsyncTask started during
        // setup queues behind this one and cannot run before the screen is destroyed.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                loading.await();
            } catch (InterruptedException e) {}
        });
        ActivityController<MySaveGallery> rotated = Robolectric.buildActivity(MySaveGallery.class).setup();
        rotated.destroy();
        // Removes the destroyed activity's windows, as happens when the screen is rotated.
        WindowManagerGlobal.getInstance().closeAll(rotated.get().getActivityToken(), null, null);
        // Releases the queued load, which now runs after its screen has gone.
        loading.countDown();
        MySaveGallery left = start(true, 0);
        left.finish();
        // Runs a gallery task directly against an activity that has already finished. The test
        // passes if the task reaches FINISHED within waitFor's limit.
        final MySaveGallery.MyGalleryAsy late = new MySaveGallery.MyGalleryAsy(left);
        late.execute();
        waitFor(() -> late.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void aReusedCellShowsOnlyTheFileBoundLast() throws Exception {
        MySaveGallery gallery = start(true, 0);
        File picture = new File(folder, "reused.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final String shown = Uri.fromFile(picture).toString();
        String missing = Uri.fromFile(new File(folder, "missing.png")).toString();
        // The adapter gets one readable file and one path that does not exist.
        SaveWorkAdapter adapter = new SaveWorkAdapter(gallery, new ArrayList<>(Arrays.asList(shown, missing)), 100, 100, null);
        SaveGalleryViewHolder cell = adapter.onCreateViewHolder((RecyclerView) gallery.findViewById(R.id.recyclerView), 0);

        // Scrolled on before its first load ends: that load arrives late.
        adapter.onBindViewHolder(cell, 0);
        // Rebinds the same cell to the missing file before the first load has finished.
        adapter.onBindViewHolder(cell, 1);
        // The first load is done once its bitmap is in ImageLoader's memory cache under the key
        // for that URI at 150x150.
        waitFor(() -> ImageLoader.getInstance().getMemoryCache().get(MemoryCacheUtils.generateKey(shown, new ImageSize(150, 150))) != null);
        // Delivers any pending callbacks on the main thread. The late result must not reach the
        // cell, because the cell is now bound to the other file.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(cell.imgLesson.getDrawable());

        // Now shown at once from memory; a file that fails to load after it leaves the cell empty.
        adapter.onBindViewHolder(cell, 0);
        // A cached image is set during the bind itself, without waiting.
        assertNotNull(cell.imgLesson.getDrawable());
        adapter.onBindViewHolder(cell, 1);
        assertNull(cell.imgLesson.getDrawable());
    }

    @Test
    public void anEmptyFolderToasts() throws Exception {
        start(true, 0);
        // The toast is awaited because the folder is listed off the main thread.
        waitFor(() -> "Empty List.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutPermissionItToasts() throws Exception {
        MySaveGallery gallery = start(false, 1);
        // Without permission, the toast appears during setup and no adapter is ever attached.
        assertEquals("First Enable Storage Permission.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ((RecyclerView) gallery.findViewById(R.id.recyclerView)).getAdapter());
    }

    @Test
    public void aTapOpensThePictureAndDeletingItReloadsTheGrid() throws Exception {
        MySaveGallery gallery = start(true, 2);
        final RecyclerView grid = gallery.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(1).performClick();
        Intent request = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(ImageDetail.class.getName(), request.getComponent().getClassName());
        // The extra is a URI string. Its path must point into the pictures folder, at a file that
        // exists.
        File picture = new File(Uri.parse(request.getStringExtra("ImgUrl")).getPath());
        assertEquals(folder.getAbsolutePath(), picture.getParent());
        assertTrue(picture.exists());

        ImageDetail detail = Robolectric.buildActivity(ImageDetail.class, request).setup().get();
        detail.findViewById(R.id.deleteBtn).performClick();
        assertFalse(picture.exists());
        shadowOf(gallery).receiveResult(request, shadowOf(detail).getResultCode(), null);
        // After the result comes back, the grid is expected to reload and show one item in place
        // of two.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
    }
}
