/*
 * Checks that YouTube links reach the player screen and what its player is given: the video id, a
 * start time in milliseconds or a playlist id, and for a link it cannot read, an error dialog that
 * sends the link to the browser. One test goes from the main menu of a served sample definition;
 * the others start the player screen directly with an intent holding the link and read the player
 * from the fragment found by its tag. A stub backend on port 18765 is started before and stopped
 * after each test.
 */
package cz.nordevio.adamviewer.job;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.TestStart;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.activity.YoutubeActivity;
import cz.nordevio.adamviewer.fragment.YoutubeFragment;
import cz.nordevio.adamviewer.stub.AdamBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A YouTube link opens the player screen, whose player gets what the link holds
 */
@RunWith(RobolectricTestRunner.class)
public class YoutubeJobTest {

    /**
     * Every link is built around this id, and the player must report it back unchanged.
     */
    private static final String VIDEO = "dQw4w9WgXcQ";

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
    public void aLinkTabWithAVideoPlaysItInThePlayer() throws Exception {
        // Only tabs whose type name is "link" get the video address; the rest of the sample is
        // served as is.
        JSONObject app = TestStart.sample();
        JSONArray tabs = app.getJSONArray("tab");
        for (int i = 0; i < tabs.length(); i++) {
            if ("link".equals(tabs.getJSONObject(i).getJSONObject("type").getString("name"))) {
                tabs.getJSONObject(i).put("link", "https://www.youtube.com/watch?v=" + VIDEO);
            }
        }
        backend.define("100", app);

        MainActivity activity = TestStart.start();
        GridView grid = (GridView) activity.findViewById(R.id.grid);
        // The grid's adapter items are compared as text, and each one equal to "Link" is clicked.
        for (int position = 0; position < grid.getAdapter().getCount(); position++) {
            if ("Link".equals(grid.getAdapter().getItem(position))) {
                grid.performItemClick(null, position, 0);
            }
        }
        // The start is asynchronous, so the test waits until an intent is queued before taking it.
        TestStart.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent youtube = shadowOf(activity).getNextStartedActivity();
        assertEquals(YoutubeActivity.class.getName(), youtube.getComponent().getClassName());
        YouTubePlayerSupportFragment.Player player = play(youtube);
        assertEquals(VIDEO, player.getVideoId());
        assertTrue(player.isPlaying());
    }

    @Test
    public void thePlayerGetsTheVideoStartTimeOrPlaylistAndAnUnreadLinkGoesToTheBrowser() throws Exception {
        assertEquals(VIDEO, play(link("https://www.youtube.com/embed/" + VIDEO)).getVideoId());

        YouTubePlayerSupportFragment.Player player = play(link("https://www.youtube.com/watch?time_continue=90&v=" + VIDEO));
        assertEquals(VIDEO, player.getVideoId());
        // time_continue is read in seconds: 90 gives 90000 ms.
        assertEquals(90000, player.getPositionMillis());

        player = play(link("https://www.youtube.com/watch?v=" + VIDEO + "&list=PLFgquLnL59alCl_2TQvOiD5Vgm1hCaGSI"));
        assertEquals("PLFgquLnL59alCl_2TQvOiD5Vgm1hCaGSI", player.getPlaylistId());
        // With a list parameter the player gets the playlist and no video id.
        assertNull(player.getVideoId());

        // A youtu.be link is not read here, so an error dialog opens; its neutral button opens the
        // same link with ACTION_VIEW and finishes the screen.
        YoutubeActivity activity = Robolectric.buildActivity(YoutubeActivity.class, link("https://youtu.be/" + VIDEO)).setup().get();
        AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        error.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://youtu.be/" + VIDEO, browser.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPlaylistLinkWithMoreParametersPlaysThatPlaylist() throws Exception {
        // Parameters after list, here index, do not change the playlist taken.
        assertEquals("PLFgquLnL59alCl_2TQvOiD5Vgm1hCaGSI",
                play(link("https://www.youtube.com/watch?v=" + VIDEO + "&list=PLFgquLnL59alCl_2TQvOiD5Vgm1hCaGSI&index=2")).getPlaylistId());
    }

    private static Intent link(String url) {
        // The link travels in the intent extra under the player screen's key.
        return new Intent(RuntimeEnvironment.getApplication(), YoutubeActivity.class).putExtra(YoutubeActivity.YOUTUBE_LINKY_KEY, url);
    }

    /** Opens the player screen for the intent; the player it initialised */
    private static YouTubePlayerSupportFragment.Player play(Intent intent) {
        // setup runs the screen through create, start and resume, so the fragment exists and has
        // set up its player.
        YoutubeActivity activity = Robolectric.buildActivity(YoutubeActivity.class, intent).setup().get();
        return ((YoutubeFragment) activity.getSupportFragmentManager().findFragmentByTag(YoutubeFragment.TAG)).getPlayer();
    }
}
