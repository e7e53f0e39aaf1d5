/*
 * Opens each reading tab of the sample app from the main menu and checks what it shows or starts.
 * Each test starts MainActivity through TestStart against a backend created before the test and
 * stopped after it. The ReadingMoves helpers open a tab by title, tap a list row and read the next
 * started intent. Two tests check what happens when data arrives after the user has left. One
 * redefines the app before starting and holds the backend's monitor while tapping and going back.
 * The other waits for a pull-to-refresh to replace the stored apps after the back press.
 */
package cz.nordevio.adamviewer.job;

import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.squareup.picasso.Callback;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.TestStart;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.activity.PhotoActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.fragment.ArticleFragment;
import cz.nordevio.adamviewer.fragment.HtmlFragment;
import cz.nordevio.adamviewer.fragment.LinkFragment;
import cz.nordevio.adamviewer.fragment.NavigationGridMenuFragment;
import cz.nordevio.adamviewer.fragment.PhotoDetailFragment;
import cz.nordevio.adamviewer.fragment.UniFragment;
import cz.nordevio.adamviewer.fragment.WebViewFragment;
import cz.nordevio.adamviewer.stub.AdamBackend;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.PicassoTrustAll;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static cz.nordevio.adamviewer.job.ReadingMoves.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Articles, pages, HTML, web view, links and photos, each opened from the main menu of the served app
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingJobsTest {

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
    public void articlesListOpensTheArticle() throws Exception {
        MainActivity a = TestStart.start();
        // The Articles tab must produce an ArticleFragment, and the cast fails otherwise.
        final ArticleFragment list = (ArticleFragment) open(a, "Articles");
        String screen = TestStart.screen(list.getView());
        assertTrue(screen, screen.contains("First article") && screen.contains("Short text of the second article."));
        // The row images load asynchronously, so the test waits until the first row's image has a
        // drawable.
        assertTrue(TestStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) ((ListView) list.getView().findViewById(R.id.list)).getChildAt(0).findViewById(R.id.image)).getDrawable() != null;
            }
        }));

        // Tapping the second row must open that article's body in a UniFragment.
        Fragment article = tap(a, (ListView) list.getView().findViewById(R.id.list), 1);
        assertTrue(article instanceof UniFragment);
        assertTrue(TestStart.screen(article.getView()).contains("Body of the second article."));
    }

    @Test
    public void pageListOpensThePageDetail() throws Exception {
        MainActivity a = TestStart.start();
        Fragment pages = open(a, "News");
        ListView list = (ListView) pages.getView().findViewById(R.id.list);
        String screen = TestStart.screen(list);
        // Checks the displayed order of the news pages, not only that both are present.
        assertTrue(screen, screen.indexOf("Cafe on the Square") < screen.indexOf("Summer concert"));

        View detail = tap(a, list, 2).getView();
        assertEquals("Summer concert", text(detail, R.id.title));
        // The first child of the content layout carries the page's HTML body.
        assertTrue(html(((LinearLayout) detail.findViewById(R.id.content)).getChildAt(0)).contains("Come and listen."));
        assertTrue(TestStart.screen(detail.findViewById(R.id.content)).contains("Free"));

        // Each of the three clicks starts its own intent, and started reads them in order:
        // calendar insert with the title, the more-info link, and the photo viewer with the image
        // URL.
        detail.findViewById(R.id.layout_add_to_calendar).performClick();
        assertEquals("Summer concert", started(a).getStringExtra(CalendarContract.Events.TITLE));
        detail.findViewById(R.id.more_info_tv).performClick();
        assertEquals("https://example.com/concert", started(a).getDataString());
        detail.findViewById(R.id.image).performClick();
        assertEquals("http://127.0.0.1:18765/img/sample.png", started(a).getStringExtra(PhotoActivity.IMAGE_URL_KEY));
    }

    @Test
    public void aPageImageComingAfterTheUserLeftTheDetailIsLetGo() throws Exception {
        // The image URL gets its own query, so this load is told apart from the page's other
        // images.
        final String image = "http://127.0.0.1:18765/img/sample.png?full";
        JSONObject app = TestStart.sample();
        // Gives the first page of tab 1003 a full-size image of 8 by 8, so its detail asks the
        // loader for that image.
        for (int i = 0; i < app.getJSONArray("tab").length(); i++) {
            if (app.getJSONArray("tab").getJSONObject(i).getInt("id") == 1003) {
                app.getJSONArray("tab").getJSONObject(i).getJSONArray("page").getJSONObject(0).getJSONObject("img")
                        .put("full", new JSONObject().put("url", image).put("width", 8).put("height", 8));
            }
        }
        // The changed app is defined before start, so the activity loads it instead of the
        // unchanged sample.
        backend.define("100", app);
        MainActivity a = TestStart.start();
        ListView list = (ListView) open(a, "News").getView().findViewById(R.id.list);
        // The tap and the back press run while the test holds the backend's monitor, so the detail
        // is gone before the image is answered.
        synchronized (backend) {
            tap(a, list, 2);
            back(a);
        }
        // the image loader answers the detail while the user is away
        final boolean[] loaded = {false};
        // A new load of the same image must still succeed, so the detail that was left did not
        // break the shared loader.
        PicassoTrustAll.getInstance(a).load(image).into(new ImageView(a), new Callback.EmptyCallback() {
            @Override
            public void onSuccess() {
                loaded[0] = true;
            }
        });
        assertTrue(TestStart.waitFor(() -> loaded[0]));
    }

    @Test
    public void pagesRefreshedAfterTheUserLeftThemAreDropped() throws Exception {
        MainActivity a = TestStart.start();
        Fragment pages = open(a, "News");
        // The stored apps object is kept by reference, so the wait below can see when the refresh
        // has replaced it.
        final Object before = AppPreferences.getApps();
        EntrySteps.pullToRefresh(pages.getView().findViewById(R.id.swipeContainer));
        // The user leaves before the refresh answers.
        a.onBackPressed();
        // Waits until the refreshed apps are stored, then idles the main looper so that any work
        // posted by the refresh runs.
        TestStart.waitFor(() -> AppPreferences.getApps() != before);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The late refresh must not bring the pages back; the menu stays in the container.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NavigationGridMenuFragment);
    }

    @Test
    public void htmlTabShowsItsContent() throws Exception {
        Fragment html = open(TestStart.start(), "About");
        assertTrue(html instanceof HtmlFragment);
        // The HTML tab renders its markup into the first child of its content layout.
        assertTrue(html(((LinearLayout) html.getView().findViewById(R.id.content)).getChildAt(0)).contains("<h1>About us</h1>"));
    }

    @Test
    public void webViewTabShowsItsHtml() throws Exception {
        Fragment web = open(TestStart.start(), "Web");
        assertTrue(web instanceof WebViewFragment);
        assertTrue(html(web.getView().findViewById(R.id.webView)).contains("<h1>Web view</h1>"));
    }

    @Test
    public void linkOpensInTheAppsWebView() throws Exception {
        Fragment link = open(TestStart.start(), "Link");
        assertTrue(link instanceof LinkFragment);
        // The link tab loads its address inside the app's own web view.
        assertEquals("https://example.com/", shadowOf((WebView) link.getView().findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void photoGridOpensThePhotoFullScreen() throws Exception {
        MainActivity a = TestStart.start();
        Fragment photos = open(a, "Photos");
        android.widget.GridView grid = (android.widget.GridView) photos.getView().findViewById(R.id.grid);
        // The sample photo tab serves two photos.
        assertEquals(2, grid.getAdapter().getCount());

        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Intent tapped = started(a);
        assertEquals(1, tapped.getIntExtra(PhotoActivity.IMAGE_POSITION_KEY, -1));
        // The tab position in the intent indexes the full tab list, and it must point to tab 1006.
        assertEquals(1006, App.getInstance().getMobileApps().getTabListAll().get(tapped.getIntExtra(PhotoActivity.TAB_POSITION_KEY, -1)).getId());
        // The photo activity is built from the tapped intent, so it shows the same position and
        // tab.
        final PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, tapped).setup().get();
        final Fragment full = photo.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(full instanceof PhotoDetailFragment);
        // The full-screen image loads asynchronously, so the test waits for its drawable.
        assertTrue(TestStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) full.getView().findViewById(R.id.imageView)).getDrawable() != null;
            }
        }));
    }
}
