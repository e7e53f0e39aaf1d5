/*
 * Feeds IBeacon.fromScanData a scan record with flags and a name structure ahead of the
 * manufacturer data. It expects the UUID, major, minor and rssi back for company 0x004C, and null
 * for any other company.
 */
package eu.sollatix.sdk.beacon;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class IBeaconTest {

    /** Flags, a local name "Hall", then manufacturer data of the given company: 02 15 uuid major minor tx. */
    private static byte[] record(int company) {
        // The company id goes low byte first, so 0x004C gives 4C 00; the length 0x1A covers the 26
        // bytes from type 0xFF through the tx byte.
        byte[] record = {
                0x02, 0x01, 0x06,
                0x05, 0x09, 'H', 'a', 'l', 'l',
                0x1A, (byte) 0xFF, (byte) company, (byte) (company >> 8), 0x02, 0x15,
                (byte) 0xE2, (byte) 0xC5, 0x6D, (byte) 0xB5, (byte) 0xDF, (byte) 0xFB, 0x48, (byte) 0xD2,
                (byte) 0xB0, 0x60, (byte) 0xD0, (byte) 0xF5, (byte) 0xA7, 0x10, (byte) 0x96, (byte) 0xE0,
                0x12, 0x34, (byte) 0xAB, (byte) 0xCD, (byte) 0xC5,
                0x00, 0x00};
        return record;
    }

    @Test
    public void readsTheIBeaconAdvertisementAmongOtherStructures() {
        IBeacon iBeacon = IBeacon.fromScanData(record(0x004C), -70, null);

        assertEquals("e2c56db5-dffb-48d2-b060-d0f5a71096e0", iBeacon.getProximityUuid());
        assertEquals(0x1234, iBeacon.getMajor());
        // The minor bytes AB CD must come back as 43981, so the minor is read big-endian and
        // unsigned.
        assertEquals(0xABCD, iBeacon.getMinor());
        assertEquals(-70, iBeacon.getRssi());
    }

    @Test
    public void anotherCompanysDataIsNoIBeacon() {
        assertNull(IBeacon.fromScanData(record(0x0059), -70, null));
    }
}
