/*
 * Runs the SDK in a process where ranging, priority and the visibility queries do nothing or
 * return empty sets. Scan results are used only to wake the main app with a broadcast when beacons
 * are seen and the main process is not running. Wakes are throttled to at most one per 10 s.
 */
package eu.sollatix.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import eu.sollatix.sdk.beacon.IBeacon;
import eu.sollatix.sdk.data.LimeRule;
import eu.sollatix.sdk.tools.Logger;
import eu.sollatix.sdk.tools.Tools;

import java.util.Collection;
import java.util.HashSet;

class RemoteLimeSDK extends LimeSDK {

    /**
     * The window is in milliseconds of SystemClock.elapsedRealtime.
     */
    private static final int MIN_WAKE_WINDOW = 10000; //10s
    /**
     * This starts at zero, so the first wake fires once the device has been up for more than 10 s.
     */
    private long mLastWakeTimestamp;

    protected RemoteLimeSDK(Context context) {
        super(context);
    }

    @Override
    public void startScanning() {
        super.startScanning();

        if (isEnabled() && checkTablet()) {
            commitPeriods();
        }
    }

    @Override
    public void stopScanning() {
        super.stopScanning();

        mScanning = false;

        if (mBound) {
            mContext.unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    public void enableRangingInternal(LimeBeaconsRangeListener rangeListener) {
    }

    @Override
    public LimeSDK disableRanging() {
        return this;
    }

    @Override
    public LimeSDK setPriority(@Priority int priority) {
        return this;
    }

    @Override
    public Collection<LimeRule> getVisibleRules() {
        return new HashSet<>();
    }

    @Override
    public Collection<IBeacon> getVisibleBeacons() {
        return new HashSet<>();
    }

    @Override
    protected void onBeaconsMonitored(Collection<IBeacon> scannedBeacons) {
        if (!scannedBeacons.isEmpty() && !Tools.isMainProcessRunning(mContext)) {
            wakeMainApp();
        }
    }

    @Override
    protected void onBeaconsRanged(Collection<IBeacon> rangedBeacons) {
        if (!rangedBeacons.isEmpty() && !Tools.isMainProcessRunning(mContext)) {
            wakeMainApp();
        }
    }

    protected void wakeMainApp() {
        long time = SystemClock.elapsedRealtime();
        // For example, after a wake at 50000, a scan at 58000 is skipped (8000 ≤ 10000), and one
        // at 61000 wakes the app and moves the timestamp.
        if (time - mLastWakeTimestamp > MIN_WAKE_WINDOW) {
            Logger.i(TAG, "Waking Main App");
            // The action is prefixed with the package name, so only receivers for this app's own
            // wake action get it.
            mContext.sendBroadcast(new Intent(mContext.getPackageName() + ".ACTION_WAKE"));
            mLastWakeTimestamp = time;
        }
    }
}
