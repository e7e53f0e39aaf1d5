package cz.nordevio.adamviewer.application;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FCMIDListenerService extends FirebaseInstanceIdService {
    /**
     * Called when the FCM registration token is updated.
     */

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        App.getInstance().removeGCMIdFromPreferences();
        App.getInstance().registerInBackground();  // will register and automatically POST new id to backend
    }
}
