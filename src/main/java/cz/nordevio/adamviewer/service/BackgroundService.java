/*
 * Polls the Wi-Fi connection while the service exists and raises a system-level alert once the
 * connected network name contains a fixed substring. onCreate schedules the first check, and each
 * run of ssidRunnable reads the name through getCurrentSsidName, may call showDialog, then reposts
 * itself. The dialog field is shared state: it is built only while null and is never reset, so the
 * alert is created at most once per service instance. getCurrentSsid is a heavier variant that
 * also logs scan results and saved network configurations.
 */
package cz.nordevio.adamviewer.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.WindowManager;

import cz.nordevio.adamviewer.util.LOG;

import java.util.List;

public class BackgroundService extends Service {
    /**
     * A Handler built with no arguments binds to the constructing thread's Looper, which for a
     * system-created service is the main thread, so every check runs there.
     */
    Handler ssidHandler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();

        // The first check waits 5000 ms; every later interval is the 10000 ms set inside
        // ssidRunnable.
        ssidHandler.postDelayed(ssidRunnable, 5000);
        LOG.print(this, "onViewCreated");
    }

    /**
     * Stays null until the first match; being non-null afterwards is what stops showDialog from
     * building another alert.
     */
    AlertDialog dialog;

    /**
     * Both buttons only dismiss the dialog, so the field keeps referring to it and later matches
     * do nothing.
     */
    void showDialog() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle("gratuluji")
                    .setMessage("pripojili jste se k siti Anywhere Net")
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("stormo", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();

            // A Service context has no activity window token, so the dialog gets its own
            // system-alert window type before show() is called.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
        }
    }

    Runnable ssidRunnable = new Runnable() {

        @Override
        public void run() {
            // The "curr: " prefix turns a null SSID into "curr: null", so contains never runs on
            // null; matching by substring also tolerates the quotes WifiInfo usually puts around
            // the name.
            String currentSsid = "curr: " + getCurrentSsidName(BackgroundService.this);
            if (currentSsid.contains("Anywhere Net")) {
                showDialog();
            }
            // Reposting from inside run keeps polling every 10 seconds whether or not the dialog
            // was shown.
            ssidHandler.postDelayed(ssidRunnable, 10000);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the process is killed, the system does not recreate this service unless new start
        // intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Returning null means clients cannot bind; the service is only used as a started service.
        return null;
    }

    /**
     * neefektivní, ale mocná metoda na zvolení všeho
     */
    public String getCurrentSsid(Context context) {
        String ssid = null;
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo.isConnected()) {
            final WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            // The result is null when Wi-Fi is not connected or the reported SSID is empty;
            // otherwise it is the SSID exactly as WifiInfo gives it.
            if (connectionInfo != null
                    && !connectionInfo.getSSID().equals("")) {
                ssid = connectionInfo.getSSID();
            }


            WifiInfo info = wifiManager.getConnectionInfo();
            String wifiInfo = "";
            wifiInfo += "\n\nWiFi Status: " + info.toString();

            info.getBSSID();
            info.getMacAddress();

            // Builds a numbered listing, e.g. "1. name : -60", then the BSSID and capabilities on
            // the next lines; it is only logged and never affects the returned value.
            List<ScanResult> scanResults = wifiManager.getScanResults();
            int i = 1;
            String etWifiList = "";
            for (ScanResult result : scanResults) {
                etWifiList += i++ + ". " + result.SSID + " : " + result.level
                        + "\n" + result.BSSID + "\n" + result.capabilities
                        + "\n\n=======================\n";
            }
            LOG.print(this, "from SO: \n" + etWifiList);

            List<WifiConfiguration> configuredList = wifiManager.getConfiguredNetworks();

            for (WifiConfiguration wifiConfiguration : configuredList) {
                wifiInfo += "\n\n" + wifiConfiguration.toString();

            }

            LOG.print(this, "from marakana: \n" + wifiInfo);
        }
        return ssid;
    }

    /**
     * Same connection check as getCurrentSsid without the logging; TextUtils.isEmpty also treats a
     * null SSID as empty, so the result is null when disconnected and otherwise the SSID as
     * WifiInfo reports it.
     */
    public static String getCurrentSsidName(Context context) {
        String ssid = null;
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo.isConnected()) {
            final WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null
                    && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                ssid = connectionInfo.getSSID();
            }
        }
        return ssid;
    }
}
