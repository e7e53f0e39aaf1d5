/*
 * Drives the beacon SDK end to end against two local stub backends on fixed ports. setUp clears
 * the SDK singletons, registers its content provider and turns Bluetooth LE on in the shadows. The
 * tests then play the system's part by hand: nextStarted pulls a recorded service start,
 * runIntentService runs an intent service and waits until it stops itself, and startScanService
 * binds and starts the scan service. Scan cycles move on by advancing the main looper clock. The
 * order matters: the config fetch must run before the scan service is started, and the scan
 * service before rules are fetched.
 */
package eu.sollatix.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.model.Config;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.stub.AdamBackend;
import eu.sollatix.sdk.beacon.BeaconsRanger;
import eu.sollatix.sdk.beacon.IBeacon;
import eu.sollatix.sdk.config.LimeConfig;
import eu.sollatix.sdk.content.LimeContentActivity;
import eu.sollatix.sdk.content.widget.LimeHeader1;
import eu.sollatix.sdk.data.LimeProvider;
import eu.sollatix.sdk.data.RuleContract;
import eu.sollatix.sdk.service.BeaconScanService;
import eu.sollatix.sdk.service.ConfigFetchService;
import eu.sollatix.sdk.service.RulesFetchService;
import eu.sollatix.sdk.stub.LimeBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's beacon path: the app key's configuration, a beacon heard by the radio, its rules, the app's
 * notification delegate, the notification and its content, and the beacon lost again.
 */
@RunWith(RobolectricTestRunner.class)
public class LimeFlowTest {

    /**
     * Fixed ports; the ADAM port also appears in the URLs the tests expect.
     */
    private static final int LIME_PORT = 18766;
    private static final int ADAM_PORT = 18765;
    private static final String UUID = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";

    private LimeBackend lime;
    private AdamBackend adam;
    private App app;

    @Before
    public void setUp() throws Exception {
        // The SDK reads its server from the static LimeConfig.URL, so it is pointed at the stub
        // for each test.
        lime = LimeBackend.start(LIME_PORT);
        LimeConfig.URL = "http://127.0.0.1:" + LIME_PORT;
        adam = AdamBackend.start(ADAM_PORT);
        app = (App) RuntimeEnvironment.getApplication();
        // the SDK's store, as the system creates it from the manifest
        Robolectric.setupContentProvider(LimeProvider.class, app.getPackageName() + ".limeprovider");
        // a new application: forget the SDK singletons of a previous one
        LimeSDK.instance = null;
        // The private static instance is cleared through reflection, as no setter exists in the
        // shown code.
        ReflectionHelpers.setStaticField(LimePrefs.class, "instance", null);
        ConfigFetchService.setForceFetch();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Bluetooth LE is reported present and the adapter enabled, so the SDK may scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        // Both stub servers are stopped so the fixed ports are free for the next test.
        lime.stop();
        adam.stop();
    }

    @Test
    public void beaconOfConfiguredUuidNotifiesItsRuleUntilLost() throws Exception {
        // Installs a configuration with this app key and calls setupIBeacon, which must start
        // ConfigFetchService; runIntentService fails if it did not.
        setupIBeacon("demo-app-key");
        runIntentService(ConfigFetchService.class);

        // The advertisement is placed on the radio before scanning starts, so the first cycle
        // hears it.
        radio().addScanResult(iBeaconAdvertisement(UUID, 1, 1));
        startScanService();
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS); // the scan cycle ends: the beacon is found
        runIntentService(RulesFetchService.class);
        ShadowLooper.idleMainLooper();

        // Waits up to 10 seconds for the stub to receive the first "ibeacon" report.
        Map<String, String> report = awaitFirst(adam, "ibeacon");
        // The id must match the one IBeacon computes for the same UUID, major and minor; the UUID
        // is compared ignoring case.
        assertEquals(new IBeacon(UUID, 1, 1).getId(), report.get("ibeacon_id"));
        assertTrue(UUID.equalsIgnoreCase(report.get("ibeacon_uuid")));
        assertEquals("1", report.get("ibeacon_minor"));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The rule's notification is posted under id 101.
        Notification notification = shadowOf(nm).getNotification(101);
        assertNotNull(notification);
        assertEquals("You are at the town hall: see what it offers",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, LimeSDK.with(app).getVisibleRules().size());

        // Sending the content intent starts the activity, which the shadow records rather than
        // runs.
        notification.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(LimeContentActivity.class.getName(), tapped.getComponent().getClassName());
        LimeContentActivity content = Robolectric.buildActivity(LimeContentActivity.class, tapped).setup().get();
        assertEquals("Town hall", content.getTitle().toString());
        ViewGroup widgets = (ViewGroup) content.findViewById(R.id.limeContentContainer);
        assertEquals(7, widgets.getChildCount()); // 4 widgets with separators between them
        assertTrue(widgets.getChildAt(0) instanceof LimeHeader1);
        // Child 6 is the fourth widget, a group whose first child is the button.
        Button book = (Button) ((ViewGroup) widgets.getChildAt(6)).getChildAt(0);
        assertEquals("Book a visit", book.getText().toString());
        book.performClick();
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The button opens a view intent for a URL on the ADAM stub port.
        assertEquals("http://127.0.0.1:18765/townhall/visit", link.getDataString());

        // the beacon leaves: the next cycles no longer hear it
        ((Set<?>) ReflectionHelpers.getField(radio(), "scanResults")).clear();
        // 41 seconds lets later cycles run without hearing the beacon, so the SDK treats it as
        // lost.
        ShadowLooper.idleMainLooper(41, TimeUnit.SECONDS);
        runIntentService(RulesFetchService.class);
        ShadowLooper.idleMainLooper();

        assertTrue(LimeSDK.with(app).getVisibleRules().isEmpty());
        Cursor rules = app.getContentResolver().query(RuleContract.CONTENT_URI, null, null, null, null);
        // Losing the beacon also removes its rules from the provider's store.
        assertEquals(0, rules.getCount());
        rules.close();
    }

    @Test
    public void unknownAppKeyScansNothing() throws Exception {
        setupIBeacon("not-a-key");
        runIntentService(ConfigFetchService.class);

        // With an unknown key, no scan service start carrying extras is recorded.
        assertNull(nextStarted(BeaconScanService.class));
    }

    @Test
    public void scanningResumesWhenBluetoothIsSwitchedOnAgain() throws Exception {
        setupIBeacon("demo-app-key");
        LimeSDK.with(app).setAutoStartEnabled(false); // no receiver restarts the scan service
        runIntentService(ConfigFetchService.class);
        ShadowBluetoothLeScanner radio = radio();
        startScanService();

        // Bluetooth is off from the middle of the first scan until after the next cycle was due
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ShadowLooper.idleMainLooper(36, TimeUnit.SECONDS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        radio.addScanResult(iBeaconAdvertisement(UUID, 1, 1));
        // 50 seconds after Bluetooth returns is enough for a scan cycle to hear the beacon again.
        ShadowLooper.idleMainLooper(50, TimeUnit.SECONDS);

        assertTrue(LimeSDK.with(app).getVisibleBeacons().contains(new IBeacon(UUID, 1, 1)));
    }

    @Test
    public void rangingKeepsItsWindowWhenTheScanServiceConnects() throws Exception {
        setupIBeacon("demo-app-key");
        // Ranging is enabled with a 60000 ms window before the config fetch and the scan service
        // start.
        LimeSDK.with(app).enableRanging(new LimeBeaconsRangeListener() {
            @Override
            public void onBeaconsRanged(Collection<IBeacon> beacons) {
            }
        }, 60000);
        runIntentService(ConfigFetchService.class);
        startScanService();

        // The default is only the fallback; the stored 60000 must survive the scan service
        // connecting.
        assertEquals(60000, LimePrefs.with(app).getRangingSamplingWindow(BeaconsRanger.DEFAULT_SAMPLE_EXPIRATION_MILLIS));
    }

    @Test
    public void cycleEndingBeforeTheCacheIsReadIsPassedOver() throws Exception {
        // the store's database helper is held while the SDK starts, so its cache of visible beacons is not read yet
        ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(LimeProvider.AUTHORITY);
        // The provider's database helper is fetched; the client is closed at once but the helper
        // object is kept.
        Object store = ((LimeProvider) client.getLocalContentProvider()).openHelper(app);
        client.close();
        // While this thread holds the helper's monitor, work on other threads that locks it must
        // wait, so the cache cannot be read inside this block.
        synchronized (store) {
            LimeSDK sdk = LimeSDK.with(app);
            sdk.onBeaconsMonitored(Collections.singletonList(new IBeacon(UUID, 1, 1)));
            // A cycle reported before the cache is read is passed over: no beacon becomes visible.
            assertTrue(sdk.getVisibleBeacons().isEmpty());
        }
    }

    /**
     * A configuration holding only the iBeacon app key, installed on the application, which then
     * sets up the SDK.
     */
    private void setupIBeacon(String appKey) {
        Config config = new Config();
        config.setIbeacon(appKey);
        MobileApps mobileApps = new MobileApps();
        mobileApps.setConfig(config);
        app.setMobileApps(mobileApps);
        app.setupIBeacon();
    }

    private static ShadowBluetoothLeScanner radio() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
    }

    /** An advertisement as an iBeacon sends it: flags, then Apple's manufacturer data 02 15 uuid major minor tx. */
    private static ScanResult iBeaconAdvertisement(String uuid, int major, int minor) {
        // 9 header bytes, 16 UUID bytes, 2 for major, 2 for minor and 1 for tx make the 30 bytes.
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        // The 32 hex digits without dashes become 16 bytes, each read from a pair of digits in
        // base 16.
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            record[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // Major and minor are written big-endian: major 1 becomes 0x00 then 0x01.
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        record[29] = (byte) 0xC5;
        // A fixed device address, RSSI of -60 and timestamp 0.
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(record), -60, 0);
    }

    /** Runs the scan service as the system would, bound by the SDK once it reports it has started. */
    private void startScanService() {
        Intent intent = nextStarted(BeaconScanService.class);
        assertNotNull(intent);
        ServiceController<BeaconScanService> service = Robolectric.buildService(BeaconScanService.class, intent);
        // The binder from onBind is registered, so the SDK's bindService call gets this service's
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BeaconScanService.class), service.get().onBind(intent));
        service.create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the intent service last started for this class and waits until it has handled its intent. */
    private <T extends Service> void runIntentService(Class<T> cls) throws InterruptedException {
        Intent intent = nextStarted(cls);
        assertNotNull(cls.getSimpleName() + " not started", intent);
        // An intent service handles its intent on a worker thread, so the test polls in real time,
        // every 20 ms for up to 10 seconds, until the service stops itself, and then asserts that
        // it did.
        ServiceController<T> service = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 10000;
        while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** The next start of this service (the SDK's bind intents, which carry no extras, are passed over). */
    private Intent nextStarted(Class<?> cls) {
        Intent intent;
        // Drains the recorded starts; those skipped are consumed and cannot be found again.
        // Returns null when none matches.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(cls.getName()) && intent.getExtras() != null) {
                return intent;
            }
        }
        return null;
    }

    /**
     * The stub records reports on its own thread, so this polls in real time for up to 10 seconds,
     * idling the main looper on each pass so that posted work can send the report.
     */
    private static Map<String, String> awaitFirst(AdamBackend adam, String kind) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        List<Map<String, String>> received = adam.received(kind);
        while (received.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            received = adam.received(kind);
        }
        assertFalse(kind + " not received", received.isEmpty());
        return received.get(0);
    }
}
