/*
 * Bound and started service that runs a CycledLeScanner over the given regions and feeds each
 * scanned beacon to a monitor and, while ranging is on, to a ranger. At each cycle end it sends
 * the monitored beacons, and the ranged ones when ranging, as a parcelable list under "data" to
 * every registered Messenger client. Clients bind through onBind, register with their replyTo
 * messenger and toggle ranging by message.
 */
package eu.sollatix.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import eu.sollatix.sdk.LimePrefs;
import eu.sollatix.sdk.LimeSDK;
import eu.sollatix.sdk.beacon.BeaconsMonitor;
import eu.sollatix.sdk.beacon.BeaconsRanger;
import eu.sollatix.sdk.beacon.IBeacon;
import eu.sollatix.sdk.beacon.Region;
import eu.sollatix.sdk.service.scanner.CycledLeScanCallback;
import eu.sollatix.sdk.service.scanner.CycledLeScanner;
import eu.sollatix.sdk.tools.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Scans for the beacons of the given regions in cycles and reports them to the bound clients:
 * what=11 the monitored beacons after each cycle, what=10 the ranged ones while ranging is on.
 * Clients register with what=4 and switch ranging on with what=2 and off with what=3.
 */
public class BeaconScanService extends Service {

    private static final String TAG = BeaconScanService.class.getSimpleName();

    private static final String EXTRA_BACKGROUND = "background";
    private static final String EXTRA_REGIONS = "regions";

    private static final int MSG_RANGED = 10;
    private static final int MSG_MONITORED = 11;
    private static final int MSG_ENABLE_RANGING = 2;
    private static final int MSG_DISABLE_RANGING = 3;
    private static final int MSG_REGISTER = 4;

    /**
     * Registered client messengers; an entry is removed when sending to it fails.
     */
    private final List<Messenger> mClients = new ArrayList<>();
    private final Messenger mMessenger = new Messenger(new IncomingHandler());
    private final BeaconsMonitor mMonitor = new BeaconsMonitor();
    private final BeaconsRanger mRanger = new BeaconsRanger();
    private boolean mRanging;
    private CycledLeScanner mScanner;

    /**
     * Each call restarts the scanner with the new mode and regions rather than adding a second
     * scanner.
     */
    static void startScanning(Context context, boolean background, ArrayList<Region> regions) {
        context.startService(new Intent(context, BeaconScanService.class)
                .putExtra(EXTRA_BACKGROUND, background)
                .putParcelableArrayListExtra(EXTRA_REGIONS, regions));
    }

    public static void stopScanning(Context context) {
        context.stopService(new Intent(context, BeaconScanService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing extra falls back to background mode and its scan periods.
            boolean background = intent.getBooleanExtra(EXTRA_BACKGROUND, true);
            ArrayList<Region> regions = intent.getParcelableArrayListExtra(EXTRA_REGIONS);
            Logger.d(TAG, "scanning " + regions + (background ? " in background" : " in foreground"));

            // Stopping the old scanner first keeps only one scan running across repeated starts.
            if (mScanner != null)
                mScanner.stop();
            LimePrefs prefs = LimePrefs.with(this);
            // Scan and between-scan periods come from prefs, keyed scanB and betweenScanB in
            // background and scanF and betweenScanF in foreground, with the SDK defaults
            // otherwise.
            mScanner = CycledLeScanner.createScanner(this,
                    background ? prefs.getPeriod("scanB", LimeSDK.DEFAULT_BACKGROUND_SCAN_PERIOD)
                            : prefs.getPeriod("scanF", LimeSDK.DEFAULT_FOREGROUND_SCAN_PERIOD),
                    background ? prefs.getPeriod("betweenScanB", LimeSDK.DEFAULT_BACKGROUND_BETWEEN_SCAN_PERIOD)
                            : prefs.getPeriod("betweenScanF", LimeSDK.DEFAULT_FOREGROUND_BETWEEN_SCAN_PERIOD),
                    background, mScanCallback);
            // createScanner can return null; then nothing is scanned, but the start broadcast
            // still goes out.
            if (mScanner != null) {
                mScanner.setFilter(regions);
                mScanner.start();
            }
            sendBroadcast(new Intent(getPackageName() + ".SERVICE_STARTED"));
        }
        // The system redelivers the last intent if it kills the service, so scanning resumes with
        // the same regions.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        if (mScanner != null)
            mScanner.stop();
        super.onDestroy();
    }

    private CycledLeScanCallback mScanCallback = new CycledLeScanCallback() {
        @Override
        public void onLeScan(IBeacon iBeacon) {
            mMonitor.newMeasure(iBeacon);
            if (mRanging)
                mRanger.newMeasure(iBeacon);
        }

        @Override
        public void onCycleEnd() {
            send(MSG_MONITORED, mMonitor.getMonitoredBeacons());
            if (mRanging)
                send(MSG_RANGED, mRanger.getRanagedBeacons());
        }
    };

    private void send(int what, Collection<IBeacon> beacons) {
        Bundle data = new Bundle();
        // One bundle is shared by all messages of this cycle.
        data.putParcelableArrayList("data", new ArrayList<>(beacons));
        // Iterates over a copy because failed clients are removed from mClients inside the loop.
        for (Messenger client : new ArrayList<>(mClients)) {
            Message msg = Message.obtain(null, what);
            msg.setData(data);
            try {
                client.send(msg);
            } catch (RemoteException e) {
                // the client is gone
                mClients.remove(client);
            }
        }
    }

    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER:
                    // Registration is idempotent: a messenger already in the list is not added
                    // twice.
                    if (!mClients.contains(msg.replyTo))
                        mClients.add(msg.replyTo);
                    break;
                case MSG_ENABLE_RANGING:
                    // The ranger's sample expiration is read again from prefs each time ranging is
                    // enabled.
                    mRanger.setSampleExpiration(LimePrefs.with(BeaconScanService.this)
                            .getRangingSamplingWindow(BeaconsRanger.DEFAULT_SAMPLE_EXPIRATION_MILLIS));
                    mRanging = true;
                    break;
                case MSG_DISABLE_RANGING:
                    mRanging = false;
                    // Clearing drops the old samples so the next ranging session starts empty.
                    mRanger.clear();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
