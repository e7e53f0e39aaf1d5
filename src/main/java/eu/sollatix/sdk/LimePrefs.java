/*
 * Keeps SDK settings in one SharedPreferences file behind a lazily created process-wide instance.
 * Callers go through with(), which fetches the preferences again on every call; each getter or
 * setter then touches a single key. Flags, API key and last-scan time are written asynchronously
 * with apply, while the ranging window and scan periods use blocking commit. The device id is
 * generated, hashed and persisted on its first read.
 */
package eu.sollatix.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.StringDef;
import android.telephony.TelephonyManager;

import eu.sollatix.sdk.tools.Hash;
import eu.sollatix.sdk.tools.Logger;

import java.util.UUID;

public class LimePrefs {
    public static final String PREF_FILE_NAME = "LimePrefs";

    private static final String AUTO_START = "autoStart";
    private static final String API_KEY = "apiKey";
    private static final String BEACONS_LAST_UPDATE = "beaconsLastUpdate";
    private static final String TABLETS_ENABLED = "tablets";
    private static final String DID = "did";
    private static final String PERIODS = "periods_";
    static final String PERIOD_SCAN_F = "scanF";
    static final String PERIOD_SCAN_B = "scanB";
    static final String PERIOD_BETWEEN_SCAN_F = "betweenScanF";
    static final String PERIOD_BETWEEN_SCAN_B = "betweenScanB";
    private static final String RANGING_WINDOW = "rangingWindow";

    /**
     * Shared by every caller; only the Context from the first with() call is kept.
     */
    private static LimePrefs instance;

    private Context mContext;
    private SharedPreferences mSp;

    private LimePrefs(Context context) {
        // Keeping the application context stops the static instance from holding an Activity
        // alive.
        mContext = context.getApplicationContext();
    }


    public static LimePrefs with (Context context) {
        if (instance == null) instance = new LimePrefs(context);
        // Refetched each time so that, under MODE_MULTI_PROCESS, the platform can reload values
        // another process has written.
        instance.mSp = instance.mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
        return instance;
    }

    public String getApiKey() {
        return mSp.getString(API_KEY, null);
    }

    public void setApiKey(String apiKey) {
        mSp.edit().putString(API_KEY, apiKey).apply();
    }

    public boolean isAutoStartEnabled() {
        // Defaults to true, so auto start stays on until it is disabled.
        return mSp.getBoolean(AUTO_START, true);
    }

    public void setAutoStartEnabled(boolean enabled) {
        mSp.edit().putBoolean(AUTO_START, enabled).apply();
    }

    public long getBeaconsLastScan() {
        // 0 means no scan time has been stored yet.
        return mSp.getLong(BEACONS_LAST_UPDATE, 0);
    }

    public void setBeaconsLastScan(long lastUpdate) {
        mSp.edit().putLong(BEACONS_LAST_UPDATE, lastUpdate).apply();
    }

    public void setRangingSamplingWindow(Long value) {
        // Null removes the key, so later reads fall back to the caller's default.
        if (value == null) {
            mSp.edit().remove(RANGING_WINDOW).commit();
        } else {
            mSp.edit().putLong(RANGING_WINDOW, value).commit();
        }
    }

    public long getRangingSamplingWindow(long defvalue) {
        return mSp.getLong(RANGING_WINDOW, defvalue);
    }

    public void setPeriod(@Periods String type, long value) {
        // Key is PERIODS plus the type, e.g. PERIOD_SCAN_F is stored under "periods_scanF".
        mSp.edit().putLong(PERIODS + type, value).commit();
    }

    public long getPeriod(@Periods String type, long defvalue) {
        // Returns defvalue until setPeriod has stored that type.
        return mSp.getLong(PERIODS + type, defvalue);
    }

    public void setTabletsEnabled(boolean enabled) {
        mSp.edit().putBoolean(TABLETS_ENABLED, enabled).apply();
    }

    public boolean isTabletsEnabled() {
        return mSp.getBoolean(TABLETS_ENABLED, false);
    }

    public String getDeviceId() {
        // Generated only once; later calls return the stored value.
        if (!mSp.contains(DID)) {
            mSp.edit().putString(DID, generateDid()).apply();
        }
        // The put above already updated the in-memory map, so the empty default is not returned
        // after it.
        return mSp.getString(DID, "");
    }

    private String generateDid() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String uid = null;
        try {
            // Throws SecurityException without READ_PHONE_STATE, and may return null.
            uid = tm.getDeviceId();
        } catch (SecurityException e) {
            Logger.w(LimeSDK.TAG, "Couldn't get device ID, need permission android.permission.READ_PHONE_STATE. Using generated id instead.");
        }
        // A random UUID yields a different id if the preferences are cleared.
        if (uid == null) uid = UUID.randomUUID().toString();
        return Hash.sha1(uid);
    }


    /**
     * Limits the type argument of setPeriod and getPeriod to the four period keys.
     */
    @StringDef({PERIOD_SCAN_F, PERIOD_BETWEEN_SCAN_F, PERIOD_SCAN_B, PERIOD_BETWEEN_SCAN_B})
    public @interface Periods {

    }
}
