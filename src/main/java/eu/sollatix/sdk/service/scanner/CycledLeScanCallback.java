package eu.sollatix.sdk.service.scanner;

import eu.sollatix.sdk.beacon.IBeacon;

/**
 * Callback to receive information about the scan events
 *
 */
public interface CycledLeScanCallback {

    /**
     * This is called when a {@link IBeacon} has been detected
     *
     * @param iBeacon the {@link IBeacon} that was just scanned
     */
    void onLeScan(IBeacon iBeacon);

    /**
     * This is called when a cycle is ended.
     */
    void onCycleEnd();
}
