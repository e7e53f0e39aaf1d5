/*
 * Drives the form tab of the sample app through a started MainActivity and checks both what the
 * backend on port 18765 received and what the screen shows afterwards. Each test opens the form by
 * tapping its main menu item and finds form items through field, by label text or hint. The page
 * after sending is read from the WebView's last loadDataWithBaseURL call. Tests that go back and
 * reopen the form call open again, which reassigns screen, so that later lookups use the fragment
 * now shown.
 */
package cz.nordevio.adamviewer.job;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.TestStart;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.stub.AdamBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static cz.nordevio.adamviewer.job.EntrySteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Filling in and sending the sample app's form (id 120, single answer), which holds an item of each type
 */
@RunWith(RobolectricTestRunner.class)
public class FormJobTest {

    /**
     * Started before each test and stopped after it; received("form") gives one map of item keys
     * to sent values per form the app posted.
     */
    private AdamBackend backend;
    private MainActivity activity;
    /**
     * Set by open() and reassigned on every reopen, so field and page search the form fragment
     * currently in R.id.container.
     */
    private View screen;

    @Before
    public void setUp() {
        backend = AdamBackend.start(18765);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void start() throws Exception {
        activity = TestStart.start();
        open();
    }

    private void open() {
        EntrySteps.tap(activity, "Form");
        // tap has already run the main looper, so the form fragment is committed when it is read
        // here.
        screen = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /** The view of the form item with this label: the one after its label, or the field showing it as its hint */
    private View field(String label) {
        List<View> views = new ArrayList<>();
        TestStart.find(screen.findViewById(R.id.content), View.class, views);
        // Views are checked in the order TestStart.find added them. An EditText matches by its
        // hint. Any other TextView matches by its text with the " *" required mark removed, so
        // "Name *" matches "Name". A Button is itself the item; any other label returns the view
        // collected right after it. EditText is tested first because it is also a TextView.
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof EditText && label.equals(String.valueOf(((EditText) view).getHint()))) {
                return view;
            }
            if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().toString().replace(" *", "").equals(label)) {
                return view instanceof android.widget.Button ? view : views.get(i + 1);
            }
        }
        // A label that matches nothing fails the test here instead of returning null.
        throw new AssertionError("no item " + label);
    }

    private void type(String label, String text) {
        ((EditText) field(label)).setText(text);
    }

    private void send() {
        // Send is a Button, so field returns the button itself and not the view after it.
        View button = field("Send");
        button.performClick();
        idle();
    }

    private String page() {
        // Only HTML passed to loadDataWithBaseURL counts, so the page text is seen once the app
        // has put it into the WebView.
        return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void fillInAndSendTheForm() throws Exception {
        start();
        type("Name", "Jan Novak");
        type("Message", "Hello there");
        type("E-mail", "jan@example.com");
        type("Web", "a.example");
        type("Age", "42");
        // The month given to updateDate counts from zero, so the 2 here is sent as month 03 below.
        field("Date").performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2027, 2, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        EntrySteps.pickTime(field("Time"), 18, 45);
        ((Spinner) field("Size")).setSelection(1);
        ((RadioGroup) field("Color")).getChildAt(1).performClick();

        // the photo from the camera: the camera app writes the file it is asked for
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        field("Photo").performClick();
        idle();
        // Item 0 of the chooser dialog starts the activity that is taken below as the camera.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        idle();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // The file is written to the path the app asked the camera to fill before the result comes
        // back; its name carries the photo item's id 130.
        Files.copy(Paths.get("stubs/cz/nordevio/adamviewer/stub/data/img/sample.png"),
                new File(Environment.getExternalStorageDirectory(), "photo_i130.jpg").toPath());
        // The result Intent is empty, so the app has to take the photo from the file it named, not
        // from the result data.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        idle();
        send();

        AlertDialog answer = EntrySteps.messageDialog();
        String shown = TestStart.screen(answer.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Thank you, the form has been sent"));
        // The map is copied so that the photo entry can be removed. Its value is an upload path
        // not known in advance, so only its "upload/" prefix is checked, and the rest is compared
        // whole.
        Map<String, String> sent = new HashMap<>(backend.received("form").get(0));
        assertTrue(sent.toString(), sent.remove("photoi130").startsWith("upload/"));
        Map<String, String> entered = new HashMap<>();
        entered.put("i121", "Jan Novak");
        entered.put("i122", "Hello there");
        entered.put("i123", "jan@example.com");
        entered.put("i124", "http://a.example");
        entered.put("i125", "42");
        entered.put("i126", "2027-03-14");
        entered.put("i127", "18:45");
        // Index 1 of Size and the second Color button arrive as 2 and 4, so the sent numbers are
        // not the positions picked.
        entered.put("i128", "2");
        entered.put("i129", "4");
        assertEquals(entered, sent);
        // a form answered once shows its "only once" text
        assertTrue(page(), page().contains("You have already answered."));
    }

    @Test
    public void htmlAnswerIsAOneTimeVoucher() throws Exception {
        // The backend answers a sent form 120 with this HTML, which the app then shows as the page
        // after sending.
        backend.formVoucher(120, "<b>VOUCHER 2X7Q</b>");
        start();
        type("Name", "Jan Novak");
        type("Web", "https://a.example");
        send();
        // The answer comes over the network, so the test polls until the after-send layout shows
        // instead of relying on a single idle().
        TestStart.waitFor(() -> screen.findViewById(R.id.afterSendLayout).isShown());
        assertTrue(page(), page().contains("VOUCHER 2X7Q"));
        assertEquals("https://a.example", backend.received("form").get(0).get("i124"));

        // kept: the tab shows it again, with its "use" button
        activity.onBackPressed();
        idle();
        // The reopened form still shows the voucher, so the app kept the answer after the screen
        // was left.
        open();
        TextView use = (TextView) screen.findViewById(R.id.after_send_button);
        assertTrue(page(), page().contains("VOUCHER 2X7Q") && use.isShown() && use.getText().toString().equals("Dialog use"));
        use.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog uses up the voucher: the page switches to the once-only text and
        // the use button hides.
        idle();
        assertTrue(page(), page().contains("You have already answered.") && !use.isShown());

        activity.onBackPressed();
        idle();
        // A second reopen checks that the used state is kept as well.
        open();
        assertTrue(page(), page().contains("You have already answered."));
        assertFalse(screen.findViewById(R.id.after_send_button).isShown());
    }

    @Test
    public void voucherOfAFormAllowingSeveralAnswersReturnsToTheFormWhenUsed() throws Exception {
        // multi_response is set to 1 on every tab that holds a form, and the changed definition is
        // served as app "100".
        JSONObject app = TestStart.sample();
        JSONArray tabs = app.getJSONArray("tab");
        for (int i = 0; i < tabs.length(); i++) {
            if (tabs.getJSONObject(i).has("form")) {
                tabs.getJSONObject(i).getJSONObject("form").put("multi_response", 1);
            }
        }
        backend.define("100", app);
        backend.formVoucher(120, "<b>VOUCHER 2X7Q</b>");
        start();
        type("Name", "Jan Novak");
        send();
        TestStart.waitFor(() -> screen.findViewById(R.id.afterSendLayout).isShown());
        screen.findViewById(R.id.after_send_button).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // With several answers allowed, using the voucher brings back the empty form instead of
        // the once-only page.
        assertTrue(field("Name").isShown() && !screen.findViewById(R.id.afterSendLayout).isShown());

        activity.onBackPressed();
        idle();
        open();
        assertTrue(field("Name").isShown() && !screen.findViewById(R.id.afterSendLayout).isShown());
    }

    @Test
    public void aPhotoTheCameraDidNotSaveIsNotSentAndAnAnswerAfterTheUserLeftIsDropped() throws Exception {
        start();
        type("Name", "Jan Novak");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        field("Photo").performClick();
        idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        idle();
        // No file is copied to the path the camera was asked to write, so there is no photo when
        // the form is sent.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        idle();

        // From here on, AsyncTasks queue on this paused executor, so the send's background work
        // waits for runAll, which comes after the user has gone back.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        send();
        activity.onBackPressed();
        // The queued send runs only after the form was left; idle then delivers its result to a
        // screen that is gone.
        tasks.runAll();
        idle();
        assertEquals("Jan Novak", backend.received("form").get(0).get("i121"));
        // The form still reaches the backend, but without a photo key, because no photo file
        // exists.
        assertFalse(backend.received("form").get(0).containsKey("photoi130"));
    }

    @Test
    public void emptyRequiredItemIsRefused() throws Exception {
        start();
        type("Message", "Hello there");
        send();
        // The refusal is a dialog that names the empty required item.
        String shown = TestStart.screen(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("Mandatory fields") && shown.contains("Name"));
        // Half a second of real time lets any request sent in the background reach the backend
        // before the check that none arrived.
        Thread.sleep(500);
        idle();
        assertTrue(backend.received("form").isEmpty());
        // The form stays open for another try.
        assertTrue(field("Send").isShown());
    }
}
