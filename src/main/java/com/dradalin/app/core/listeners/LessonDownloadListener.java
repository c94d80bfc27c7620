/*
 * Callback asking for the lesson at a list position to be downloaded.
 */
package com.dradalin.app.core.listeners;

public interface LessonDownloadListener {
    void onDownloadLesson(int position);
}
