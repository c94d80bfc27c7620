/*
 * Runs lesson MP3 downloads on a pool of four threads and lets bound clients query, cancel or drop
 * them. A "download" start command puts a fresh DownloadProgress into the shared map, keyed by the
 * id string. A DownloadTask then fetches the body, checks free storage and streams the body to
 * <id>.mp3 in the download directory. Each map entry holds the in-flight Call and body, and
 * onDownloadProgress writes percentages into it. The task removes the entry when it finishes, when
 * storage is short or when it throws, so a present key means queued or running.
 */
package com.dradalin.app.core.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import okhttp3.ResponseBody;

import com.dradalin.app.core.R;
import com.dradalin.app.core.listeners.DownloadListener;
import com.dradalin.app.core.models.DownloadProgress;
import com.dradalin.app.core.helpers.ApiClient;
import com.dradalin.app.core.util.AppUtils;

import retrofit2.Call;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadService extends Service implements DownloadListener {
    private final String tag = getClass().getSimpleName();
    /**
     * Shared by pool threads, binder callers and start commands, so it is wrapped with
     * synchronizedMap to make each single put, get or remove atomic.
     */
    Map<String, DownloadProgress> downloads = Collections.synchronizedMap(new HashMap<>());
    ExecutorService executor;
    DownloadBinder binder = new DownloadBinder();
    /**
     * Created in onCreate with no explicit Looper, so its messages are handled on the thread that
     * ran onCreate; pool threads post to it to show the toast.
     */
    Handler handler;

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    /**
     * Runs one download for one id and blocks on the network, so it is only handed to the
     * executor, never run on the calling thread.
     */
    class DownloadTask implements Runnable {
        String mp3Id;

        public DownloadTask(String id) {
            this.mp3Id = id;
            Log.d(tag, "MyRun#" + id + " create");
        }

        @Override
        public void run() {
            Log.d(tag, "run()");
            // The client is built per task and is given this service, which implements
            // DownloadListener, along with the id.
            ApiClient client = ApiClient.create(getString(R.string.base_mp3_url), DownloadService.this, this.mp3Id);
            Call<ResponseBody> request = client.getApi().getMp3(mp3Id);
            try {
                // An id dropped by a "stop" command before this task started is skipped here, so
                // no request is executed for it.
                if (!downloads.containsKey(mp3Id)) {
                    return;
                }
                // Storing the Call lets cancel(id) on another thread abort this request, but only
                // once this line has run.
                downloads.get(mp3Id).setCall(request);
                Log.d(tag, "before saveFile");
                ResponseBody body = request.execute().body();
                Log.d(tag, "after request.execute().body(), size=" + body.contentLength());
                // Nothing is saved when the request was cancelled meanwhile
                if (!request.isCanceled()) {
                    downloads.get(mp3Id).setBody(body);
                    // Example: a 5,000,000-byte body with 4,194,304 bytes free takes the no-memory
                    // branch, and the body is closed to release the connection.
                    if (body.contentLength() <= AppUtils.getAvailableStorage()) {
                        saveFile(mp3Id);
                    }else {
                        Intent broadcastIntent = new Intent("action_no_memory");
                        sendBroadcast(broadcastIntent);
                        body.close();
                    }
                    // Reached both after saving and after the storage branch, so the id leaves the
                    // queue either way; Integer.valueOf requires the id to be numeric.
                    removeFromQueue(Integer.valueOf(mp3Id));
                } else {
                    body.close();
                }


                Log.d(tag, "after saveFile");
            } catch (Exception e) {
                // Only a message starting with this text raises the toast; every exception still
                // drops the id below.
                if (e.getMessage() != null && e.getMessage().startsWith("Unable to resolve host")) {
                    handler.sendEmptyMessage(0);
                }
                Log.d(tag, "exception=" + e.getMessage());
                removeFromQueue(Integer.valueOf(mp3Id));

            }

        }
    }

    /**
     * The entry is put before the task is queued so that run() finds it; a second request for the
     * same id replaces the entry and queues a second task.
     */
    private void startDownload(String mp3Id) {
        downloads.put(mp3Id, new DownloadProgress());
        DownloadTask task = new DownloadTask(mp3Id);
        executor.execute(task);
    }


    /**
     * Copies the stored body to <id>.mp3 in 4096-byte chunks through an 8192-byte buffer; an
     * existing file of that name is overwritten.
     */
    private void saveFile(String mp3Id) throws IOException {
        Log.d(tag, "in the top of saveFile");
        int count;
        byte data[] = new byte[4096];
        InputStream input = null;
        OutputStream output = null;
        input = new BufferedInputStream(downloads.get(mp3Id).getBody().byteStream(), 8192);
        File path = new File(AppUtils.getDownloadDir(this));
        Log.d(tag, "path=" + path.getAbsolutePath());
        File file = new File(path.getAbsolutePath(), mp3Id + ".mp3");


        output = new FileOutputStream(file);

        try {
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            onDownloadComplete(mp3Id);
            output.flush();
        } catch (Exception e) {
            // A copy that fails or is cancelled leaves no partial lesson behind.
            file.delete();
            // Rethrown so that run() logs it and removes the id from the queue.
            throw e;
        } finally {
            // Runs on success and failure alike; closing the buffered stream also closes the
            // body's byte stream beneath it.
            output.close();
            input.close();
        }

    }

    private void onDownloadComplete(String mp3Id) {
        Log.d(tag, "onDownloadComplete:" + mp3Id);
    }

    /**
     * Returns the percentage last written by onDownloadProgress; the id must still be queued,
     * since get returns null for a missing key.
     */
    public int getProgress(int id) {
        return downloads.get(String.valueOf(id)).getProgress();
    }

    @Override
    public void onDownloadProgress(String mp3Id, long totalBytesRead, long contentLength, boolean done) {
        Log.d(tag, "mp3Id=" + mp3Id + ", update:" + "totalBytesRead=" + totalBytesRead + ", contentLength=" + contentLength + ", done=" + done);
        if (downloads.containsKey(mp3Id) && contentLength > 0) {
            downloads.get(mp3Id).setTotalBytes(contentLength);
            downloads.get(mp3Id).setProgress((int) (totalBytesRead * 100 / contentLength));
        }
    }

    /**
     * Converts the int id to the map's string key, the same form DownloadTask uses.
     */
    public boolean isInQueue(int id) {
        if (downloads.containsKey(String.valueOf(id))) {
            Log.d(tag, id + " is present in queue");
            return true;
        } else {
            Log.d(tag, id + " is not present in queue");
            return false;
        }
    }

    public void removeFromQueue(int id) {
        if (isInQueue(id)) {
            downloads.remove(String.valueOf(id));
        }
    }

    /**
     * The entry must exist; the Call is null until its task has run setCall. After a cancel, run()
     * either skips saving or removes the id in its catch.
     */
    public void cancel(int id) {
        Call call = downloads.get(String.valueOf(id)).getCall();
        if (call != null) {
            call.cancel();
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // At most four downloads run at once; further tasks wait in the pool's queue.
        executor = Executors.newFixedThreadPool(4);
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Message code 0 is the only one handled, sent by DownloadTask when the host
                    // cannot be resolved.
                    case 0:
                        Toast toast = Toast.makeText(DownloadService.this, getString(R.string.no_internet), Toast.LENGTH_LONG);
                        toast.show();
                        break;
                }

            }
        };

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The "mp3_url" extra is used both as the queue key and as the id passed to getMp3.
            String mp3Id = intent.getStringExtra("mp3_url");
            // The "action" extra must be present; values other than "download" and "stop" are
            // ignored.
            if (intent.getStringExtra("action").equals("download")) {
                startDownload(mp3Id);
            }else if (intent.getStringExtra("action").equals("stop")){
                // Removing the entry stops a task that has not started yet, but does not cancel a
                // running request.
                downloads.remove(mp3Id);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // shutdown lets queued and running tasks finish but refuses new ones.
        executor.shutdown();
        super.onDestroy();
    }

}
