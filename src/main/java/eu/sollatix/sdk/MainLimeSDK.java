/*
 * Runs the beacon SDK inside the app's own process. Starting a scan fetches config and commits
 * scan periods. Each monitored batch goes to BeaconManager, which splits it into found, lost and
 * stale sets; a change is passed to RulesFetchService and the visibility listener, otherwise the
 * current rules are reported again. Rules pass through ContentManager to the content rules
 * listener, and notifications are posted through NotificationManager unless the delegate vetoes
 * them. Ranging requests reach the bound service only while mBound is set.
 */
package eu.sollatix.sdk;

import android.app.NotificationManager;
import android.content.Context;

import eu.sollatix.sdk.analytics.LimeAnalyticsEvent;
import eu.sollatix.sdk.beacon.IBeacon;
import eu.sollatix.sdk.data.LimeRule;
import eu.sollatix.sdk.notification.LimeNotificationBuilder;
import eu.sollatix.sdk.service.BeaconScanService;
import eu.sollatix.sdk.service.ConfigFetchService;
import eu.sollatix.sdk.service.RulesFetchService;
import eu.sollatix.sdk.tools.Logger;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

class MainLimeSDK extends LimeSDK {

    private BeaconManager mBeaconManager;
    private ContentManager mContentManager;
    protected LimeNotificationBuilder mNotificationBuilder;


    protected MainLimeSDK(Context context) {
        super(context);
        mBeaconManager = new BeaconManager(mContext);
        mContentManager = new ContentManager(mContext);
        mNotificationBuilder = new LimeNotificationBuilder(mContext);
    }


    @Override
    public void startScanning() {
        super.startScanning();
        if (isEnabled() && checkTablet()) {
            // The background flag is true only for PRIORITY_BACKGROUND, so the fetched config
            // matches the current priority.
            ConfigFetchService.fetchConfigStartScanning(mPriority == PRIORITY_BACKGROUND, mContext);
            commitPeriods();
        }
    }

    @Override
    public void stopScanning() {
        super.stopScanning();

        // Clearing mScanning keeps a later setPriority from restarting the scan.
        mScanning = false;

        // mBound is reset so that later ranging calls skip sendMessage until a new binding exists.
        if (mBound) {
            mContext.unbindService(mConnection);
            mBound = false;
        }
        BeaconScanService.stopScanning(mContext);
    }



    @Override
    public void enableRangingInternal(LimeBeaconsRangeListener rangeListener) {
        // The listener is stored even when unbound, so it is in place once ranged results arrive;
        // the message is sent only to a bound service.
        mRangeListener = rangeListener;
        if (mBound)
            sendMessage(2);
    }

    @Override
    public LimeSDK disableRanging() {
        // The message is sent before the listener is cleared, so results still in flight have
        // somewhere to go until this call returns.
        if (mBound)
            sendMessage(3);
        mRangeListener = null;
        return this;
    }

    @Override
    public LimeSDK setPriority(@Priority int priority) {
        // Setting the same priority again does nothing; a new priority while scanning re-runs
        // startScanning, which fetches config with the new background flag.
        if (mPriority != priority) {
            mPriority = priority;

            if (mScanning)
                startScanning();
        }
        return this;
    }


    @Override
    public Collection<LimeRule> getVisibleRules() {
        return mContentManager.getCurrentRules();
    }

    @Override
    public Collection<IBeacon> getVisibleBeacons() {
        return mBeaconManager.getVisibleBeacons();
    }

    @Override
    protected void onBeaconsMonitored(Collection<IBeacon> scannedBeacons) {
        // BeaconManager must process the batch first, because the found, lost and stale sets read
        // next describe this batch.
        mBeaconManager.onBeaconsMonitored(scannedBeacons);
        Set<IBeacon> found = mBeaconManager.getFoundBeacons();
        Set<IBeacon> lost = mBeaconManager.getLostBeacons();
        Set<IBeacon> stale = mBeaconManager.getStaleBeacons();


        // An empty scan clears the rules; if no beacons were lost, the else branch then reports
        // those now-empty rules a second time.
        if (scannedBeacons.isEmpty())
            onRulesChanged(new HashSet<LimeRule>());

        if (!found.isEmpty() || !lost.isEmpty()) {
            Logger.d(TAG, "Beacons list changed");
            Logger.v(TAG, "found " + Arrays.toString(found.toArray()));
            Logger.v(TAG, "lost " + Arrays.toString(lost.toArray()));
            Logger.v(TAG, "stale " + Arrays.toString(stale.toArray()));

            RulesFetchService.handleBeaconsChanged(found, lost, stale, mContext);
            if (mVisibilityListener != null)
                mVisibilityListener.onBeaconsVisibilityChanged(found, stale, lost);
        } else {
            // report the current rules even when the beacons did not change
            onRulesChanged(mContentManager.getCurrentRules());
            Logger.d(TAG, "no changes in beacons, ignoring scan cycle");
        }

    }

    @Override
    protected void onBeaconsRanged(Collection<IBeacon> rangedBeacons) {
        if (mRangeListener != null)
            mRangeListener.onBeaconsRanged(rangedBeacons);
    }

    @Override
    public void onNotification(LimeRule rule) {
        Logger.i(TAG, "Notification firing " + rule );

        if (mNotificationDelegate != null && !mNotificationDelegate.shouldDisplayNotification(rule)) {
            mNotificationDelegate.onNotificationSurpressed(rule);
        } else {
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // The rule id is cast to int as the notification id, so firing the same rule again
            // replaces its earlier notification.
            notificationManager.notify(
                    (int) rule.getId(),
                    mNotificationBuilder.createNotification(rule));
            // Analytics are recorded only when the notification is actually shown, not when the
            // delegate suppresses it.
            track(new LimeAnalyticsEvent("notification_shown")
                    .addParam(new LimeAnalyticsEvent.Param("beacon", rule.getBeaconInfo().getServerId()))
                    .addParam(new LimeAnalyticsEvent.Param("content_rule", rule.getId()))
                    .addParam(new LimeAnalyticsEvent.Param("event_type", rule.getNotification().getEventType()))

            );

            if (mNotificationDelegate != null)
                mNotificationDelegate.onNotificationDisplayed(rule);
        }
    }

    @Override
    public void onRulesChanged(Collection<LimeRule> rules) {
        // The listener receives what ContentManager holds after the update, not the incoming
        // collection.
        mContentManager.setCurrentRules(rules);
        if (mContentRulesListener != null)
            mContentRulesListener.onContentRulesChanged(mContentManager.getCurrentRules());
    }

    @Override
    protected void onReset() {
        // The base reset runs first, then beacon and rule state is cleared.
        super.onReset();
        mBeaconManager.reset();
        mContentManager.reset();
    }

}
