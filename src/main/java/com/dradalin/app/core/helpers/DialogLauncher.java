package com.dradalin.app.core.helpers;

import android.support.v4.b.o;
import android.support.v4.b.s;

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
    public static void showAccessDenied(o fragment) {
        s fm = fragment.f();
        AccessDeniedDialog accessDenied = new AccessDeniedDialog();
        accessDenied.a(fm, "AccessDeniedDialog");
    }

    /**
     * A static method which creates and displays a StartDownloadDialog
     *
     * @param fragment   The fragment which will display the dialog
     * @param lessonSize Value passed on to the dialog
     */
    public static void showStartDownload(o fragment, int lessonSize) {
        s fm = fragment.f();
        LessonDownloadDialog startDialog = LessonDownloadDialog.newInstance(lessonSize);
        startDialog.a(fm, "StartDownloadDialog");
    }

    /**
     * A static method which creates and displays a InsufficientStorageDialog
     *
     * @param fragment The fragment which will display the dialog
     */
    public static void showInsufficientStorage(o fragment) {
        s fm = fragment.f();
        NotEnoughMemoryDialog insufficientStorage = new NotEnoughMemoryDialog();
        insufficientStorage.a(fm, "InsufficientStorageDialog");
    }

    /**
     * A static method which creates and displays a StopDownloadDialog
     *
     * @param fragment The fragment which will display the dialog
     * @param cancelId Value passed on to the dialog
     */
    public static void showStopDownload(o fragment, int cancelId) {
        s fm = fragment.f();
        StopDownloadDialog stopDialog = StopDownloadDialog.newInstance(cancelId);
        stopDialog.a(fm, "StopDownloadDialog");
    }
}
