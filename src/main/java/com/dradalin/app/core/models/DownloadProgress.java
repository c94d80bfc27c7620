/*
 * Mutable holder for one queued download, with its Retrofit call, response body, total byte count
 * and percent progress. It never relates progress to totalBytes, so whoever updates it keeps the
 * two consistent.
 */
package com.dradalin.app.core.models;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * One queued download: its call, its body, the total bytes and the progress in percent, which
 * stays -1 until the first bytes arrive.
 */
public class DownloadProgress {
    private Call call;
    private ResponseBody body;
    private long totalBytes;
    /**
     * -1 means no bytes have arrived yet, which callers can tell apart from 0 percent.
     */
    private int progress = -1;

    public Call getCall() {
        return call;
    }

    public void setCall(Call call) {
        this.call = call;
    }

    public ResponseBody getBody() {
        return body;
    }

    public void setBody(ResponseBody body) {
        this.body = body;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
