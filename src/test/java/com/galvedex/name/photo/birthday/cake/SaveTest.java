/*
 * Robolectric tests of the editor's Next button and the save screen it opens. pressNext builds
 * CakeNameActivity, grants storage writing, clicks Next, and keeps both the intent that was
 * started for a result and the file named by its "ImgUrl" extra. Each test starts from that shared
 * state. One test checks the snapshot's size, one saves twice and then returns to the editor, and
 * one shares the picture.
 */
package com.galvedex.name.photo.birthday.cake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Next snapshots saveView and opens CakeSaveActivity, which saves a copy and shares the picture.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {
    private CakeNameActivity editor;
    private Intent saveRequest;
    private File temporary;

    @Before
    public void pressNext() {
        editor = Robolectric.buildActivity(CakeNameActivity.class).setup().get();
        // Granted before the click, so that any write to external storage that the click makes is
        // allowed.
        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.findViewById(R.id.nextBtn).performClick();
        // Takes the next activity that was started with startActivityForResult. If Next started
        // nothing in that way, this is null and reading intent throws.
        saveRequest = shadowOf(editor).getNextStartedActivityForResult().intent;
        temporary = new File(Uri.parse(saveRequest.getStringExtra("ImgUrl")).getPath());
    }

    @Test
    public void nextWritesASnapshotOfSaveView() {
        assertEquals(CakeSaveActivity.class.getName(), saveRequest.getComponent().getClassName());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read: outWidth and outHeight are filled in and no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(temporary.getPath(), options);
        View saveView = editor.findViewById(R.id.saveView);
        assertEquals(saveView.getWidth(), options.outWidth);
        assertEquals(saveView.getHeight(), options.outHeight);
    }

    @Test
    public void saveKeepsACopyAndTheEditorThenDropsTheTemporaryFolder() {
        CakeSaveActivity save = Robolectric.buildActivity(CakeSaveActivity.class, saveRequest).setup().get();
        // Two clicks are expected to leave two files in the folder, so each save adds a new copy
        // and does not overwrite the last one.
        save.findViewById(R.id.saveBtn).performClick();
        save.findViewById(R.id.saveBtn).performClick();
        File[] kept = new File(Environment.getExternalStorageDirectory(), "PhotoBirthdayCake").listFiles();
        assertEquals(2, kept.length);
        assertEquals(temporary.length(), kept[0].length());
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());

        // Hands the save screen's result code back to the editor as if it had returned. The editor
        // is then expected to delete the folder that holds the temporary snapshot.
        shadowOf(editor).receiveResult(saveRequest, shadowOf(save).getResultCode(), null);
        assertFalse(temporary.getParentFile().exists());
    }

    @Test
    public void shareSendsThePictureThroughAChooser() {
        CakeSaveActivity save = Robolectric.buildActivity(CakeSaveActivity.class, saveRequest).setup().get();
        save.findViewById(R.id.shareBtn).performClick();
        Intent chooser = shadowOf(save).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture must go out as a content URI and not as a file path.
        assertEquals("content", stream.getScheme());
        assertTrue(stream.getPath().endsWith(temporary.getName()));
    }
}
