/*
 * Thin wrappers that pass a tag and message straight to Android's info, warning and error log
 * levels.
 */
package cz.nordevio.adamviewer.util;

import android.util.Log;

/**
 * The app's log
 */
public class AdamLog {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
