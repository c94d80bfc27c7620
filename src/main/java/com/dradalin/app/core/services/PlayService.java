/*
 * Plays one lesson MP3 at a time with MediaPlayer and keeps a foreground notification whose button
 * switches between play and pause. Each start command reads "mp3_uri" and drops the current player
 * when that URI differs from the stored one. It then rebuilds the notification with a tap target
 * that opens the activity and a play/pause button. Next it applies the "action" extra to the
 * existing player, or, when there is none, creates a new player and prepares it asynchronously.
 * onPrepared starts playback and goes foreground with the notification built by that same command.
 * Bound clients use PlayBinder to read position and duration, seek, and get or set the playing
 * flag.
 */
package com.dradalin.app.core.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.dradalin.app.core.R;
import com.dradalin.app.core.ui.activities.LessonLessonsActivity;

public class PlayService extends Service implements MediaPlayer.OnPreparedListener {
    private final String tag = getClass().getSimpleName();
    /**
     * Null until the first start command, and again after a stop or a change of URI; the next
     * command then builds a new player.
     */
    MediaPlayer mediaPlayer;
    /**
     * Holds the last URI taken from an intent; a command without "mp3_uri" keeps it, so a later
     * playNewSong reuses it.
     */
    Uri uri;
    PlayBinder binder = new PlayBinder();
    RemoteViews remoteViews;
    /**
     * Rebuilt on every start command and read by onPrepared, which posts it once preparation
     * finishes.
     */
    Notification notification;
    public class PlayBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }
    /**
     * If parsing throws, the previous uri is kept and the stack trace is printed.
     */
    private void setUri(String uriString) {
        try {
            uri = Uri.parse(uriString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * prepared is cleared first, so position and duration read 0 until onPrepared runs. A player
     * that is still playing is stopped, then the new player is prepared asynchronously with this
     * service as its listener.
     */
    private void playNewSong() {
        Log.d(tag, "play new song");
        prepared = false;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        try {
            mediaPlayer.setDataSource(getApplicationContext(), uri);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(tag, "exception setDataSource():" + e.getMessage());
            // When setDataSource throws, prepareAsync is skipped, so onPrepared never starts this
            // player; only the flag is cleared.
            playing = false;
        }
    }

    /**
     * Whole seconds, truncated: 61,999 ms gives 61. Returns 0 before the player is prepared.
     */
    public int getPositionSeconds() {
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.getCurrentPosition() / 1000;
        } else {
            return 0;
        }
    }

    public int getDurationSeconds() {
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.getDuration() / 1000;
        } else {
            return 0;
        }
    }

    /**
     * Example: 90 seconds seeks to 90,000 ms; this runs whenever a player exists.
     */
    public void seekToSeconds(int seconds) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(seconds * 1000);
        }
    }

    /**
     * Reports the flag kept by commands and setPlaying, not the MediaPlayer's own state.
     */
    public boolean isPlaying() {
        return playing;
    }

    /**
     * Set by onPrepared and cleared by playNewSong; it guards the position and duration getters.
     */
    boolean prepared = false;


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(tag, "onPrepared");
        prepared = true;
        mediaPlayer.start();
        startForeground(1,notification);
    }

    /**
     * Starts true, so a freshly created service reports playing before any command arrives.
     */
    private boolean playing = true;

    public void setPlaying(boolean playing){
        this.playing = playing;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            Log.d(tag, "onStartCommand---------------------------------" + "Intent=" + intent + "mediaPlayer=" + mediaPlayer);
            Log.d(tag, "extra=" + intent.getStringExtra("action"));
            String uriString = intent.getStringExtra("mp3_uri");
            // Another track was requested: the current player is released
            if (uri != null && uriString != null) {
                // The parsed URIs are compared. A different track releases the old player and
                // nulls it, which sends this command into the playNewSong branch below.
                if (!Uri.parse(uriString).equals(uri)) {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    mediaPlayer = null;
                }
            }
            if (uriString != null) {
                setUri(uriString);
            }

            Log.d(tag, "myUri=" + uri);

            // Tapping the notification opens the lesson screen with this intent's category
            // (default 1), its position (default 0) and a fromService flag.
            Intent playIntent = new Intent(this, LessonLessonsActivity.class);
            playIntent.putExtra("fromService", true);
            playIntent.putExtra("category", intent.getIntExtra("category", 1));
            playIntent.putExtra("position", intent.getIntExtra("position", 0));
            // Request code 0 with FLAG_UPDATE_CURRENT makes each command update the extras of one
            // pending intent rather than create another.
            PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0,
                    playIntent, PendingIntent.FLAG_UPDATE_CURRENT);



            Bitmap largeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher);
            remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContent(remoteViews)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(largeIcon);
            remoteViews.setOnClickPendingIntent(R.id.notification_layout, pi);

            // By default the button sends "pause" back to this service; the pause branch retargets
            // it to send "play".
            Intent iPlayPause = new Intent(this, PlayService.class);
            iPlayPause.putExtra("category", intent.getIntExtra("category", 1));
            iPlayPause.putExtra("position", intent.getIntExtra("position", 0));
            iPlayPause.putExtra("action", "pause");
            PendingIntent piPlayPause = PendingIntent.getService(getApplicationContext(), 0,
                    iPlayPause, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.btn_play_pause, piPlayPause);
            notification = builder.build();
            if (mediaPlayer != null) {
                Log.d(tag, "mMediaPlayer != null");
                // The "action" extra must be present when a player exists. "pause" pauses
                // playback, shows the play icon and makes the button send "play".
                if (intent.getStringExtra("action").equals("pause")) {
                    mediaPlayer.pause();
                    remoteViews.setImageViewResource(R.id.btn_play_pause, R.drawable.ic_notification_play);

                    Intent iPlayPlay = new Intent(this, PlayService.class);
                    iPlayPlay.putExtra("category", intent.getIntExtra("category", 1));
                    iPlayPlay.putExtra("position", intent.getIntExtra("position", 0));
                    iPlayPlay.putExtra("action", "play");
                    // This intent has the same target and request code as piPlayPause, so the two
                    // are one PendingIntent whose action extra is whichever was built last.
                    PendingIntent piPlayPlay = PendingIntent.getService(getApplicationContext(), 0,
                            iPlayPlay, PendingIntent.FLAG_UPDATE_CURRENT);
                    remoteViews.setOnClickPendingIntent(R.id.btn_play_pause, piPlayPlay);
                    // Reposting under id 1 replaces the notification on screen rather than adding
                    // a second one.
                    startForeground(1,notification);
                    playing = false;
                }else if (intent.getStringExtra("action").equals("play")) {
                    mediaPlayer.start();
                    remoteViews.setImageViewResource(R.id.btn_play_pause, R.drawable.ic_notification_pause);
                    remoteViews.setOnClickPendingIntent(R.id.btn_play_pause, piPlayPause);
                    startForeground(1,notification);
                    playing = true;
                }else if (intent.getStringExtra("action").equals("stop")) {
                    Log.d(tag, "actionStop");
                    // Stop releases and nulls the player and removes the notification, so the next
                    // command builds a new player from the stored uri.
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    stopForeground(true);
                    if (mediaPlayer!=null) {
                        Log.d(tag, "mMediaPlayer != null after stop");
                    }else {
                        Log.d(tag, "mMediaPlayer == null after stop");
                    }
                }else if (intent.getStringExtra("action").equals("back")){
                    // Back and next move by 15,000 ms: from 40,000 ms, back seeks to 25,000 and
                    // next to 55,000.
                    mediaPlayer.seekTo(mediaPlayer.getCurrentPosition()-15*1000);
                }else if (intent.getStringExtra("action").equals("next")){
                    mediaPlayer.seekTo(mediaPlayer.getCurrentPosition()+15*1000);
                }
                else if (intent.getStringExtra("action").equals("remove_notification")){
                    // Only the notification is removed; playback state is left as it is.
                    stopForeground(true);
                }

            } else {
                Log.d(tag, "mMediaPlayer == null");
                // With no player, any action, including pause or stop, starts preparing the stored
                // uri.
                playNewSong();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            // Frees the player's native resources when the service ends.
            mediaPlayer.release();
        }
        super.onDestroy();
    }


}
