/*
 * Tracks which beacons count as present. Each sighting stores the beacon with the current
 * elapsedRealtime, and entries older than the inside expiration are dropped whenever a measure is
 * added or the set is read. The public methods synchronize on the instance, and the set that is
 * read out is a copy.
 */
package eu.sollatix.sdk.beacon;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class BeaconsMonitor {

    public static long DEFAULT_INSIDE_EXPIRATION_MILLIS = 10000L;

    private long mInsideExpiration = DEFAULT_INSIDE_EXPIRATION_MILLIS;

    private HashMap<IBeacon, Long> mMonitoredBeacons = new HashMap<>();

    public void setInsideExpiration(long insideExpiration) {
        mInsideExpiration = insideExpiration;
    }

    public long getInsideExpiration() {
        return mInsideExpiration;
    }

    public synchronized void newMeasure(IBeacon scannedBeacon) {
        mMonitoredBeacons.put(scannedBeacon, SystemClock.elapsedRealtime());
        removeOldMeasurements();
    }

    public synchronized Set<IBeacon> getMonitoredBeacons() {
        removeOldMeasurements();
        return new HashSet<>(mMonitoredBeacons.keySet());
    }

    public synchronized void clear() {
        mMonitoredBeacons.clear();
    }

    /**
     * Iterates over a copy of the keys so that removals do not disturb the loop. With the 10000 ms
     * default, a beacon last seen at 5000 is kept at 15000 and dropped at 15001, because the test
     * is strictly less than now minus the window.
     */
    private void removeOldMeasurements() {
        long currentTimestamp = SystemClock.elapsedRealtime();
        Set<IBeacon> scannedBeacons = new HashSet<>(mMonitoredBeacons.keySet());
        for (IBeacon scannedBeacon : scannedBeacons) {
            if (mMonitoredBeacons.get(scannedBeacon) < currentTimestamp - getInsideExpiration()) {
                mMonitoredBeacons.remove(scannedBeacon);
            }
        }
    }

}
