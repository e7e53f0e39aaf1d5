/*
 * Tests push handling against one AdamBackend on port 18765, started once for the whole class, so
 * devices registered by one test stay on the backend for the later ones. deliver() builds
 * AdamFirebaseMessagingService with a MESSAGING_EVENT intent, starts it and returns the newest
 * notification seen by Robolectric's NotificationManager shadow. Results are checked in several
 * places: the notification text, the extras of its content intent, the messages stored through
 * PushPreferences, the push dialog and its inbox list, and backend.devices(), which maps each
 * token to the fields it registered with.
 */
package cz.nordevio.adamviewer.job;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.TestStart;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.application.AdamFirebaseMessagingService;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.fragment.dialog.PushMessageDialogFragment;
import cz.nordevio.adamviewer.model.PushMessage;
import cz.nordevio.adamviewer.preferences.PushPreferences;
import cz.nordevio.adamviewer.stub.AdamBackend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push: the token registered at start, messages delivered as the push service does, the notification, the push
 * dialog it opens and the inbox from the popup menu, against the ADAM stand-in
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    private static AdamBackend backend;

    /** Up before the app starts, as the app registers its token when it starts */
    @BeforeClass
    public static void setUp() throws Exception {
        backend = AdamBackend.start(18765);
        // Registers "old-token" by posting the form fields straight to the API. The first test
        // then expects the app to replace this device with its current token.
        HttpURLConnection old = (HttpURLConnection) new URL("http://127.0.0.1:18765/mobileapps_api.php").openConnection();
        old.setDoOutput(true);
        old.getOutputStream().write("cmd=register&device_os=android&app_id=100&gcm_regid=old-token".getBytes("UTF-8"));
        assertEquals(200, old.getResponseCode());
    }

    @AfterClass
    public static void tearDown() {
        backend.stop();
    }

    /** The app as updated from an older version, whose token is still stored */
    public static class UpdatedApp extends App {
        @Override
        public void onCreate() {
            // The values are written before super.onCreate, so App's startup already finds the
            // stored token and version; commit writes them at once.
            getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).edit()
                    .putString(App.PROPERTY_REG_ID, "old-token").putInt("appVersion", -1).commit();
            super.onCreate();
        }
    }

    @Test
    @Config(application = UpdatedApp.class)
    public void registerReceiveOpenTheMessageAndDeleteItFromTheInbox() throws Exception {
        // The current token is read first, so the wait below can require it to be registered and
        // "old-token" to be gone.
        final String token = FirebaseInstanceId.getInstance().getToken();
        MainActivity activity = TestStart.start();
        assertTrue(TestStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return backend.devices().containsKey(token) && !backend.devices().containsKey("old-token");
            }
        }));
        assertEquals("register", backend.devices().get(token).get("cmd"));
        assertEquals("100", backend.devices().get(token).get("app_id"));

        deliver(new Intent().putExtra("message", "Concert tonight"));
        // The second message carries url_schema, and its notification is the one returned, being
        // the newest.
        Notification notification = deliver(new Intent().putExtra("message", "Doors open at 8").putExtra("url_schema", "https://example.com/concert"));
        assertEquals("Doors open at 8", notification.extras.getString(Notification.EXTRA_TEXT));

        activity.finish();
        // Starting the app from the notification's saved content intent opens the push dialog for
        // that message.
        activity = TestStart.start(shadowOf(notification.contentIntent).getSavedIntent());
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(PushMessageDialogFragment.TAG);
        String screen = TestStart.screen(dialog.getView());
        assertTrue(screen, screen.contains("Doors open at 8") && screen.contains("https://example.com/concert"));
        dialog.getView().findViewById(R.id.close_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.getSupportActionBar().getCustomView().findViewById(R.id.menu).performClick();
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.getAdapter().getView(0, null, popup).findViewById(R.id.container).performClick(); // the push item
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(PushMessageDialogFragment.TAG);
        // Opened from the menu, the dialog hides the single-message part and shows only the inbox.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.message_layout).getVisibility());
        ListView inbox = (ListView) dialog.getView().findViewById(R.id.list);
        // The inbox is expected newest first, so the first stored message is "Doors open at 8",
        // and its date is expected in that row.
        String date = PushPreferences.getAllMessages(activity).get(0).getDate();
        View first = inbox.getAdapter().getView(0, null, inbox);
        screen = TestStart.screen(first) + TestStart.screen(inbox.getAdapter().getView(1, null, inbox));
        assertTrue(screen, screen.contains("Doors open at 8\n") && screen.contains(date) && screen.contains("Concert tonight"));

        // Deleting row 0 removes the newest message from both the list and the stored messages,
        // leaving "Concert tonight".
        first.findViewById(R.id.push_delete).performClick();
        assertEquals(1, inbox.getAdapter().getCount());
        List<PushMessage> kept = PushPreferences.getAllMessages(activity);
        assertEquals(1, kept.size());
        assertEquals("Concert tonight", kept.get(0).getMessage());
    }

    @Test
    public void aRepeatWithinTheMinuteIsDroppedButNotALaterOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // An older copy with the same text and a fixed past timestamp, to show that the repeat
        // rule only covers the current minute.
        PushPreferences.addMessage("1.1.2020 - 10:00:00", "Concert tonight", app);
        // Near the end of a minute, waiting three seconds keeps the three deliveries within one
        // minute.
        if (Calendar.getInstance().get(Calendar.SECOND) > 57) {
            Thread.sleep(3000); // the deliveries below fall within one minute
        }
        deliver(new Intent().putExtra("message", "Concert tonight"));
        deliver(new Intent().putExtra("message", "Concert tonight"));
        deliver(new Intent().putExtra("message", "Doors open at 8"));
        StringBuilder inbox = new StringBuilder();
        for (PushMessage message : PushPreferences.getAllMessages(app)) {
            inbox.append(message.getMessage()).append('|');
        }
        // Newest first: the second "Concert tonight" delivered in the same minute is dropped,
        // while the delivered one and the older stored one both stay.
        assertEquals("Doors open at 8|Concert tonight|Concert tonight|", inbox.toString());
    }

    @Test
    public void theServiceReadsThePlainAndTheApsMessages() throws Exception {
        Intent plain = shadowOf(deliver(new Intent().putExtra("message", "Sale today")).contentIntent).getSavedIntent();
        assertEquals("Sale today", plain.getStringExtra("message"));
        assertNull(plain.getStringExtra("url"));

        // A JSON message wins over the extras: aps.alert becomes the text, the top-level url
        // becomes the url, and url_schema is ignored.
        Intent aps = shadowOf(deliver(new Intent().putExtra("url_schema", "https://example.com/ignored")
                .putExtra("message", "{\"aps\":{\"alert\":\"Last call\"},\"url\":\"https://example.com/sale\"}")).contentIntent).getSavedIntent();
        assertEquals("Last call", aps.getStringExtra("message"));
        assertEquals("https://example.com/sale", aps.getStringExtra("url"));
        // The stored date has the form day.month.year - hh:mm:ss, with day and month not padded.
        assertTrue(aps.getStringExtra("date").matches("\\d+\\.\\d+\\.\\d{4} - \\d\\d:\\d\\d:\\d\\d"));

        // An unparseable JSON message leaves the last notification reading "Last call" and adds
        // nothing to the stored messages, which hold the two earlier ones.
        Notification shown = deliver(new Intent().putExtra("message", "{\"aps\":{\"alert\":\"Broken"));
        assertEquals(aps.getStringExtra("message"), shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(2, PushPreferences.getAllMessages(RuntimeEnvironment.getApplication()).size());
    }

    @Test
    public void aDataPushWithoutAMessageShowsNothing() {
        // A data push with no message extra posts no notification and stores nothing.
        Robolectric.buildService(AdamFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("url_schema", "https://example.com/sale")).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertTrue(PushPreferences.getAllMessages(RuntimeEnvironment.getApplication()).isEmpty());
    }

    /** Delivers the message's data as the push service does; returns the notification shown now */
    private static Notification deliver(Intent data) {
        Robolectric.buildService(AdamFirebaseMessagingService.class, data.setAction("com.google.firebase.MESSAGING_EVENT"))
                .create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // The last notification is returned, so if a delivery posts nothing, the caller gets the
        // one from an earlier delivery.
        assertFalse(shown.isEmpty());
        return shown.get(shown.size() - 1);
    }
}
