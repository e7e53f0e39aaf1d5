/*
 * Broadcast receiver that restarts SDK scanning when Bluetooth turns on and an API key is stored.
 */
package eu.sollatix.sdk.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import eu.sollatix.sdk.LimePrefs;
import eu.sollatix.sdk.LimeSDK;

/**
 * Starts scanning again when Bluetooth is switched on.
 */
public class BluetoothOnOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The ERROR default means an intent without a state extra never matches, so only STATE_ON
        // triggers; without a stored API key nothing is started.
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())
                && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON
                && !TextUtils.isEmpty(LimePrefs.with(context).getApiKey())) {
            LimeSDK.with(context).startScanning();
        }
    }
}
