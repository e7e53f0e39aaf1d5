/*
 * Uploads every stored analytics row in one request and deletes the uploaded rows once the server
 * accepts them. IntentService runs onHandleIntent on a worker thread, one intent at a time.
 * startSync is the entry point that LimeAnalyticsManager calls.
 */
package eu.sollatix.sdk.analytics;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import eu.sollatix.sdk.LimePrefs;
import eu.sollatix.sdk.api.AnalyticsReponse;
import eu.sollatix.sdk.api.AnalyticsRequest;
import eu.sollatix.sdk.api.ServerUtils;
import eu.sollatix.sdk.data.AnalyticsContract;
import eu.sollatix.sdk.tools.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.RetrofitError;

public class LimeAnalyticsSyncService extends IntentService {

    private static final String TAG = LimeAnalyticsSyncService.class.getSimpleName();

    public LimeAnalyticsSyncService() {
        super(TAG);
    }

    public static void startSync(Context context) {
        context.startService(new Intent(context, LimeAnalyticsSyncService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Tracks the highest _id among the rows read and uses it as the delete bound, so rows with
        // larger ids inserted after the query are kept.
        long maxId = Long.MIN_VALUE;

        List<LimeAnalyticsEvent> events = new ArrayList<>();

        Cursor cursor = getContentResolver().query(AnalyticsContract.CONTENT_URI, null, null, null, null);

        while (cursor != null && cursor.moveToNext()) {
            events.add(AnalyticsContract.fromCursor(cursor));
            long id = cursor.getLong(cursor.getColumnIndex("_id"));

            if (id > maxId) {
                maxId = id;
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        // An empty table sends no request.
        if (!events.isEmpty()) {
            Logger.d(TAG, "starting analytics sync (" + events.size() + ") events");

            try {
                AnalyticsReponse response = ServerUtils.server().postAnalytics(Locale.getDefault().getLanguage(),
                        new AnalyticsRequest(LimePrefs.with(this).getApiKey(), LimePrefs.with(this).getDeviceId(), events));

                // Rows stay in the table when the response has no status or the call throws, so
                // the next sync sends them again.
                if (response.isOk()) {
                    getContentResolver().delete(AnalyticsContract.CONTENT_URI, "_id <= ?", new String[]{maxId + ""});
                }
            } catch (RetrofitError e) {
                e.printStackTrace();
            }
        }
    }
}
