/*
 * Smooths beacon signal strength. Each sighting appends a timestamped RSSI sample to that beacon's
 * list, samples older than the window (20 s by default) are pruned, and a beacon with no samples
 * left is removed. getRanagedBeacons prunes every beacon, writes a running average of up to the
 * ten newest samples onto each beacon object, and returns the survivors as a new set.
 */
package eu.sollatix.sdk.beacon;

import android.os.SystemClock;

import eu.sollatix.sdk.tools.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BeaconsRanger {

    private static final String TAG = BeaconsRanger.class.getSimpleName();

    public static long DEFAULT_SAMPLE_EXPIRATION_MILLIS = 1000L * 20L;
    public static final int MAX_NEWEST_RSSI_COUNT = 10;

    private long mSampleExpiration = DEFAULT_SAMPLE_EXPIRATION_MILLIS;

    private HashMap<IBeacon, List<Measure>> mRangedBeacons = new HashMap<>();

    public void setSampleExpiration(long sampleExpiration) {
        Logger.d(TAG, "Ranging sample window set to " + sampleExpiration);
        mSampleExpiration = sampleExpiration;
    }

    private long getSampleExpiration() {
        return mSampleExpiration;
    }

    public synchronized void newMeasure(IBeacon scannedBeacon) {
        List<Measure> measures = mRangedBeacons.get(scannedBeacon);

        if (measures == null) {
            measures = new ArrayList<>();
        }

        measures.add(Measure.from(scannedBeacon));

        // The put is needed on a first sighting, when measures is a new list not yet in the map.
        mRangedBeacons.put(scannedBeacon, measures);

        removeOldMeasurements(scannedBeacon);
    }

    public synchronized Set<IBeacon> getRanagedBeacons() {
        Set<IBeacon> scannedBeacons = new HashSet<>(mRangedBeacons.keySet());

        for (IBeacon beacon : scannedBeacons) {
            removeOldMeasurements(beacon);
        }

        // The set is rebuilt from the map, because pruning may have removed beacons that were in
        // the snapshot.
        scannedBeacons.clear();

        for (IBeacon beacon : mRangedBeacons.keySet()) {
            // Sets the average on the key instance held in the map. Each list here has at least
            // one sample, because pruning removed the empty ones, so the division in
            // getAverageRssi never divides by zero.
            beacon.setRunningAverageRssi(getAverageRssi(mRangedBeacons.get(beacon)));

            scannedBeacons.add(beacon);
        }

        return scannedBeacons;
    }

    public synchronized void clear() {
        mRangedBeacons.clear();
    }

    /**
     * With 13 samples, startIndex is 3, so indices 3 to 12 are summed and the sum is divided by
     * 10. With 4 samples, all of them are averaged.
     */
    private double getAverageRssi(List<Measure> measurements) {
        double sum = 0;
        int startIndex = 0;

        if (measurements.size() > MAX_NEWEST_RSSI_COUNT) {
            startIndex = measurements.size() - MAX_NEWEST_RSSI_COUNT;
        }

        for (int i = startIndex; i < measurements.size(); i++) {
            sum += measurements.get(i).rssi;
        }

        return sum / (measurements.size() - startIndex);
    }

    private void removeOldMeasurements(IBeacon scannedBeacon) {
        long currentTimestamp = SystemClock.elapsedRealtime();
        List<Measure> measures = mRangedBeacons.get(scannedBeacon);

        if (measures != null) {
            // Removes samples whose timestamp is older than now minus the window. A beacon whose
            // list becomes empty leaves the map entirely.
            for (int i = measures.size() - 1; i >= 0; i--) { // backwards, so removal keeps indices valid
                if (measures.get(i).timestamp < currentTimestamp - getSampleExpiration()) {
                    measures.remove(i);
                }
            }

            if (measures.isEmpty()) {
                mRangedBeacons.remove(scannedBeacon);
            }
        }
    }

    private static class Measure {

        long timestamp;
        int rssi;

        private Measure(long timestamp, int rssi) {
            this.timestamp = timestamp;
            this.rssi = rssi;
        }

        private static Measure from(IBeacon src) {
            return new Measure(SystemClock.elapsedRealtime(), src.getRssi());
        }
    }
}
