/*
 * Callback that receives a collection of IBeacon objects once beacons are ranged.
 */
package eu.sollatix.sdk;

import eu.sollatix.sdk.beacon.IBeacon;

import java.util.Collection;

public interface LimeBeaconsRangeListener {
    void onBeaconsRanged(Collection<IBeacon> beacons);
}
