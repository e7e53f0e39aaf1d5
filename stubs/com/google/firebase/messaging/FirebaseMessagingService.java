/*
 * Stand-in for FirebaseMessagingService (com.google.firebase:firebase-messaging), which no registry
 * serves. Push is a Google service: whoever stands in for it delivers a message by starting the
 * app's service with the com.google.firebase.MESSAGING_EVENT intent whose string extras are the
 * message's data; the service hands it to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
