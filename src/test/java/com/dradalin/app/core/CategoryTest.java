/*
 * Robolectric tests of MainActivity's category screen. They check that picking a category shows
 * its lessons, that Back and recreation restore the right state, and that the large landscape
 * layout shows both lists with the choice highlighted. They also check that leaving the screen
 * lets go of the service binding, the receivers and any scheduled work. Each test builds a fresh
 * AppHost before the activity. Every click is followed by host.run, so started service intents and
 * posted work finish before the assertions run.
 */
package com.dradalin.app.core;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dradalin.app.core.ui.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
    private AppHost host;
    private ActivityController<MainActivity> controller;

    @Before
    public void start() {
        // Must come before buildActivity, so the service binders are registered when the activity
        // binds during setup.
        host = new AppHost();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private MainActivity activity() {
        return controller.get();
    }

    private void choose(int position) {
        RecyclerView categories = activity().findViewById(R.id.recycler_view);
        AppHost.row(categories, position, R.id.layout_categories).performClick();
        // Delivers service intents and idles the looper, so the lesson list is in place before the
        // caller reads it.
        host.run();
    }

    private String text(int id) {
        return ((TextView) activity().findViewById(id)).getText().toString();
    }

    private String lessonName(int position) {
        RecyclerView lessons = activity().findViewById(R.id.lessons_recycler_view);
        return ((TextView) AppHost.row(lessons, position, R.id.lesson_name)).getText().toString();
    }

    @Test
    public void choosingACategoryListsItsLessonsAndBackReturns() {
        // Position 1 is the second category, which is why the expected title is Category 2.
        choose(1);
        assertEquals("Category 2", text(R.id.toolbar_title));
        assertEquals("At the station", lessonName(0));
        assertEquals("At the hotel", lessonName(2));
        // On a normal screen the lesson list replaces the category list instead of appearing
        // beside it.
        assertNull(activity().findViewById(R.id.recycler_view));
        Toolbar toolbar = activity().findViewById(R.id.toolbar);
        assertNotNull(toolbar.getNavigationIcon());

        // Back from the lesson list returns to the categories without leaving the activity.
        activity().onBackPressed();
        host.run();
        assertEquals("English", text(R.id.toolbar_title));
        assertNotNull(activity().findViewById(R.id.recycler_view));
        // The toolbar reference was taken before Back, so this checks that the same toolbar has
        // dropped its navigation icon.
        assertNull(toolbar.getNavigationIcon());
    }

    @Test
    public void leavingTheLessonsAndTheScreenLetsGoOfServiceAndReceiver() {
        choose(0);
        activity().onBackPressed();
        host.run();
        // Leaving the lesson list must have unbound exactly one service connection.
        assertEquals(1, shadowOf(host.app).getUnboundServiceConnections().size());
        // The full pause, stop and destroy sequence is run so that cleanup in each lifecycle step
        // is exercised.
        controller.pause().stop().destroy();
        host.run();
        assertTrue(shadowOf(host.app).getRegisteredReceivers().isEmpty());
        // A next scheduled time of Duration.ZERO means no task is left posted on the main looper
        // after destroy.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void chosenCategorySurvivesRecreation() {
        choose(2);
        // Recreation rebuilds the activity, and the third category's lessons and title must come
        // back without choosing the category again.
        controller.recreate();
        host.run();
        assertEquals("At the cafe", lessonName(0));
        assertEquals("Category 3", text(R.id.toolbar_title));
    }

    /**
     * The large-land qualifier selects the two-pane layout. There the first category is open and
     * highlighted from the start, and choosing another category moves the highlight to its row.
     */
    @Test
    @Config(qualifiers = "large-land")
    public void largeLandscapeShowsBothAndHighlightsTheChoice() {
        RecyclerView categories = activity().findViewById(R.id.recycler_view);
        assertEquals("Hello", lessonName(0));
        assertTrue(AppHost.row(categories, 0, R.id.layout_categories).isSelected());
        choose(2);
        assertEquals("At the cafe", lessonName(0));
        assertFalse(AppHost.row(categories, 0, R.id.layout_categories).isSelected());
        assertTrue(AppHost.row(categories, 2, R.id.layout_categories).isSelected());
    }
}
