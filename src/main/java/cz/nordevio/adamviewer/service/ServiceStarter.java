/*
 * Broadcast receiver that starts BackgroundService whenever it receives a broadcast it is
 * registered for.
 */
package cz.nordevio.adamviewer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.nordevio.adamviewer.util.LOG;

public class ServiceStarter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LOG.print(this, "onViewCreated BackgroundService");
        Intent serviceIntent = new Intent(
                "cz.nordevio.adamviewer.service.BackgroundService");
        // setClass makes the intent explicit, so the target is fixed to BackgroundService rather
        // than resolved from the action string.
        serviceIntent.setClass(context, BackgroundService.class);
        context.startService(serviceIntent);
    }
}
