/*
 * Turns a rule into a notification on a single channel. It makes sure the channel exists, chooses
 * from the rule's content type which activity the tap opens, and puts the rule into that
 * activity's intent. The rule travels as a parcelable inside a Bundle, and that Bundle is stored
 * under the same key, so the receiver reads the bundle extra first and then the rule from it.
 */
package eu.sollatix.sdk.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import eu.sollatix.sdk.content.LimeContentActivity;
import eu.sollatix.sdk.content.LimeRedirectActivity;
import eu.sollatix.sdk.data.LimeRule;

/**
 * Builds the notification of a content rule; its tap opens the rule's content.
 */
public class LimeNotificationBuilder {

    private static final String CHANNEL_ID = "lime";
    private static final String CHANNEL_NAME = "Lime";

    private Context mContext;

    public LimeNotificationBuilder(Context context) {
        // The application context keeps the builder from holding on to an activity.
        mContext = context.getApplicationContext();
    }

    public Notification createNotification(LimeRule rule) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Called on every build, since creating a channel that already exists with the same
            // values does nothing.
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
        }

        // A rule without content opens LimeContentActivity.
        boolean redirect = rule.getContent() != null && LimeRedirectActivity.TYPE.equals(rule.getContent().getType());
        Intent intent = new Intent(mContext, redirect ? LimeRedirectActivity.class : LimeContentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(LimeContentActivity.EXTRA_CONTENT_RULE, rule);
        intent.putExtra(LimeContentActivity.EXTRA_CONTENT_RULE, bundle);

        // The rule's id, cast to int, is the request code, so each rule has its own PendingIntent.
        // FLAG_UPDATE_CURRENT puts the latest rule into one that already exists for that id.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, (int) rule.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The rule must carry a notification, since its text is read here. Auto-cancel removes the
        // notification when it is tapped.
        return new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(mContext.getApplicationInfo().icon)
                .setContentTitle(rule.getTitle())
                .setContentText(rule.getNotification().getText())
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
    }
}
