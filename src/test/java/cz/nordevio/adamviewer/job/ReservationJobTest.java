/*
 * Drives the table booking screen end to end under Robolectric against a stub backend on port
 * 18765 that each test starts and stops. A test opens the app, taps the menu's reservation item
 * and keeps the activity and its container view in fields, which the typing, reading and sending
 * helpers all use, so one of the opening paths must run first and must run again after the
 * activity is recreated. Days are chosen through the day dialog and times through the time dialog,
 * with dates computed from the current clock, and the stub's record of received reservations shows
 * what was sent.
 */
package cz.nordevio.adamviewer.job;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.TestStart;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.fragment.dialog.IconPickerDialogFragment;
import cz.nordevio.adamviewer.stub.AdamBackend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import static cz.nordevio.adamviewer.job.EntrySteps.idle;
import static cz.nordevio.adamviewer.job.EntrySteps.pickTime;
import static cz.nordevio.adamviewer.job.EntrySteps.refused;
import static cz.nordevio.adamviewer.job.EntrySteps.spinner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Booking a table from the main menu of the sample app (Monday 10-22, Friday 10-23, Sunday 12-20)
 */
@RunWith(RobolectricTestRunner.class)
public class ReservationJobTest {

    /**
     * Set in setUp and stopped in tearDown, so every test starts with no recorded requests.
     */
    private AdamBackend backend;
    private MainActivity activity;
    /**
     * The fragment container of the current activity; it has to be looked up again whenever the
     * activity is replaced.
     */
    private View screen;

    @Before
    public void setUp() throws Exception {
        // Binding a fixed port means the previous test's stub must be stopped first, which
        // tearDown does.
        backend = AdamBackend.start(18765);
    }

    private void open() throws Exception {
        activity = TestStart.start();
        // The screen is read only after the tap, so it holds the reservation form.
        EntrySteps.tap(activity, "Reservation");
        screen = activity.findViewById(R.id.container);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Sets the text directly, without key events.
     */
    private void type(int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void send() {
        // Idling runs the work the click posted; the answer from the stub can still arrive later,
        // which other tests wait or sleep for.
        screen.findViewById(R.id.buttonSubmit).performClick();
        idle();
    }

    @Test
    public void bookATable() throws Exception {
        // Friday is used because the sample's Friday hours run 10 to 23.
        open();
        // the next Friday from tomorrow on, tapped in the day dialog
        Calendar friday = friday();
        pickDay(days(), friday);
        TimePickerDialog time = pickTime(screen.findViewById(R.id.buttonTime), 19, 35);
        // The hour list ends at 22 for a closing time of 23, and minutes come in steps of 5,
        // twelve values from 00 to 55.
        assertEquals("[10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22]", Arrays.toString(spinner(time, "hour").getDisplayedValues()));
        assertEquals("[00, 05, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55]", Arrays.toString(spinner(time, "minute").getDisplayedValues()));
        // The buttons show the date in the pattern "EEE, d.M.yyyy" and the time as HH:mm.
        assertEquals(new SimpleDateFormat("EEE, d.M.yyyy").format(friday.getTime()) + " 19:35", text(R.id.buttonDate) + " " + text(R.id.buttonTime));

        // One tap on plus gives the 2 seats expected below, and one tap on the toggle gives smoker
        // "1".
        screen.findViewById(R.id.buttonPlus).performClick();
        screen.findViewById(R.id.toggleSmoker).performClick();
        type(R.id.editName, "Jan Novak");
        type(R.id.editPhone, "+420 777 123 456");
        type(R.id.editEmail, "jan@example.com");
        type(R.id.editNote, "Window table");
        send();

        AlertDialog thanks = EntrySteps.messageDialog();
        String shown = TestStart.screen(thanks.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Thank you") && shown.contains("See you soon.") && shown.contains("Add to calendar"));
        // The map must hold exactly these keys; "77" is the reservation id from the sample
        // definition and the date is sent as yyyy-MM-dd HH:mm.
        Map<String, String> sent = new HashMap<>();
        sent.put("id", "77");
        sent.put("name", "Jan Novak");
        sent.put("phone", "+420 777 123 456");
        sent.put("email", "jan@example.com");
        sent.put("note", "Window table");
        sent.put("seats", "2");
        sent.put("smoker", "1");
        sent.put("date", new SimpleDateFormat("yyyy-MM-dd").format(friday.getTime()) + " 19:35");
        // The first reservation the stub recorded, which in a fresh stub is this one.
        assertEquals(sent, backend.received("reservation").get(0));

        // The positive button is "Add to calendar", which starts a calendar edit whose begin time
        // equals the sent date.
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent calendar = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals(sent.get("date"), new SimpleDateFormat("yyyy-MM-dd HH:mm").format(calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0)));

        // Dials the phone number given in the sample definition.
        screen.findViewById(R.id.buttonPhoneReservation).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+420 312 000 002", dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void pastTimeWrongNamePhoneOrEmailAreRefused() throws Exception {
        // today open all day (day 1 is Monday, 7 Sunday)
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        // The regex swaps the whole available_day_time array for one entry opening today from
        // 00:00 to 24:00, so only the past-time rule can refuse; [^]]* stops at the first closing
        // bracket, which works while entries hold no arrays.
        backend.define("100", new JSONObject(TestStart.sample().toString().replaceAll("\"available_day_time\":\\[[^]]*]",
                "\"available_day_time\":[{\"day\":" + today + ",\"from\":\"00:00\",\"to\":\"24:00\"}]")));
        open();
        String time = text(R.id.buttonTime);
        // One hour back with minute 0 is in the past; between 00:00 and 00:59 the hour is held at
        // 0 so the picker gets a valid value.
        pickTime(screen.findViewById(R.id.buttonTime), Math.max(0, Calendar.getInstance().get(Calendar.HOUR_OF_DAY) - 1), 0);
        refused(activity, "Error past date");
        // A refused time leaves the button showing the time it had before.
        assertEquals(time, text(R.id.buttonTime));

        // Name stays empty, so name is the rule that fails; each later step fixes the field
        // refused before and breaks the next one.
        type(R.id.editPhone, "+420 777 123 456");
        type(R.id.editEmail, "jan@example.com");
        send();
        refused(activity, "Error name");

        type(R.id.editName, "Jan Novak");
        type(R.id.editPhone, "call me");
        send();
        refused(activity, "Error phone");

        type(R.id.editPhone, "+420 777 123 456");
        type(R.id.editEmail, "jan@example");
        send();
        refused(activity, "Error email");
        // The pause gives any request that did slip out time to reach the stub before checking
        // that none arrived.
        Thread.sleep(500);
        assertTrue(backend.received("reservation").isEmpty());
    }

    @Test
    public void aCancelledTimeIsNotTaken() throws Exception {
        // Maps Calendar's Sunday-first numbering to 1 for Monday through 7 for Sunday: Sunday is
        // 1, (1 + 5) % 7 + 1 = 7; Monday is 2, (2 + 5) % 7 + 1 = 1.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        backend.define("100", new JSONObject(TestStart.sample().toString().replaceAll("\"available_day_time\":\\[[^]]*]",
                "\"available_day_time\":[{\"day\":" + today + ",\"from\":\"00:00\",\"to\":\"24:00\"}]")));
        open();
        String time = text(R.id.buttonTime);
        screen.findViewById(R.id.buttonTime).performClick();
        idle();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 23:55 today, then Cancel
        spinner(dialog, "hour").setValue(23);
        spinner(dialog, "minute").setValue(11);
        // The negative button cancels, so the values set in the spinners must not reach the time
        // button.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertEquals(time, text(R.id.buttonTime));
    }

    @Test
    public void anAnswerComingAfterTheUserLeftTheReservationIsLetGo() throws Exception {
        open();
        type(R.id.editName, "Jan Novak");
        type(R.id.editPhone, "+420 777 123 456");
        type(R.id.editEmail, "jan@example.com");
        // The request count is taken before sending and handed to answered afterwards.
        int sent = EntrySteps.requests();
        // Sending and going back both happen while this thread holds the backend's monitor, so
        // stub code that locks the same object waits until the user has left the screen.
        synchronized (backend) {
            send();
            ReadingMoves.back(activity);
        }
        EntrySteps.answered(sent);
        // The request still reached the stub once even though the screen was gone.
        assertEquals(1, backend.received("reservation").size());
    }

    @Test
    public void aDayPickedAfterTheTimeKeepsTheTime() throws Exception {
        open();
        Calendar friday = friday();
        pickDay(days(), friday);
        pickTime(screen.findViewById(R.id.buttonTime), 19, 35);
        // Moving a week on keeps it a Friday, so the kept 19:35 stays within the hours.
        friday.add(Calendar.DAY_OF_MONTH, 7);
        pickDay(days(), friday);
        assertEquals(new SimpleDateFormat("EEE, d.M.yyyy").format(friday.getTime()) + " 19:35", text(R.id.buttonDate) + " " + text(R.id.buttonTime));
    }

    @Test
    public void theDayDialogOpenWhenTheScreenTurnsSetsTheDayOfTheTurnedScreen() throws Exception {
        // A controller is needed so the activity can be recreated later, as a turned screen does.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, TestStart.start().getIntent()).setup();
        EntrySteps.tap(controller.get(), "Reservation");
        activity = controller.get();
        screen = activity.findViewById(R.id.container);
        // Only opening the dialog matters here; it is found again after recreation.
        days();
        // After recreation the fragment manager restores the dialog under the same tag, and the
        // container is looked up again on the new activity.
        activity = controller.recreate().get();
        idle();
        screen = activity.findViewById(R.id.container);
        Calendar friday = friday();
        pickDay((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(IconPickerDialogFragment.TAG), friday);
        assertEquals(new SimpleDateFormat("EEE, d.M.yyyy").format(friday.getTime()), text(R.id.buttonDate));
    }

    @Test
    public void aReservationBroughtBackBeforeTheAppDataCameIsShownAndCanBeSent() throws Exception {
        ActivityController<MainActivity> before = Robolectric.buildActivity(MainActivity.class, TestStart.start().getIntent()).setup();
        EntrySteps.tap(before.get(), "Reservation");
        // restored gives an activity rebuilt from the first one's state before the app data has
        // come.
        activity = EntrySteps.restored(before).get();
        idle();
        screen = activity.findViewById(R.id.container);
        type(R.id.editName, "Jan Novak");
        type(R.id.editPhone, "+420 777 123 456");
        type(R.id.editEmail, "jan@example.com");
        send();
        // The answer comes asynchronously, so the test waits until the stub has recorded one
        // reservation.
        TestStart.waitFor(() -> backend.received("reservation").size() == 1);
        assertEquals(1, backend.received("reservation").size());
    }

    /** The next Friday from tomorrow on */
    private static Calendar friday() {
        // Counting starts from tomorrow, so today never counts even on a Friday and the result is
        // 1 to 7 days ahead: on a Thursday the next day, on a Friday the one a week later.
        Calendar friday = Calendar.getInstance();
        do {
            friday.add(Calendar.DAY_OF_MONTH, 1);
        } while (friday.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY);
        return friday;
    }

    /** Opens the day dialog */
    private DialogFragment days() {
        screen.findViewById(R.id.buttonDate).performClick();
        idle();
        // The dialog is found by its tag once the click's work has run.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(IconPickerDialogFragment.TAG);
    }

    /** Turns the day dialog on to the day's month, taps the day and chooses it */
    private void pickDay(DialogFragment picker, Calendar day) {
        // Months are counted as year * 12 + month, so crossing a year works: from month 11 of one
        // year to month 0 of the next is one step and one tap on next.
        Calendar now = Calendar.getInstance();
        for (int m = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH); m < day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH); m++) {
            picker.getView().findViewById(R.id.buttonNext).performClick();
        }
        GridView days = (GridView) picker.getView().findViewById(R.id.days);
        // Every cell whose text equals the day of the month is clicked, not only the first.
        for (int p = 0; p < days.getAdapter().getCount(); p++) {
            TextView shown = (TextView) days.getAdapter().getView(p, null, days).findViewById(R.id.day);
            if (shown.getText().toString().equals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)))) {
                shown.performClick();
            }
        }
        // The dialog button confirms the tapped day, and idling lets the screen take it.
        picker.getView().findViewById(R.id.dialog_button).performClick();
        idle();
    }
}
