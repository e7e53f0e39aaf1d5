/*
 * Worker-thread service that, for each request, fetches the beacon uuids for the stored API key
 * when the cached config is older than an hour or a refetch was forced. It stores them as regions
 * through the content provider and then starts BeaconScanService with one Region per uuid. After a
 * failed fetch, or while the cache is still fresh, it reads the stored regions instead.
 */
package eu.sollatix.sdk.service;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import eu.sollatix.sdk.LimePrefs;
import eu.sollatix.sdk.api.ServerUtils;
import eu.sollatix.sdk.beacon.Region;
import eu.sollatix.sdk.data.LimeProvider;
import eu.sollatix.sdk.data.RegionContract;
import eu.sollatix.sdk.tools.Logger;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Fetches the configuration of the app key (the uuids of its beacons), keeps it as the regions and starts
 * the scan service on them. A fetched configuration is used for an hour; without a connection the regions
 * kept last are used.
 */
public class ConfigFetchService extends IntentService {

    private static final String TAG = ConfigFetchService.class.getSimpleName();

    private static final String EXTRA_BACKGROUND = "background";
    private static final long CONFIG_EXPIRATION = 60 * 60 * 1000;

    /**
     * Static, so the cache timing and the force flag are shared by all instances and reset when
     * the process restarts; because sLastFetch starts at 0, the first request fetches.
     */
    private static boolean sForceFetch;
    private static long sLastFetch;

    public ConfigFetchService() {
        super(TAG);
    }

    public static void fetchConfigStartScanning(boolean background, Context context) {
        context.startService(new Intent(context, ConfigFetchService.class).putExtra(EXTRA_BACKGROUND, background));
    }

    public static void setForceFetch() {
        sForceFetch = true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<String> uuids = null;

        // For example, with the last fetch 30 minutes ago and no force flag, no network call is
        // made and the stored regions are used.
        if (sForceFetch || System.currentTimeMillis() - sLastFetch > CONFIG_EXPIRATION) {
            try {
                uuids = ServerUtils.server().config(LimePrefs.with(this).getApiKey()).getUuids();
                saveRegions(uuids);
                // The time and the force flag are updated only on success, so a failed fetch is
                // retried on the next request.
                sLastFetch = System.currentTimeMillis();
                sForceFetch = false;
            } catch (RetrofitError e) {
                Logger.e(TAG, "configuration fetch failed: " + e.getMessage());
            }
        }

        if (uuids == null)
            uuids = loadRegions();

        ArrayList<Region> regions = new ArrayList<>();
        for (String uuid : uuids) {
            regions.add(new Region(uuid));
        }

        if (regions.isEmpty()) {
            Logger.w(TAG, "no regions configured, not scanning");
        } else {
            // The background flag defaults to true when the extra is missing.
            BeaconScanService.startScanning(this, intent.getBooleanExtra(EXTRA_BACKGROUND, true), regions);
        }
    }

    private void saveRegions(List<String> uuids) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deleting all rows before the inserts, in one batch, replaces the stored regions with the
        // new list.
        operations.add(ContentProviderOperation.newDelete(RegionContract.CONTENT_URI).build());
        for (String uuid : uuids) {
            ContentValues cv = new ContentValues();
            cv.put(RegionContract.UUID, uuid);
            operations.add(ContentProviderOperation.newInsert(RegionContract.CONTENT_URI).withValues(cv).build());
        }
        try {
            getContentResolver().applyBatch(LimeProvider.AUTHORITY, operations);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    private List<String> loadRegions() {
        List<String> uuids = new ArrayList<>();
        Cursor c = getContentResolver().query(RegionContract.CONTENT_URI, null, null, null, null);
        // A null cursor yields an empty list, which then skips scanning.
        while (c != null && c.moveToNext()) {
            uuids.add(c.getString(c.getColumnIndex(RegionContract.UUID)));
        }
        if (c != null) {
            c.close();
        }
        return uuids;
    }
}
