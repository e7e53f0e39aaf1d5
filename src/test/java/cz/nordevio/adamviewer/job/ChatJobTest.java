/*
 * Drives the discussion board of MainActivity against an AdamBackend restarted for each test:
 * opening it from the menu grid or the tabs bar, opening sections and threads, posting with and
 * without a camera photo, and adding sections. When a test needs another board it reshapes the
 * sample app JSON from TestStart.sample and gives it to the backend under "100" before
 * TestStart.start. Most steps end in waitForList, which polls the fragments for a resumed screen
 * of the wanted class whose list has the wanted rows and text. Some tests hold the backend's
 * monitor, pause AsyncTask work or recreate the activity so answers arrive after the user left or
 * on a rebuilt screen.
 */
package cz.nordevio.adamviewer.job;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.TestStart;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.fragment.ChatFragment;
import cz.nordevio.adamviewer.fragment.ChatMenuFragment;
import cz.nordevio.adamviewer.fragment.dialog.IconPickerDialogFragment;
import cz.nordevio.adamviewer.model.Chat;
import cz.nordevio.adamviewer.stub.AdamBackend;
import cz.nordevio.adamviewer.view.HeaderFooterGridView;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The discussion board: sections, threads, replies, posting and a new section, against the ADAM stand-in
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

    /**
     * Restarted per test; tests that stop it midway start it again so tearDown stops a running
     * one.
     */
    private AdamBackend backend;

    @Before
    public void setUp() {
        backend = AdamBackend.start(18765);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void browseSectionsPostAMessageAndCreateASection() throws Exception {
        // The grid position of the Chat item is its index in the sample menu's item array.
        int item = indexOf(TestStart.sample().getJSONArray("tab").getJSONObject(0).getJSONObject("menu").getJSONArray("item"), "Chat");
        final MainActivity activity = TestStart.start();
        HeaderFooterGridView grid = (HeaderFooterGridView) activity.findViewById(R.id.grid);
        // A header takes one whole row of the grid, so positions shift by the column count when
        // there is one; in a 3-column grid with a header, item 2 is clicked as 5.
        grid.performItemClick(null, item + (grid.getHeaderViewCount() == 0 ? 0 : grid.getNumColumns()), 0);
        // The menu lists two sections with their counts, and position 1 opens the second one,
        // which has no threads yet.
        waitForList(activity, ChatMenuFragment.class, 2, "General\n  (2)\n  Trips\n  (0)").performItemClick(null, 1, 1);

        waitForList(activity, ChatFragment.class, 0, "");
        View view = shown(activity).getView();
        view.findViewById(R.id.buttonSetMessageLayoutVisible).performClick();
        ((EditText) view.findViewById(R.id.nicmame_et)).setText("Jana");
        ((EditText) view.findViewById(R.id.title_et)).setText("Saturday");
        ((EditText) view.findViewById(R.id.content_et)).setText("Who comes along?");
        // Granted up front so the picker does not stop to ask for the permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        view.findViewById(R.id.button_image_picker).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // from the camera
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The camera reports success without data, so the image is read from this file in external
        // storage; the sample picture is copied there before the result is delivered.
        Files.copy(new File("stubs/cz/nordevio/adamviewer/stub/data/img/sample.png").toPath(),
                new File(Environment.getExternalStorageDirectory(), "photo.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        view.findViewById(R.id.submit_button).performClick();
        // One thread now, listing the title and nickname typed, and its row shows the image.
        ListView list = waitForList(activity, ChatFragment.class, 1, "Saturday\n  Jana");
        assertTrue(TestStart.screen(list).contains("Who comes along?"));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.image).getVisibility());

        activity.onBackPressed();
        // Back on the sections, the new thread raises the second section's count to 1.
        list = waitForList(activity, ChatMenuFragment.class, 2, "Trips\n  (1)");
        // another user posts in "Trips": a pull to refresh shows it
        HttpURLConnection post = (HttpURLConnection) new URL(activity.getString(R.string.base_url) + "chat.send/88?key=chat-key").openConnection();
        post.setDoOutput(true);
        // Posted straight to the backend over HTTP, not through the app, so the sections screen
        // learns of it only on refresh; 200 shows the post was taken.
        post.getOutputStream().write("section_id=2&nickname=Karel&content=Me+too".getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
        EntrySteps.pullToRefresh(shown(activity).getView().findViewById(R.id.swipeContainer));
        waitForList(activity, ChatMenuFragment.class, 2, "Trips\n  (2)").performItemClick(null, 0, 0);
        waitForList(activity, ChatFragment.class, 1, "");
        // The nickname typed earlier is filled in again on this other screen.
        assertEquals("Jana", ((EditText) shown(activity).getView().findViewById(R.id.nicmame_et)).getText().toString());

        activity.onBackPressed();
        waitForList(activity, ChatMenuFragment.class, 2, "");
        view = shown(activity).getView();
        view.findViewById(R.id.buttonSetMessageLayoutVisible).performClick();
        ((EditText) view.findViewById(R.id.section_name_et)).setText("Concerts");
        view.findViewById(R.id.icon_choose_button).performClick();
        // The picker is a dialog fragment added asynchronously, so it is polled for by its tag.
        DialogFragment picker = TestStart.waitFor(new Callable<DialogFragment>() {
            public DialogFragment call() {
                return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(IconPickerDialogFragment.TAG);
            }
        });
        ((GridView) picker.getView().findViewById(R.id.icons)).performItemClick(null, 0, 0);
        view.findViewById(R.id.submit_button).performClick();
        list = waitForList(activity, ChatMenuFragment.class, 3, "Concerts\n  (0)");
        // The third row is the new section, and its icon points at the first icon of the picker.
        assertTrue(((Chat.Section) list.getAdapter().getItem(2)).getIcon().getFull().getUrl().endsWith("/img/sample.png"));
    }

    @Test
    public void onTheTabsBarAnEmptyReplyIsRefusedAndAReplyIsListed() throws Exception {
        // the sample app with its board alone, on the tabs bar, without sections (one section holds its messages)
        JSONObject app = TestStart.sample();
        // The menu becomes a tabs bar holding only the Chat item, without a banner; put returns
        // the menu, so remove acts on it.
        JSONArray tabs = app.getJSONArray("tab");
        JSONObject menu = tabs.getJSONObject(0).getJSONObject("menu");
        menu.getJSONObject("setting").put("display", "tab");
        menu.put("item", new JSONArray().put(menu.getJSONArray("item").get(indexOf(menu.getJSONArray("item"), "Chat")))).remove("banner");
        JSONObject tab = tabs.getJSONObject(indexOf(tabs, "Chat"));
        JSONObject chat = tab.getJSONObject("chat").put("tree_section", 0);
        chat.put("section", new JSONArray().put(chat.getJSONArray("section").get(0)));
        // The tabs become the menu tab and the Chat tab only, and the backend serves this app
        // under 100 for the start below.
        app.put("tab", new JSONArray().put(tabs.get(0)).put(tab));
        backend.define("100", app);

        final MainActivity activity = TestStart.start();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
        ListView threads = waitForList(activity, ChatFragment.class, 1, "First message.");

        // The click listener sits on the container of a row view the adapter builds, so a fresh
        // row view is enough to open the thread.
        threads.getAdapter().getView(0, null, threads).findViewById(R.id.container).performClick();
        waitForList(activity, ChatFragment.class, 2, "A reply.");
        View view = shown(activity).getView();
        view.findViewById(R.id.buttonSetMessageLayoutVisible).performClick();
        // Submitted with empty content: the alert refuses it and the list keeps its two rows.
        view.findViewById(R.id.submit_button).performClick();
        AlertDialog refused = TestStart.waitFor(new Callable<AlertDialog>() {
            public AlertDialog call() {
                return ShadowAlertDialog.getLatestAlertDialog();
            }
        });
        assertEquals("Please write a message", shadowOf(refused).getMessage().toString());
        assertEquals(2, ((ListView) view.findViewById(R.id.list)).getAdapter().getCount());

        ((EditText) view.findViewById(R.id.content_et)).setText("Me too.");
        view.findViewById(R.id.submit_button).performClick();
        // The third row holds the reply, and the first two messages must still be listed with it.
        String screen = TestStart.screen(waitForList(activity, ChatFragment.class, 3, "Me too."));
        assertTrue(screen, screen.contains("First message.") && screen.contains("A reply."));
    }

    /** A screen that takes the icon picked */
    public static class IconScreen extends Fragment implements IconPickerDialogFragment.IconPickerDialogListener {
        /**
         * Id of the last icon the picker handed back; the url is not kept.
         */
        String picked;

        @Override
        public void onFinishPickerDialog(String id, String url) {
            picked = id;
        }
    }

    @Test
    public void theIconPickerOpenWhenTheScreenTurnsStillGivesTheIconPicked() throws Exception {
        // A bare FragmentActivity keeps the picker apart from the app's own screens.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        IconScreen screen = new IconScreen();
        // Added without a container, the screen has no view and only receives the result.
        controller.get().getSupportFragmentManager().beginTransaction().add(screen, "screen").commitNow();
        IconPickerDialogFragment picker = IconPickerDialogFragment.newInstance(
                Arrays.asList(new String[]{"1", "img/sample.png?1"}, new String[]{"2", "img/sample.png?2"}), screen);
        // The picker answers its target fragment; after recreation the link must lead to the new
        // IconScreen instance, which the assertion checks.
        picker.setTargetFragment(screen, 999);
        picker.show(controller.get().getSupportFragmentManager(), IconPickerDialogFragment.TAG);
        EntrySteps.idle();

        // Recreating the activity builds new fragments from saved state, so both the picker and
        // the screen are looked up again by tag.
        FragmentManager turned = controller.recreate().get().getSupportFragmentManager();
        picker = (IconPickerDialogFragment) turned.findFragmentByTag(IconPickerDialogFragment.TAG);
        ((GridView) picker.getView().findViewById(R.id.icons)).performItemClick(null, 1, 1);
        assertEquals("2", ((IconScreen) turned.findFragmentByTag("screen")).picked);
    }

    @Test
    public void aBoardWithoutSectionsGetsItsFirstOneAndWithoutTheServerSaysSo() throws Exception {
        // An empty sections array gives a board with no sections at all.
        MainActivity activity = boardWithoutIcons(new JSONArray());
        EntrySteps.tap(activity, "Chat");
        final View menu = shown(activity).getView();
        // The add-section button is usable only once its click listener is set, so the test waits
        // for that instead of a fixed delay.
        TestStart.waitFor(() -> menu.findViewById(R.id.buttonSetMessageLayoutVisible).hasOnClickListeners());
        newSection(menu, "Concerts");
        // The first section appears as the only row.
        waitForList(activity, ChatMenuFragment.class, 1, "Concerts");

        // With the backend down the second add fails: an alert says there is no connection and the
        // refresh indicator does not stay on.
        backend.stop();
        newSection(menu, "Trips");
        assertEquals("No internet connection", shadowOf(EntrySteps.messageDialog()).getMessage().toString());
        assertFalse(stillRefreshing(menu));
        // Started again so tearDown has a running backend to stop.
        backend = AdamBackend.start(18765);
    }

    @Test
    public void answersArrivingAfterTheUserLeftTheBoardAreDropped() throws Exception {
        // null keeps the sample's own sections.
        MainActivity activity = boardWithoutIcons(null);
        // the stand-in answers one request at a time: while it is held, the sections wait for it
        synchronized (backend) {
            EntrySteps.tap(activity, "Chat");
            activity.onBackPressed();
        }
        // Opened again after the held answer was let go, the board must still show its two
        // sections.
        EntrySteps.tap(activity, "Chat");
        ListView sections = waitForList(activity, ChatMenuFragment.class, 2, "General");
        synchronized (backend) {
            // Opens the first section and leaves it while its threads are held back.
            sections.performItemClick(null, 0, 0);
            EntrySteps.idle();
            activity.onBackPressed();
        }
        sections = waitForList(activity, ChatMenuFragment.class, 2, "General");

        // AsyncTasks now queue in this executor and run only on runAll, so their answers can be
        // made to come later.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // The new-section request waits in the queue while the user moves into the first section.
        newSection(shown(activity).getView(), "Concerts");
        sections.performItemClick(null, 0, 0);
        waitForList(activity, ChatFragment.class, 1, "");
        // The queued section request runs while the thread screen is shown.
        tasks.runAll();
        EntrySteps.idle();
        View view = shown(activity).getView();
        ((EditText) view.findViewById(R.id.content_et)).setText("Hello");
        view.findViewById(R.id.submit_button).performClick();
        // The user leaves before the post's task runs; after runAll the menu must still list three
        // sections, including the new one.
        activity.onBackPressed();
        tasks.runAll();
        EntrySteps.idle();
        waitForList(activity, ChatMenuFragment.class, 3, "Concerts");
    }

    @Test
    public void aPhotoIsSentOnceAlsoWhenTheSystemRecreatedTheBoardMeanwhileAndOneTheCameraDidNotSaveIsNot() throws Exception {
        MainActivity activity = TestStart.start();
        EntrySteps.tap(activity, "Chat");
        // Recreated before a section is opened, so the board comes from saved state.
        activity = recreated(activity);
        waitForList(activity, ChatMenuFragment.class, 2, "Trips").performItemClick(null, 1, 1);
        waitForList(activity, ChatFragment.class, 0, "");
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");

        // The camera is started, then the activity is recreated while it is out, so the result is
        // delivered to the new instance.
        Intent camera = camera(activity);
        activity = recreated(activity);
        waitForList(activity, ChatFragment.class, 0, "");
        Files.copy(new File("stubs/cz/nordevio/adamviewer/stub/data/img/sample.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // The photo goes with the first post only; the next post has no image.
        assertEquals(View.VISIBLE, post(activity, 1, "With a photo"));
        assertEquals(View.GONE, post(activity, 2, "Without"));

        camera = camera(activity);
        // The camera reports success but saved no file, so that post goes without an image.
        assertTrue(photo.delete());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(View.GONE, post(activity, 3, "Not saved"));

        // With the backend down, a pull to refresh must still end its indicator.
        backend.stop();
        assertFalse(stillRefreshing(shown(activity).getView()));
        backend = AdamBackend.start(18765);
    }

    /** The sample app with its board asking for no icons, and with these sections (if any) */
    private MainActivity boardWithoutIcons(JSONArray sections) throws Exception {
        JSONObject app = TestStart.sample();
        JSONObject chat = app.getJSONArray("tab").getJSONObject(indexOf(app.getJSONArray("tab"), "Chat")).getJSONObject("chat").put("icons", 0);
        // Sections are replaced only when given, so null keeps the sample's own.
        if (sections != null) {
            chat.put("section", sections);
        }
        // The backend serves this app for the start below.
        backend.define("100", app);
        return TestStart.start();
    }

    /**
     * Opens the add form, names the section and submits it without choosing an icon.
     */
    private static void newSection(View menu, String name) {
        menu.findViewById(R.id.buttonSetMessageLayoutVisible).performClick();
        ((EditText) menu.findViewById(R.id.section_name_et)).setText(name);
        menu.findViewById(R.id.submit_button).performClick();
    }

    /** Pulls the screen to refresh; whether it still shows it is refreshing once the answer came */
    private static boolean stillRefreshing(View screen) throws Exception {
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.swipeContainer);
        // Set to refreshing first, so waiting for false shows the answer's handler turned it off;
        // the value is read after the wait, so one that never turns off yields true.
        swipe.setRefreshing(true);
        EntrySteps.pullToRefresh(swipe);
        TestStart.waitFor(() -> !swipe.isRefreshing());
        return swipe.isRefreshing();
    }

    /** The system recreates the screen, as when the phone is turned */
    private static MainActivity recreated(MainActivity activity) {
        // The ActivityController that built the activity is read from the shadow's private field
        // by reflection; recreate gives a new instance, and callers use that one from then on.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        return (MainActivity) controller.recreate().get();
    }

    /** Chooses the camera for the message's picture; the intent the camera app is started with */
    private static Intent camera(MainActivity activity) {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shown(activity).getView().findViewById(R.id.button_image_picker).performClick();
        // Item 0 of the picker dialog is the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Posts a message with this text; the visibility of the image of the message listed */
    private static int post(MainActivity activity, int rows, String text) throws Exception {
        View view = shown(activity).getView();
        view.findViewById(R.id.buttonSetMessageLayoutVisible).performClick();
        ((EditText) view.findViewById(R.id.content_et)).setText(text);
        view.findViewById(R.id.submit_button).performClick();
        // Only rows laid out by waitForList are searched, and a text not among them throws
        // AssertionError.
        ListView list = waitForList(activity, ChatFragment.class, rows, text);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestStart.screen(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i).findViewById(R.id.image).getVisibility();
            }
        }
        throw new AssertionError(text + " not listed");
    }

    /**
     * Scans from index 0 until an object's name equals the given one; with no match optJSONObject
     * runs past the end, returns null and the call throws NullPointerException.
     */
    private static int indexOf(JSONArray array, String name) {
        int i = 0;
        while (!array.optJSONObject(i).optString("name").equals(name)) {
            i++;
        }
        return i;
    }

    private static Fragment shown(MainActivity activity) {
        // The fragment currently in the main container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The list of the resumed screen of this kind once it holds this many rows and shows this text */
    private static ListView waitForList(final MainActivity activity, final Class<?> screen, final int rows, final String shows) throws Exception {
        // TestStart.waitFor calls this until it returns a list; null keeps it waiting.
        ListView found = TestStart.waitFor(new Callable<ListView>() {
            public ListView call() {
                for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                    // Only a resumed instance with a view counts, so screens on the back stack are
                    // skipped.
                    if (screen.isInstance(fragment) && fragment.isResumed() && fragment.getView() != null) {
                        ListView list = (ListView) fragment.getView().findViewById(R.id.list);
                        if (list.getAdapter() != null && list.getAdapter().getCount() == rows) {
                            // Measuring and laying out at 480 by 2000 creates the row views that
                            // TestStart.screen reads; without it the text check would see no rows.
                            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                            list.layout(0, 0, 480, 2000);
                            // A shows of "" always matches, so such calls only wait for the row
                            // count.
                            return TestStart.screen(list).contains(shows) ? list : null;
                        }
                    }
                }
                return null;
            }
        });
        // found stays null when the wait gives up, and the message names the screen, rows and text
        // expected.
        assertTrue(screen.getSimpleName() + " with " + rows + " rows showing " + shows, found != null);
        return found;
    }
}
