/*
 * Broadcast receiver that restarts SDK scanning after boot, but only when an API key has been
 * stored in prefs.
 */
package eu.sollatix.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import eu.sollatix.sdk.LimePrefs;
import eu.sollatix.sdk.LimeSDK;

/**
 * Starts scanning after the device boots, when an app key was set.
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checking the action guards against other broadcasts delivered to this receiver.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                && !TextUtils.isEmpty(LimePrefs.with(context).getApiKey())) {
            LimeSDK.with(context).startScanning();
        }
    }
}
