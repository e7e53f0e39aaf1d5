package eu.sollatix.sdk.service.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;

import eu.sollatix.sdk.LimeSDK;
import eu.sollatix.sdk.beacon.IBeacon;
import eu.sollatix.sdk.beacon.Region;
import eu.sollatix.sdk.tools.Logger;

import java.util.Collection;

/**
 * <p/>
 * Abstract class that scans periodically for Bluetooth Low Energy devices
 *
 */
public abstract class CycledLeScanner {

    private static final String TAG = CycledLeScanner.class.getSimpleName();

    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning;
    private Handler mHandler;
    /**
     * True from start() until stop(): the user wants cycling. mScanning only says whether a scan
     * is running inside the current cycle.
     */
    private boolean mScanningEnabled = false;
    private Runnable mFinishCycleRunnable;
    private Runnable mStartCycleRunnable;
    private long mScanPeriod;
    private long mBetweenScanPeriod;
    private Context mContext;
    private CycledLeScanCallback mCallback;
    protected boolean mBackgroundFlag;

    private Collection<Region> mRegions;


    protected CycledLeScanner(Context context, long scanPeriod, long betweenScanPeriod, boolean backgroundFlag,
                              CycledLeScanCallback callback) {
        this(context, callback);
        this.mScanPeriod = scanPeriod;
        this.mBetweenScanPeriod = betweenScanPeriod;
        this.mBackgroundFlag = backgroundFlag;
    }

    protected CycledLeScanner(Context context, CycledLeScanCallback callback) {
        mFinishCycleRunnable =
                new Runnable() {
                    public void run() {
                        finishCycle();
                    }
                };

        mStartCycleRunnable =
                new Runnable() {
                    public void run() {
                        startCycle();
                    }
                };

        // A Handler built without a Looper binds to the calling thread's Looper, so every cycle
        // runnable runs on the thread that built the scanner.
        mHandler = new Handler();
        mContext = context;
        mCallback = callback;
    }


    /**
     * Creates a CycledLeScanner for your application
     *
     * @param context           the context under which the detection will be made
     * @param scanPeriod        the length of time you want to run BluetoothLE scans per cycle
     * @param betweenScanPeriod the length of time between BluetoothLE scans per cycle
     * @param backgroundFlag    whether the scanner runs in background (low power) mode
     * @param callback          the callback to receive information about the changes
     * @return the newly created CycledLeScanner, or null below API 18
     */
    @Nullable
    public static CycledLeScanner createScanner(Context context, long scanPeriod, long betweenScanPeriod,
                                                boolean backgroundFlag, CycledLeScanCallback callback) {
        CycledLeScanner scanner;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                scanner = new CycledLeScanner21(context, scanPeriod, betweenScanPeriod, backgroundFlag, callback);
            } else {
                scanner = new CycledLeScanner18(context, scanPeriod, betweenScanPeriod, backgroundFlag, callback);
            }
        } else {
            Logger.w(TAG, "Not supported prior to API 18.");
            scanner = null;
        }

        return scanner;
    }

    /**
     * Creates a CycledLeScanner for your application. The scan period and between scan period need to be set
     * subsequently using the setScanPeriods method.
     *
     * @param context           the context under which the detection will be made
     * @param callback          the callback to receive information about the changes
     * @return the newly created CycledLeScanner, or null below API 18
     */
    @Nullable
    public static CycledLeScanner createScanner(Context context, CycledLeScanCallback callback) {
        // With periods of -1, start() throws until setScanPeriods supplies positive values.
        return createScanner(context, -1, -1, false, callback);
    }

    /**
     * Sets a new value for the length of time you want to run BluetoothLETracker scans per cycle
     *
     * @param newScanPeriod the new length scan periods you desire in milliseconds
     */
    public void setScanPeriods(long newScanPeriod, long newBetweenScanPeriod, boolean backgroundFlag) {
        // Timers are only rescheduled when something changed, so repeating the same values leaves
        // the running cycle untouched.
        if (mScanPeriod != newScanPeriod ||
                mBetweenScanPeriod != newBetweenScanPeriod ||
                mBackgroundFlag != backgroundFlag) {
            mScanPeriod = newScanPeriod;
            mBetweenScanPeriod = newBetweenScanPeriod;
            mBackgroundFlag = backgroundFlag;
            // Cancel any already scheduled start or end timers
            mHandler.removeCallbacks(mFinishCycleRunnable);
            mHandler.removeCallbacks(mStartCycleRunnable);

            //If we are currently scanning or should have been scanning, kick off the appropriate next cycle based on
            //the new time
            if (mScanningEnabled) {
                // The new period counts from now, not from the cycle start. For example, 3 s into
                // a scan, a new 5 s period ends it after 8 s in total.
                if (mScanning) {
                    mHandler.postDelayed(mFinishCycleRunnable, getScanPeriod());
                } else {
                    mHandler.postDelayed(mStartCycleRunnable, getBetweenScanPeriod());
                }
            }
        }
    }

    public void setFilter(Collection<Region> regions) {
        // A null or empty collection accepts every beacon. It is read again at the next startScan
        // and on each detection.
        mRegions = regions;
    }

    protected Collection<Region> getRegions() {
        return mRegions;
    }

    /**
     * Gets the BluetoothAdapter associated with your application
     *
     * @return the system's BluetoothAdapter
     */
    @Nullable
    protected BluetoothAdapter getBluetoothAdapter() {
        // The adapter is cached once found. A null result is not cached, so later calls try again.
        if (mBluetoothAdapter == null) {
            BluetoothManager bluetoothManager =
                    (BluetoothManager) mContext.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                Logger.w(TAG, "Failed to construct a BluetoothAdapter");
            }
        }
        return mBluetoothAdapter;
    }


    /**
     * Starts cycled Bluetooth Low Energy scanning
     *
     * @throws IllegalStateException if the scan periods are not positive
     */
    public void start() throws IllegalStateException {
        // This is checked before mScanningEnabled is set, so a failed start leaves the scanner
        // stopped.
        if (mScanPeriod <= 0 || mBetweenScanPeriod <= 0) {
            throw new IllegalStateException("Must set positive periods 0 first");
        }
        Logger.d(TAG, "start called");
        if (mScanningEnabled) {
            Logger.d(TAG, "scanning already started");
        } else {
            mScanningEnabled = true;
            startCycle();
        }
    }

    /**
     * Stops cycled Bluetooth Low Energy scanning
     */
    public void stop() {
        Logger.d(TAG, "stop called");
        if (!mScanningEnabled) {
            Logger.d(TAG, "scanning already stopped");
        } else {
            mScanningEnabled = false;
            finishCycle();
        }
    }

    /**
     * Private method to manage start of a single cycle
     */
    private void startCycle() {
        // startCycle is reached from start() and from the timer. Clearing both runnables keeps at
        // most one timer pending.
        mHandler.removeCallbacks(mFinishCycleRunnable);
        mHandler.removeCallbacks(mStartCycleRunnable);
        if (mScanningEnabled) {
            // mScanning stays false here. Waiting scan + between keeps the cycle rhythm. For
            // example, 1000 + 4000 retries after 5000 ms.
            if (LimeSDK.with(mContext).getBluetoothLeStatus() != LimeSDK.BluetoothStatus.ENABLED) {
                // skip this cycle, try again at the start of the next one
                mHandler.postDelayed(mStartCycleRunnable, getScanPeriod() + getBetweenScanPeriod());
            } else {
                mScanning = true;
                startScan();
                mHandler.postDelayed(mFinishCycleRunnable, getScanPeriod());
            }
        }
    }

    /**
     * Private method to manage end of a single cycle
     */
    private void finishCycle() {
        // This runs both from the timer and from stop(). stop() clears mScanningEnabled first, so
        // no next cycle is posted then.
        mHandler.removeCallbacks(mFinishCycleRunnable);
        mHandler.removeCallbacks(mStartCycleRunnable);
        mScanning = false;
        // While Bluetooth is not enabled, neither stopScan nor onCycleEnd is called.
        if (LimeSDK.with(mContext).getBluetoothLeStatus() != LimeSDK.BluetoothStatus.ENABLED) {
            // no scan to stop, but the next cycle still starts
            if (mScanningEnabled) {
                mHandler.postDelayed(mStartCycleRunnable, getBetweenScanPeriod());
            }
        } else {
            stopScan();

            if (mCallback != null) mCallback.onCycleEnd();

            if (mScanningEnabled) {
                mHandler.postDelayed(mStartCycleRunnable, getBetweenScanPeriod());
            }
        }
    }

    abstract protected void startScan();

    abstract protected void stopScan();

    /**
     * @return the length of time you want to run BluetoothLETracker scans per cycle
     */
    public long getScanPeriod() {
        return mScanPeriod;
    }

    /**
     * @return the length of time you want between BluetoothLETracker scans per cycle
     */
    public long getBetweenScanPeriod() {
        return mBetweenScanPeriod;
    }


    /**
     * Called when a Bluetooth LE device is detected. The advertising record is parsed to an IBeacon,
     * which is passed to the callback if it matches the regions.
     *
     * @param device     the Bluetooth LE device detected
     * @param rssi       the RSSI of the device detected
     * @param scanRecord the Advertisement record of the device detected
     */
    protected void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Records that do not parse to an IBeacon are dropped silently.
        IBeacon iBeacon = IBeacon.fromScanData(scanRecord, rssi, device);
        if (iBeacon != null) {
            if (isInRegions(iBeacon) && mCallback != null) {
                mCallback.onLeScan(iBeacon);
            }
        }
    }

    /**
     * Check if the iBeacon is in any of the regions specified
     *
     * @param iBeacon the beacon to check
     * @return true if no regions are set or the beacon is in one of them
     */
    protected boolean isInRegions(IBeacon iBeacon) {
        // Matching stops at the first region that contains the beacon.
        if (mRegions != null && !mRegions.isEmpty()) {
            for (Region region : mRegions) {
                if (region.contains(iBeacon.getProximityUuid(), iBeacon.getMajor(), iBeacon.getMinor())) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

}
