/*
 * Worker-thread service that syncs the stored content rules with the beacon changes reported
 * through handleBeaconsChanged. Rules of lost beacons are read before any deletion, their exit
 * notifications are fired and drop events are tracked. For found and stale beacons the server's
 * rules replace the stored ones, with add events for rules not stored before and enter
 * notifications only for found beacons. All deletes and inserts go into one batch applied at the
 * end, after which the full rule set is reported to LimeSDK on the main thread.
 */
package eu.sollatix.sdk.service;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import eu.sollatix.sdk.LimePrefs;
import eu.sollatix.sdk.LimeSDK;
import eu.sollatix.sdk.analytics.LimeAnalyticsEvent;
import eu.sollatix.sdk.api.RuleListRequest;
import eu.sollatix.sdk.api.ServerUtils;
import eu.sollatix.sdk.beacon.IBeacon;
import eu.sollatix.sdk.data.LimeProvider;
import eu.sollatix.sdk.data.LimeRule;
import eu.sollatix.sdk.data.RuleContract;
import eu.sollatix.sdk.tools.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit.RetrofitError;

/**
 * Keeps the content rules of the visible beacons: drops the rules of the lost beacons (firing their exit
 * notifications), fetches the rules of the found and stale ones (firing the enter notifications of the found
 * ones) and reports the rules kept.
 */
public class RulesFetchService extends IntentService {

    private static final String TAG = RulesFetchService.class.getSimpleName();

    private static final String EXTRA_FOUND = "found";
    private static final String EXTRA_LOST = "lost";
    private static final String EXTRA_STALE = "stale";

    /**
     * Bound to the main looper so notifications and rule-change callbacks run on the main thread,
     * not on the worker thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public RulesFetchService() {
        super(TAG);
    }

    /**
     * The beacon sets are copied into parcelable lists; the service handles each request only
     * after the previous one finishes.
     */
    public static void handleBeaconsChanged(Set<IBeacon> found, Set<IBeacon> lost, Set<IBeacon> stale, Context context) {
        context.startService(new Intent(context, RulesFetchService.class)
                .putParcelableArrayListExtra(EXTRA_FOUND, new ArrayList<>(found))
                .putParcelableArrayListExtra(EXTRA_LOST, new ArrayList<>(lost))
                .putParcelableArrayListExtra(EXTRA_STALE, new ArrayList<>(stale)));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<IBeacon> found = intent.getParcelableArrayListExtra(EXTRA_FOUND);
        List<IBeacon> lost = intent.getParcelableArrayListExtra(EXTRA_LOST);
        // Visible means found plus stale; both get their rules fetched again.
        List<IBeacon> visible = new ArrayList<>(found);
        visible.addAll(intent.<IBeacon>getParcelableArrayListExtra(EXTRA_STALE));

        // Loaded before the lost rules are deleted; otherwise their notification data would be
        // gone.
        for (LimeRule rule : loadRules(lost)) {
            if (rule.getNotification().getEventType() == LimeRule.Notification.EXIT)
                notify(rule);
            track(LimeAnalyticsEvent.NAME_CONTENT_DROPPED, rule);
        }
        ArrayList<ContentProviderOperation> operations = deleteRules(lost);

        if (!visible.isEmpty()) {
            try {
                List<LimeRule> rules = ServerUtils.server().rules(Locale.getDefault().getLanguage(),
                        new RuleListRequest(LimePrefs.with(this).getApiKey(), visible)).getRules();

                // Read before the batch runs, so it still holds the previous rules of the visible
                // beacons for the add-event check.
                Set<LimeRule> known = loadRules(visible);
                Set<String> foundIds = new HashSet<>();
                for (IBeacon beacon : found) {
                    foundIds.add(beacon.getId());
                }

                // Queued after the lost deletes and before the inserts, so the batch clears each
                // visible beacon's rules and then writes the fetched ones.
                operations.addAll(deleteRules(visible));
                for (LimeRule rule : rules) {
                    operations.add(ContentProviderOperation.newInsert(RuleContract.CONTENT_URI)
                            .withValues(RuleContract.toContentValues(rule)).build());
                    if (!known.contains(rule))
                        track(LimeAnalyticsEvent.NAME_CONTENT_ADDED, rule);
                    // Stale beacons were seen before, so only rules of found beacons fire enter
                    // notifications. For example, with found {A} and stale {C}, both get new rules
                    // but only A's rules notify.
                    if (rule.getNotification().getEventType() == LimeRule.Notification.ENTER
                            && foundIds.contains(rule.getBeaconInfo().getId()))
                        notify(rule);
                }
            } catch (RetrofitError e) {
                // On failure no visible deletes or inserts are queued, so the stored rules of
                // visible beacons stay while the lost beacons' rules are still removed.
                Logger.e(TAG, "rules fetch failed: " + e.getMessage());
            }
        }

        try {
            getContentResolver().applyBatch(LimeProvider.AUTHORITY, operations);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }

        // Reads all rules again after the batch so the callback sees the stored state.
        final Set<LimeRule> current = loadRules(null);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                LimeSDK.with(RulesFetchService.this).onRulesChanged(current);
            }
        });
    }

    private void notify(final LimeRule rule) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                LimeSDK.with(RulesFetchService.this).onNotification(rule);
            }
        });
    }

    private void track(String name, LimeRule rule) {
        // Tracking runs directly on the worker thread, unlike notifications.
        LimeSDK.with(this).track(new LimeAnalyticsEvent(name)
                .addParam(new LimeAnalyticsEvent.Param(LimeAnalyticsEvent.PARAM_BEACON_ID, rule.getBeaconInfo().getServerId()))
                .addParam(new LimeAnalyticsEvent.Param(LimeAnalyticsEvent.PARAM_RULE_ID, rule.getId())));
    }

    private ArrayList<ContentProviderOperation> deleteRules(List<IBeacon> beacons) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (IBeacon beacon : beacons) {
            // Rules are keyed by the beacon's uuid:major:minor id.
            operations.add(ContentProviderOperation.newDelete(RuleContract.CONTENT_URI)
                    .withSelection(RuleContract.BEACON_ID + " = ?", new String[]{beacon.getId()}).build());
        }
        return operations;
    }

    /**
     * @return the stored rules of the beacons, or all stored rules when beacons is null
     */
    private Set<LimeRule> loadRules(List<IBeacon> beacons) {
        Set<LimeRule> rules = new HashSet<>();
        Set<String> ids = new HashSet<>();
        if (beacons != null) {
            for (IBeacon beacon : beacons) {
                ids.add(beacon.getId());
            }
        }
        // Queries every row and filters by beacon id in memory; a null list returns all rules.
        Cursor c = getContentResolver().query(RuleContract.CONTENT_URI, null, null, null, null);
        while (c != null && c.moveToNext()) {
            if (beacons == null || ids.contains(c.getString(c.getColumnIndex(RuleContract.BEACON_ID))))
                rules.add(RuleContract.fromCursor(c));
        }
        if (c != null) {
            c.close();
        }
        return rules;
    }
}
