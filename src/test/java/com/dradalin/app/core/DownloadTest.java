/*
 * Robolectric tests of downloading a lesson's MP3 from the lesson list, served by a MockWebServer.
 * They cover a successful write and the row's change to Delete, the start and stop dialogs,
 * deleting a file, too little free space, a missing external folder, and the storage permission
 * request. Before each test the server listens on a fixed local port, then an AppHost and
 * MainActivity are built and the first category is opened. After each test the static
 * HostContextShadow flag is reset and the server is shut down, so no state carries over to the
 * next test.
 */
package com.dradalin.app.core;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dradalin.app.core.ui.activities.MainActivity;
import com.dradalin.app.core.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * The body served for a lesson, which is compared byte for byte with the file written to disk.
     */
    private static final byte[] MP3 = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64, 1, 2, 3, 4};
    private final MockWebServer server = new MockWebServer();
    private AppHost host;
    private MainActivity activity;
    private RecyclerView lessons;

    @Before
    public void openCategory() throws Exception {
        // The server must already be listening before the activity or any download starts.
        server.start(InetAddress.getByName("localhost"), 18089);
        host = new AppHost();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView categories = activity.findViewById(R.id.recycler_view);
        AppHost.row(categories, 0, R.id.layout_categories).performClick();
        host.run();
        lessons = activity.findViewById(R.id.lessons_recycler_view);
    }

    @After
    public void stopServer() throws Exception {
        // The flag is static, so without this reset every later test would see no external
        // storage.
        HostContextShadow.noExternalStorage = false;
        server.shutdown();
    }

    private void serve() {
        // Queues exactly one response, and MockWebServer answers requests in the order they were
        // queued.
        server.enqueue(new MockResponse().setBody(new Buffer().write(MP3)));
    }

    private File lessonFile(int id) {
        // The directory string is joined directly to the id, so it has to end with a separator.
        // For lesson 1 the path is the directory followed by 1.mp3.
        return new File(AppUtils.getDownloadDir(activity) + id + ".mp3");
    }

    private TextView action(int position) {
        return (TextView) AppHost.row(lessons, position, R.id.btn_action);
    }

    private void grant() {
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void downloadWritesTheLessonAndTurnsTheRowToDelete() throws Exception {
        // With the permission granted and 1 GiB free, neither the permission request nor the space
        // check can stop the download.
        grant();
        host.freeSpace(1 << 30);
        serve();
        action(0).performClick();
        // Right after the click the row offers Cancel, before any byte has been delivered.
        assertEquals("Cancel", action(0).getText().toString());
        host.run();
        // Lesson id 1 sits at position 0 of the first category, which matches the request path
        // /1.mp3 checked next.
        host.awaitDownload(1);
        assertEquals("/1.mp3", server.takeRequest().getPath());
        assertArrayEquals(MP3, java.nio.file.Files.readAllBytes(lessonFile(1).toPath()));
        assertEquals("Delete", action(0).getText().toString());
        assertEquals(View.VISIBLE, AppHost.row(lessons, 0, R.id.delete).getVisibility());
        assertEquals(View.VISIBLE, AppHost.row(lessons, 0, R.id.arrow).getVisibility());
    }

    private AlertDialog dialog(String tag) {
        // The tag is the assertNotNull message, so a failure names the dialog that was missing.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void stopDownloadDialogCancelsTheDownload() throws Exception {
        grant();
        // NO_RESPONSE keeps the request open, so the download stays in the queue while the test
        // acts on it.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        action(0).performClick();
        host.run();
        assertTrue(host.download.isInQueue(1));
        // Tapping the row body while its download is running brings up StopDownloadDialog instead
        // of opening the lesson.
        AppHost.row(lessons, 0, R.id.layout_lesson).performClick();
        host.run();
        dialog("StopDownloadDialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run();
        assertFalse(host.download.isInQueue(1));
        assertEquals("Download", action(0).getText().toString());
    }

    @Test
    public void downloadLessonDialogStartsTheDownload() {
        grant();
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        // With no file present, tapping the row body offers the download through
        // StartDownloadDialog.
        AppHost.row(lessons, 0, R.id.layout_lesson).performClick();
        host.run();
        dialog("StartDownloadDialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run();
        assertTrue(host.download.isInQueue(1));
    }

    @Test
    public void deleteRemovesTheLesson() throws Exception {
        // An empty file at the lesson's path is enough for the row to show Delete, so the file's
        // content is not what decides it.
        assertTrue(lessonFile(1).createNewFile());
        host.run();
        assertEquals("Delete", action(0).getText().toString());
        AppHost.row(lessons, 0, R.id.delete).performClick();
        // No host.run comes between the click and this check, so the file must be removed during
        // the click itself.
        assertFalse(lessonFile(1).exists());
        assertEquals("Download", action(0).getText().toString());
    }

    @Test
    public void tooLittleSpaceShowsNotEnoughMemory() throws Exception {
        grant();
        // 4 bytes rounds down to zero free blocks, so the download is refused with
        // InsufficientStorageDialog and no file is left behind.
        host.freeSpace(4);
        serve();
        action(0).performClick();
        host.run();
        host.awaitDownload(1);
        assertTrue(dialog("InsufficientStorageDialog").isShowing());
        assertFalse(lessonFile(1).exists());
    }

    @Test
    public void noDownloadFolderShowsAccessDenied() throws Exception {
        // getExternalFilesDir now returns null, as it does on a device without external storage,
        // and the tap leads to AccessDeniedDialog.
        HostContextShadow.noExternalStorage = true;
        AppHost.row(lessons, 0, R.id.layout_lesson).performClick();
        host.run();
        assertTrue(dialog("AccessDeniedDialog").isShowing());
    }

    @Test
    public void grantedPermissionGoesOnWithTheDownload() throws Exception {
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        // Without the grant, the click requests WRITE_EXTERNAL_STORAGE and does not queue the
        // download.
        action(0).performClick();
        host.run();
        assertFalse(host.download.isInQueue(1));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        grant();
        // Robolectric records permission requests but never answers them, so the granted result is
        // delivered directly with request code 1. The activity then queues lesson 1.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        host.run();
        assertTrue(host.download.isInQueue(1));
    }
}
