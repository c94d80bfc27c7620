package com.dradalin.app.core.helpers;

import b.ac;
import b.u;

import c.c_2;
import c.e_2;
import c.h;
import c.l;
import c.s;

import com.dradalin.app.core.interfaces.DownloadListener;

import java.io.IOException;

/**
 * A helper class that implements ResponseBody inside of which report download progress is implemented
 * It reports the progress to progress listener
 */

public class ProgressResponseBody extends ac {

    private final ac body;
    private final DownloadListener listener;
    private e_2 source;
    private String tag;

    /**
     * Constructor
     * @param body Base ResponseBody received from Retrofit
     * @param listener The listener that gets callbacks about the download progress status
     * @param tag Identifier passed back to the listener with each progress update
     */
    public ProgressResponseBody(ac body, DownloadListener listener, String tag) {
        this.body = body;
        this.listener = listener;
        this.tag = tag;
    }

    private s wrapSource(s source){
        return new h(source){
            long totalBytesRead = 0L;

            @Override
            public long a(c_2 sink, long byteCount) throws IOException {
                long bytesRead = super.a(sink, byteCount);

                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                listener.onDownloadProgress(tag, totalBytesRead, body.b(),
                        bytesRead == -1);

                return bytesRead;
            }
        };
    }

    @Override
    public u a() {
        return body.a();
    }

    @Override
    public long b() {
        return body.b();
    }

    @Override
    public e_2 c() {
        if(source == null){
            source = l.a(wrapSource(body.c()));
        }
        return source;
    }
}
