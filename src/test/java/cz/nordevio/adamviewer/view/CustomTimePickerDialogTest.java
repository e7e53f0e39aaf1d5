/*
 * Checks that CustomTimePickerDialog, shown under the platform's Material light theme, opens its
 * clock picker at the given 19:35 in 24-hour mode. After the picker is changed to 20:40 and the
 * positive button is pressed, the listener gets exactly that time once.
 */
package cz.nordevio.adamviewer.view;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomTimePickerDialogTest {

    @Test
    public void aClockPickerWithoutSpinnersReportsTheTimeItShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Collects every onTimeSet call, so one call gives "[20:40]".
        final List<String> set = new ArrayList<>();
        // the device's own dialog theme: a clock, no spinners to step
        CustomTimePickerDialog dialog = new CustomTimePickerDialog(new ContextThemeWrapper(activity, android.R.style.Theme_Material_Light),
                new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        set.add(hour + ":" + minute);
                    }
                }, 19, 35, true, 22, 10);
        dialog.show();
        // Lets the shown dialog finish its posted work before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is found by the platform's own "timePicker" id, resolved by name at run time.
        TimePicker clock = (TimePicker) dialog.findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));
        assertEquals("19:35", clock.getHour() + ":" + clock.getMinute());
        clock.setHour(20);
        clock.setMinute(40);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // One call with the values the clock shows, not the initial 19:35.
        assertEquals("[20:40]", set.toString());
    }
}
