/*
 * Drives the order screen of MainActivity under Robolectric against an AdamBackend on port 18765,
 * then checks what the screen shows and which form fields reached the backend. Each test starts a
 * fresh backend in setUp and stops it in tearDown. open() starts the app, taps the Order entry and
 * caches the container view. type, fill, send and shown all look fields up in that view, so
 * open(), or an explicit assignment of screen as in the restore test, must come before them. Sent
 * orders are read from backend.received("order"), a list of field maps in arrival order.
 */
package cz.nordevio.adamviewer.job;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.TestStart;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.fragment.dialog.DateTimeDialogFragment;
import cz.nordevio.adamviewer.stub.AdamBackend;

import org.json.JSONArray;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import static cz.nordevio.adamviewer.job.EntrySteps.idle;
import static cz.nordevio.adamviewer.job.EntrySteps.refused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Placing an order from the main menu: the sample order (item list, amount, date and time, contact details)
 * and one asking for a free-text item and a customer number
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobTest {

    private AdamBackend backend;
    private MainActivity activity;
    private View screen;

    @Before
    public void setUp() {
        // Every test uses the same port, so stopping the backend in tearDown is what lets the next
        // test's start succeed.
        backend = AdamBackend.start(18765);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void open() throws Exception {
        activity = TestStart.start();
        EntrySteps.tap(activity, "Order");
        // Lookups through screen only reach views inside the container, so an id outside the shown
        // fragment gives null and the helpers below throw NullPointerException.
        screen = activity.findViewById(R.id.container);
    }

    /**
     * The cast throws ClassCastException if the id names a view that is not a TextView.
     */
    private void type(int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Types the amount and the customer's name and contacts */
    private void fill(String amount) {
        type(R.id.order_amount_edit, amount);
        type(R.id.order_name_edit, "Jan Novak");
        type(R.id.order_email_edit, "jan@example.com");
        type(R.id.order_tel_edit, "+420 777 123 456");
        type(R.id.order_address_edit, "Main Street 1, Kladno");
    }

    private void send() {
        screen.findViewById(R.id.buttonSubmit).performClick();
        // The main looper is idled after the click, so any dialog or refusal it triggers exists
        // before the test looks for it.
        idle();
    }

    private boolean shown(int id) {
        // isShown is true only if the view and all its ancestors are visible and attached, so a
        // field hidden through a parent layout also counts as not shown.
        return screen.findViewById(id).isShown();
    }

    @Test
    public void placeAnOrder() throws Exception {
        open();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((Spinner) screen.findViewById(R.id.order_item_dropdown)).setSelection(1);
        type(R.id.order_amount_edit, "3");
        ((Spinner) screen.findViewById(R.id.order_delivery_spinner)).setSelection(1);
        screen.findViewById(R.id.buttonDate).performClick();
        idle();
        // The latest dialog is the date picker that the buttonDate click opened.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Tomorrow is chosen so the date and time are in the future whatever the current hour is;
        // Calendar.MONTH is zero-based, as updateDate expects.
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        EntrySteps.pickTime(screen.findViewById(R.id.buttonTime), 11, 15);
        type(R.id.order_name_edit, "Jan Novak");
        type(R.id.order_email_edit, "jan@example.com");
        type(R.id.order_tel_edit, "+420 777 123 456");
        type(R.id.order_address_edit, "Main Street 1, Kladno");
        type(R.id.order_note_edit, "Ring twice");
        send();

        AlertDialog thanks = EntrySteps.messageDialog();
        String shownText = TestStart.screen(thanks.getWindow().getDecorView());
        assertTrue(shownText, shownText.contains("Thank you for your order.") && shownText.contains("Add to calendar")
                && shownText.contains("Cancel add to calendar"));
        Map<String, String> sent = new HashMap<>();
        // The id is not typed on the form, yet both order tests expect "99" in the request.
        sent.put("id", "99");
        sent.put("item_id", "2");
        sent.put("count", "3");
        sent.put("delivery_id", "2");
        // The date field combines the picked day as yyyy-MM-dd, a space and the picked 11:15.
        sent.put("date", new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 11:15");
        sent.put("name", "Jan Novak");
        sent.put("email", "jan@example.com");
        sent.put("phone", "+420 777 123 456");
        sent.put("address", "Main Street 1, Kladno");
        sent.put("note", "Ring twice");
        // Comparing whole maps means a missing or extra field fails the test just as a wrong value
        // does.
        assertEquals(sent, backend.received("order").get(0));
    }

    @Test
    public void missingOrWrongFieldsAndPastTimeAreRefused() throws Exception {
        open();
        // Each send reports only the first field still wrong, so the fields are corrected one at a
        // time in the order count, name, email, phone, address.
        send();
        refused(activity, "Error count");
        type(R.id.order_amount_edit, "1");
        send();
        refused(activity, "Error name");
        type(R.id.order_name_edit, "Jan Novak");
        type(R.id.order_email_edit, "jan@");
        send();
        refused(activity, "Error email");
        type(R.id.order_email_edit, "jan@example.com");
        type(R.id.order_tel_edit, "call me");
        send();
        refused(activity, "Error phone");
        type(R.id.order_tel_edit, "+420 777 123 456");
        send();
        refused(activity, "Error address");
        // Picks minute 0 of the hour before now, with no send afterwards; the refusal is expected
        // straight from picking the time. Math.max keeps the hour at 0 just after midnight.
        EntrySteps.pickTime(screen.findViewById(R.id.buttonTime), Math.max(0, Calendar.getInstance().get(Calendar.HOUR_OF_DAY) - 1), 0);
        refused(activity, "Error past date");
        // The pause leaves room for a request sent by mistake to arrive before the check that none
        // did.
        Thread.sleep(500);
        assertTrue(backend.received("order").isEmpty());
    }

    @Test
    public void freeTextItemWithCustomerNumber() throws Exception {
        JSONObject app = TestStart.sample();
        JSONArray tabs = app.getJSONArray("tab");
        for (int i = 0; i < tabs.length(); i++) {
            if (tabs.getJSONObject(i).has("order")) {
                tabs.getJSONObject(i).getJSONObject("order").put("authorization", "id").put("item_type", "text")
                        .put("count", 0).put("date", 0).put("time", 0);
            }
        }
        // This must happen before open(), because the app loads its data as it starts.
        backend.define("100", app);
        open();
        assertTrue(shown(R.id._order_usr_id_edit) && shown(R.id.order_item_edit));
        assertTrue(!shown(R.id.order_name_edit) && !shown(R.id.order_item_dropdown) && !shown(R.id.order_amount_edit) && !shown(R.id.buttonDate));

        send();
        refused(activity, "Error user id");
        type(R.id._order_usr_id_edit, "C-42");
        send();
        refused(activity, "Error item name");
        type(R.id.order_item_edit, "Birthday cake");
        send();

        EntrySteps.messageDialog();
        Map<String, String> sent = new HashMap<>();
        sent.put("id", "99");
        sent.put("client_id", "C-42");
        sent.put("item_name", "Birthday cake");
        // Fields the form no longer shows are still sent: delivery_id "1", item_id "0", count "0",
        // and an empty date and note.
        sent.put("delivery_id", "1");
        sent.put("item_id", "0");
        sent.put("count", "0");
        sent.put("date", "");
        sent.put("note", "");
        assertEquals(sent, backend.received("order").get(0));
    }

    @Test
    public void anAnswerComingAfterTheUserLeftTheOrderIsLetGo() throws Exception {
        open();
        fill("1");
        int sent = EntrySteps.requests();
        synchronized (backend) {
            send();
            ReadingMoves.back(activity);
        }
        EntrySteps.answered(sent);
        assertEquals(1, backend.received("order").size());
    }

    @Test
    public void theDateAndTimeDialogSetsTheDeliveryTime() throws Exception {
        open();
        DateTimeDialogFragment dialog = DateTimeDialogFragment.newInstance(1, 1);
        // The order fragment in the container becomes the target with request code 1, so the
        // dialog's result goes to that fragment.
        dialog.setTargetFragment(activity.getSupportFragmentManager().findFragmentById(R.id.container), 1);
        dialog.show(activity.getSupportFragmentManager(), DateTimeDialogFragment.TAG);
        idle();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) dialog.getView().findViewById(R.id.dialog_date_picker))
                .updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        TimePicker time = (TimePicker) dialog.getView().findViewById(R.id.dialog_time_picker);
        time.setCurrentHour(11);
        time.setCurrentMinute(15);
        dialog.getView().findViewById(R.id.dialog_button).performClick();
        idle();
        // The buttons' labels carry the picked values: the date as dd.MM.yyyy and the time as
        // HH:mm, joined here with a space.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(tomorrow.getTime()) + " 11:15",
                ((TextView) screen.findViewById(R.id.buttonDate)).getText() + " " + ((TextView) screen.findViewById(R.id.buttonTime)).getText());
    }

    @Test
    public void anOrderBroughtBackBeforeTheAppDataCameWaitsForThem() throws Exception {
        // A second activity is built from the intent of a started one, so restored() can recreate
        // it after Order was tapped.
        ActivityController<MainActivity> before = Robolectric.buildActivity(MainActivity.class, TestStart.start().getIntent()).setup();
        EntrySteps.tap(before.get(), "Order");
        // the stand-in answers one request at a time: while it is held, the app data wait for it
        synchronized (backend) {
            activity = EntrySteps.restored(before).get();
            screen = activity.findViewById(R.id.container);
            // These taps run while the app data still cannot arrive, so the order screen has to
            // cope with pressing phone order and submit before its lists are filled.
            screen.findViewById(R.id.buttonPhoneOrder).performClick();
            screen.findViewById(R.id.buttonSubmit).performClick();
        }
        // A non-empty item spinner shows that the app data came after the lock was released.
        TestStart.waitFor(() -> ((Spinner) screen.findViewById(R.id.order_item_dropdown)).getCount() > 0);
        fill("1");
        send();
        // The send completes off the main thread, so the test polls until the order arrives.
        TestStart.waitFor(() -> backend.received("order").size() == 1);
        assertEquals(1, backend.received("order").size());
    }

    @Test
    public void anAmountOfTenDigitsIsCutToNine() throws Exception {
        open();
        fill("12345678901");
        send();
        TestStart.waitFor(() -> backend.received("order").size() == 1);
        // Typing "12345678901" sends "123456789": only the first nine digits are kept.
        assertEquals("123456789", backend.received("order").get(0).get("count"));
    }
}
