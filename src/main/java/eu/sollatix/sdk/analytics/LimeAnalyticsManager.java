/*
 * Buffers analytics events in memory, writes them to the content provider in one batch, and starts
 * LimeAnalyticsSyncService once the table holds more than BUFFER_SIZE rows. track() chooses
 * between an immediate flush on a new thread and a delayed flush on a Timer. saveToDb() swaps the
 * buffer under the same lock that track() holds, and mLastSaveTime ties the two together.
 */
package eu.sollatix.sdk.analytics;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import eu.sollatix.sdk.data.AnalyticsContract;
import eu.sollatix.sdk.data.LimeProvider;
import eu.sollatix.sdk.tools.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LimeAnalyticsManager {

    private static final String TAG = LimeAnalyticsManager.class.getSimpleName();

    public static final int SAVE_TO_DB_DELAY = 30 * 1000;
    public static final int BUFFER_SIZE = 20;

    private Timer mTimer;
    private Context mContext;
    private List<LimeAnalyticsEvent> mEvents;
    private long mLastSaveTime;

    public LimeAnalyticsManager(Context context) {
        mContext = context.getApplicationContext();
        mEvents = new ArrayList<>();
        mTimer = new Timer();
    }

    /**
     * Flushes at once when the last save is more than 30 s old, which includes the first call
     * because mLastSaveTime starts at 0. Otherwise any pending flush is replaced by one scheduled
     * 30 s from now.
     */
    public synchronized void track(LimeAnalyticsEvent event) {
        mEvents.add(event);
        // A cancelled Timer cannot schedule again, which is why the delayed branch builds a new
        // one.
        mTimer.cancel();

        if ((System.currentTimeMillis() - mLastSaveTime) > SAVE_TO_DB_DELAY) {
            new Thread() {
                @Override
                public void run() {
                    saveToDb();
                }
            }.start();
        } else {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    saveToDb();
                }
            }, SAVE_TO_DB_DELAY);
        }
    }

    private void saveToDb() {
        // The time is set before the batch runs, so events tracked in the meantime take the
        // delayed path.
        mLastSaveTime = System.currentTimeMillis();

        List<LimeAnalyticsEvent> eventsToSave;

        // same lock as track() so no event is added while the buffer is swapped
        synchronized (this) {
            eventsToSave = mEvents;
            mEvents = new ArrayList<>();
        }

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        for (LimeAnalyticsEvent event : eventsToSave) {
            ops.add(ContentProviderOperation.newInsert(AnalyticsContract.CONTENT_URI)
                    .withValues(AnalyticsContract.toContentValues(event)).build());
        }

        try {
            mContext.getContentResolver().applyBatch(LimeProvider.AUTHORITY, ops);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }

        Cursor c = mContext.getContentResolver().query(AnalyticsContract.CONTENT_URI, new String[]{"COUNT (*)"}, null, null, null);

        int count = 0;

        if (c != null && c.moveToFirst()) {
            count = c.getInt(0);
        }

        if (c != null) {
            c.close();
        }

        Logger.d(TAG, "count = " + count);

        // With BUFFER_SIZE at 20, 21 stored rows start a sync and 20 rows do not.
        if (count > BUFFER_SIZE) {
            LimeAnalyticsSyncService.startSync(mContext);
        }
    }

    /**
     * Afterwards the next track() flushes immediately, because the save time is back to 0.
     */
    public void reset() {
        mTimer.cancel();
        mLastSaveTime = 0;
        mEvents = new ArrayList<>();
    }
}
