/*
 * An abstract singleton front end for beacon scanning, whose concrete subclass is chosen by
 * process in with(). Settings such as the app key, the tablet flag, the auto-start flag and the
 * scan periods are stored through LimePrefs, while per-priority periods stay in fields until
 * commitPeriods writes them. startScanning only registers a receiver for this package's
 * SERVICE_STARTED broadcast; when that broadcast arrives the SDK binds to BeaconScanService, sends
 * it message 4 and passes any existing range listener to the subclass again. The service answers
 * through a Messenger into IncomingHandler, which hands beacon lists to the abstract
 * onBeaconsRanged and onBeaconsMonitored hooks.
 */
package eu.sollatix.sdk;

import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import eu.sollatix.sdk.analytics.LimeAnalyticsEvent;
import eu.sollatix.sdk.analytics.LimeAnalyticsManager;
import eu.sollatix.sdk.beacon.IBeacon;
import eu.sollatix.sdk.data.AnalyticsContract;
import eu.sollatix.sdk.data.BeaconContract;
import eu.sollatix.sdk.data.LimeRule;
import eu.sollatix.sdk.data.RegionContract;
import eu.sollatix.sdk.data.RuleContract;
import eu.sollatix.sdk.notification.NotificationDelegate;
import eu.sollatix.sdk.service.BeaconScanService;
import eu.sollatix.sdk.service.BluetoothOnOffReceiver;
import eu.sollatix.sdk.service.BootCompletedReceiver;
import eu.sollatix.sdk.service.ConfigFetchService;
import eu.sollatix.sdk.tools.Logger;
import eu.sollatix.sdk.tools.Tools;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;

public abstract class LimeSDK {
    protected static final String TAG = LimeSDK.class.getSimpleName();

    /**
     * Values for the Priority annotation; setPeriodsFor compares against PRIORITY_BACKGROUND and
     * treats any other value as foreground.
     */
    public static final int PRIORITY_FOREGROUND = 1;
    public static final int PRIORITY_BACKGROUND = 2;

    @android.support.annotation.IntDef({PRIORITY_FOREGROUND, PRIORITY_BACKGROUND})
    @Retention(RetentionPolicy.CLASS)
    public @interface Priority {}

    public static boolean DEBUG = false;

    /**
     * Starting values for the four period fields, which the getters pass to LimePrefs.getPeriod as
     * the fallback.
     */
    public static final long DEFAULT_FOREGROUND_SCAN_PERIOD = 2100;
    public static final long DEFAULT_FOREGROUND_BETWEEN_SCAN_PERIOD = 100;
    public static final long DEFAULT_BACKGROUND_SCAN_PERIOD = 10000;
    public static final long DEFAULT_BACKGROUND_BETWEEN_SCAN_PERIOD = 30000;

    /**
     * Created lazily by with() and then returned on every later call, whatever context is passed.
     */
    protected static LimeSDK instance;

    /**
     * Holds the application context, so the long-lived singleton keeps no reference to an
     * Activity.
     */
    protected Context mContext;
    protected LimeBeaconsVisibilityListener mVisibilityListener;
    protected LimeContentRulesListener mContentRulesListener;
    protected LimeBeaconsRangeListener mRangeListener;

    protected NotificationDelegate mNotificationDelegate;

    // configurable
    protected long mForegroundScanPeriod = DEFAULT_FOREGROUND_SCAN_PERIOD;
    protected long mForegroundBetweenScanPeriod = DEFAULT_FOREGROUND_BETWEEN_SCAN_PERIOD;
    protected long mBackgroundScanPeriod = DEFAULT_BACKGROUND_SCAN_PERIOD;
    protected long mBackgroundBetweenScanPeriod = DEFAULT_BACKGROUND_BETWEEN_SCAN_PERIOD;
    @Priority
    protected int mPriority = PRIORITY_BACKGROUND;


    /**
     * Wraps mHandler and is set as replyTo on each outgoing message, so the service's replies
     * reach IncomingHandler.
     */
    private Messenger mMessenger;
    protected IncomingHandler mHandler;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected.
     */
    private Messenger mService = null;
    /**
     * Stops onServiceStarted from binding again while a connection is live.
     */
    boolean mBound;

    private LimeAnalyticsManager mAnalyticsManager;
    /**
     * Holds the boolean returned by the last bindService call in onServiceStarted, which
     * isScanning reports.
     */
    protected boolean mScanning;

    private static class IncomingHandler extends Handler { // Handler of incoming messages from the scan service.
        private LimeSDK mSdk;
        IncomingHandler(LimeSDK sdk) { mSdk = sdk;}

        @Override
        public void handleMessage(Message msg) {
            Logger.v(TAG, "handleMessage " + msg);

            // Points the bundle at the app package's class loader so the IBeacon parcelables in
            // "data" can be unmarshalled. If the package cannot be found, the trace is printed and
            // dispatch goes ahead with the default loader.
            try {
                Context c = mSdk.mContext.createPackageContext(mSdk.mContext.getPackageName(),
                        Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                msg.getData().setClassLoader(c.getClassLoader());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            // Code 10 carries ranged beacons and code 11 monitored beacons, both under the key
            // "data"; any other code goes to the Handler default.
            switch (msg.what) {

                case 10:
                    mSdk.onBeaconsRanged(msg.getData().<IBeacon>getParcelableArrayList("data"));
                    break;
                case 11:
                    mSdk.onBeaconsMonitored(msg.getData().<IBeacon>getParcelableArrayList("data"));
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Fires when the broadcast registered in startScanning arrives, which starts the bind.
     */
    private BroadcastReceiver mServiceStartedRecceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onServiceStarted();
        }
    };
    protected ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            mBound = true;

            // Sends code 4 to the service now that mService is set, with replyTo attached by
            // sendMessage.
            sendMessage(4);
            // A range listener set before the connection existed is handed to the subclass again
            // now that the service can receive messages.
            if (mRangeListener != null)
                enableRangingInternal(mRangeListener);
        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
            mBound = false;
        }
    };

    protected LimeSDK(Context context) {
        mContext = context.getApplicationContext();
        mHandler = new IncomingHandler(this);
        mMessenger = new Messenger(mHandler);

        mAnalyticsManager = new LimeAnalyticsManager(mContext);
    }

    public static LimeSDK with(Context context) {
        if (instance == null) {
            instance = Tools.isRemoteProcess(context) ?
                    new RemoteLimeSDK(context) :
                    new MainLimeSDK(context);
        }
        return instance;
    }

    public LimeSDK setAppKey(@NonNull String appKey) {
        LimePrefs.with(mContext).setApiKey(appKey);
        return this;
    }

    /**
     * Runs onReset on a new thread so the four content-provider deletes do not block the caller.
     */
    public final void reset() {
        new Thread() {
            @Override
            public void run() {
                onReset();
            }
        }.start();
    }

    protected void onReset() {
        mContext.getContentResolver().delete(AnalyticsContract.CONTENT_URI, null, null);
        mContext.getContentResolver().delete(BeaconContract.CONTENT_URI, null, null);
        mContext.getContentResolver().delete(RuleContract.CONTENT_URI, null, null);
        mContext.getContentResolver().delete(RegionContract.CONTENT_URI, null, null);
        mAnalyticsManager.reset();

        // force a new config to be fetched and restart scanning (defaults etc.)
        ConfigFetchService.setForceFetch();
        stopScanning();
        // startScanning throws when no API key is stored, so after a reset without a key the SDK
        // stays stopped and only logs a warning.
        try {
            startScanning();
        } catch (IllegalStateException e) {
            Logger.w(TAG, "No APP_KEY specified, start scanninng ignored");
        }
    }

    protected boolean checkTablet() {
        // True when the tablet resource is false, or when tablets have been enabled. For example,
        // on a tablet with tablets disabled the result is false, and setTabletsEnabled(false) then
        // stops scanning.
        return !mContext.getResources().getBoolean(R.bool.tablet) || LimePrefs.with(mContext).isTabletsEnabled();
    }

    public LimeSDK setTabletsEnabled(boolean enabled) {
        LimePrefs.with(mContext).setTabletsEnabled(enabled);
        if (!checkTablet()) {
            stopScanning();
        }
        return this;
    }

    public boolean isTabletsEnabled() {
        return LimePrefs.with(mContext).isTabletsEnabled();
    }

    public abstract LimeSDK setPriority(@Priority int priority);

    protected void sendMessage(int message) {
        // The message targets mHandler with arg1 and arg2 set to 0; only the what code differs
        // between calls.
        Message msg = Message.obtain(mHandler, message, 0, 0);
        msg.replyTo = mMessenger;
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * This does not start the service itself. It only arms the receiver, and binding happens once
     * the package-scoped SERVICE_STARTED broadcast is received.
     */
    public void startScanning() throws IllegalStateException {
        if (TextUtils.isEmpty(LimePrefs.with(mContext).getApiKey()))
            throw new IllegalStateException("No APP_KEY was set (call setAppKey first)");

        mContext.registerReceiver(mServiceStartedRecceiver, new IntentFilter(mContext.getPackageName() + ".SERVICE_STARTED"));
    }

    public void stopScanning() {
        try {
            // unregisterReceiver throws when the receiver was never registered, so the exception
            // is swallowed.
            mContext.unregisterReceiver(mServiceStartedRecceiver);
        } catch (Exception e) {
            //in case stop was called but start never
        }
    }


    public LimeSDK setVisibilityListener(@Nullable LimeBeaconsVisibilityListener visibilityListener) {
        mVisibilityListener = visibilityListener;
        return this;
    }

    public LimeSDK setContentRulesListener(LimeContentRulesListener contentRulesListener) {
        mContentRulesListener = contentRulesListener;
        return this;
    }

    public LimeSDK setNotificationDelegate(NotificationDelegate notificationDelegate) {
        mNotificationDelegate = notificationDelegate;
        return this;
    }

    public LimeSDK enableRanging(LimeBeaconsRangeListener rangeListener) {
        // Storing null clears any sampling window saved by the two-argument overload.
        LimePrefs.with(mContext).setRangingSamplingWindow(null);
        enableRangingInternal(rangeListener);
        return this;
    }

    public LimeSDK enableRanging(LimeBeaconsRangeListener rangeListener, long rangeWindow) {
        LimePrefs.with(mContext).setRangingSamplingWindow(rangeWindow);
        enableRangingInternal(rangeListener);
        return this;
    }

    protected abstract void enableRangingInternal(LimeBeaconsRangeListener rangeListener);

    public abstract LimeSDK disableRanging();

    public enum BluetoothStatus {
        ENABLED, DISABLED, NOT_SUPPORTED
    }

    public BluetoothStatus getBluetoothLeStatus() {
        // Devices without the BLE system feature return NOT_SUPPORTED without touching the
        // Bluetooth service.
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            return BluetoothStatus.NOT_SUPPORTED;

        try {
            BluetoothManager bluetoothManager =
                    (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);

            // A missing manager, a missing adapter, or any exception while checking gives DISABLED
            // rather than an error.
            return bluetoothManager != null &&
                    bluetoothManager.getAdapter() != null &&
                    bluetoothManager.getAdapter().isEnabled() ?
                    BluetoothStatus.ENABLED : BluetoothStatus.DISABLED;
        } catch (Exception e) {
            e.printStackTrace();
            return BluetoothStatus.DISABLED;
        }
    }

    public LimeSDK setEnabled(boolean enabled) {
        // The scan service's enabled state is also what isEnabled reads back.
        Tools.setComponentEnabled(mContext, BeaconScanService.class, enabled);
        if (!enabled)
            stopScanning();
        // Disabling always turns off both receivers. Enabling turns them on only when the
        // auto-start preference is set, so setEnabled(true) with auto-start off leaves them as
        // they are.
        if (enabled ? isAutoStartEnabled() : true) {
            Tools.setComponentEnabled(mContext, BluetoothOnOffReceiver.class, enabled);
            Tools.setComponentEnabled(mContext, BootCompletedReceiver.class, enabled);
        }

        return this;
    }


    public boolean isEnabled() {
        return Tools.isComponentEnabled(mContext, BeaconScanService.class);
    }

    public boolean isScanning() {
        return mScanning;
    }

    /**
     * Changes the two receivers right away and saves the flag that setEnabled(true) checks later.
     */
    public LimeSDK setAutoStartEnabled(boolean enabled) {
        Tools.setComponentEnabled(mContext, BluetoothOnOffReceiver.class, enabled);
        Tools.setComponentEnabled(mContext, BootCompletedReceiver.class, enabled);
        LimePrefs.with(mContext).setAutoStartEnabled(enabled);
        return this;
    }


    public boolean isAutoStartEnabled() {
        return LimePrefs.with(mContext).isAutoStartEnabled();

    }

    public long getForegroundScanPeriod() {
        // The saved value under the given key is read, with the current field as the fallback.
        return LimePrefs.with(mContext).getPeriod("scanF", mForegroundScanPeriod);
    }

    public long getForegroundBetweenScanPeriod() {
        return LimePrefs.with(mContext).getPeriod("betweenScanF", mForegroundBetweenScanPeriod);
    }

    public long getBackgroundScanPeriod() {
        return LimePrefs.with(mContext).getPeriod("scanB", mBackgroundScanPeriod);
    }

    public long getBackgroundBetweenScanPeriod() {
        return LimePrefs.with(mContext).getPeriod("betweenScanB", mBackgroundBetweenScanPeriod);
    }

    /**
     * Writes all four fields to the same keys the getters read, so values from setPeriodsFor take
     * effect in the getters only after this call.
     */
    protected void commitPeriods() {
        LimePrefs.with(mContext).setPeriod("betweenScanB", mBackgroundBetweenScanPeriod);
        LimePrefs.with(mContext).setPeriod("scanB", mBackgroundScanPeriod);
        LimePrefs.with(mContext).setPeriod("betweenScanF", mForegroundBetweenScanPeriod);
        LimePrefs.with(mContext).setPeriod("scanF", mForegroundScanPeriod);
    }

    /**
     * Only the fields change here; nothing is stored until commitPeriods runs.
     */
    public LimeSDK setPeriodsFor(@Priority int priority, long scanPeriod, long betweenScansPeriod) {
        if (priority == PRIORITY_BACKGROUND) {
            mBackgroundBetweenScanPeriod = betweenScansPeriod;
            mBackgroundScanPeriod = scanPeriod;
        } else {
            mForegroundBetweenScanPeriod = betweenScansPeriod;
            mForegroundScanPeriod = scanPeriod;
        }

        // A restart happens only when the changed priority is the active one and a bind has
        // succeeded. It calls startScanning again, which can throw when no API key is stored.
        if (mPriority == priority && mScanning)
            startScanning();

        return this;
    }




    public abstract Collection<LimeRule> getVisibleRules();

    public abstract Collection<IBeacon> getVisibleBeacons();

    protected abstract void onBeaconsMonitored(Collection<IBeacon> scannedBeacons);

    protected abstract void onBeaconsRanged(Collection<IBeacon> rangedBeacons);

    /**
     * Empty hooks that subclasses can override.
     */
    public void onNotification(LimeRule rule) {}

    public void onRulesChanged(Collection<LimeRule> rules) {}

    public void track(LimeAnalyticsEvent event) {
        // Hands the event to the analytics manager, which onReset also clears.
        mAnalyticsManager.track(event);
    }


    private void onServiceStarted() {
        if (!mBound) {
            // With flags 0 the call does not create the service. It binds only to the instance
            // whose SERVICE_STARTED broadcast triggered this.
            mScanning = mContext.bindService(new Intent(mContext, BeaconScanService.class), mConnection, 0);
        }
    }
}
