/*
 * Runs periodic Bluetooth Low Energy scans through the adapter's older LeScanCallback API on
 * behalf of the base cycled scanner. startScan and stopScan pass the adapter one lazily created
 * callback, and every device it reports is forwarded to the inherited onLeScan.
 */
package eu.sollatix.sdk.service.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * <p/>
 * Class that scans periodically for Bluetooth Low Energy devices using Android 4.3 APIs
 */
public class CycledLeScanner18 extends CycledLeScanner {

    /**
     * Cached so that stopLeScan gets the same object startLeScan registered, since the adapter
     * matches the scan to stop by its callback.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback;

    public CycledLeScanner18(Context context, long scanPeriod, long betweenScanPeriod,
                             boolean backgroundFlag, CycledLeScanCallback callback) {
        super(context, scanPeriod, betweenScanPeriod, backgroundFlag, callback);
    }

    @Override
    protected void startScan() {
        if (getBluetoothAdapter() != null) {
            getBluetoothAdapter().startLeScan(getLeScanCallback());
        }
    }

    @Override
    protected void stopScan() {
        if (getBluetoothAdapter() != null) {
            getBluetoothAdapter().stopLeScan(getLeScanCallback());
        }
    }

    /**
     * Builds the callback on first use and returns that cached instance on every later call.
     */
    private BluetoothAdapter.LeScanCallback getLeScanCallback() {
        if (mLeScanCallback == null) {
            mLeScanCallback =
                    new BluetoothAdapter.LeScanCallback() {
                        @Override
                        public void onLeScan(final BluetoothDevice device, final int rssi,
                                             final byte[] scanRecord) {
                            // Qualified with the outer class because an unqualified onLeScan would
                            // call this callback method itself.
                            CycledLeScanner18.this.onLeScan(device, rssi, scanRecord);
                        }
                    };
        }
        return mLeScanCallback;
    }

}
