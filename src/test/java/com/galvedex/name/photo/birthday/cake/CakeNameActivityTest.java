/*
 * Runs the editor under Robolectric with native graphics, so bitmaps hold real pixels, and checks
 * it only through its views, clicks and touch events. setUp builds a fresh activity before each
 * test, so nothing carries over between tests. touch is shared with PhotoTest for sending single
 * events.
 */
package com.galvedex.name.photo.birthday.cake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The editor's own jobs: the name, the cake picker, dragging and locking the name, a refused
 * permission and the back key.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CakeNameActivityTest {
    private CakeNameActivity activity;
    private ImageView name;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CakeNameActivity.class).setup().get();
        name = activity.findViewById(R.id.cakeNameTextView);
    }

    /**
     * Assumes the view holds a BitmapDrawable; the editor draws the name and the cake into
     * bitmaps, so their pixels can be compared.
     */
    private Bitmap bitmapOf(int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * Needs an exact ARGB match, so blended edge pixels do not count; one matching pixel anywhere
     * is enough.
     */
    private static boolean hasPixel(Bitmap bitmap, int color) {
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) == color) return true;
        return false;
    }

    /**
     * Down time and event time are equal and metaState is 0; dispatchTouchEvent hands the event to
     * any touch listener on the view before its own onTouchEvent.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void typingDrawsTheNameAndCountsIt() {
        EditText field = activity.findViewById(R.id.nameEditText);
        field.setText("Anna");
        Bitmap anna = bitmapOf(R.id.cakeNameTextView);
        // The counter reads "30/" followed by the number of characters typed, and the lock button
        // shows once a name is typed.
        assertEquals("30/4", ((TextView) activity.findViewById(R.id.txtLength)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtLock).getVisibility());

        field.setText("");
        Bitmap space = bitmapOf(R.id.cakeNameTextView);
        assertEquals("30/0", ((TextView) activity.findViewById(R.id.txtLength)).getText().toString());
        // An empty name still yields a bitmap wider than zero, but narrower than the one drawn for
        // Anna.
        assertTrue(space.getWidth() > 0 && space.getWidth() < anna.getWidth());
    }

    @Test
    public void pickingACakeSwapsTheCakeAndRedrawsTheName() {
        ((EditText) activity.findViewById(R.id.nameEditText)).setText("Bo");
        Bitmap before = bitmapOf(R.id.cakeNameTextView);
        activity.findViewById(R.id.cakeBtn).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        GridView grid = picker.findViewById(R.id.gridView);
        // The 25th cake is ck25; its name colour is the 25th colour.
        grid.performItemClick(null, 24, 24);

        Bitmap ck25 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ck25);
        // The chosen cake is checked by its centre pixel against ck25 decoded straight from
        // resources, and the background view must show an equal bitmap.
        Bitmap cake = bitmapOf(R.id.cakeImageView);
        assertEquals(ck25.getPixel(ck25.getWidth() / 2, ck25.getHeight() / 2), cake.getPixel(cake.getWidth() / 2, cake.getHeight() / 2));
        assertEquals(cake, bitmapOf(R.id.bgImageView));
        // The name is drawn into a new bitmap, and at least one of its pixels has exactly the
        // colour 0xff5ecfe7.
        assertNotSame(before, bitmapOf(R.id.cakeNameTextView));
        assertTrue(hasPixel(bitmapOf(R.id.cakeNameTextView), 0xff5ecfe7));
        // Picking an item also closes the picker dialog.
        assertTrue(!picker.isShowing());
    }

    @Test
    public void theNameMovesOnlyWhileUnlocked() {
        ((EditText) activity.findViewById(R.id.nameEditText)).setText("Cy");
        float x = name.getX();
        // A drag of 20 px to the right moves the name by exactly 20 px.
        touch(name, MotionEvent.ACTION_DOWN, 5, 5);
        touch(name, MotionEvent.ACTION_MOVE, 25, 5);
        assertEquals(x + 20, name.getX(), 0.01);

        ImageView txtLock = activity.findViewById(R.id.txtLock);
        // Locking swaps the button's background for txt_lock_press, and a 40 px drag then leaves
        // the name where it was.
        txtLock.performClick();
        assertEquals(activity.getDrawable(R.drawable.txt_lock_press).getConstantState(), txtLock.getBackground().getConstantState());
        touch(name, MotionEvent.ACTION_DOWN, 5, 5);
        touch(name, MotionEvent.ACTION_MOVE, 45, 5);
        assertEquals(x + 20, name.getX(), 0.01);

        // Pressing photoLock puts the text lock's background back to txt_lock and frees the name,
        // so a further 10 px drag takes it to x + 30.
        activity.findViewById(R.id.photoLock).performClick();
        assertEquals(activity.getDrawable(R.drawable.txt_lock).getConstantState(), txtLock.getBackground().getConstantState());
        touch(name, MotionEvent.ACTION_DOWN, 5, 5);
        touch(name, MotionEvent.ACTION_MOVE, 15, 5);
        assertEquals(x + 30, name.getX(), 0.01);
    }

    @Test
    public void aRefusedPermissionToasts() {
        activity.findViewById(R.id.nextBtn).performClick();
        // Next first asks for a permission; the answer is then delivered by hand with request code
        // 133 and -1, which is PackageManager.PERMISSION_DENIED.
        assertNotEquals(null, shadowOf(activity).getLastRequestedPermission());
        activity.onRequestPermissionsResult(133, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals("Permission Denied.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backFinishesWhileNoAdIsLoaded() {
        // In this setup the back key alone finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
