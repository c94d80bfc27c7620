/*
 * Robolectric tests of the second category's lesson list. Only the first lesson can be downloaded,
 * the later lessons are locked and lead to PaidActivity, and a lesson whose MP3 exists opens the
 * player. Setup builds an AppHost before MainActivity and clicks category row 1, so every test
 * starts with that category's lessons shown.
 */
package com.dradalin.app.core;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dradalin.app.core.ui.activities.LessonLessonsActivity;
import com.dradalin.app.core.ui.activities.MainActivity;
import com.dradalin.app.core.ui.activities.PaidActivity;
import com.dradalin.app.core.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LessonTest {
    private AppHost host;
    private MainActivity activity;
    private RecyclerView lessons;

    @Before
    public void openSecondCategory() {
        host = new AppHost();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView categories = activity.findViewById(R.id.recycler_view);
        // Row 1 leads to the extras carrying category 2, so the category passed on is the row
        // position plus one.
        AppHost.row(categories, 1, R.id.layout_categories).performClick();
        host.run();
        lessons = activity.findViewById(R.id.lessons_recycler_view);
    }

    /**
     * Reads the visibility of a child view inside the row at the given adapter position.
     */
    private int visibility(int position, int id) {
        return AppHost.row(lessons, position, id).getVisibility();
    }

    private void tap(int position) {
        AppHost.row(lessons, position, R.id.layout_lesson).performClick();
        host.run();
    }

    @Test
    public void firstLessonIsDownloadableAndTheOthersLocked() {
        // No MP3 exists yet, so the first lesson shows the download button and ring and hides the
        // arrow and delete views.
        assertEquals(View.VISIBLE, visibility(0, R.id.btn_action));
        assertEquals(View.VISIBLE, visibility(0, R.id.donut_progress));
        assertEquals(View.GONE, visibility(0, R.id.arrow));
        assertEquals(View.GONE, visibility(0, R.id.delete));
        // Positions 1 and 2 are checked: both are locked, so they show only the arrow and hide the
        // download controls.
        for (int position = 1; position < 3; position++) {
            assertEquals(View.GONE, visibility(position, R.id.btn_action));
            assertEquals(View.GONE, visibility(position, R.id.donut_progress));
            assertEquals(View.VISIBLE, visibility(position, R.id.arrow));
        }
    }

    @Test
    public void lockedLessonOpensThePurchaseScreen() {
        tap(2);
        Intent paid = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaidActivity.class.getName(), paid.getComponent().getClassName());
        // Category 2 comes from picking row 1, and lessonsCount 3 matches the three rows checked
        // in the other test.
        assertEquals(2, paid.getIntExtra("category", -1));
        assertEquals(3, paid.getIntExtra("lessonsCount", -1));
    }

    @Test
    public void downloadedLessonPlays() throws Exception {
        // The first lesson of this category has id 4. Creating 4.mp3 therefore marks it as
        // downloaded, and the tap opens the player instead of offering a download.
        assertTrue(new File(AppUtils.getDownloadDir(activity) + "4.mp3").createNewFile());
        tap(0);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(LessonLessonsActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(2, player.getIntExtra("category", -1));
        // position is the row index within the category, here 0, and not the lesson id 4.
        assertEquals(0, player.getIntExtra("position", -1));
    }
}
