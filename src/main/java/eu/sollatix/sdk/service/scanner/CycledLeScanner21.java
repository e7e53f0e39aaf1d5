/*
 * Supplies the start and stop steps that the base class's timed cycle calls, using the Android 5
 * BluetoothLeScanner. Each start builds one manufacturer-data filter per region and picks
 * low-power or low-latency mode from the background flag. Each result's raw record goes to the
 * inherited onLeScan, which parses it and checks it against the regions. A single cached
 * ScanCallback serves both start and stop, so a stop targets the scan that was started.
 */
package eu.sollatix.sdk.service.scanner;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import eu.sollatix.sdk.beacon.Region;
import eu.sollatix.sdk.tools.Logger;
import eu.sollatix.sdk.tools.Tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <p/>
 * Class that scans periodically for Bluetooth Low Energy devices using Android 5 APIs
 *
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CycledLeScanner21 extends CycledLeScanner {

    private static final String TAG = CycledLeScanner21.class.getSimpleName();

    private ScanCallback mLeScanCallback;

    public CycledLeScanner21(Context context, long scanPeriod, long betweenScanPeriod,
                             boolean backgroundFlag, CycledLeScanCallback callback) {
        super(context, scanPeriod, betweenScanPeriod, backgroundFlag, callback);
    }

    @Override
    protected void startScan() {
        if (getBluetoothAdapter() != null) {
            // Filters and scan mode are rebuilt on every cycle start, so new regions or a new
            // background flag take effect at the next cycle.
            getBluetoothAdapter().getBluetoothLeScanner().startScan(getScanFilters(getRegions()),
                    new ScanSettings.Builder().setScanMode(mBackgroundFlag ? ScanSettings.SCAN_MODE_LOW_POWER
                                    : ScanSettings.SCAN_MODE_LOW_LATENCY).build(),
                    getNewLeScanCallback());
        }
    }

    @NonNull
    private List<ScanFilter> getScanFilters(Collection<Region> regions) {
        List<ScanFilter> filters = new ArrayList<>();
        // With no regions the list stays empty; the base class's region check also accepts every
        // beacon in that case.
        if (regions == null) {
            return filters;
        }

        for (Region region : regions) {
            // Mask bytes left at zero are not compared, so only bytes this loop sets to 0xff must
            // match. A 16-byte UUID fills indices 2 to 17.
            byte[] mask = new byte[23];
            byte[] data = new byte[23];

            // Non-alphanumeric characters such as dashes are removed so that only hex digits reach
            // the conversion.
            byte[] uuid = Tools.hexStringToByteArray(region.getUuid().replaceAll("[^a-zA-Z0-9]", ""));
            for (int x = 0; x < uuid.length; x++) {
                mask[x + 2] = (byte) 0xff;
                data[x + 2] = uuid[x];
            }

            if (region.getMajor() != null) {
                // Major and minor are written big-endian. For example, major 258 gives data[18] =
                // 1 and data[19] = 2.
                data[18] = (byte) (region.getMajor() >> 8);
                data[19] = (byte) (region.getMajor() & 0xff);
            }
            if (region.getMinor() != null) {
                data[20] = (byte) (region.getMinor() >> 8);
                data[21] = (byte) (region.getMinor() & 0xff);
            }

            ScanFilter sf = new ScanFilter.Builder().setManufacturerData(76, data, mask).build();
            Logger.v(TAG, Tools.bytesToHex(sf.getManufacturerData()));
            Logger.v(TAG, Tools.bytesToHex(sf.getManufacturerDataMask()));
            filters.add(sf);
        }

        return filters;
    }

    @Override
    protected void stopScan() {
        if (getBluetoothAdapter() != null) {
            // Stopping needs the same callback instance passed to startScan, which the cached
            // getter returns.
            getBluetoothAdapter().getBluetoothLeScanner().stopScan(getNewLeScanCallback());
        }
    }

    @NonNull
    private ScanCallback getNewLeScanCallback() {
        if (mLeScanCallback == null) {
            mLeScanCallback =
                    new ScanCallback() {
                        @Override
                        public void onScanResult(int callbackType, ScanResult scanResult) {
                            // Results without a scan record are dropped because the parser needs
                            // the raw bytes.
                            if (scanResult.getScanRecord() != null) {
                                Logger.v(TAG, "got record");
                                CycledLeScanner21.this.onLeScan(scanResult.getDevice(), scanResult.getRssi(),
                                        scanResult.getScanRecord().getBytes());
                            }
                        }

                        @Override
                        public void onBatchScanResults(List<ScanResult> results) {
                            Logger.d(TAG, "got batch records");
                            for (ScanResult scanResult : results) {
                                // Each batched result takes the single-result path, with
                                // callbackType 0.
                                onScanResult(0, scanResult);
                            }
                        }

                        @Override
                        public void onScanFailed(int errorCode) {
                            // A failure is only logged. The base class's timers still run the next
                            // cycle.
                            Logger.e(TAG, "Scan Failed");
                        }
                    };
        }
        return mLeScanCallback;
    }

}
