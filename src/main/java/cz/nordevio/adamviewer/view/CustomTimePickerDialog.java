/*
 * A time picker dialog whose minute spinner steps in 5-minute intervals and whose hour spinner
 * shows only the hours from a lower bound up to one below an upper bound. The constructor hands
 * the parent a minute index (minute / 5) rather than minutes. onAttachedToWindow() locates the
 * platform's internal picker and spinners through reflection, relabels them, and sets stepped.
 * onClick() multiplies the index back into minutes, but only once stepped is true.
 */
package cz.nordevio.adamviewer.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * TimePickerDialog whose minute spinner steps in fixed intervals
 * and whose hour spinner is limited to a given range.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    private final OnTimeSetListener callback;
    private TimePicker timePicker;
    /**
     * Defaults are replaced by the constructor's min and max arguments.
     */
    private int minHours = 5;
    private int maxHours = 15;

    private int minMinutes = 40;
    private int maxMinutes = 20;
    // Step of the minute spinner, in minutes
    private static final int TIME_PICKER_INTERVAL = 5;
    // The time asked for, and whether the minute spinner steps (else the picker keeps whole minutes)
    private final int hourOfDay;
    private final int minute;
    private boolean stepped = false;

    /**
     * The max argument comes before min. A starting minute of 37 is passed on as index 7, which is
     * later shown as "35".
     */
    public CustomTimePickerDialog(Context context,
                                  OnTimeSetListener callBack, int hourOfDay,
                                  int minute, boolean is24HourView, int max, int min) {
        super(context, callBack, hourOfDay, minute / TIME_PICKER_INTERVAL,
                is24HourView);
        this.callback = callBack;
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        maxHours = max;
        minHours = min;
    }

    /**
     * Converts the minute spinner index back to minutes before reporting the confirmed time.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!stepped) {
            super.onClick(dialog, which);
        } else if (which == BUTTON_POSITIVE && callback != null && timePicker != null) {
            // Clearing focus commits a value that may still be being typed into a spinner before
            // it is read.
            timePicker.clearFocus();
            callback.onTimeSet(timePicker, timePicker.getCurrentHour(),
                    timePicker.getCurrentMinute() * TIME_PICKER_INTERVAL);
        }
    }

    @Override
    protected void onStop() {
        // Intentionally does not call super.onStop()
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // The picker and spinner ids are looked up by name in the platform's internal id
            // class; if any lookup fails, the catch block below runs.
            Class<?> classForid = Class.forName("com.android.internal.R$id");
            timePicker = (TimePicker) this.findViewById(classForid.getField(
                    "timePicker").getInt(null));
            Field f = classForid.getField("minute");

            NumberPicker mMinuteSpinner = (NumberPicker) timePicker
                    .findViewById(f.getInt(null));

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                mMinuteSpinner.setMinValue(0);
                // Twelve positions, 0 to 11, each standing for one 5-minute step.
                mMinuteSpinner.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);
            }
            List<String> displayedValues = new ArrayList<String>();

            for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                displayedValues.add(String.format("%02d", i));
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                mMinuteSpinner.setDisplayedValues(displayedValues
                        .toArray(new String[0]));
            }
            // From here on, onClick() treats the minute spinner value as an index.
            stepped = true;

            Field f1 = classForid.getField("hour");

            NumberPicker mHourSpinner = (NumberPicker) timePicker
                    .findViewById(f1.getInt(null));

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                mHourSpinner.setMinValue(minHours);
                // The hour range runs from minHours to maxHours - 1, matching the labels built
                // below: min 5 and max 15 give the ten values "05" to "14".
                mHourSpinner.setMaxValue((maxHours / 1) - 1);
            }
            List<String> displayedValues1 = new ArrayList<String>();

            for (int i = minHours; i < maxHours; i += 1) {
                displayedValues1.add(String.format("%02d", i));
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                mHourSpinner.setDisplayedValues(displayedValues1
                        .toArray(new String[0]));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If stepping was never applied, the picker still holds the minute index passed to the
            // parent, so the real hour and minute are restored.
            if (!stepped) {
                updateTime(hourOfDay, minute);
            }
        }
    }
}
