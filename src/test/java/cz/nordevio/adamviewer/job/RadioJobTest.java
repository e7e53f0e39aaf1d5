/*
 * Drives the radio screen of MainActivity under Robolectric against a backend that is started on
 * port 18765 before each test and stopped after it. openRadio opens the radio from the main grid,
 * and that also queues a start of BackgroundAudioService. startedService takes that queued intent
 * and runs the service by hand. playing and player read the service's private ExoPlayer through
 * reflection, and stop delivers the queued stop intent and destroys the service. Each helper
 * consumes the next queued service intent, so the calls must follow the order in which the
 * activity or the notification queued them.
 */
package cz.nordevio.adamviewer.job;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.TestStart;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.fragment.RadioFragment;
import cz.nordevio.adamviewer.service.BackgroundAudioService;
import cz.nordevio.adamviewer.stub.AdamBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The radio: the stream played by the audio service, what the info URL of the ADAM stand-in reports, banners,
 * volume, and the ways it stops
 */
@RunWith(RobolectricTestRunner.class)
public class RadioJobTest {

    /**
     * Replaced in every setUp and stopped in every tearDown, because each test starts a new
     * backend on the same fixed port.
     */
    private AdamBackend backend;
    /**
     * Set by openRadio, or by the restored controller in the last test, and read by the assertions
     * only after that.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        backend = AdamBackend.start(18765);
        // Gives the radio screen its first song and cover; the first test later changes this to
        // prove the screen follows updates.
        backend.nowPlaying("The Band", "First Song", "http://127.0.0.1:18765/img/sample.png");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void listenSeeTheSongStopAndPlayAgain() throws Exception {
        final RadioFragment radio = openRadio();
        ServiceController<BackgroundAudioService> service = startedService();
        // Checks the media source's URI, not just that a player exists, so the service must be
        // playing the backend's stream.
        assertEquals("http://127.0.0.1:18765/radio.stream/100", playing(service).getUri().toString());
        final View view = radio.getView();
        // The text and the cover reach the screen asynchronously, so this polls until the title,
        // the artist and a loaded drawable are all present.
        assertTrue(TestStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return TestStart.screen(view).contains("First Song") && TestStart.screen(view).contains("The Band")
                        && ((ImageView) view.findViewById(R.id.radio_image)).getDrawable() != null; // the cover
            }
        }));
        // The song changes while the screen stays open, so the fragment must pick up new info
        // without being reopened.
        backend.nowPlaying("The Band", "Second Song", "http://127.0.0.1:18765/img/sample.png");
        assertTrue(TestStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return TestStart.screen(view).contains("Second Song");
            }
        }));

        // The banner is clicked twice with 11 seconds of main-looper time in between, and each
        // click must open a different link, so the banner has to change within that delay.
        view.findViewById(R.id.banner).performClick();
        assertEquals("https://example.com/radio/schedule", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        view.findViewById(R.id.banner).performClick();
        assertEquals("https://example.com/radio", shadowOf(activity).getNextStartedActivity().getDataString());

        // Volume is checked both ways: moving the bar sets the music stream, and an outside change
        // moves the bar.
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = (SeekBar) view.findViewById(R.id.radioSeekbar);
        // The bar's range comes from the music stream's maximum, so each bar step is one volume
        // step.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        volume.setProgress(2);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // The outside change is announced on the system settings URI, which is the URI whose
        // observer leavingTheRadioStopsFollowingTheVolume counts.
        activity.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        assertTrue(TestStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return volume.getProgress() == 5;
            }
        }));

        // While playing, the button queues a stop intent instead of stopping the player directly,
        // and stop consumes that intent next.
        radio.playButton.performClick(); // stop
        stop(service);
        assertFalse(activity.isRadioPlaying());
        assertEquals(R.drawable.ic_play, shadowOf(radio.playButton.getDrawable()).getCreatedFromResId());

        // The second click queues a fresh service start, so startedService below gets a new
        // controller and a new player.
        radio.playButton.performClick(); // play again
        assertTrue(activity.isRadioPlaying());
        assertEquals(R.drawable.ic_stop, shadowOf(radio.playButton.getDrawable()).getCreatedFromResId());
        assertEquals("http://127.0.0.1:18765/radio.stream/100", playing(startedService()).getUri().toString());
    }

    @Test
    public void theNotificationsCloseButtonStopsItAndACallPausesIt() throws Exception {
        RadioFragment radio = openRadio();
        ServiceController<BackgroundAudioService> service = startedService();
        playing(service);
        // The close button exists only inside the notification's remote view, so that view is
        // inflated with apply and the button is clicked there.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        notification.contentView.apply(activity, null).findViewById(R.id.close).performClick();
        // peek leaves the intent queued, so stop can still take it and deliver it on the next
        // line.
        assertEquals("stop", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getStringExtra("music"));
        stop(service);
        assertFalse(activity.isRadioPlaying());
        assertEquals(R.drawable.ic_play, shadowOf(radio.playButton.getDrawable()).getCreatedFromResId());

        // Playback restarts through a newly started service, so the call test uses a different
        // player from the one that was just stopped.
        radio.playButton.performClick();
        service = startedService();
        playing(service);
        SimpleExoPlayer player = player(service);
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call must pause the same player instance, and going back to idle must resume
        // it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player.isPlaying());
    }

    @Test
    public void leavingTheRadioStopsFollowingTheVolume() throws Exception {
        openRadio();
        // Opening the radio registers exactly one observer on the settings URI, and going back
        // must remove it.
        assertEquals(1, shadowOf(activity.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size());
        ReadingMoves.back(activity);
        assertTrue(shadowOf(activity.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
    }

    @Test
    public void theRadioBroughtBackBeforeTheAppDataCameCanBeLeft() throws Exception {
        // The activity is set up from the start intent and the radio is tapped, and this happens
        // before the app data has been answered.
        ActivityController<MainActivity> before = Robolectric.buildActivity(MainActivity.class, TestStart.start().getIntent()).setup();
        EntrySteps.tap(before.get(), "Radio");
        // The count of requests sent so far lets answered(sent) wait below for the answer to those
        // requests.
        int sent = EntrySteps.requests();
        // The restore and the back press run while the test holds the backend's monitor, so both
        // happen before answered(sent) is reached.
        synchronized (backend) {
            activity = EntrySteps.restored(before).get();
            ReadingMoves.back(activity);
        }
        EntrySteps.answered(sent);
        // After leaving and after the late data, the menu grid must be showing its welcome entry.
        assertTrue(TestStart.screen(activity.findViewById(R.id.grid)).contains("Welcome"));
    }

    private RadioFragment openRadio() throws Exception {
        activity = TestStart.start();
        GridView grid = (GridView) activity.findViewById(R.id.grid);
        // Every grid item whose title is Radio gets clicked, because the loop does not stop at the
        // first match.
        for (int position = 0; position < grid.getAdapter().getCount(); position++) {
            if ("Radio".equals(grid.getAdapter().getItem(position))) {
                grid.performItemClick(null, position, 0);
            }
        }
        // The result of the wait is not asserted; the assertion and the cast below are what check
        // the outcome.
        TestStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RadioFragment;
            }
        });
        Fragment radio = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Opening the radio starts playback at once, and this is what queues the service start
        // that startedService consumes.
        assertTrue(activity.isRadioPlaying());
        return (RadioFragment) radio;
    }

    /** Runs the audio service the activity started, as the system does */
    private static ServiceController<BackgroundAudioService> startedService() {
        // getNextStartedService removes the intent from the queue, so a second call would see the
        // next start instead.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackgroundAudioService.class.getName(), started.getComponent().getClassName());
        // Start id 1 is used for the first command, and stop sends the stop with start id 2.
        return Robolectric.buildService(BackgroundAudioService.class, started).create().startCommand(0, 1);
    }

    /** Delivers the stop the activity or the notification sent; the service asks to be stopped, and nothing restarts it */
    private static void stop(ServiceController<BackgroundAudioService> service) throws Exception {
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("stop", stop.getStringExtra("music"));
        service.withIntent(stop).startCommand(0, 2);
        // Waits until the service asks to stop itself, which shows up as a stopped-service entry
        // on the application shadow.
        assertTrue(TestStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null;
            }
        }));
        // The player is read before destroy so that this same instance can be checked afterwards.
        SimpleExoPlayer player = player(service);
        service.destroy();
        assertFalse(player.isPlaying());
        // No new start may be queued, so nothing brings the service back after the stop.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    private static ExtractorMediaSource playing(final ServiceController<BackgroundAudioService> service) throws Exception {
        assertTrue(TestStart.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The field is null until the service builds its player, so the null check comes
                // before isPlaying.
                return player(service) != null && player(service).isPlaying();
            }
        }));
        // The cast assumes the service plays through an ExtractorMediaSource, and it fails if the
        // service uses another source type.
        return (ExtractorMediaSource) player(service).getMediaSource();
    }

    private static SimpleExoPlayer player(ServiceController<BackgroundAudioService> service) throws Exception {
        // Reads the private field by its name, so renaming the field in the service makes this
        // throw NoSuchFieldException.
        Field player = BackgroundAudioService.class.getDeclaredField("player");
        player.setAccessible(true);
        return (SimpleExoPlayer) player.get(service.get());
    }
}
