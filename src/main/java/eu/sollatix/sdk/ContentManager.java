/*
 * Holds the current rule set, loaded from the content provider on a background thread at
 * construction and replaced through setCurrentRules. It expires on the beacon last-scan timestamp
 * shared with BeaconManager.
 */
package eu.sollatix.sdk;

import android.content.Context;
import android.database.Cursor;

import eu.sollatix.sdk.data.LimeRule;
import eu.sollatix.sdk.data.RuleContract;
import eu.sollatix.sdk.tools.Logger;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

class ContentManager {

    private static final String TAG = ContentManager.class.getSimpleName();

    private Context mContext;
    private Set<LimeRule> mCurrentRules;

    ContentManager(Context context) {
        mContext = context.getApplicationContext();
        new Thread() {
            @Override
            public void run() {
                super.run();
                Set<LimeRule> dbCache = new HashSet<>();
                Cursor c = mContext.getContentResolver().query(RuleContract.CONTENT_URI, null, null, null, null);
                while (c != null && c.moveToNext()) {
                    dbCache.add(RuleContract.fromCursor(c));
                }
                if (c != null) {
                    c.close();
                }
                synchronized (ContentManager.this) {
                    // The loaded set is used only if setCurrentRules has not already set rules, so
                    // newer rules are not overwritten.
                    if (mCurrentRules == null) {
                        mCurrentRules = dbCache;
                    }
                }
            }
        }.start();
    }

    private void checkExpiration() {
        // Rules expire on the beacon scan time: 15 minutes after the last scan they are cleared.
        if (mCurrentRules != null && System.currentTimeMillis() - LimePrefs.with(mContext).getBeaconsLastScan() > BeaconManager.CACHE_EXPIRATION) {
            Logger.d(TAG, "Cache expired");
            mCurrentRules.clear();
        }
    }

    synchronized Set<LimeRule> getCurrentRules() {
        checkExpiration();
        return mCurrentRules == null ? new HashSet<LimeRule>() : mCurrentRules;
    }

    synchronized void setCurrentRules(Collection<LimeRule> currentRules) {
        // The argument is copied, so later changes to it do not affect the held rules.
        mCurrentRules = new HashSet<>(currentRules);
    }

    synchronized void reset() {
        // The last-scan time is shared with BeaconManager, so this also makes its visible set
        // expire.
        LimePrefs.with(mContext).setBeaconsLastScan(0);
        mCurrentRules = new HashSet<>();
    }

}
