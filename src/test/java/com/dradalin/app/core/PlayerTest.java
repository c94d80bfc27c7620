/*
 * Robolectric tests of LessonLessonsActivity playing a downloaded lesson through PlayService. They
 * cover play and pause, 15-second seeks with the time labels, toggling before the service binds, a
 * single pause at the track's end, and releasing the old player when another lesson opens. They
 * also cover the notification's button and tap, Back cleanup, a lesson without text, and
 * LessonsActivity listing its lessons or closing on large landscape. Setup creates empty 1.mp3 and
 * 2.mp3 files and registers each with ShadowMediaPlayer, so playback runs against the shadow. A
 * create listener collects every MediaPlayer made during the test.
 */
package com.dradalin.app.core;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dradalin.app.core.ui.activities.LessonLessonsActivity;
import com.dradalin.app.core.ui.activities.LessonsActivity;
import com.dradalin.app.core.ui.activities.MainActivity;
import com.dradalin.app.core.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Filled in creation order, so the last entry is always the player currently in use.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private AppHost host;
    private String lessonPath;

    @Before
    public void downloadedLesson() throws Exception {
        host = new AppHost();
        // Lesson id 1 is the first lesson of category 1, and the first test checks that the player
        // opened for category 1, position 0 reads this path.
        lessonPath = AppUtils.getDownloadDir(host.app) + "1.mp3";
        for (String path : new String[]{lessonPath, AppUtils.getDownloadDir(host.app) + "2.mp3"}) {
            assertTrue(new File(path).createNewFile());
            // A duration of 200000 ms with no preparation delay means prepare completes at once
            // and the track lasts 200 seconds, the figure used below for the remaining-time label.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(200000, 0));
        }
        // Set before any activity opens, so no player goes unrecorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private ActivityController<LessonLessonsActivity> openPlayer(Intent intent) {
        ActivityController<LessonLessonsActivity> controller = Robolectric.buildActivity(LessonLessonsActivity.class, intent).setup();
        // Running the host delivers the play intents sent during setup to PlayService, so playback
        // has started by the time the controller is returned.
        host.run();
        return controller;
    }

    private Intent lesson(int category, int position) {
        // category is the category number and position is the row index, the same extras the
        // lesson list puts on the intent that starts the player.
        return new Intent(host.app, LessonLessonsActivity.class).putExtra("category", category).putExtra("position", position);
    }

    private MediaPlayer player() {
        // The newest player, because opening another lesson creates a fresh one.
        return players.get(players.size() - 1);
    }

    private String text(LessonLessonsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View notificationView() {
        ViewGroup parent = new FrameLayout(host.app);
        // Inflates the RemoteViews of the latest foreground notification into a throwaway parent,
        // so its button and root can be clicked like ordinary views. It is read again on each
        // call, so it always reflects the current notification.
        return shadowOf(host.play).getLastForegroundNotification().contentView.apply(host.app, parent);
    }

    @Test
    public void playerPlaysPausesSeeksAndShowsTheText() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is changed and then restored at the end. The expected labels come from
        // plain minute and second arithmetic, so the activity's labels must not depend on the
        // zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        LessonLessonsActivity activity = openPlayer(lesson(1, 0)).get();
        assertEquals(DataSource.toDataSource(lessonPath), shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());
        View playPause = activity.findViewById(R.id.btn_play_pause);
        // The play/pause button is selected while the lesson plays.
        assertTrue(playPause.isSelected());
        WebView webView = activity.findViewById(R.id.webView);
        // The lesson text is loaded into the WebView as HTML data.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("How are you?"));
        assertEquals("Lesson 1", text(activity, R.id.lessons_toolbar_title));

        playPause.performClick();
        host.run();
        assertFalse(player().isPlaying());
        assertFalse(playPause.isSelected());
        // Rounded down to whole seconds, so for example 3456 ms becomes 3000. Next and back are
        // expected to move exactly 15 seconds from this base.
        int position = player().getCurrentPosition() / 1000 * 1000;
        activity.findViewById(R.id.btn_next).performClick();
        host.run();
        assertEquals(position + 15000, player().getCurrentPosition());
        // With a base of 3000 ms, seconds is 18, time_past is 00:18, and time_left is -03:02
        // because 200 - 18 = 182 seconds.
        int seconds = (position + 15000) / 1000;
        assertEquals(String.format("%02d:%02d", seconds / 60, seconds % 60), text(activity, R.id.time_past));
        assertEquals(String.format("-%02d:%02d", (200 - seconds) / 60, (200 - seconds) % 60), text(activity, R.id.time_left));
        activity.findViewById(R.id.btn_back).performClick();
        host.run();
        // Back moves the same 15 seconds and returns to the base.
        assertEquals(position, player().getCurrentPosition());

        playPause.performClick();
        host.run();
        assertTrue(player().isPlaying());
        assertTrue(playPause.isSelected());
        TimeZone.setDefault(zone);
    }

    @Test
    public void playPauseWorksBeforeTheServiceConnects() {
        // Only create and start are run, with no host.run, so the button is pressed before the
        // service connection has arrived.
        LessonLessonsActivity activity = Robolectric.buildActivity(LessonLessonsActivity.class, lesson(1, 0)).create().start().get();
        View playPause = activity.findViewById(R.id.btn_play_pause);
        // The starting state is not fixed, so the test only requires each click to flip it.
        boolean playing = playPause.isSelected();
        playPause.performClick();
        assertEquals(!playing, playPause.isSelected());
        playPause.performClick();
        assertEquals(playing, playPause.isSelected());
    }

    @Test
    public void replayedTrackPausesOnceAtItsEnd() {
        View playPause = openPlayer(lesson(1, 0)).get().findViewById(R.id.btn_play_pause);
        // Pause and then play again, so the end of the track is reached on a replay and not on the
        // first run.
        playPause.performClick();
        host.run();
        playPause.performClick();
        host.run();
        // 199000 ms is one second before the 200-second end.
        player().seekTo(199000);
        host.run();
        // Drains and discards the intents already queued, so only intents started during the next
        // second are counted.
        while (shadowOf(host.app).getNextStartedService() != null) {
        }
        int pauses = 0;
        // One second of looper time carries playback past the end, and exactly one intent with
        // action pause must have been started in that second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (Intent intent; (intent = shadowOf(host.app).getNextStartedService()) != null; ) {
            pauses += "pause".equals(intent.getStringExtra("action")) ? 1 : 0;
        }
        assertEquals(1, pauses);
        playPause.performClick();
    }

    @Test
    public void anotherLessonReleasesThePlayingOne() {
        openPlayer(lesson(1, 0));
        MediaPlayer first = player();
        openPlayer(lesson(1, 1));
        // The first player has been released, which ShadowMediaPlayer reports as END, while the
        // player for the new lesson plays.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(player().isPlaying());
    }

    @Test
    public void notificationPausesResumesAndLeadsBackToTheLesson() {
        openPlayer(lesson(1, 0));
        // The notification's play/pause button pauses playback, and a second click on a freshly
        // inflated view resumes it.
        notificationView().findViewById(R.id.btn_play_pause).performClick();
        host.run();
        assertFalse(player().isPlaying());
        notificationView().findViewById(R.id.btn_play_pause).performClick();
        host.run();
        assertTrue(player().isPlaying());

        // Tapping the notification root starts an activity whose intent carries fromService set to
        // true.
        notificationView().performClick();
        Intent tap = shadowOf(host.app).getNextStartedActivity();
        assertTrue(tap.getBooleanExtra("fromService", false));
        LessonLessonsActivity fromService = openPlayer(tap).get();
        // A player opened with fromService starts MainActivity, and MainActivity then starts the
        // player again for category 1, position 0.
        Intent main = shadowOf(fromService).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent again = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(LessonLessonsActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(1, again.getIntExtra("category", -1));
        assertEquals(0, again.getIntExtra("position", -1));
    }

    @Test
    public void backPausesAndRemovesTheNotification() {
        ActivityController<LessonLessonsActivity> controller = openPlayer(lesson(1, 0));
        LessonLessonsActivity activity = controller.get();
        // Back pauses playback, takes the service out of the foreground and finishes the activity.
        activity.onBackPressed();
        host.run();
        assertFalse(player().isPlaying());
        assertTrue(shadowOf(host.play).isForegroundStopped());
        assertTrue(activity.isFinishing());

        controller.pause().stop().destroy();
        host.run();
        // After destroy, nothing may still watch Settings.System and no update may remain posted
        // on the main looper. A leftover would show here as an observer or as a nonzero next task
        // time.
        assertTrue(shadowOf(host.app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void lessonWithoutTextShowsTheLogo() {
        // App.getLessonText returns null when a lesson has no lesson_text resource, and for this
        // lesson the logo is shown in place of the WebView.
        LessonLessonsActivity activity = openPlayer(lesson(3, 2)).get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageLogo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.webView).getVisibility());
    }

    @Test
    public void lessonsActivityListsTheCategoryAndOpensThePlayer() {
        // LessonsActivity is opened directly with category 2 and does not go through MainActivity.
        Intent intent = new Intent(host.app, LessonsActivity.class).putExtra("category", 2);
        LessonsActivity activity = Robolectric.buildActivity(LessonsActivity.class, intent).setup().get();
        host.run();
        assertEquals("Category 2", ((TextView) activity.findViewById(R.id.lessons_toolbar_title)).getText().toString());
        RecyclerView lessons = activity.findViewById(R.id.lessons_recycler_view);
        assertEquals("Asking the way", ((TextView) AppHost.row(lessons, 1, R.id.lesson_name)).getText().toString());
        AppHost.row(lessons, 1, R.id.layout_lesson).performClick();
        // The row click starts the player with the category number and the row index as position.
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(LessonLessonsActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(2, player.getIntExtra("category", -1));
        assertEquals(1, player.getIntExtra("position", -1));
    }

    @Test
    @Config(qualifiers = "large-land")
    public void lessonsActivityClosesOnLargeLandscape() {
        Intent intent = new Intent(host.app, LessonsActivity.class).putExtra("category", 2);
        LessonsActivity activity = Robolectric.buildActivity(LessonsActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(activity.findViewById(R.id.lessons));
    }
}
