/*
 * Body of the rule-list call: the API key and, for each IBeacon, only its proximity UUID, major
 * and minor.
 */
package eu.sollatix.sdk.api;

import eu.sollatix.sdk.beacon.IBeacon;

import java.util.ArrayList;
import java.util.List;

public class RuleListRequest {

    private String app_key;

    private List<Beacon> beacons;

    public RuleListRequest(String appKey, List<IBeacon> beacons) {
        this.app_key = appKey;
        this.beacons = new ArrayList<>();

        // Input order is kept, and an empty input list sends an empty beacons array.
        for (IBeacon b : beacons) {
            this.beacons.add(new Beacon(b.getProximityUuid(), b.getMajor(), b.getMinor()));
        }
    }

    /**
     * This is a wire-only copy, so RSSI and other IBeacon state stay out of the request.
     */
    private static class Beacon {
        private String uuid;
        private int major;
        private int minor;

        private Beacon(String uuid, int major, int minor) {
            this.uuid = uuid;
            this.major = major;
            this.minor = minor;
        }
    }
}
