/*
 * Tracks which beacons are visible by diffing each scan against the previous visible set, yielding
 * found and lost sets and an analytics event for each. The visible set is loaded from the content
 * provider on a background thread at construction; until then it is null, and scans leave found
 * and lost empty. After each diffed scan the visible set becomes the scanned set, the scan time is
 * saved in LimePrefs, and the set is written back to the provider on another thread. The visible
 * set is cleared once more than CACHE_EXPIRATION milliseconds pass since the last saved scan.
 */
package eu.sollatix.sdk;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import eu.sollatix.sdk.analytics.LimeAnalyticsEvent;
import eu.sollatix.sdk.beacon.IBeacon;
import eu.sollatix.sdk.data.BeaconContract;
import eu.sollatix.sdk.data.LimeProvider;
import eu.sollatix.sdk.tools.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

class BeaconManager {

    /**
     * 900000 ms is 15 minutes; ContentManager uses the same limit.
     */
    public static final int CACHE_EXPIRATION = 900000;
    private static final String TAG = BeaconManager.class.getSimpleName();

    private Context mContext;
    /**
     * Null until the loader thread finishes; the same set object is later cleared and refilled in
     * place.
     */
    private Set<IBeacon> mVisibleBeacons;
    /**
     * Found and lost hold only the result of the latest onBeaconsMonitored call.
     */
    private Set<IBeacon> mFoundBeacons = new HashSet<>();
    private Set<IBeacon> mLostBeacons = new HashSet<>();

    BeaconManager(Context context) {
        mContext = context.getApplicationContext();
        // The provider is queried off the calling thread; assigning the result is the last step,
        // so a partly read set is never published.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Set<IBeacon> dbCache = new HashSet<>();
                Cursor c = mContext.getContentResolver().query(BeaconContract.CONTENT_URI, null, null, null, null);
                while (c != null && c.moveToNext()) {
                    dbCache.add(BeaconContract.fromCursor(c));
                }
                if (c != null) {
                    c.close();
                }
                mVisibleBeacons = dbCache;
            }
        }.start();
    }

    private void checkExpiration() {
        // Example: last scan at time T and now T+900001 clears the set, so every beacon in the
        // next scan counts as found and none as lost.
        if (mVisibleBeacons != null && System.currentTimeMillis() - LimePrefs.with(mContext).getBeaconsLastScan() > CACHE_EXPIRATION) {
            Logger.d(TAG, "Cache expired");
            mVisibleBeacons.clear();
        }
    }

    synchronized void onBeaconsMonitored(Collection<IBeacon> scannedBeacons) {
        // Both sets are cleared even before loading ends, so callers never see results from an
        // earlier scan.
        mFoundBeacons.clear();
        mLostBeacons.clear();
        if (mVisibleBeacons != null) {
            // Expiration is checked before diffing, so beacons from an expired cache are not
            // reported as lost.
            checkExpiration();
            for (IBeacon iBeacon : scannedBeacons) {
                if (!mVisibleBeacons.contains(iBeacon)) {
                    mFoundBeacons.add(iBeacon);
                    LimeSDK.with(mContext).track(new LimeAnalyticsEvent("beacon_found")
                            .addParam(new LimeAnalyticsEvent.Param("uuid", iBeacon.getProximityUuid()))
                            .addParam(new LimeAnalyticsEvent.Param("major", iBeacon.getMajor()))
                            .addParam(new LimeAnalyticsEvent.Param("minor", iBeacon.getMinor())));
                }
            }
            for (IBeacon iBeacon : mVisibleBeacons) {
                if (!scannedBeacons.contains(iBeacon)) {
                    mLostBeacons.add(iBeacon);
                    LimeSDK.with(mContext).track(new LimeAnalyticsEvent("beacon_lost")
                            .addParam(new LimeAnalyticsEvent.Param("uuid", iBeacon.getProximityUuid()))
                            .addParam(new LimeAnalyticsEvent.Param("major", iBeacon.getMajor()))
                            .addParam(new LimeAnalyticsEvent.Param("minor", iBeacon.getMinor())));
                }
            }
            // The set is refilled rather than replaced, so references handed out by
            // getVisibleBeacons see the new contents.
            mVisibleBeacons.clear();
            mVisibleBeacons.addAll(scannedBeacons);
            LimePrefs.with(mContext).setBeaconsLastScan(System.currentTimeMillis());
            // All stored rows are deleted and the current set inserted in a single batch.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                    operations.add(ContentProviderOperation.newDelete(BeaconContract.CONTENT_URI).build());
                    Set<IBeacon> toSave;
                    // A copy is taken under the lock because later scans modify mVisibleBeacons.
                    synchronized (BeaconManager.this) {
                        toSave = new HashSet<>(mVisibleBeacons);
                    }
                    for (IBeacon iBeacon : toSave) {
                        operations.add(ContentProviderOperation.newInsert(BeaconContract.CONTENT_URI)
                                .withValues(BeaconContract.toContentValues(iBeacon)).build());
                    }
                    try {
                        mContext.getContentResolver().applyBatch(LimeProvider.AUTHORITY, operations);
                    } catch (RemoteException | OperationApplicationException e) {
                        // On failure the error is only printed.
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Returns the live set, which the next scan clears and refills.
     */
    Set<IBeacon> getFoundBeacons() {
        return mFoundBeacons;
    }

    Set<IBeacon> getLostBeacons() {
        return mLostBeacons;
    }

    Set<IBeacon> getVisibleBeacons() {
        checkExpiration();
        // An empty set is returned while the cached set is still loading.
        return mVisibleBeacons == null ? new HashSet<IBeacon>() : mVisibleBeacons;
    }

    /**
     * Visible beacons not newly found in the latest scan. Example: previous {A,B} and scan {B,C}
     * give found {C}, lost {A}, visible {B,C}, stale {B}.
     */
    synchronized Set<IBeacon> getStaleBeacons() {
        Set<IBeacon> stale = new HashSet<>();
        for (IBeacon visibleBeacon : getVisibleBeacons()) {
            if (!mFoundBeacons.contains(visibleBeacon)) {
                stale.add(visibleBeacon);
            }
        }
        return stale;
    }

    void reset() {
        // A last-scan time of 0 makes the next checkExpiration clear the visible set.
        LimePrefs.with(mContext).setBeaconsLastScan(0);
        // New set objects replace the old ones, so sets handed out earlier keep their contents.
        mVisibleBeacons = new HashSet<>();
        mFoundBeacons = new HashSet<>();
        mLostBeacons = new HashSet<>();
    }
}
