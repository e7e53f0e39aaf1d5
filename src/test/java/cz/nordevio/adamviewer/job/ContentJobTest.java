/*
 * Robolectric tests of the sample app's content page: its text and gallery, its link and calendar
 * buttons, its in-page form and how the app applies each kind of answer the stub backend returns.
 * Each test starts the activity against a fresh backend. The tests find views in the shown
 * fragment by class or exact text, click them and read the next started intent. send taps Send and
 * waits until the backend has received the given total number of submissions and the loading view
 * is gone. tearDown clears the static app definition so that the typed values don't leak into the
 * next test.
 */
package cz.nordevio.adamviewer.job;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.TestStart;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.activity.PhotoActivity;
import cz.nordevio.adamviewer.fragment.PageFragment;
import cz.nordevio.adamviewer.fragment.UniFragment;
import cz.nordevio.adamviewer.stub.AdamBackend;
import cz.nordevio.adamviewer.util.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import static cz.nordevio.adamviewer.job.EntrySteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading the sample app's content page (tab 1001), using its buttons and sending its in-page form
 */
@RunWith(RobolectricTestRunner.class)
public class ContentJobTest {

    /**
     * Records the submitted forms under "content" and gives the answer the test set with
     * contentAnswer.
     */
    private AdamBackend backend;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = AdamBackend.start(18765);
        activity = TestStart.start();
    }

    @After
    public void tearDown() {
        // the app keeps its definition, with the values typed into its forms, in a static field
        AppPreferences.setApps(null);
        backend.stop();
    }

    /**
     * The fragment in R.id.container; views are searched only inside it.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private <T extends View> List<T> find(Class<T> type) {
        return TestStart.find(shown().getView(), type, new ArrayList<T>());
    }

    /**
     * The first text view in tree order whose trimmed text equals the given text.
     */
    private TextView text(String text) {
        for (TextView view : find(TextView.class)) {
            if (view.getText().toString().trim().equals(text)) {
                return view;
            }
        }
        throw new AssertionError(text + " not shown");
    }

    /** Taps the button (or field) showing this text and gives what it started */
    private Intent tap(String text) {
        View view = text(text);
        (view.isClickable() ? view : (View) view.getParent()).performClick();
        idle();
        // Gives null when nothing was started, so callers use it for intents only.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Sends the form and waits for its answer to be applied */
    private void send(final int submissions) throws Exception {
        tap("Send");
        TestStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // submissions is a running total, so a test that sends several times passes 1, 2,
                // 3 and so on.
                return backend.received("content").size() == submissions && activity.findViewById(R.id.loading).getVisibility() == View.GONE;
            }
        });
        idle();
    }

    private static String message() throws Exception {
        return ((TextView) EntrySteps.messageDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void readsThePageUsesItsButtonsAndSendsItsForm() throws Exception {
        EntrySteps.tap(activity, "Welcome");
        String screen = TestStart.screen(shown().getView());
        assertTrue(screen, screen.contains("Welcome") && screen.contains("A short text."));

        ViewPager gallery = find(ViewPager.class).get(0);
        // Creates the gallery's first page so its image view exists before the click.
        gallery.getAdapter().instantiateItem(gallery, 0);
        gallery.findViewById(R.id.imageView1).performClick();
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(2, ((List<?>) photo.getSerializableExtra(PhotoActivity.IMAGES_KEY)).size());

        String[][] links = {{"Web", "https://example.com/"}, {"Call", "tel:+420312000000"}, {"Mail", "mailto:info@example.com"},
                {"SMS", "smsto:+420312000000"}, {"Map", "http://maps.google.com/maps?daddr=50.14,14.10"},
                {"Facebook", "https://www.facebook.com/example"}, {"Skype", "skype:example?call"}, {"Twitter", "https://twitter.com/example"}};
        for (String[] link : links) {
            // The button label is the failure message, so a wrong link names its button.
            assertEquals(link[0], link[1], tap(link[0]).getDataString());
        }
        assertEquals("Concert", tap("Add to calendar").getStringExtra(CalendarContract.Events.TITLE));
        tap("News");
        assertTrue(shown() instanceof PageFragment);
        activity.onBackPressed();
        idle();

        List<EditText> fields = find(EditText.class);
        fields.get(0).setText("Jan Novak");
        fields.get(1).setText("jan@example.com");
        fields.get(2).setText("2");
        fields.get(3).setText("3");
        tap("Dialog choose date");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so 5 is June and the form sends "2030-06-01".
        date.updateDate(2030, 5, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap("Dialog choose time");
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(18, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The spinner's second entry is sent as size "l".
        find(Spinner.class).get(0).setSelection(1);
        tap("Blue");
        tap("I agree");
        tap("Multiselect nothing selected");
        AlertDialog extras = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = TestStart.find(extras.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        // The second row of the multiselect list is sent as extras "sugar".
        list.getAdapter().getView(1, null, list).performClick();
        extras.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent picker = tap("From gallery");
        final Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked image's content is the five bytes of "photo", which the form sends as its
        // Base64 text "cGhvdG8=".
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, new Supplier<InputStream>() {
            public InputStream get() {
                return new ByteArrayInputStream("photo".getBytes());
            }
        });
        // The picker's result is delivered to the intent tap returned, as if the user chose an
        // image.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        send(1);

        Map<String, String> expected = new HashMap<>();
        String[] sent = {"name", "Jan Novak", "email", "jan@example.com", "count", "2", "products", "coffee:3", "date", "2030-06-01",
                "time", "18:30", "size", "l", "color", "blue", "agree", "yes", "extras", "sugar", "rating", "3", "photo", "cGhvdG8="};
        for (int i = 0; i < sent.length; i += 2) {
            expected.put(sent[i], sent[i + 1]);
        }
        // Copied into a HashMap so the comparison doesn't depend on the map class the backend
        // records.
        assertEquals(expected, new HashMap<>(backend.received("content").get(0)));
        assertEquals("Thank you, the form has been sent", message());
    }

    @Test
    public void theSentValueOfAnItemToRememberIsFilledInOnTheNextStart() throws Exception {
        EntrySteps.tap(activity, "Welcome");
        find(EditText.class).get(0).setText("Jan Novak");
        find(EditText.class).get(1).setText("jan@example.com");
        send(1);

        // the next start downloads the definition again
        AppPreferences.setApps(null);
        // A fresh activity against the same backend, like a new start of the app.
        activity = TestStart.start();
        EntrySteps.tap(activity, "Welcome");
        assertEquals("Jan Novak", find(EditText.class).get(0).getText().toString());
        // The name is filled in again and the email is not: only one of the two items is
        // remembered.
        assertEquals("", find(EditText.class).get(1).getText().toString());
    }

    @Test
    public void appliesEachKindOfAnswer() throws Exception {
        EntrySteps.tap(activity, "Welcome");
        find(EditText.class).get(0).setText("Jan Novak");
        find(EditText.class).get(1).setText("jan@example.com");

        // an error: its message, the page and its values stay
        backend.contentAnswer(1001, new JSONObject("{\"status\": \"error\", \"message\": \"Try again later\"}"));
        send(1);
        assertEquals("Try again later", message());
        EntrySteps.messageDialog().dismiss();
        assertEquals("Jan Novak", find(EditText.class).get(0).getText().toString());

        // new content: shown as a page of its own, back returns to the form
        backend.contentAnswer(1001, new JSONObject("{\"status\": \"ok\", \"type\": \"content\", \"content\": {\"item\": ["
                + "{\"type\": {\"name\": \"header\"}, \"id\": 1, \"text\": \"Your ticket 42\"}]}}"));
        send(2);
        assertTrue(shown() instanceof UniFragment && TestStart.screen(shown().getView()).contains("Your ticket 42"));
        activity.onBackPressed();
        idle();
        assertEquals("Jan Novak", find(EditText.class).get(0).getText().toString());

        // another tab, dropping the form from the history: back then leads to the menu
        backend.contentAnswer(1001, new JSONObject("{\"status\": \"ok\", \"type\": \"tab\", \"tab\": 1003, \"drop_history\": \"1\"}"));
        send(3);
        assertTrue(shown() instanceof PageFragment);
        // With drop_history the form's entry is gone, so only the new tab is left on the back
        // stack.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        // back: the form closes
        activity.onBackPressed();
        idle();
        EntrySteps.tap(activity, "Welcome");
        backend.contentAnswer(1001, new JSONObject("{\"status\": \"ok\", \"type\": \"back\"}"));
        send(4);
        // The "back" answer closes the form, leaving the back stack empty and the grid menu shown.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(shown().getClass().getName(), shown().getClass().getSimpleName().startsWith("NavigationGrid"));
    }

    @Test
    public void anAnswerArrivingAfterTheUserLeftThePageKeepsItsValuesAndTheUserWhereHeIs() throws Exception {
        backend.contentAnswer(1001, new JSONObject("{\"status\": \"ok\", \"message\": \"Thank you, the form has been sent\", "
                + "\"drop_values\": \"1\", \"type\": \"back\"}"));
        EntrySteps.tap(activity, "Welcome");
        find(EditText.class).get(0).setText("Jan Novak");
        find(EditText.class).get(1).setText("jan@example.com");
        ((View) text("Send").getParent()).performClick();
        activity.onBackPressed();
        TestStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return backend.received("content").size() == 1 && activity.findViewById(R.id.loading).getVisibility() == View.GONE;
            }
        });
        assertEquals("Thank you, the form has been sent", message());
        EntrySteps.messageDialog().dismiss();
        // The late "back" answer doesn't close the activity the user went back to.
        assertFalse(activity.isFinishing());

        EntrySteps.tap(activity, "Welcome");
        assertEquals("Jan Novak", find(EditText.class).get(0).getText().toString());
        // drop_values empties the email, while the name, an item to remember, keeps its value.
        assertEquals("", find(EditText.class).get(1).getText().toString());
    }

    @Test
    public void thePageBroughtBackBeforeTheAppDataCameTakesAPickedPhotoAndCanBeLeft() throws Exception {
        // A second activity under a controller, so EntrySteps.restored can bring it back from its
        // saved state.
        ActivityController<MainActivity> before = Robolectric.buildActivity(MainActivity.class, activity.getIntent()).setup();
        activity = before.get();
        EntrySteps.tap(activity, "Welcome");
        tap("From gallery");
        // The request code of the gallery picker, passed below to the restored activity.
        int picker = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        // The request count before the restore; EntrySteps.answered waits from this count on.
        int sent = EntrySteps.requests();
        // The restore, the picked photo and the back step all run while this thread holds the
        // backend object's monitor.
        synchronized (backend) {
            activity = EntrySteps.restored(before).get();
            shadowOf(activity).callOnActivityResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
            ReadingMoves.back(activity);
        }
        EntrySteps.answered(sent);
        // Going back from the restored page still leaves the content page shown.
        assertTrue(TestStart.screen(shown().getView()).contains("Welcome"));
    }
}
