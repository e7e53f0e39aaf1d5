/*
 * Checks the wifi greeting. A connectivity broadcast makes ServiceStarter start BackgroundService,
 * and the service shows one dialog on one network name and none on another. joinWifi sets a
 * connected wifi network on both ConnectivityManager's and WifiManager's shadows, so the code
 * under test sees it through either service. Main-looper time is moved on 30 seconds so any
 * delayed work can run before the dialogs are checked.
 */
package cz.nordevio.adamviewer.service;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiGreetingTest {

    /**
     * The Robolectric application; its shadow records the services started through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void joinWifi(String ssid) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is set exactly as given, without surrounding quotes.
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void networkChangeStartsTheServiceWhichGreetsOnceOnAnywhereNet() {
        joinWifi("Anywhere Net");
        // The receiver is called directly; the shadow application only records the service start,
        // so the next line reads that intent back.
        new ServiceStarter().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());

        // The service is built from the recorded intent, then created and given one start command
        // (flags 0, start id 1).
        Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1);
        // Posted and delayed work on the main looper runs while the clock advances 30 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        AlertDialog greeting = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(greeting.isShowing());
        // Exactly one dialog was shown, so the greeting is not repeated within that time.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void otherNetworkIsNotGreeted() {
        joinWifi("Cafe");
        // Only created here; after the same 30 seconds no dialog exists at all.
        Robolectric.buildService(BackgroundService.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
