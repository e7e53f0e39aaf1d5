/*
 * Robolectric tests of the contact tab and the map screen, run against stub app and geocode
 * backends started before each test and stopped after it. Each test starts the activity through
 * start, moves through the screens with tap, click and idle, and checks the intents the activity
 * starts. The map is reached from a contact's or a directory page's navigate button. Its place,
 * marker and camera are read through the fragment's arguments and its private mMap field. The
 * shared activity field is replaced whenever a test builds or recreates the activity.
 */
package cz.nordevio.adamviewer.job;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.stub.GeocodeBackend;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.TestStart;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.fragment.MapFragment;
import cz.nordevio.adamviewer.fragment.NavigationGridMenuFragment;
import cz.nordevio.adamviewer.model.Place;
import cz.nordevio.adamviewer.stub.AdamBackend;
import cz.nordevio.adamviewer.util.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Contacts with their buttons and opening hours; a contact's or a business-directory page's place on the map
 */
@RunWith(RobolectricTestRunner.class)
public class ContactMapTest {

    /**
     * Serves the app definition; start may first replace the sample under id "100" with a test's
     * own JSON.
     */
    private AdamBackend backend;
    /**
     * Answers address lookups for places that have no coordinates of their own.
     */
    private GeocodeBackend geocoder;
    /**
     * Reassigned by start and by tests that recreate the activity, so the helpers always work on
     * the current one.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = AdamBackend.start(18765);
        geocoder = GeocodeBackend.start(18767);
    }

    @After
    public void tearDown() {
        backend.stop();
        geocoder.stop();
    }

    @Test
    public void contactsShowTheCardsAndHoursAndTheNavigateButtonOpensTheMap() throws Exception {
        start(null);
        tap("Contact");
        View screen = activity.findViewById(R.id.container);
        String text = TestStart.screen(screen);
        // Each text must appear somewhere in the screen's combined text; the whole text is the
        // failure message, so a miss shows what was there.
        for (String seen : new String[]{"Town hall", "Square 1", "Kladno", "+420312000000", "info@example.com", "Mo-Fr", "8:00-17:00"}) {
            assertTrue(text, text.contains(seen));
        }
        // The phone button starts a dial intent, not a call, so no permission is needed in the
        // test.
        click("+420312000000");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+420312000000", dial.getDataString());

        screen.findViewById(R.id.contact_navigate).performClick();
        idle();
        MapFragment map = shown(MapFragment.class);
        // The map gets the contact as a Place in its "branches" argument, keeping name, street and
        // city, joined here with "|".
        Place place = places(map).get(0);
        assertEquals("Town hall|Square 1|Kladno", place.getName() + "|" + place.getStreet() + "|" + place.getCity());

        // the contact has an address only: the geocoder finds its place
        Marker marker = marker(map);
        assertEquals("Town hall", marker.getTitle());
        assertEquals(50.1473, marker.getPosition().latitude, 1e-9);
        map.getView().findViewById(R.id.btn_navigation).performClick();
        // The map screen prints coordinates with six decimals, so 50.1473 becomes "50.147300" in
        // daddr.
        assertEquals("http://maps.google.com/maps?daddr=50.147300,14.102900", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void eachContactButtonStartsItsIntent() throws Exception {
        JSONObject app = TestStart.sample();
        contacts(app)
                .put(new JSONObject().put("type", "text").put("name", "tr_twitter").put("value", "twitter.com/town"));
        start(app);
        tap("Contact");
        click("info@example.com");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The mail button starts a chooser, and the SENDTO intent is wrapped in its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("info@example.com", mail.getData().getSchemeSpecificPart());
        click("https://example.com/");
        assertEquals("https://example.com/", viewed());
        click("www.facebook.com/example");
        assertEquals("https://www.facebook.com/example", viewed());
        click("twitter.com/town");
        assertEquals("http://twitter.com/town", viewed());
    }

    @Test
    public void aDirectoryPageNavigatesOnTheMap() throws Exception {
        start(null);
        tap("News");
        tap("Cafe on the Square");
        activity.findViewById(R.id.container).findViewById(R.id.contact_navigate).performClick();
        idle();
        MapFragment map = shown(MapFragment.class);
        Marker marker = marker(map);
        assertEquals("Cafe on the Square", marker.getTitle().trim());
        assertEquals(50.14, marker.getPosition().latitude, 1e-9);
        assertEquals(14.10, marker.getPosition().longitude, 1e-9);
        // The Google map sits as a child fragment of MapFragment under R.id.map.
        assertTrue(map.getChildFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);

        map.getView().findViewById(R.id.btn_navigation).performClick();
        Intent nav = shadowOf(activity).getNextStartedActivity();
        // The directory page carries its own coordinates, 50.14 and 14.10, printed as
        // "50.140000,14.100000".
        assertEquals("http://maps.google.com/maps?daddr=50.140000,14.100000", nav.getDataString());
        // The intent names the maps package that start installs into the shadow package manager.
        assertEquals("com.google.android.apps.maps", nav.getComponent().getPackageName());
    }

    @Test
    public void aPlaceWithoutAnAddressShowsTheNoLocationDialog() throws Exception {
        // Edits the sample's serialized text so that "Square 1" disappears from that spot, leaving
        // the directory page with no address to place.
        start(new JSONObject(TestStart.sample().toString().replace("#s#Square 1#", "#s##")));
        tap("News");
        tap("Cafe on the Square");
        activity.findViewById(R.id.container).findViewById(R.id.contact_navigate).performClick();
        idle();
        MapFragment map = shown(MapFragment.class);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Maps no location", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the dialog removes the map screen.
        assertFalse(map.isAdded());
    }

    @Test
    public void theMapOfTheSecondContactShowsItAsAHybridMapAlsoWhenTheScreenTurns() throws Exception {
        JSONObject app = TestStart.sample();
        contacts(app)
                .put(new JSONObject().put("type", "text").put("name", "tr_name").put("value", "Branch"))
                .put(new JSONObject().put("type", "text").put("name", "tr_street").put("value", "Main street 5"))
                .put(new JSONObject().put("type", "text").put("name", "tr_city").put("value", "Prague"));
        start(app);
        // A second activity is built from the same intent through a controller, so the test can
        // later recreate it like a screen rotation.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, activity.getIntent()).setup();
        activity = controller.get();
        tap("Contact");
        TestStart.find(activity.findViewById(R.id.container), ImageView.class, new ArrayList<ImageView>()).stream()
                .filter(view -> view.getId() == R.id.contact_navigate).skip(1).findFirst().get().performClick();
        idle();
        // Waits for the marker before recreating, so the place is already found when the screen
        // turns.
        marker(shown(MapFragment.class));
        activity = controller.recreate().get();
        final MapFragment map = shown(MapFragment.class);
        marker(map);
        // After recreation the camera is still on the second contact and the map is still hybrid,
        // so both come back with the new activity.
        assertEquals(50.0875, googleMap(map).getCameraTarget().latitude, 1e-9);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, googleMap(map).getMapType());
    }

    @Test
    public void leavingTheMapBeforeItsPlaceIsFoundIsFine() throws Exception {
        PausedExecutorService lookups = new PausedExecutorService();
        // Async tasks go to a paused executor, so the address lookup only runs when runAll is
        // called, after the user has gone back.
        ShadowPausedAsyncTask.overrideExecutor(lookups);
        start(null);
        tap("Contact");
        activity.findViewById(R.id.container).findViewById(R.id.contact_navigate).performClick();
        idle();
        MapFragment map = shown(MapFragment.class);
        ReadingMoves.back(activity);
        lookups.runAll();
        idle();
        // The lookup still writes the found latitude into the Place in the detached fragment's
        // arguments, and nothing fails even though the fragment is gone.
        assertEquals(50.1473, places(map).get(0).getLat(), 1e-9);
        assertFalse(map.isAdded());
    }

    @Test
    public void contactsRefreshedAfterTheUserLeftThemAreDropped() throws Exception {
        start(null);
        tap("Contact");
        // Kept by reference, so the wait below ends when the refresh stores a different object.
        final Object before = AppPreferences.getApps();
        EntrySteps.pullToRefresh(activity.findViewById(R.id.swipeContainer));
        activity.onBackPressed();
        TestStart.waitFor(() -> AppPreferences.getApps() != before);
        // The refresh finishes after the user has gone back, and the menu is still the shown
        // screen.
        shown(NavigationGridMenuFragment.class);
    }

    /** The content of the sample app's contact tab (1010) */
    private static JSONArray contacts(JSONObject app) throws Exception {
        // Returns the content array of the tab with id 1010, or null if there is none, so a
        // caller's put would then throw.
        JSONArray tabs = app.getJSONArray("tab");
        for (int i = 0; i < tabs.length(); i++) {
            if (tabs.getJSONObject(i).getInt("id") == 1010) {
                return tabs.getJSONObject(i).getJSONArray("content");
            }
        }
        return null;
    }

    private void start(JSONObject app) throws Exception {
        // A null app keeps the backend's default definition.
        if (app != null) {
            backend.define("100", app);
        }
        activity = TestStart.start();
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        // Registers a stub maps package; the navigation test expects the intent to name this
        // package.
        shadowOf(activity.getPackageManager()).installPackage(maps);
    }

    private void idle() {
        // Runs all pending main-looper tasks, such as fragment transactions started by clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Fragment> T shown(Class<T> type) {
        // Only the fragment in R.id.container counts; the assertion message names the fragment
        // actually there.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(fragment), type.isInstance(fragment));
        return type.cast(fragment);
    }

    /** The first marker the map shows */
    private static Marker marker(final MapFragment map) throws Exception {
        // The callable gives null while mMap is unset or has no markers, and waitFor is handed
        // that callable.
        return TestStart.waitFor(new Callable<Marker>() {
            public Marker call() throws Exception {
                // mMap is private, so it is read through reflection, and renaming it breaks these
                // helpers.
                Field field = MapFragment.class.getDeclaredField("mMap");
                field.setAccessible(true);
                GoogleMap googleMap = (GoogleMap) field.get(map);
                return googleMap == null || googleMap.getMarkers().isEmpty() ? null : googleMap.getMarkers().get(0);
            }
        });
    }

    /**
     * Reads mMap once with no wait, so callers first wait for a marker.
     */
    private static GoogleMap googleMap(MapFragment map) throws Exception {
        Field field = MapFragment.class.getDeclaredField("mMap");
        field.setAccessible(true);
        return (GoogleMap) field.get(map);
    }

    @SuppressWarnings("unchecked")
    private static List<Place> places(MapFragment map) {
        // The cast is unchecked because the argument is stored as a plain Serializable.
        return (List<Place>) map.getArguments().getSerializable("branches");
    }

    /** Taps the list or grid item of the shown screen that shows the text */
    private void tap(String text) throws Exception {
        AbsListView list = find(AbsListView.class, activity.findViewById(R.id.container));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView builds a new view for each position, so items outside the visible part of
            // the list are found too.
            View item = list.getAdapter().getView(i, null, list);
            if (TestStart.screen(item).contains(text)) {
                list.performItemClick(item, i, list.getAdapter().getItemId(i));
                // Waits until the newly shown fragment has a view, then idles, so the caller can
                // look into it at once.
                TestStart.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container).getView() != null);
                idle();
                return;
            }
        }
        throw new AssertionError(text + " not in " + TestStart.screen(list));
    }

    /** Clicks the contact button that shows the text */
    private void click(String text) {
        // Matches a row only by the exact text of its tv1 label, and the first matching row wins.
        ViewGroup contacts = activity.findViewById(R.id.contact_container);
        for (int i = 0; i < contacts.getChildCount(); i++) {
            TextView label = contacts.getChildAt(i).findViewById(R.id.tv1);
            if (label != null && label.getText().toString().equals(text)) {
                contacts.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(text + " not in " + TestStart.screen(contacts));
    }

    private String viewed() {
        Intent view = shadowOf(activity).getNextStartedActivity();
        // Fails unless the next started intent is a VIEW intent; each call uses up one started
        // intent.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    private static <T> T find(Class<T> type, View view) {
        // Depth-first and only the view's own visibility is checked, so the first visible match in
        // tree order is returned.
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(type, ((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
