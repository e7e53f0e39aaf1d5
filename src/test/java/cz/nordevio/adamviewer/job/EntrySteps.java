package cz.nordevio.adamviewer.job;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.TestStart;
import cz.nordevio.adamviewer.activity.MainActivity;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does on the entry screens (reservation, order, form): menu taps, pickers, dialogs
 */
class EntrySteps {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the main menu's item of this name */
    static void tap(MainActivity activity, String name) {
        AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.grid);
        for (int p = 0; p < grid.getAdapter().getCount(); p++) {
            if (name.equals(grid.getAdapter().getItem(p))) {
                grid.performItemClick(null, p, 0);
            }
        }
        idle();
    }

    /** Picks the time in the dialog the button opens, typed in the picker's keyboard mode */
    static void pickTime(View button, int hour, int minute) {
        button.performClick();
        idle();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        views(dialog.findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android")), views);
        List<EditText> fields = new ArrayList<>();
        for (View view : views) {
            if (view instanceof ImageButton) {
                view.performClick();
            } else if (view instanceof EditText) {
                fields.add((EditText) view);
            }
        }
        fields.get(0).setText(String.valueOf(hour));
        fields.get(1).setText(String.valueOf(minute));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void views(View view, List<View> out) {
        out.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The message dialog the app shows next (pickers are not taken) */
    static AlertDialog message() throws Exception {
        return TestStart.waitFor(new Callable<AlertDialog>() {
            public AlertDialog call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest instanceof AlertDialog && !(latest instanceof TimePickerDialog) && latest.isShowing() ? (AlertDialog) latest : null;
            }
        });
    }

    /** The alert bar shows this message; it is then cleared for the next one */
    static void refused(MainActivity activity, String message) {
        idle();
        String shown = TestStart.screen(activity.getWindow().getDecorView());
        assertTrue(message + " not in:\n" + shown, shown.contains(message));
        Crouton.clearCroutonsForActivity(activity);
        idle();
    }
}
