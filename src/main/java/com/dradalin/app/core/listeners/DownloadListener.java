/*
 * Callback reporting bytes read against the content length of one MP3, with a flag that marks
 * completion.
 */
package com.dradalin.app.core.listeners;

public interface DownloadListener {
    void onDownloadProgress(String mp3Id, long totalBytesRead, long contentLength, boolean done);
}
