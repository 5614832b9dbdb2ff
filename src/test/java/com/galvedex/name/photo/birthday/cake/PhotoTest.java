/*
 * Drives the whole photo path with real PNG files: photo writes a single-colour picture into a
 * temporary folder, cropRequest presses the gallery button and answers the chooser with that
 * picture's Uri, cropRotate runs CropRotateActivity on the resulting request, and addPhoto hands
 * its result back to the editor. The checks then read pixels the cake view actually draws, or the
 * size of the PNG the crop screen returns. editor has to be built first, since it grants the
 * storage permission and supplies a picker app before any button is pressed.
 */
package com.galvedex.name.photo.birthday.cake;

import static com.galvedex.name.photo.birthday.cake.CakeNameActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galvedex.name.photo.birthday.cake.photocorp.CropImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A photo from the picker goes through CropRotateActivity onto the cake, where it is dragged.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Uri photo(int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The TemporaryFolder rule deletes these files after each test, and a single colour lets
        // one pixel tell which photo is drawn.
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Runs CropRotateActivity on the photo, presses the given buttons and returns its result. */
    private static Intent cropRotate(Intent request, int... buttons) {
        // CropRotateActivity reads the request's data Uri; the given buttons are pressed in order
        // before Done.
        CropRotateActivity crop = Robolectric.buildActivity(CropRotateActivity.class, request).setup().get();
        for (int button : buttons) crop.findViewById(button).performClick();
        crop.findViewById(R.id.doneBtn).performClick();
        // RESULT_OK shows Done ran; the photo comes back as PNG bytes under BytesImage, which
        // returned decodes.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        return shadowOf(crop).getResultIntent();
    }

    private static Bitmap returned(Intent result) {
        byte[] bytes = result.getByteArrayExtra("BytesImage");
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** The colour the view draws at a point, relative to its centre. */
    private static int pixel(View view, int fromCentreX) {
        // Draws the whole view, its own image and any overlays, into a fresh bitmap and reads its
        // middle row; a negative fromCentreX reads left of centre.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn.getPixel(view.getWidth() / 2 + fromCentreX, view.getHeight() / 2);
    }

    /** The editor, with the permission granted and an app that picks from the photos on external storage. */
    private static CakeNameActivity editor() {
        CakeNameActivity editor = Robolectric.buildActivity(CakeNameActivity.class).setup().get();
        // The fake activity registered below answers ACTION_PICK on external images, so the
        // package manager finds a picker for the editor's pick intent.
        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "picker";
        picker.activityInfo.name = "picker.Pick";
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        shadowOf(editor.getPackageManager()).addResolveInfoForIntent(pick, picker);
        return editor;
    }

    /** The editor picks the photo and returns the request with which it opens CropRotateActivity. */
    private static Intent cropRequest(CakeNameActivity editor, Uri uri) {
        ShadowActivity shadow = shadowOf(editor);
        editor.findViewById(R.id.galleryBtn).performClick();
        // The first intent started for a result is the chooser around the pick; answering it with
        // the photo's Uri makes the editor start CropRotateActivity, which is the next one in the
        // queue.
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CropRotateActivity.class.getName(), request.getComponent().getClassName());
        return request;
    }

    private static void addPhoto(CakeNameActivity editor, Uri uri) {
        Intent request = cropRequest(editor, uri);
        // receiveResult matches the answer to the request intent the editor started, so the editor
        // takes it as the crop screen's result.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, cropRotate(request));
    }

    @Test
    public void aPickedPhotoLiesOnTheCakeAndASecondReplacesIt() throws Exception {
        CakeNameActivity editor = editor();
        View cake = editor.findViewById(R.id.cakeImageView);

        addPhoto(editor, photo(100, 60, Color.RED));
        // After the red photo the centre is red; the blue photo replaces it, so at 40 px left of
        // centre, off the small blue square, no red remains.
        assertEquals(Color.RED, pixel(cake, 0));
        addPhoto(editor, photo(20, 20, Color.BLUE));
        assertEquals(Color.BLUE, pixel(cake, 0));
        assertNotEquals(Color.RED, pixel(cake, -40));
    }

    @Test
    public void rotateTurnsThePhotoAQuarter() throws Exception {
        Intent request = cropRequest(editor(), photo(120, 80, Color.GREEN));
        Bitmap result = returned(cropRotate(request, R.id.rotateBtn));
        // A quarter turn swaps the sides of the 120 by 80 photo.
        assertEquals(80, result.getWidth());
        assertEquals(120, result.getHeight());
    }

    @Test
    public void cropCutsThePhotoToTheFrame() throws Exception {
        Intent request = cropRequest(editor(), photo(120, 80, Color.GREEN));
        CropRotateActivity crop = Robolectric.buildActivity(CropRotateActivity.class, request).setup().get();
        CropImageView view = crop.findViewById(R.id.cropImageView);
        // The frame starts a tenth inside each side; its bottom right corner goes from (108, 72)
        // to (60, 40) in photo pixels.
        float[] points = {108, 72, 60, 40};
        // Touches arrive in view pixels, so the photo-pixel points go through the image matrix
        // first.
        view.getImageMatrix().mapPoints(points);
        // Starting exactly on the corner is within HANDLE of it, so the move resizes the frame to
        // (12, 8, 60, 40) instead of shifting it.
        touch(view, MotionEvent.ACTION_DOWN, points[0], points[1]);
        touch(view, MotionEvent.ACTION_MOVE, points[2], points[3]);
        assertEquals(new Rect(12, 8, 60, 40), view.getCropRect());

        crop.findViewById(R.id.cropBtn).performClick();
        crop.findViewById(R.id.doneBtn).performClick();
        Bitmap result = returned(shadowOf(crop).getResultIntent());
        // The cut keeps 60 - 12 = 48 by 40 - 8 = 32 pixels.
        assertEquals(48, result.getWidth());
        assertEquals(32, result.getHeight());
    }

    @Test
    public void draggingThePhotoMovesItAndRaisesTheCakeViewMeanwhile() throws Exception {
        CakeNameActivity editor = editor();
        addPhoto(editor, photo(40, 40, Color.RED));
        ViewGroup saveView = editor.findViewById(R.id.saveView);
        View cake = editor.findViewById(R.id.cakeImageView), background = editor.findViewById(R.id.bgImageView);
        // The photo is added centred on the cake view, so the view's centre is a point on the
        // photo.
        float x = cake.getWidth() / 2, y = cake.getHeight() / 2;

        touch(cake, MotionEvent.ACTION_DOWN, x, y);
        touch(cake, MotionEvent.ACTION_MOVE, x + 100, y);
        // During the drag the cake view sits second from the top of saveView; after release the
        // background cake takes that place back.
        assertEquals(saveView.getChildCount() - 2, saveView.indexOfChild(cake));
        touch(cake, MotionEvent.ACTION_UP, x + 100, y);
        assertEquals(saveView.getChildCount() - 2, saveView.indexOfChild(background));

        // The photo now lies 100 px right of centre, and a point 15 px left of centre, inside
        // where it first lay, no longer shows red.
        assertEquals(Color.RED, pixel(cake, 100));
        assertNotEquals(Color.RED, pixel(cake, -15));
    }
}
