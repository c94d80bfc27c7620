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
     * @param fragment The fragment which will display the dialog
     */
    public static void showAccessDenied(FragmentActivity fragment) {
        FragmentManager fm = fragment.getSupportFragmentManager();
        AccessDeniedDialog accessDenied = new AccessDeniedDialog();
        accessDenied.show(fm, "AccessDeniedDialog");
    }

    /**
     * A static method which creates and displays a StartDownloadDialog
     *
     * @param fragment   The fragment which will display the dialog
     * @param lessonSize Value passed on to the dialog
     */
    public static void showStartDownload(FragmentActivity fragment, int lessonSize) {
        FragmentManager fm = fragment.getSupportFragmentManager();
        LessonDownloadDialog startDialog = LessonDownloadDialog.newInstance(lessonSize);
        startDialog.show(fm, "StartDownloadDialog");
    }

    /**
     * A static method which creates and displays a InsufficientStorageDialog
     *
     * @param fragment The fragment which will display the dialog
     */
    public static void showInsufficientStorage(FragmentActivity fragment) {
        FragmentManager fm = fragment.getSupportFragmentManager();
        NotEnoughMemoryDialog insufficientStorage = new NotEnoughMemoryDialog();
        insufficientStorage.show(fm, "InsufficientStorageDialog");
    }

    /**
     * A static method which creates and displays a StopDownloadDialog
     *
     * @param fragment The fragment which will display the dialog
     * @param cancelId Value passed on to the dialog
     */
    public static void showStopDownload(FragmentActivity fragment, int cancelId) {
        FragmentManager fm = fragment.getSupportFragmentManager();
        StopDownloadDialog stopDialog = StopDownloadDialog.newInstance(cancelId);
        stopDialog.show(fm, "StopDownloadDialog");
    }
}
