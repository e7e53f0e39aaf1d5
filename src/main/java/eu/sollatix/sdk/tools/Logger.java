/*
 * Forwards each call, with tag and message unchanged, to the android.util.Log method of the same
 * level after checking LimeSDK.DEBUG; callers still build the message string even when nothing is
 * written.
 */
package eu.sollatix.sdk.tools;

import android.util.Log;

import eu.sollatix.sdk.LimeSDK;

/**
 * Log output of the SDK, written only when {@link LimeSDK#DEBUG} is on.
 */
public class Logger {

    public static void v(String tag, String msg) {
        if (LimeSDK.DEBUG) Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (LimeSDK.DEBUG) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (LimeSDK.DEBUG) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (LimeSDK.DEBUG) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (LimeSDK.DEBUG) Log.e(tag, msg);
    }
}
