package com.tornero.freezer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

/**
 * The app's settings, over the default SharedPreferences, and small helpers the screens share.
 */
public class AppPrefs {

    private static final String TAG = "AppFreezer";

    private final SharedPreferences prefs;

    public AppPrefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBoolean(String key) {
        // A key that was never saved reads as false.
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * A key that was never saved reads as 0.
     */
    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putBoolean(String key, boolean value) {
        // apply() writes to disk in the background and returns at once. A read on this same
        // SharedPreferences right after already sees the value.
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static void log(String tag, String text) {
        Log.d(tag, text);
    }

    public static void log(String text) {
        log(TAG, text);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The banner shows unless the "ads" setting is off.
     */
    public static boolean isAdsEnabled(Context context) {
        // Default true: with no "ads" key saved, the banner shows.
        return new AppPrefs(context).getBoolean("ads", true);
    }

    /**
     * Root access: an executable su in a directory of PATH, where a rooted device keeps it
     * and where Runtime.exec("su") finds it.
     */
    public static boolean isRootAccess() {
        String path = System.getenv("PATH");
        // With no PATH there is nowhere to look, so there is no root.
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                // A su that exists but can't be executed doesn't count. The first executable one
                // in PATH order ends the search.
                if (new File(dir, "su").canExecute()) {
                    return true;
                }
            }
        }
        return false;
    }
}
