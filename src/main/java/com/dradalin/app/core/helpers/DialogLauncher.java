/*
 * Static helpers that show the app's dialogs on a FragmentActivity's support FragmentManager. Each
 * method builds a new dialog, using newInstance(position) for the download dialogs so they receive
 * a list position, and shows it under a fixed fragment tag.
 */
package com.dradalin.app.core.helpers;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.dradalin.app.core.dialogs.AccessDeniedDialog;
import com.dradalin.app.core.dialogs.LessonDownloadDialog;
import com.dradalin.app.core.dialogs.NotEnoughMemoryDialog;
import com.dradalin.app.core.dialogs.StopDownloadDialog;

/*
 * A simple class that launches the dialogs of the application.
 */

public class DialogLauncher {

    /**
     * A static method which creates and displays an AccessDeniedDialog
     *
     * @param activity The activity which will display the dialog
     */
    public static void showAccessDenied(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        AccessDeniedDialog accessDenied = new AccessDeniedDialog();
        // The tag string is what FragmentManager.findFragmentByTag would need to locate this
        // dialog later. Nothing checks for an existing dialog with that tag, so two calls show two
        // copies.
        accessDenied.show(fm, "AccessDeniedDialog");
    }

    /**
     * A static method which creates and displays a LessonDownloadDialog
     *
     * @param activity The activity which will display the dialog
     * @param position Value passed on to the dialog
     */
    public static void showStartDownload(FragmentActivity activity, int position) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // The position goes through the dialog's newInstance factory rather than the constructor.
        LessonDownloadDialog startDialog = LessonDownloadDialog.newInstance(position);
        startDialog.show(fm, "StartDownloadDialog");
    }

    /**
     * A static method which creates and displays a NotEnoughMemoryDialog
     *
     * @param activity The activity which will display the dialog
     */
    public static void showInsufficientStorage(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        NotEnoughMemoryDialog insufficientStorage = new NotEnoughMemoryDialog();
        // The tag "InsufficientStorageDialog" does not match the class name NotEnoughMemoryDialog,
        // so a lookup must use the tag.
        insufficientStorage.show(fm, "InsufficientStorageDialog");
    }

    /**
     * A static method which creates and displays a StopDownloadDialog
     *
     * @param activity The activity which will display the dialog
     * @param position Value passed on to the dialog
     */
    public static void showStopDownload(FragmentActivity activity, int position) {
        FragmentManager fm = activity.getSupportFragmentManager();
        StopDownloadDialog stopDialog = StopDownloadDialog.newInstance(position);
        // Shown under the tag "StopDownloadDialog", which is distinct from the start dialog's tag,
        // so both kinds can be looked up separately.
        stopDialog.show(fm, "StopDownloadDialog");
    }
}
