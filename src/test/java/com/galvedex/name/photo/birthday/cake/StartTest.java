/*
 * Checks that each MAIN/LAUNCHER activity of this package starts. It queries the package manager
 * for them and expects exactly two. Each one is built through its full lifecycle and then checked
 * by its type.
 */
package com.galvedex.name.photo.birthday.cake;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Both launcher entries of the manifest start: the editor with a cake as wide as the screen, the
 * gallery with its three-column grid.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void eachLauncherActivityStarts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> entries = context.getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(2, entries.size());
        for (ResolveInfo entry : entries) {
            // Loads the class named in the manifest. asSubclass throws ClassCastException if it is
            // not an Activity.
            Class<? extends Activity> type = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type).setup().get();
            if (activity instanceof CakeNameActivity) {
                ImageView cake = activity.findViewById(R.id.cakeImageView);
                int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
                // The cake bitmap must be exactly as wide as the screen in pixels, for example 480
                // when widthPixels is 480.
                assertEquals(screenWidth, ((BitmapDrawable) cake.getDrawable()).getBitmap().getWidth());
            } else {
                // Any launcher activity other than the editor is treated as the gallery. The cast
                // fails if its grid does not use a GridLayoutManager.
                RecyclerView grid = activity.findViewById(R.id.recyclerView);
                assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
            }
        }
    }
}
