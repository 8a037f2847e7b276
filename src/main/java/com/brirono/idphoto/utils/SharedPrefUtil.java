package com.brirono.idphoto.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file by name. Puts wait in a single editor until commit(); clear() empties the
 * file at once.
 */
public class SharedPrefUtil {
    private SharedPreferences sp;
    /**
     * One editor lives as long as this object. Puts pile up across calls and are not saved until
     * commit() or clear() runs.
     */
    private SharedPreferences.Editor editor;

    public SharedPrefUtil(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public void commit() {
        // Synchronous: returns only once the file has been written.
        editor.commit();
    }

    public void clear() {
        // The editor applies clear before any staged puts in the same commit, so puts made earlier
        // on this editor are still saved.
        editor.clear().commit();
    }
}
