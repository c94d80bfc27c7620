/*
 * Thin wrapper that reads and writes boolean flags in a private SharedPreferences file named by
 * prefName. The file is opened once in the constructor, and every read and write goes through it.
 */
package com.dradalin.app.core.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores boolean values in SharedPreferences.
 */

public class PreferenceStore {
    private Context context;
    private SharedPreferences prefs;
    private String prefName;

    public PreferenceStore(Context context, String prefName){
        this.prefName = prefName;
        this.context = context;
        // MODE_PRIVATE keeps the file readable only by this app. Stores built with the same
        // prefName share one file.
        this.prefs = context.getSharedPreferences(
                                this.prefName, Context.MODE_PRIVATE);
    }

    /**
     * @param key The identification of the value which we want to retrieve from the SharedPreferences
     * @return A boolean value which is returned from SharedPreferences.
     * Default return value if no value is given is always false;
     */
    public Boolean getBoolean(String key) {
        // A key that was never stored reads as false.
        return prefs.getBoolean(key, false);
    }

    /**
     * Store the value of key to SharedPreferences
     * @param key Key under which the value is stored
     * @param value Value that will be stored into SharedPreferences
     * @return True if value was successfully stored, false otherwise
     */
    public boolean setBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        // The Boolean is unboxed here, so passing null throws NullPointerException.
        editor.putBoolean(key, value);
        // commit() writes synchronously and returns whether the write succeeded, which is the
        // value passed back to callers.
        return editor.commit();
    }
}
