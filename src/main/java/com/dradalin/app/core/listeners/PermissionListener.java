/*
 * Callback asking for the download at a list position to be stopped.
 */
package com.dradalin.app.core.listeners;

public interface PermissionListener {
    void onStopDownload(int position);
}
