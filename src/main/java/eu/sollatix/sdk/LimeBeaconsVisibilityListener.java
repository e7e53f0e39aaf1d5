/*
 * Callback giving all visible beacons plus the newly found and just lost ones, as three
 * collections.
 */
package eu.sollatix.sdk;

import eu.sollatix.sdk.beacon.IBeacon;

import java.util.Collection;

public interface LimeBeaconsVisibilityListener {
    void onBeaconsVisibilityChanged(Collection<IBeacon> allVisibleBeacons, Collection<IBeacon> newlyFoundBeacons, Collection<IBeacon> justLostBeacons);
}
