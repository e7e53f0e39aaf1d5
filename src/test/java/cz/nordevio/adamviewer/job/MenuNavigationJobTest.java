/*
 * Starts the app against a backend on port 18765 and walks its main menu in each design a
 * definition's setting can select: grid shapes with icons or images, list, article list with
 * search, tabs and side drawer. It also covers banners, an offline start and a launch by app id.
 * app() rewrites the sample definition's first menu, backend.define serves it, and TestStart.start
 * builds MainActivity from it. shown() idles and returns the fragment in R.id.container. Images
 * and network answers arrive off the main thread, so those checks poll with TestStart.waitFor.
 */
package cz.nordevio.adamviewer.job;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.TestStart;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.activity.SplashActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.fragment.ArticleFragment;
import cz.nordevio.adamviewer.fragment.NavigationAutoGridFragment;
import cz.nordevio.adamviewer.fragment.NavigationGridMenuFragment;
import cz.nordevio.adamviewer.fragment.NavigationListMenuFragment;
import cz.nordevio.adamviewer.fragment.UniFragment;
import cz.nordevio.adamviewer.model.Vocabulary;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start the app and move through its menus, in each design an app definition can ask for
 */
@RunWith(RobolectricTestRunner.class)
public class MenuNavigationJobTest {

    /**
     * Text of the content page that the Welcome item opens; seeing it proves that this item was
     * opened.
     */
    private static final String WELCOME_TEXT = "A short text.";

    /**
     * A new backend for each test, stopped after it; one test stops and restarts it to start the
     * app without it.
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
    public void userOpensAMenuItemAndComesBack() throws Exception {
        MainActivity a = TestStart.start();
        AbsListView grid = (AbsListView) a.findViewById(R.id.grid);
        assertTrue(TestStart.screen(grid).contains("Welcome"));
        // The first grid child holds the Welcome item.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(TestStart.screen(shown(a).getView()).contains(WELCOME_TEXT));
        a.onBackPressed();
        // Back pops the content screen and returns to the grid fragment.
        assertTrue(shown(a) instanceof NavigationGridMenuFragment);
        assertTrue(TestStart.screen(a.findViewById(R.id.grid)).contains("Welcome"));
    }

    @Test
    public void gridShapesShowIconsOrImagesAndOpenTheirItems() throws Exception {
        // Each pair is a shape and an illustration. The auto shape with images is left out of the
        // loop because it builds another fragment, which is tested after the loop.
        for (String[] design : new String[][]{{"square", "icon"}, {"circle", "image"}, {"auto", "icon"}}) {
            backend.define("100", app(design[0], design[1], "grid", null));
            MainActivity a = TestStart.start();
            final AbsListView grid = (AbsListView) a.findViewById(R.id.grid);
            final View cell = grid.getChildAt(0);
            // An icon is text in a TextView, so visible, non-empty text is enough; images load off
            // the main thread and are polled for.
            if (design[1].equals("icon")) {
                assertEquals(design[0], View.VISIBLE, cell.findViewById(R.id.icon).getVisibility());
                assertFalse(((TextView) cell.findViewById(R.id.icon)).getText().toString().isEmpty());
            } else {
                assertTrue(design[0], TestStart.waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        return ((ImageView) cell.findViewById(R.id.image)).getDrawable() != null;
                    }
                }));
            }
            grid.performItemClick(cell, 0, 0);
            assertTrue(design[0], TestStart.screen(shown(a).getView()).contains(WELCOME_TEXT));
            a.onBackPressed();
            assertTrue(shown(a) instanceof NavigationGridMenuFragment);
        }

        backend.define("100", app("auto", "image", "grid", null));
        MainActivity a = TestStart.start();
        assertTrue(shown(a) instanceof NavigationAutoGridFragment);
        final RecyclerView recycler = (RecyclerView) a.findViewById(R.id.recycle);
        // Measuring and laying it out at 1080 by 4000 makes the RecyclerView bind its rows, so
        // findViewHolderForAdapterPosition finds a holder instead of null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 4000);
        // Adapter position 1, not 0, holds the Welcome item in this grid.
        View first = recycler.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(TestStart.screen(first).contains("Welcome"));
        first.findViewById(R.id.container).performClick();
        idle();
        assertTrue(TestStart.screen(shown(a).getView()).contains(WELCOME_TEXT));
        a.onBackPressed();
        assertTrue(shown(a) instanceof NavigationAutoGridFragment);
    }

    @Test
    public void aGridCellReusedForAnItemWithoutImageShowsNoPicture() throws Exception {
        JSONObject app = app("circle", "image", "grid", null);
        // Item 1, Articles, loses its image, so a cell reused from item 0 must drop the picture it
        // showed.
        app.getJSONArray("tab").getJSONObject(0).getJSONObject("menu").getJSONArray("item").getJSONObject(1).remove("image");
        backend.define("100", app);
        MainActivity a = TestStart.start();
        AbsListView grid = (AbsListView) a.findViewById(R.id.grid);
        final ImageView picture = (ImageView) grid.getChildAt(0).findViewById(R.id.image);
        // Waits until cell 0 shows its loaded image, so the view reused below really carries a
        // drawable.
        assertTrue(TestStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return picture.getDrawable() != null;
            }
        }));
        // Cell 0 is passed as the convertView for position 1, as a list does when it recycles a
        // cell.
        View reused = grid.getAdapter().getView(1, grid.getChildAt(0), grid);
        assertTrue(TestStart.screen(reused).contains("Articles"));
        assertNull(((ImageView) reused.findViewById(R.id.image)).getDrawable());
    }

    @Test
    public void listAndArticleListOpenTheirItemsAndTheArticleListFilters() throws Exception {
        backend.define("100", app("circle", "icon", "list", null));
        MainActivity a = TestStart.start();
        ListView list = (ListView) a.findViewById(R.id.list);
        assertTrue(TestStart.screen(list).contains("Articles"));
        // Rows come after any header views, so the first item's position is the header count.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertTrue(TestStart.screen(shown(a).getView()).contains(WELCOME_TEXT));
        a.onBackPressed();
        assertTrue(shown(a) instanceof NavigationListMenuFragment);

        backend.define("100", app("circle", "icon", "article", null));
        a = TestStart.start();
        list = (ListView) a.findViewById(R.id.list);
        // The Search entry of the popup menu is found by its text, and its container view is
        // clicked, as EntrySteps.popup does.
        a.findViewById(R.id.menu).performClick();
        ListView popup = (ListView) shadowOf(App.getInstance()).getLatestPopupWindow().getContentView();
        View search = null;
        for (int i = 0; i < popup.getAdapter().getCount(); i++) {
            View item = popup.getAdapter().getView(i, null, popup);
            if (TestStart.screen(item).contains("Search")) {
                search = item.findViewById(R.id.container);
            }
        }
        search.performClick();
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.search).getVisibility());
        ((EditText) a.findViewById(R.id.search_edit_text)).setText("content page");
        // Lets the filter run on the main looper before the list is measured.
        idle();
        // Lays the list out so that its filtered rows exist for TestStart.screen to read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        String screen = TestStart.screen(list);
        // This search text keeps Welcome and drops Articles.
        assertTrue(screen, screen.contains("Welcome") && !screen.contains("Articles"));
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertTrue(TestStart.screen(shown(a).getView()).contains(WELCOME_TEXT));
    }

    @Test
    public void tabsAndSideDrawerOpenTheirScreens() throws Exception {
        backend.define("100", app("circle", "icon", "tab", null));
        MainActivity a = TestStart.start();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals("Welcome", pager.getAdapter().getPageTitle(0));
        assertEquals("Articles", pager.getAdapter().getPageTitle(1));
        // instantiateItem returns the fragment the adapter holds for the page, so its type and its
        // view can be checked.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        assertTrue(page instanceof UniFragment);
        assertTrue(TestStart.screen(page.getView()).contains(WELCOME_TEXT));
        // Switching to page 1 and idling lets the pager create the second page before it is read.
        pager.setCurrentItem(1);
        idle();
        page = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        assertTrue(page instanceof ArticleFragment);
        assertTrue(TestStart.screen(page.getView()).contains("First article"));

        backend.define("100", app("circle", "icon", "sidemenu", null));
        a = TestStart.start();
        // The sidemenu display turns on the drawer, yet the main content is still the grid
        // fragment, as the back step below shows.
        assertTrue(a.isDrawerActive());
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        ListView items = (ListView) a.findViewById(R.id.drawer);
        // Row 1 is Articles, so row 0, clicked next, opens Welcome.
        assertTrue(TestStart.screen(items.getAdapter().getView(1, null, items)).contains("Articles"));
        items.performItemClick(null, 0, 0);
        idle();
        assertTrue(TestStart.screen(shown(a).getView()).contains(WELCOME_TEXT));
        a.onBackPressed();
        assertTrue(shown(a) instanceof NavigationGridMenuFragment);
    }

    @Test
    public void bannersRotateAndALinkedBannerOpensItsLink() throws Exception {
        // Two banners with different image URLs and different links, so each click shows which
        // banner was up.
        JSONArray banners = new JSONArray()
                .put(new JSONObject().put("url", "http://127.0.0.1:18765/img/sample.png?1").put("link", "https://example.com/first"))
                .put(new JSONObject().put("url", "http://127.0.0.1:18765/img/sample.png?2").put("link", "https://example.com/second"));
        backend.define("100", app("circle", "icon", "grid", banners));
        MainActivity a = TestStart.start();
        final ImageView banner = (ImageView) a.findViewById(R.id.banner);
        // The banner image loads off the main thread; the test waits for it before clicking.
        assertTrue(TestStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return banner.getDrawable() != null;
            }
        }));
        banner.performClick();
        // Clicking a banner that has a link starts an ACTION_VIEW activity for that link.
        Intent first = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, first.getAction());

        // Advances main looper time by 11 seconds so the next banner comes up. Comparing the two
        // links as a set then requires them to differ, in either order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        banner.performClick();
        Intent second = shadowOf(a).getNextStartedActivity();
        assertEquals(new HashSet<>(Arrays.asList("https://example.com/first", "https://example.com/second")),
                new HashSet<>(Arrays.asList(first.getDataString(), second.getDataString())));
    }

    @Test
    public void bannersShowAndRotateOnlyWhileTheMenuIsShown() throws Exception {
        JSONArray banners = new JSONArray()
                .put(new JSONObject().put("url", "http://127.0.0.1:18765/img/sample.png?3").put("link", "https://example.com/third"))
                .put(new JSONObject().put("url", "http://127.0.0.1:18765/img/sample.png?4").put("link", "https://example.com/fourth"));
        backend.define("100", app("circle", "icon", "grid", banners));
        MainActivity a = TestStart.start();
        ImageView banner = (ImageView) a.findViewById(R.id.banner);
        // memory is collected while the banner loads; it shows before the next one is due
        for (int i = 0; i < 100 && banner.getDrawable() == null; i++) {
            // At most 100 rounds, each advancing looper time by 50 ms, running the garbage
            // collector and sleeping 20 ms, so the wait ends after about 5 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            System.gc();
            Thread.sleep(20);
        }
        assertNotNull(banner.getDrawable());
        banner.performClick();
        String shown = shadowOf(a).getNextStartedActivity().getDataString();

        // another screen: the menu's banner stays
        EntrySteps.tap(a, "Welcome");
        // 12 seconds is more than the 11 that brought a rotation in the test above, so an
        // unchanged link means rotation stopped while the menu was hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        banner.performClick();
        assertEquals(shown, shadowOf(a).getNextStartedActivity().getDataString());

        // back on the menu they rotate again
        a.onBackPressed();
        // One second after coming back, the current banner is recorded; 11 more seconds must bring
        // up the other link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(R.id.banner).performClick();
        shown = shadowOf(a).getNextStartedActivity().getDataString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        a.findViewById(R.id.banner).performClick();
        assertEquals(new HashSet<>(Arrays.asList("https://example.com/third", "https://example.com/fourth")),
                new HashSet<>(Arrays.asList(shown, shadowOf(a).getNextStartedActivity().getDataString())));
    }

    @Test
    public void aDefinitionThatCannotBeDownloadedStartsFromTheSavedCopyOrShowsTheError() throws Exception {
        // The backend is stopped before any start, so the splash screen gets no definition from
        // the network.
        backend.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        AlertDialog dialog = TestStart.waitFor(new Callable<AlertDialog>() {
            public AlertDialog call() {
                return (AlertDialog) ShadowDialog.getLatestDialog();
            }
        });
        assertTrue(dialog.isShowing());
        // The message comes from the app's vocabulary under other_downloading_xml_error, and no
        // next screen is started.
        assertEquals(Vocabulary.getFromPreferences(splash).get("other_downloading_xml_error"), shadowOf(dialog).getMessage());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The neutral button closes the splash activity.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(splash.isFinishing());

        // A start with the backend up saves the definition. The next start, with the backend
        // stopped, has to load that copy and marks it loadedOffline.
        backend = AdamBackend.start(18765);
        TestStart.start();
        backend.stop();
        MainActivity a = TestStart.start();
        assertTrue(App.getInstance().getMobileApps().loadedOffline);
        assertTrue(TestStart.screen(a.findViewById(R.id.grid)).contains("Welcome"));
    }

    @Test
    public void anAppIdInTheLaunchIntentLoadsThatApp() throws Exception {
        JSONObject other = app("circle", "icon", "grid", null);
        // Renames the first item so that the grid shows which definition was loaded.
        other.getJSONArray("tab").getJSONObject(0).getJSONObject("menu").getJSONArray("item").getJSONObject(0).put("name", "Other app");
        backend.define("777", other);
        // The id extra in the launch intent selects the app, and App then reports that id as the
        // current one.
        MainActivity a = TestStart.start(new Intent().putExtra("id", "777"));
        String screen = TestStart.screen(a.findViewById(R.id.grid));
        assertTrue(screen, screen.contains("Other app"));
        assertEquals("777", App.getInstance().getAppID());
    }

    @Test
    public void anImageMenuLeftBeforeItsDataCameIsLeftAsItIs() throws Exception {
        backend.define("100", app("auto", "image", "sidemenu", null));
        MainActivity a = TestStart.start();
        ListView drawer = (ListView) a.findViewById(R.id.drawer);
        // Row 0 opens Welcome and leaves the image menu.
        drawer.performItemClick(null, 0, 0);
        idle();
        AppPreferences.setApps(null); // the menu downloads its data again when shown
        // Marks the request count so that answered() waits only for requests sent from this point
        // on.
        int sent = EntrySteps.requests();
        // The user goes back to the menu and leaves it again while this thread holds the backend
        // object's monitor, so any backend code synchronized on that object cannot answer until
        // the block ends.
        synchronized (backend) {
            a.onBackPressed();
            idle();
            drawer.performItemClick(null, 0, 0);
            idle();
        }
        // The menu's requests are answered only after the menu was left, and the Welcome screen
        // must stay as it was.
        EntrySteps.answered(sent);
        assertTrue(TestStart.screen(shown(a).getView()).contains(WELCOME_TEXT));
    }

    @Test
    public void aMenuWhoseHeaderImageFailsAfterTheUserLeftIsLeftAsItIs() throws Exception {
        JSONObject app = app("circle", "icon", "sidemenu", null);
        // The menu gets a header image whose file the backend does not have, so loading it fails.
        app.getJSONArray("tab").getJSONObject(0).getJSONObject("menu").put("image", new JSONObject().put("src", "img/missing.png"));
        backend.define("100", app);
        final MainActivity a = TestStart.start();
        // Waits until the grid has an adapter, so the menu is built before it is left.
        assertTrue(TestStart.waitFor(() -> ((AbsListView) a.findViewById(R.id.grid)).getAdapter() != null));
        ListView drawer = (ListView) a.findViewById(R.id.drawer);
        drawer.performItemClick(null, 0, 0);
        idle();
        synchronized (backend) {
            a.onBackPressed();
            idle();
            drawer.performItemClick(null, 0, 0);
            idle();
        }
        // the image loader fails the header while the user is away
        final boolean[] failed = {false};
        // Loads the same missing URL through Picasso; its onError firing is taken as the sign that
        // this image has failed while the user is on another screen.
        Picasso.with(a).load("http://127.0.0.1:18765/img/missing.png").into(new ImageView(a), new Callback.EmptyCallback() {
            @Override
            public void onError() {
                failed[0] = true;
            }
        });
        assertTrue(TestStart.waitFor(() -> failed[0]));
        // Back on the menu, it is built again and still lists its items despite the failed header.
        a.onBackPressed();
        assertTrue(TestStart.waitFor(() -> ((AbsListView) a.findViewById(R.id.grid)).getAdapter() != null));
        assertTrue(TestStart.screen(a.findViewById(R.id.grid)).contains("Welcome"));
    }

    @Test
    public void aFilteredArticleListOpensTheArticleTapped() throws Exception {
        backend.define("100", app("circle", "icon", "article", null));
        MainActivity a = TestStart.start();
        EntrySteps.popup(a, "Search");
        ((EditText) a.findViewById(R.id.search_edit_text)).setText("articles");
        idle();
        ListView list = (ListView) a.findViewById(R.id.list);
        // The first filtered row, after any headers, opens an article screen.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertTrue(shown(a) instanceof ArticleFragment);
    }

    /** The sample app with its main menu in the given design */
    private static JSONObject app(String shape, String illustration, String display, JSONArray banners) throws Exception {
        JSONObject app = TestStart.sample();
        // The first tab's menu is the main menu; its setting takes the shape, illustration and
        // display asked for.
        JSONObject menu = app.getJSONArray("tab").getJSONObject(0).getJSONObject("menu");
        menu.getJSONObject("setting").put("shape", shape).put("illustration", illustration).put("display", display);
        JSONArray items = menu.getJSONArray("item");
        for (int i = 0; i < items.length(); i++) {
            // Each item gets an 8 by 8 image at its own URL, img/sample.png?item=i, so no two
            // items share a URL.
            items.getJSONObject(i).put("image", new JSONObject().put("id", i).put("width", 8).put("height", 8)
                    .put("src", "img/sample.png?item=" + i));
        }
        // Null banners removes any banner list the sample has, so the menu shows none.
        if (banners != null) {
            menu.put("banner", banners);
        } else {
            menu.remove("banner");
        }
        return app;
    }

    private static Fragment shown(MainActivity a) {
        // Idling first runs pending fragment transactions and queued clicks, so the returned
        // fragment is the one now shown.
        idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void idle() {
        // Runs the tasks due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
