/*
 * Renders one content page through UniFragment inside MainActivity and checks what it shows and
 * what its form sends. Before each test an AdamBackend is started and the app data and dictionary
 * are read from JSON files under stubs and stored. The fragment is then put into a built
 * MainActivity, and the main looper runs until idle, so every test reads its views from the
 * fragment's content group. Form sends reach the backend, whose received("content") list the tests
 * poll through waitFor before they check the sent values, the alert shown and the fields left. The
 * backend is stopped after each test.
 */
package cz.nordevio.adamviewer.component;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.TestStart;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.adapter.PhotoViewPagerAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.fragment.UniFragment;
import cz.nordevio.adamviewer.fragment.YoutubeFragment;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.parser.JsonParser;
import cz.nordevio.adamviewer.stub.AdamBackend;
import cz.nordevio.adamviewer.view.AdamCheckbox;
import cz.nordevio.adamviewer.view.CustomRatingBar;
import cz.nordevio.adamviewer.view.TextViewCustomColor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UniContentTest {

    private AdamBackend backend;
    private UniFragment fragment;
    /**
     * Set once the page is laid out; every view lookup below searches only under this group.
     */
    private ViewGroup content;

    @Before
    public void openContentTab() throws Exception {
        backend = AdamBackend.start(18765);
        App.getInstance().setMobileApps(JsonParser.getInstance().parse(data("export/100.json")));
        // The dictionary stored here supplies the text the refused-form test expects in its alert.
        Vocabulary.saveToPreferences(App.getInstance(), JsonParser.getInstance().getMobileAppsDictionary(data("dictionary.json").getJSONObject(Vocabulary.DICTIONARY_KEY)));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = UniFragment.newInstanceById(1001);
        activity.replaceFragment(fragment, UniFragment.TAG, false);
        // Runs the pending fragment transaction and posted work, so the fragment has a view before
        // findViewById is called on it.
        shadowOf(Looper.getMainLooper()).idle();
        content = (ViewGroup) fragment.getView().findViewById(R.id.content);
    }

    private static JSONObject data(String name) throws Exception {
        // The path is relative to the directory the tests run in, so the data files must sit under
        // stubs there.
        File file = new File("stubs/cz/nordevio/adamviewer/stub/data/" + name);
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Returns the first TextView under content whose whole text equals the argument, or null; a
     * partial match does not count.
     */
    private TextView text(String text) {
        for (TextView tv : TestStart.find(content, TextView.class, new ArrayList<TextView>())) {
            if (tv.getText().toString().equals(text)) {
                return tv;
            }
        }
        return null;
    }

    /**
     * Polls at most 100 times at 50 ms, about 5 s, until the backend holds this many content
     * sends; when none come, as for a refused form, the full 5 s pass. The extra 200 ms and the
     * looper idle let the answer reach the UI before the caller checks dialogs and fields.
     */
    private void waitFor(int submissions) throws InterruptedException {
        for (int i = 0; i < 100 && backend.received("content").size() < submissions; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsEachItemTypeOfTheUni() {
        assertNotNull(text("Welcome"));
        assertNotNull(text("A short text."));
        // get(0) throws when the page has no pager, so this also checks that the gallery exists.
        ViewPager gallery = TestStart.find(content, ViewPager.class, new ArrayList<ViewPager>()).get(0);
        assertTrue(gallery.getAdapter() instanceof PhotoViewPagerAdapter);
        assertEquals(1, TestStart.find(content, WebView.class, new ArrayList<WebView>()).size());
        // The video is a child fragment, not a view, so it is looked for in the child fragment
        // manager.
        boolean youtube = false;
        for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
            youtube |= f instanceof YoutubeFragment;
        }
        assertTrue(youtube);
        assertNotNull(text("Call"));
        // text, e-mail, number and two product amounts
        assertEquals(5, TestStart.find(content, EditText.class, new ArrayList<EditText>()).size());
        assertEquals(1, TestStart.find(content, Spinner.class, new ArrayList<Spinner>()).size());
        // Only the first radio group is checked, and it must hold two buttons.
        assertEquals(2, TestStart.find(content, RadioGroup.class, new ArrayList<RadioGroup>()).get(0).getChildCount());
        assertEquals(1, TestStart.find(content, AdamCheckbox.class, new ArrayList<AdamCheckbox>()).size());
        assertEquals(1, TestStart.find(content, TextViewCustomColor.class, new ArrayList<TextViewCustomColor>()).size());
        assertEquals(1, TestStart.find(content, CustomRatingBar.class, new ArrayList<CustomRatingBar>()).size());
    }

    @Test
    public void formIsRefusedWithoutItsRequiredFieldsAndSentWithThem() throws Exception {
        // The "Send" text sits inside the clickable view, so the click goes to its parent.
        View send = (View) text("Send").getParent();
        send.performClick();
        waitFor(1);
        // Nothing reached the backend because required fields were empty, and the alert shows the
        // dictionary's mandatory-fields text.
        assertEquals(0, backend.received("content").size());
        assertEquals(Vocabulary.getFromPreferences(App.getInstance()).get(Vocabulary.OTHER_MANDATORY_FIELDS_KEY),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        List<EditText> fields = TestStart.find(content, EditText.class, new ArrayList<EditText>());
        // The first two EditTexts in view order are the required ones; the rest stay empty.
        fields.get(0).setText("Jan Novak");
        fields.get(1).setText("jan@example.com");
        send.performClick();
        waitFor(1);

        // The whole map is compared, so any extra key sent fails; size and rating carry the page's
        // preset values, untouched by the user.
        Map<String, String> expected = new HashMap<>();
        expected.put("name", "Jan Novak");
        expected.put("email", "jan@example.com");
        expected.put("size", "s");
        expected.put("rating", "3");
        assertEquals(1, backend.received("content").size());
        assertEquals(expected, new HashMap<>(backend.received("content").get(0)));
        // the answer: its message shown, the values dropped but the one to remember, the page stays
        assertEquals("Thank you, the form has been sent", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Fields are looked up again in case the page rebuilt its views after the answer.
        fields = TestStart.find(content, EditText.class, new ArrayList<EditText>());
        assertEquals("Jan Novak", fields.get(0).getText().toString());
        assertEquals("", fields.get(1).getText().toString());
    }

    @Test
    public void touchedStarsAndTypedAmountsAreSentAsShown() throws Exception {
        List<EditText> fields = TestStart.find(content, EditText.class, new ArrayList<EditText>());
        fields.get(0).setText("Jan Novak");
        fields.get(1).setText("jan@example.com");
        // Eleven digits are typed but the fourth field keeps nine, so the amount field cuts input
        // at nine characters.
        fields.get(3).setText("12345678901");
        assertEquals("123456789", fields.get(3).getText().toString());
        CustomRatingBar stars = TestStart.find(content, CustomRatingBar.class, new ArrayList<CustomRatingBar>()).get(0);
        // Laid out 500 wide, the bar gives five stars of 100 px each, so x=320 falls in 300..400,
        // the fourth star.
        stars.layout(0, 0, 500, 100);
        // the left half of the fourth star
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 320, 50, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 320, 50, 0));
        assertEquals(4, stars.getScore(), 0);
        // then dragged past the last star
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 320, 50, 0));
        // A drag to x=700, past the bar's right edge at 500, ends on the last star, which is why 5
        // is sent.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 700, 50, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 700, 50, 0));
        ((View) text("Send").getParent()).performClick();
        waitFor(1);

        assertEquals("5", backend.received("content").get(0).get("rating"));
        // The typed amount goes out under products as the product's key, a colon and the amount.
        assertEquals("coffee:123456789", backend.received("content").get(0).get("products"));
    }
}
