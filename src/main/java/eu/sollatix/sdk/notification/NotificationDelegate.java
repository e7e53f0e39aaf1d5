package eu.sollatix.sdk.notification;

import eu.sollatix.sdk.data.LimeRule;

/**
 * Lets the app decide whether the notification of a content rule is shown, and tells it what happened.
 */
public interface NotificationDelegate {

    boolean shouldDisplayNotification(LimeRule rule);

    void onNotificationDisplayed(LimeRule rule);

    void onNotificationSurpressed(LimeRule rule);
}
