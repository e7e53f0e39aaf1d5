package cz.nordevio.adamviewer.job;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.TestStart;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AppPreferences;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does on the app's screens: menu and popup menu taps, pickers, dialogs
 */
class EntrySteps {

    /**
     * Runs only the main-looper tasks already due; it does not move the looper clock, so delayed
     * tasks stay queued.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the main menu's item of this name */
    static void tap(MainActivity activity, String name) {
        // Every position whose adapter item equals the name is clicked. If nothing matches,
        // nothing is tapped and nothing fails.
        AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.grid);
        for (int p = 0; p < grid.getAdapter().getCount(); p++) {
            if (name.equals(grid.getAdapter().getItem(p))) {
                // The click carries a null view, so the grid's listener must work from the
                // position alone.
                grid.performItemClick(null, p, 0);
            }
        }
        // Lets the screen change started by the click finish before the caller looks at the
        // screen.
        idle();
    }

    /** Opens the popup menu; taps the item with this text (if any) and returns the items listed. */
    static String popup(MainActivity activity, String item) {
        activity.getSupportActionBar().getCustomView().findViewById(R.id.menu).performClick();
        // The latest popup window of the application is the one the click above just opened.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter, so this works even if the list has not laid
            // out any children.
            View row = list.getAdapter().getView(i, null, list);
            String text = ((TextView) row.findViewById(R.id.text)).getText().toString();
            items.append(text).append('\n');
            if (text.equals(item)) {
                // The tap goes to the row's container view, not through the list's item click.
                row.findViewById(R.id.container).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // Returns at the match, so rows after the tapped one are not listed.
                return items.toString();
            }
        }
        // With a null item this passes and only lists the rows. A text that no row shows fails,
        // with the listed rows as the message.
        assertNull(items.toString(), item);
        return items.toString();
    }

    /** Picks the time in the dialog the button opens, turning its hour and minute spinners to the numbers shown */
    static TimePickerDialog pickTime(View button, int hour, int minute) {
        button.performClick();
        idle();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The spinners are framework views, found by their id names in the android package.
        turn(spinner(dialog, "hour"), hour);
        turn(spinner(dialog, "minute"), minute);
        // The positive button is what hands the picked time to the dialog's listener.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    static NumberPicker spinner(Dialog dialog, String name) {
        return (NumberPicker) dialog.findViewById(Resources.getSystem().getIdentifier(name, "id", "android"));
    }

    private static void turn(NumberPicker spinner, int number) {
        String[] shown = spinner.getDisplayedValues();
        // When the spinner shows texts, its value is the minimum plus the index of the two-digit
        // text. With minimum 0 and texts 00, 15, 30, 45, minute 45 gives value 3. A number not
        // shown gives minimum - 1, which the check below rejects.
        int value = shown == null ? number : spinner.getMinValue() + Arrays.asList(shown).indexOf(String.format("%02d", number));
        assertTrue(number + " is not offered", value >= spinner.getMinValue() && value <= spinner.getMaxValue());
        spinner.setValue(value);
    }

    /** The message dialog the app shows next (pickers are not taken) */
    static AlertDialog messageDialog() throws Exception {
        return TestStart.waitFor(new Callable<AlertDialog>() {
            public AlertDialog call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                // A time picker is also an AlertDialog, so it is excluded here. A dialog already
                // dismissed does not count.
                return latest instanceof AlertDialog && !(latest instanceof TimePickerDialog) && latest.isShowing() ? (AlertDialog) latest : null;
            }
        });
    }

    /** The alert bar shows this message; it is then cleared for the next one */
    static void refused(MainActivity activity, String message) {
        idle();
        // Reads the whole window, not only the fragment's view.
        String shown = TestStart.screen(activity.getWindow().getDecorView());
        assertTrue(message + " not in:\n" + shown, shown.contains(message));
        // Without this, a later check could match this message while it is still on screen.
        Crouton.clearCroutonsForActivity(activity);
        idle();
    }

    /** A mark of the app's requests to the ADAM stand-in: answered(mark) waits for those sent after it */
    static int requests() {
        // Each call draws the queue's next sequence number, so every request added afterwards gets
        // a higher one.
        return queue().getSequenceNumber();
    }

    /** Runs the main looper until the app's requests sent after the mark have been answered */
    static void answered(final int mark) throws Exception {
        // Volley's set of requests that are added but not finished. Volley changes it under the
        // set's own lock, so it is read under that lock too.
        final Set<Request<?>> open = ReflectionHelpers.getField(queue(), "mCurrentRequests");
        assertTrue(TestStart.waitFor(() -> {
            synchronized (open) {
                for (Request<?> request : open) {
                    // Requests numbered at or below the mark were sent before it and are not
                    // waited for.
                    if (request.getSequence() > mark) {
                        return false;
                    }
                }
                return true;
            }
        }));
    }

    private static RequestQueue queue() {
        return ReflectionHelpers.getField(AdamClient.getInstance(), "requestQueue");
    }

    /** The main screen brought back from its saved state after the system ended the app in the background: the app data are gone */
    static ActivityController<MainActivity> restored(ActivityController<MainActivity> before) {
        Bundle state = new Bundle();
        // The state bundle is filled before destroy, in lifecycle order.
        before.pause().stop().saveInstanceState(state).destroy();
        App.getInstance().setMobileApps(null);
        AppPreferences.setApps(null);
        // The same intent is used; setup passes the saved bundle to the new activity's create.
        return Robolectric.buildActivity(MainActivity.class, before.getIntent()).setup(state);
    }

    /** The user pulls the screen down to refresh it */
    static void pullToRefresh(View swipe) {
        // Calls the refresh listener directly, skipping the drag gesture. The field name is the
        // support library's own.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }
}
