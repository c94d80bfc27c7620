/*
 * Static helpers for free external storage, dp conversions, music-stream volume, and lesson counts
 * and ids read from resources looked up by name. Others cover the app's download directory with
 * its <id>.mp3 files and a check for large landscape screens. The file helpers append the id
 * straight after getDownloadDir, which already ends in a slash.
 */
package com.dradalin.app.core.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class AppUtils {

    /**
     * Block size times available blocks; both int values are widened to long before multiplying.
     * Example: 4,096-byte blocks with 1,000 free give 4,096,000 bytes.
     */
    public static long getAvailableStorage() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        return blockSize * availableBlocks;

    }

    /**
     * The 0.5 makes a caller's int truncation round to nearest: 3 dp at density 1.5 gives 4.5 +
     * 0.5 = 5.0.
     */
    public static float dpToPx(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().density;
        return (dp * scale + 0.5f);
    }

    /**
     * scaledDensity includes the user's font scale, and no rounding offset is added here.
     */
    public static float dpToSp(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().scaledDensity;
        return (dp * scale);
    }

    /**
     * FLAG_PLAY_SOUND plays a feedback tone at the new level; any failure is printed and otherwise
     * ignored.
     */
    public static void setVolume(Context context, int value) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, AudioManager.FLAG_PLAY_SOUND);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 on any failure, which a caller cannot tell apart from a muted stream.
     */
    public static int getVolume(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getMaxVolume(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reads the integer resource named lessons_count_category_<id>; if it does not exist,
     * getIdentifier yields 0 and getInteger throws.
     */
    public static int getLessonsCount(Context context, int categoryId) {
        Resources resources = context.getResources();
        int lessonsArrayId = resources.getIdentifier("lessons_count_category_" + categoryId, "integer", context.getPackageName());
        return resources.getInteger(lessonsArrayId);
    }

    /**
     * Compares the lesson id with the category's first lesson id. A non-numeric string makes
     * Integer.valueOf throw NumberFormatException.
     */
    public static boolean isFirstLesson(Context context, int categoryId, int lessonId) {
        int firstLessonIdStringId = context.getResources()
                .getIdentifier("first_lesson_id_in_category_" + categoryId, "string", context.getPackageName());
        int firstLessonId = Integer.valueOf(context.getResources().getString(firstLessonIdStringId));
        return lessonId == firstLessonId;
    }

    // Lesson ids of a category start at the id stored in its string resource
    public static int getLessonId(Context context, int categoryId, int linearLessonPosition) {
        int firstLessonIdStringId = context.getResources()
                .getIdentifier("first_lesson_id_in_category_" + categoryId, "string", context.getPackageName());
        int firstLessonId = Integer.valueOf(context.getResources().getString(firstLessonIdStringId));
        return firstLessonId + linearLessonPosition;
    }


    /**
     * Checks <download dir><id>.mp3, the same name DownloadService writes.
     */
    public static boolean isLessonDownloaded(Context context, int lessonId) {
        File file = new File(getDownloadDir(context) + lessonId+".mp3");
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    public static void deleteLessonFile(Context context, int lessonId) {
        File file = new File(getDownloadDir(context) + lessonId+".mp3");
        // The result of delete is ignored, so a missing file raises no error.
        file.delete();
    }

    /**
     * Returns the app-specific external files directory with a trailing slash, or null when the
     * call fails or the directory is unavailable.
     */
    public static String getDownloadDir(Context context) {
        try {
            return (context.getExternalFilesDir(null).getAbsolutePath() + "/");
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isLargeLandscape(Context context) {
        // True only in landscape with a size bucket of large or above; the mask keeps just the
        // size bits of screenLayout.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return true;
        }
        return false;
    }

}
