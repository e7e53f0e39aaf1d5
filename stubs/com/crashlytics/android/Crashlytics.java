/*
 * Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), crash reporting, which no
 * registry serves. It keeps nothing and sends nothing: a logged exception goes to the log.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logged exception", throwable);
    }
}
