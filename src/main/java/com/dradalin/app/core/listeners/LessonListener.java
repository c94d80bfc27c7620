/*
 * Callback for a tap on the lesson at a list position.
 */
package com.dradalin.app.core.listeners;

public interface LessonListener {
    void onLessonClick(int position);
}
