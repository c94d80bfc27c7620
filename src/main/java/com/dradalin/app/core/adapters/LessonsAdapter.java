/*
 * Lists a course's lessons and lets each row be opened, downloaded, cancelled or deleted, showing
 * download progress from a bound DownloadService. The constructor binds to the service. Once
 * connected, the adapter keeps a reference to it and starts a one-second redraw loop, and release
 * undoes both, so release must be called when the list is discarded. bindLesson picks each row's
 * look from four checks: whether the lesson file exists, whether the course is purchased, whether
 * the row is the first lesson and whether the service queues it. The download, cancel and delete
 * binders swap a row's click handlers as it changes state, each handler installing the next set.
 */
package com.dradalin.app.core.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalin.app.core.R;
import com.dradalin.app.core.listeners.LessonListener;
import com.dradalin.app.core.helpers.DialogLauncher;
import com.dradalin.app.core.helpers.PurchaseManager;
import com.dradalin.app.core.services.DownloadService;
import com.dradalin.app.core.ui.widgets.DonutProgress;
import com.dradalin.app.core.util.AppUtils;

import java.util.ArrayList;

public class LessonsAdapter extends RecyclerView.Adapter  {

    private final String TAG = getClass().getSimpleName();

    /**
     * Receives lesson opens; while it is null, taps that would open a lesson do nothing.
     */
    LessonListener listener;

    /**
     * Besides plain Context use, it is cast to FragmentActivity for the access-denied dialog and
     * to Activity for the permission request, so those paths need an activity of that kind.
     */
    Context context;

    /**
     * Combined with a row position by AppUtils.getLessonId to get each lesson's mp3 id, and passed
     * to the purchase check.
     */
    private int courseId;

    /**
     * Null until the service connection is made; while it is null, bindLesson applies no queue or
     * progress state.
     */
    DownloadService downloadService;

    boolean serviceBound = false;

    private ArrayList<String> lessonNames;

    /**
     * Created on the thread that builds the adapter, so the redraw loop runs on that thread's
     * looper.
     */
    private Handler handler = new Handler();

    /**
     * The row whose download was waiting on the storage permission request, read back through
     * getPendingPosition; it holds only the most recent such row.
     */
    private int pendingDownloadPosition;

    /**
     * Reposts itself to redraw every row each second, which keeps download progress current. It is
     * started only from onServiceConnected and stopped by release.
     */
    Runnable progressUpdater = new Runnable() {

        public void run() {
            notifyDataSetChanged();
            handler.postDelayed(this, 1000);
        }
    };

    ServiceConnection serviceConnection;

    public LessonsAdapter(ArrayList<String> lessonNames, int courseId,
                          LessonListener listener, Context context) {
        Log.d("navLog", "LessonsAdapter onCreate()");
        this.lessonNames = lessonNames;
        this.context = context;
        this.courseId = courseId;

        try {
            this.listener = listener;
        }
        catch (ClassCastException e){
            e.printStackTrace();
        }

        // The cast assumes DownloadService's binder is a DownloadBinder, which hands back the
        // service itself.
        serviceConnection = new ServiceConnection() {

            public void onServiceConnected(ComponentName className,
                                           IBinder service) {
                Log.d(TAG, "onServiceConnected");

                DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service;
                downloadService = binder.getService();

                serviceBound = true;

                // Starts the redraw loop only after the service is set, since rows read queue and
                // progress from it.
                handler.post(progressUpdater);
            }

            public void onServiceDisconnected(ComponentName arg0) {
                // Only the flag is cleared; the service reference and the redraw loop stay as they
                // were.
                serviceBound = false;
            }
        };

        Intent intent = new Intent(this.context, DownloadService.class);
        // BIND_AUTO_CREATE creates the service if it isn't running. The connection callback
        // arrives later, so rows bound before then show no download state until the first redraw.
        this.context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * Puts a row in its downloading state: cancelHelper cancels the download, while actionButton
     * and progressView open the lesson instead.
     */
    private void bindCancelListeners(final LessonViewHolder holder,
                                     final int mp3Id, final int position){

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadService != null){
                    // Re-arms the row for downloading first, so the next tap on it starts a new
                    // download.
                    bindDownloadListeners(holder, mp3Id, position); // change downloadListener

                    // Only a queued lesson is cancelled and dequeued; either way the row is reset
                    // to show Download.
                    if(downloadService.isInQueue(mp3Id)){
                        downloadService.cancel(mp3Id);
                        downloadService.removeFromQueue(mp3Id);
                    }

                    holder.actionButton.setText(context.getString(R.string.download));
                    // Redraws all rows so the progress view stops showing the cancelled download.
                    notifyDataSetChanged();
                }
            }
        };

        holder.cancelHelper.setOnClickListener(onClickListener);

        View.OnClickListener openLessonListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onLessonClick(position);
                }
            }
        };

        holder.actionButton.setOnClickListener(openLessonListener);
        holder.progressView.setOnClickListener(openLessonListener);
    }

    /**
     * Makes both the progress view and the action button start a download of mp3Id.
     */
    private void bindDownloadListeners(final LessonViewHolder holder,
                                       final int mp3Id, final int position){
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three outcomes: with no download directory an access-denied dialog shows; with
                // write permission the download starts; otherwise the position is saved for
                // getPendingPosition and permission is requested.
                if (AppUtils.getDownloadDir(context) == null){
                    DialogLauncher.showAccessDenied((FragmentActivity) context);
                }
                else if (hasStoragePermission()) {
                    // The row switches to its cancel state before the service is started, and the
                    // progress view begins in waiting mode until the service reports progress.
                    holder.actionButton.setText(context.getString(R.string.cancel));
                    bindCancelListeners(holder, mp3Id, position); // change cancelListener
                    startDownloadService(mp3Id);

                    holder.progressView.setStartDownload(true);
                    holder.progressView.setWaiting(true);

                } else {
                    pendingDownloadPosition = position;
                    requestStoragePermission();
                }
            }
        };

        holder.progressView.setOnClickListener(onClickListener);
        holder.actionButton.setOnClickListener(onClickListener);
    }

    /**
     * Both the action button and the delete icon remove the stored file and turn this row back
     * into its download state without a full redraw.
     */
    private void bindDeleteListeners(final LessonViewHolder holder,
                                     final int mp3Id, final int position){
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.deleteLessonFile(context, mp3Id);

                holder.actionButton.setText(context.getString(R.string.download));
                holder.deleteButton.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.arrowView.setVisibility(View.GONE);

                bindDownloadListeners(holder, mp3Id, position); // change downloadListener
            }
        };

        holder.actionButton.setOnClickListener(onClickListener);
        holder.deleteButton.setOnClickListener(onClickListener);
    }

    /**
     * The service gets the lesson id as a string under the "mp3_url" extra, with "download" as the
     * action.
     */
    private void startDownloadService(int mp3Id){
        Intent downloadIntent = new Intent(context, DownloadService.class);
        downloadIntent.putExtra("mp3_url", String.valueOf(mp3Id));
        downloadIntent.putExtra("action", "download");
        context.startService(downloadIntent);
    }

    private boolean hasStoragePermission() {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }

    private void requestStoragePermission(){
        // Request code 1 is what the activity's permission result callback receives.
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);
    }

    @Override
    public int getItemCount() {
        return lessonNames.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLessonViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLesson((LessonViewHolder) holder, position);
    }

    public void bindLesson(final LessonViewHolder holder, final int position){
        // AppUtils derives the mp3 id from courseId and position; every later check in this method
        // uses this id.
        final int mp3Id = AppUtils.getLessonId(context, courseId, position);

        holder.lessonName.setText(lessonNames.get(position));
        holder.layoutLesson.setTag(position);
        holder.progressView.setCurrentMp3Id(mp3Id);

        // Tapping the row outside its buttons always opens the lesson, whatever its download
        // state.
        holder.layoutLesson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onLessonClick(position);
                }
            }
        });

        // A downloaded lesson shows the delete icon, the arrow and Delete on the action button;
        // the other states depend on purchase and queue state below.
        boolean mp3Exists = AppUtils.isLessonDownloaded(context, mp3Id);

        if (mp3Exists){
            Log.d(TAG, "mp3Exists:" + mp3Id);

            holder.actionButton.setText(context.getString(R.string.delete));

            bindDeleteListeners(holder, mp3Id, position);

            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.progressView.setVisibility(View.GONE);
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.actionButton.setVisibility(View.VISIBLE);
        }
        else {
            Log.d(TAG, "mp3 does not exist:" + mp3Id);
            // A purchased course shows download controls on every row; an unpurchased one shows
            // them only on its first lesson and an arrow on the rest.
            if (PurchaseManager.isPurchased(context, courseId)){ // if purchased
                holder.progressView.setVisibility(View.VISIBLE);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.arrowView.setVisibility(View.GONE);
            }
            else {  // not purchased
                if (!AppUtils.isFirstLesson(context, courseId, mp3Id)){ // if not first lesson
                    holder.progressView.setVisibility(View.GONE);
                    holder.arrowView.setVisibility(View.VISIBLE);
                    holder.actionButton.setVisibility(View.GONE);
                }
                else { // if first lesson
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.arrowView.setVisibility(View.GONE);
                    holder.actionButton.setVisibility(View.VISIBLE);
                }
            }

            // Queue state is applied only once the service is connected. Before that, a reused row
            // keeps whatever text and listeners its last binding left.
            if (downloadService != null){ // if Download Service is created
                if(downloadService.isInQueue(mp3Id)){
                    Log.d(TAG, "mp3 with Id=" + mp3Id + " presents in map");

                    holder.progressView.setStartDownload(true);

                    holder.actionButton.setText(context.getString(R.string.cancel));

                    // A progress of -1 shows the donut waiting at 0. Any other value is drawn as
                    // given, so 40 draws 40.
                    if(downloadService.getProgress(mp3Id) == -1)
                    {
                        holder.progressView.setWaiting(true);
                        holder.progressView.setProgress(0);
                    }
                    else {
                        holder.progressView.setWaiting(false);
                        holder.progressView.setProgress(downloadService.getProgress(mp3Id));
                    }

                    // Listeners follow the display: a queued lesson gets cancel handlers, any
                    // other gets download handlers.
                    bindCancelListeners(holder, mp3Id, position);
                }
                else {
                    Log.d(TAG, "mp3 with Id=" + mp3Id + " does not present in map");

                    holder.actionButton.setText(context.getString(R.string.download));

                    holder.progressView.setStartDownload(false);

                    bindDownloadListeners(holder, mp3Id, position);
                }
            }
            else {
                Log.d(TAG, "mDownloadService == null");
            }
            // Hidden in every not-downloaded case, including before the service connects.
            holder.deleteButton.setVisibility(View.GONE);
        }
    }

    public LessonViewHolder createLessonViewHolder(ViewGroup parent, int viewType){
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_lessons_item, parent, false);
        return new LessonViewHolder(view);
    }

    /**
     * Returns false while the service is not connected, so before then it cannot report queued
     * lessons.
     */
    public boolean isDownloading(int mp3Id){
        if (downloadService != null){
            return downloadService.isInQueue(mp3Id);
        }
        else {
            return false;
        }
    }

    /**
     * Stops the progress polling and unbinds the download service, once the list is gone.
     */
    public void release() {
        handler.removeCallbacks(progressUpdater);
        // Calling this a second time makes unbindService throw, because the connection is no
        // longer registered.
        context.unbindService(serviceConnection);
    }

    /**
     * Redraws every row.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Returns the row saved when a download had to wait for storage permission, or 0 if none was
     * saved.
     */
    public int getPendingPosition() {
        return pendingDownloadPosition;
    }

    /**
     * cancelHelper is a separate tap target that only ever receives the cancel handler.
     */
    class LessonViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layoutLesson;
        TextView lessonName;
        TextView actionButton;
        ImageView deleteButton;
        ImageView arrowView;
        DonutProgress progressView;
        View cancelHelper;

        LessonViewHolder(View view) {
            super(view);
            layoutLesson = view.findViewById(R.id.layout_lesson);
            lessonName = view.findViewById(R.id.lesson_name);
            actionButton = view.findViewById(R.id.btn_action);
            progressView = view.findViewById(R.id.donut_progress);
            deleteButton = view.findViewById(R.id.delete);
            arrowView = view.findViewById(R.id.arrow);
            cancelHelper = view.findViewById(R.id.cancel_helper);
        }

    }

}
