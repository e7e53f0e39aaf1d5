/*
 * Runs the popup menu entries of MainActivity under Robolectric, each test with its own
 * AdamBackend on port 18765 and a freshly started app. Entries are picked through
 * EntrySteps.popup. Results are read from started intents, from dialogs, from the fragment in
 * R.id.container via shown(), or from backend.received("feedback"). sendFeedback() holds the
 * feedback steps that two tests share. setting() copes with the settings screen finishing the
 * activity: it builds the next activity from the intent that was started and puts it in the
 * activity field.
 */
package cz.nordevio.adamviewer.job;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.TestStart;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.fragment.FeedBackFragment;
import cz.nordevio.adamviewer.fragment.NavigationAutoGridFragment;
import cz.nordevio.adamviewer.fragment.NavigationGridMenuFragment;
import cz.nordevio.adamviewer.fragment.NavigationListMenuFragment;
import cz.nordevio.adamviewer.fragment.PageDetailViewPagerFragment;
import cz.nordevio.adamviewer.fragment.SettingsFragment;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.stub.AdamBackend;
import cz.nordevio.adamviewer.view.CustomRatingBar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Share, about, feedback and the design settings, as a user runs them from the popup menu
 */
@RunWith(RobolectricTestRunner.class)
public class PopupMenuTest {

    private AdamBackend backend;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = AdamBackend.start(18765);
        activity = TestStart.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void shareSendsTheAppsShareLink() {
        EntrySteps.popup(activity, "Action share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser intent wraps the actual ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=cz.nordevio.cerhovice", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutOpensTheAboutDialog() {
        EntrySteps.popup(activity, "About dialog");
        DialogFragment about = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("InfoDialogFragment");
        assertTrue(about.getDialog().isShowing());
        String shown = TestStart.screen(about.getView());
        // The version string shown is expected to be "4.1.47_1".
        assertTrue(shown, shown.contains("Created with Anywhere") && shown.contains("4.1.47_1"));
    }

    @Test
    public void feedbackSendsStarsAndANoteThenThanksAndGoesBack() throws Exception {
        String answer = sendFeedback();
        assertEquals("Ok message", answer);
        Map<String, String> sent = backend.received("feedback").get(0);
        // The touch in sendFeedback records 4 stars as q1; q2 is never touched and is expected as
        // "-1".
        assertEquals("4", sent.get("q1"));
        assertEquals("-1", sent.get("q2"));
        assertEquals("Great app", sent.get("text"));
        assertTrue(shown() instanceof NavigationGridMenuFragment);
    }

    @Test
    public void feedbackRefusedByTheServerShowsTheError() throws Exception {
        JSONObject app = TestStart.sample();
        // A different feedback key makes the backend record nothing, and the app shows the error
        // message instead of the thanks.
        app.getJSONObject("feedback").put("key", "another-key");
        backend.define("100", app);

        assertEquals("Error message", sendFeedback());
        assertTrue(backend.received("feedback").isEmpty());
        assertTrue(shown() instanceof NavigationGridMenuFragment);
    }

    @Test
    public void feedbackAnsweredAfterTheUserLeftIsDropped() throws Exception {
        EntrySteps.popup(activity, "Action feedback");
        // Paused AsyncTask work lets the back press happen before the request runs. runAll then
        // sends it, and idling the looper delivers its result after the fragment has gone; the
        // request still arrives once and the grid menu stays.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        shown().getView().findViewById(R.id.send_button).performClick();
        activity.onBackPressed();
        tasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, backend.received("feedback").size());
        assertTrue(shown() instanceof NavigationGridMenuFragment);
    }

    @Test
    public void settingsSwitchTheNavigationToTheSideMenuThenToTabs() {
        setting(R.id.button2);
        assertTrue(activity.isDrawerActive());
        ListView drawer = (ListView) activity.findViewById(R.id.drawer);
        // Choosing the side menu unlocks the start drawer so it can be swiped open.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));
        // The sample app data has 14 tabs, and the first has id 1001; the tab pager later shows
        // the same 14.
        assertEquals(14, drawer.getAdapter().getCount());
        assertEquals(1001, ((Tab) drawer.getAdapter().getItem(0)).getId());

        setting(R.id.button1);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(14, pager.getAdapter().getCount());
        assertFalse(activity.isDrawerActive());
    }

    @Test
    public void settingsChangeTheMenuColumnsAndDesign() {
        setting(R.id.button_num_items3);
        // The three-items button gives a grid of three columns.
        assertEquals(3, ((GridView) activity.findViewById(R.id.grid)).getNumColumns());

        setting(R.id.button4);
        assertTrue(shown() instanceof NavigationListMenuFragment);
        setting(R.id.button6);
        assertTrue(shown() instanceof NavigationAutoGridFragment);
    }

    @Test
    public void settingsChangeThePageDesign() throws Exception {
        EntrySteps.popup(activity, "Settings");
        shown().getView().findViewById(R.id.button_article_viewpager).performClick();
        ReadingMoves.back(activity);
        ListView news = (ListView) ReadingMoves.open(activity, "News").getView().findViewById(R.id.list);
        // With the viewpager article design chosen, tapping the first news item must open its
        // detail in a PageDetailViewPagerFragment.
        assertTrue(ReadingMoves.tap(activity, news, 0) instanceof PageDetailViewPagerFragment);
    }

    /** Taps the settings button, then starts the main screen again as the settings screen asks */
    private void setting(int button) {
        EntrySteps.popup(activity, "Settings");
        assertTrue(shown() instanceof SettingsFragment);
        shown().getView().findViewById(button).performClick();
        // The settings click finishes this activity and starts a new one. That intent is read
        // right after, so each call to setting() leaves the new activity in the field.
        assertTrue(activity.isFinishing());
        activity = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String sendFeedback() throws Exception {
        EntrySteps.popup(activity, "Action feedback");
        View screen = shown().getView();
        assertTrue(shown() instanceof FeedBackFragment);
        assertTrue(TestStart.screen(screen).contains("How do you like our service?"));

        CustomRatingBar stars = (CustomRatingBar) screen.findViewById(R.id.rating_bar);
        long now = SystemClock.uptimeMillis();
        // x lies one pixel left of 80 percent of the bar's width; the feedback test expects this
        // touch to record a rating of 4.
        float x = stars.getWidth() * 0.8f - 1;
        // A DOWN and an UP at the same point act as a single tap on the rating bar.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        ((EditText) screen.findViewById(R.id.note)).setText("Great app");
        screen.findViewById(R.id.send_button).performClick();

        // The answer dialog appears only after the request completes off the main thread, hence
        // the wait for the latest alert dialog.
        AlertDialog answer = TestStart.waitFor(new Callable<AlertDialog>() {
            public AlertDialog call() {
                return ShadowAlertDialog.getLatestAlertDialog();
            }
        });
        // Idling after the answer runs the queued return to the menu that the feedback tests
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(answer).getMessage().toString();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
