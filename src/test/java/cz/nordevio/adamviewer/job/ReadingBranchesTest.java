/*
 * Checks how the reading screens branch on the data they are given. Each test serves its own tabs
 * through the ReadingMoves helpers, starts MainActivity, opens tabs by title and checks the rows,
 * details, web views or started intents. The helpers open returns the shown fragment and tap
 * returns the fragment opened from a list row. back returns to the menu and must follow each open
 * so that the next open finds the grid. The served tabs must be defined before TestStart.start so
 * that the app loads them.
 */
package cz.nordevio.adamviewer.job;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.TestStart;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.activity.YoutubeActivity;
import cz.nordevio.adamviewer.fragment.LinkFragment;
import cz.nordevio.adamviewer.fragment.PageDetailFragment;
import cz.nordevio.adamviewer.fragment.PageDetailViewPagerFragment;
import cz.nordevio.adamviewer.stub.AdamBackend;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cz.nordevio.adamviewer.job.ReadingMoves.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The branches of the reading screens: page designs, search and categories, business-directory pages by type, link forms
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingBranchesTest {

    private AdamBackend backend;

    @Before
    public void setUp() {
        // Each test starts a fresh backend on the fixed port, and tearDown stops it.
        backend = AdamBackend.start(18765);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void pageDesignsSearchAndCategories() throws Exception {
        // Serves three tabs that differ only in their design value, so each design branch can be
        // opened by title below.
        serve(backend, pageTab(2001, "Plain", "list"), pageTab(2002, "Cards", "design3"), pageTab(2003, "Swipe", "viewpager"));
        MainActivity a = TestStart.start();

        // search and category filter of the sample news
        View news = open(a, "News").getView();
        ListView list = (ListView) news.findViewById(R.id.list);
        ((EditText) news.findViewById(R.id.search_edit_text)).setText("CONCERT");
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) news.findViewById(R.id.search_edit_text)).setText("");
        ((Spinner) news.findViewById(R.id.category_spinner)).setSelection(2);
        // The spinner's selection is delivered through the main looper, so it must be idled before
        // the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        String screen = TestStart.screen(list);
        assertTrue(screen, list.getAdapter().getCount() == 2 && !screen.contains("Summer concert"));
        ((EditText) news.findViewById(R.id.search_edit_text)).setText("concert");
        assertEquals(View.VISIBLE, news.findViewById(R.id.no_content).getVisibility());
        back(a);

        // designs: a plain list has no images, design3 its own rows, viewpager swipes between the details
        list = (ListView) open(a, "Plain").getView().findViewById(R.id.list);
        // The plain list design hides the image view in its rows.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.image).getVisibility());
        back(a);
        list = (ListView) open(a, "Cards").getView().findViewById(R.id.list);
        // The design3 rows use their own layout, which can be seen from the root view type.
        assertTrue(row(list, 0) instanceof android.widget.RelativeLayout);
        back(a);
        list = (ListView) open(a, "Swipe").getView().findViewById(R.id.list);
        Fragment pager = tap(a, list, 0);
        assertTrue(pager instanceof PageDetailViewPagerFragment);
        ViewPager viewPager = (ViewPager) pager.getView().findViewById(R.id.pager);
        // The second page's child fragment exists only after the pager moves to it and the looper
        // runs, which is why the index 1 lookup follows.
        viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        PageDetailFragment second = (PageDetailFragment) pager.getChildFragmentManager().getFragments().get(1);
        assertEquals("Second viewpager", text(second.getView(), R.id.title));
        assertEquals(View.GONE, second.getView().findViewById(R.id.layout_add_to_calendar).getVisibility());
    }

    @Test
    public void kladnoPageShowsThePartsItsTypeAllows() throws Exception {
        // One body is shared by all three pages, so any difference in the parts shown comes only
        // from the tier marker in each title.
        String html = "#d#Shop in town.#n#Shop#s#Square 1#z#27201 Kladno#gps#50.14,14.10#p#+420312000001"
                + "#e#shop@example.com#w#example.com/shop#f#https://www.facebook.com/shop#o#Mo-Su 8-22#";
        // The pages are served as free, basic, top; the expected list below starts with top, so
        // the list puts the tiers in that order and strips the markers from the titles.
        serve(backend, tab(2004, "Directory", "page", "list").put("page", new JSONArray()
                .put(page("Free shop#FREE#", html)).put(page("Basic shop#BASIC#", html)).put(page("#TOP#Top shop", html))));
        MainActivity a = TestStart.start();
        ListView list = (ListView) open(a, "Directory").getView().findViewById(R.id.list);
        String[] expected = {
                "Top shop|navigate|+420312000001|shop@example.com|example.com/shop|shop|hours",
                "Basic shop|+420312000001|shop@example.com|example.com/shop",
                "Free shop|+420312000001"};
        // Row i of the displayed list is checked against expected[i], and back returns to the list
        // before the next tap.
        for (int i = 0; i < 3; i++) {
            View detail = tap(a, list, i).getView();
            LinearLayout content = (LinearLayout) detail.findViewById(R.id.content);
            StringBuilder parts = new StringBuilder(text(detail, R.id.title));
            // Builds one string per detail: a visible navigate control, then the tv1 text of each
            // row with a phone-reservation button, then the hours label if present.
            for (int c = 0; c < content.getChildCount(); c++) {
                View part = content.getChildAt(c);
                View navigate = part.findViewById(R.id.contact_navigate);
                if (navigate != null && navigate.getVisibility() == View.VISIBLE) {
                    parts.append("|navigate");
                }
                if (part.findViewById(R.id.buttonPhoneReservation) != null) {
                    parts.append('|').append(text(part, R.id.tv1));
                }
                if (part.findViewById(R.id.opening_hours_label) != null) {
                    parts.append("|hours");
                }
            }
            assertEquals(expected[i], parts.toString());
            back(a);
        }
    }

    @Test
    public void linkFormsGoToTheirApps() throws Exception {
        // Two link tabs without a design: a document link and a video link, which must each take a
        // different branch.
        serve(backend, tab(2005, "Menu card", "link", null).put("link", "https://example.com/menu.pdf"),
                tab(2006, "Video", "link", null).put("link", "https://www.youtube.com/watch?v=abc123"));
        MainActivity a = TestStart.start();

        Fragment doc = open(a, "Menu card");
        // The document is not loaded directly; the web view loads an embedded viewer address that
        // wraps the document's URL.
        assertEquals("https://docs.google.com/gview?embedded=true&url=https://example.com/menu.pdf",
                shadowOf((WebView) doc.getView().findViewById(R.id.webView)).getLastLoadedUrl());
        back(a);

        open(a, "Video");
        // The video link starts YoutubeActivity with the link as an extra and does not leave a
        // LinkFragment on screen.
        Intent video = started(a);
        assertEquals(YoutubeActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=abc123", video.getStringExtra(YoutubeActivity.YOUTUBE_LINKY_KEY));
        assertFalse(shown(a) instanceof LinkFragment);

        WebView web = (WebView) open(a, "Link").getView().findViewById(R.id.webView);
        // The web view client handles tel links itself, returning true and starting a dial intent
        // instead of loading the page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:+420312000001"));
        Intent dial = started(a);
        assertEquals(Intent.ACTION_DIAL + " tel:+420312000001", dial.getAction() + " " + dial.getDataString());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:info@example.com"));
        // The mail intent is wrapped inside another intent, and its EXTRA_INTENT holds the send-to
        // intent with the mailto data.
        Intent mail = started(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO + " mailto:info@example.com", mail.getAction() + " " + mail.getDataString());
    }

    @Test
    public void aDocumentLinkNoAppCanOpenIsRefusedWithAMessage() throws Exception {
        MainActivity a = TestStart.start();
        WebView web = (WebView) open(a, "Link").getView().findViewById(R.id.webView);
        // With checkActivities on, Robolectric fails to start an activity that nothing can
        // resolve, and this is what drives the refusal branch.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/menu.pdf"));
        // The link is still consumed (true), and the user sees the generic problem toast instead
        // of a crash.
        assertEquals(a.getString(R.string.problem_occured), ShadowToast.getTextOfLatestToast());
    }
}
