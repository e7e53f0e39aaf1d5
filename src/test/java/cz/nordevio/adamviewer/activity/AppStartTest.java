/*
 * Runs the app against AdamBackend, a local server started before each test and stopped after it,
 * and drives the splash and main screens through TestStart. One test opens one tab of every type
 * the sample defines and goes back each time. Another leaves the splash while the definition is
 * loading and checks that the splash moves on only once it is shown again. The third serves the
 * sample with an empty translation list.
 */
package cz.nordevio.adamviewer.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.TestStart;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start as the launcher does it: the ADAM stand-in serves the sample app, the splash loads it and hands over
 * to the main screen, whose title and menu items are printed. Run alone, it is the app's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * A new server for each test, so a definition changed by one test does not reach the next.
     */
    private AdamBackend backend;

    @Before
    public void setUp() {
        backend = AdamBackend.start(18765);
    }

    @After
    public void tearDown() {
        // @After runs also when the test fails, so the server is stopped in every case.
        backend.stop();
    }

    @Test
    public void startShowsTheMenuAndOpensEachTabType() throws Exception {
        MainActivity activity = TestStart.start();
        MobileApps apps = App.getInstance().getMobileApps();
        // The app name followed by the visible texts of the main fragment. The check expects the
        // first menu item of the main tab among them.
        String screen = activity.getString(R.string.app_name) + "\n" + TestStart.screen(activity.findViewById(R.id.container));
        System.out.print(screen);
        assertTrue(screen, screen.contains(apps.getTab(apps.getMainTabID()).getMenu().getItems().get(0).getName()));

        Map<Tab.Type.Name, String> opened = new LinkedHashMap<>();
        // Skipped: tabs without a type, types already opened, the main tab, and the cards, load
        // and unknown types. The LinkedHashMap keeps one entry per type, in the order opened.
        for (Tab tab : apps.getTabListAll()) {
            Tab.Type.Name type = tab.getType() == null ? null : tab.getType().getName();
            if (type == null || opened.containsKey(type) || tab.getId() == apps.getMainTabID()
                    || type == Tab.Type.Name.cards || type == Tab.Type.Name.load || type == Tab.Type.Name.unknown) {
                continue;
            }
            activity.showFragment(tab);
            // Twenty rounds move the looper clock by 1 s in all. The real sleeps give background
            // loading time to post back.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            // A fragment without a view fails, and the type's name is the message.
            assertNotNull(type.name(), shown.getView());
            opened.put(type, shown.getClass().getSimpleName());
            // Goes back to the main tab before the next tab is opened.
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("opened: " + opened);
        // At least 14 different types must have opened.
        assertTrue(opened.toString(), opened.size() >= 14);
    }

    @Test
    public void aSplashLeftWhileLoadingGoesOnToTheMenuWhenShownAgain() throws Exception {
        new AppPreferences(RuntimeEnvironment.getApplication());
        final ActivityController<SplashActivity> splash;
        synchronized (backend) {
            splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
            splash.pause().stop();
        }
        // Waits until both the definition and the logo are in App.
        assertTrue(TestStart.waitFor(() -> App.getInstance().getMobileApps() != null && App.getInstance().getLogo() != null));
        // While stopped, the splash must not start the main screen on its own.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        splash.restart().resume();
        // After restart and resume, the splash starts the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAppWithoutTranslationsStarts() throws Exception {
        // The sample with its translate array emptied, served under id 100, the same id as the
        // sample file.
        JSONObject app = TestStart.sample().put("translate", new JSONArray());
        backend.define("100", app);
        // The sample's main screen is expected to show "Welcome" even without translations.
        assertTrue(TestStart.screen(TestStart.start().findViewById(R.id.container)).contains("Welcome"));
    }
}
