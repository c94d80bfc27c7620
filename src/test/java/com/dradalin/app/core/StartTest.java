/*
 * Launches MainActivity as the launcher would and checks the category list and the toolbar title.
 */
package com.dradalin.app.core;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dradalin.app.core.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsCategories() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Runs what is still queued on the main looper, so work posted during start is done before
        // the rows are counted.
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Counts only rows attached to the list, so 3 assumes all categories are laid out.
        assertEquals(3, list.getChildCount());
        // Index 1 is the second category row.
        TextView name = list.getChildAt(1).findViewById(R.id.category_name);
        TextView desc = list.getChildAt(1).findViewById(R.id.category_desc);
        assertEquals("Travel", name.getText().toString());
        assertEquals("Asking the way and buying tickets", desc.getText().toString());
        assertEquals("English", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
    }
}
