/*
 * Decorates an OkHttp ResponseBody so that every read from it notifies a DownloadListener with the
 * running byte total. Type and length come straight from the wrapped body. source() lazily wraps
 * the underlying source in a ForwardingSource that counts bytes, and buffers it once. The listener
 * therefore fires as the consumer pulls data, ending with one call flagged as done.
 */
package com.dradalin.app.core.helpers;

import okhttp3.ResponseBody;
import okhttp3.MediaType;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import com.dradalin.app.core.listeners.DownloadListener;

import java.io.IOException;

/**
 * A helper class that implements ResponseBody inside of which report download progress is implemented
 * It reports the progress to progress listener
 */

public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody body;
    private final DownloadListener listener;
    /**
     * Created on the first source() call and reused afterwards, so every reader shares one byte
     * counter.
     */
    private BufferedSource source;
    private String tag;

    /**
     * Constructor
     * @param body Base ResponseBody received from Retrofit
     * @param listener The listener that gets callbacks about the download progress status
     * @param tag Identifier passed back to the listener with each progress update
     */
    public ProgressResponseBody(ResponseBody body, DownloadListener listener, String tag) {
        this.body = body;
        this.listener = listener;
        this.tag = tag;
    }

    private Source wrapSource(Source source){
        return new ForwardingSource(source){
            // Counts bytes per wrapped source, starting from zero.
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);

                // A read of -1 means end of stream and adds nothing. For reads of 8192, then 4000,
                // then -1 with length 12192, the listener gets (8192, false), then (12192, false),
                // then (12192, true).
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // Called on every read, including the final one. contentLength() is -1 when the
                // length is unknown.
                listener.onDownloadProgress(tag, totalBytesRead, body.contentLength(),
                        bytesRead == -1);

                return bytesRead;
            }
        };
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        if(source == null){
            source = Okio.buffer(wrapSource(body.source()));
        }
        return source;
    }
}
