/*
 * Fills a BaseListAdapter with the cells of a one-month grid. setData fixes the allowed weekdays,
 * the colors and the selected date, and starts on the selected date's month; nextMonth and
 * prevMonth move that month and rebuild the list through fillMonth. Each cell is a Date, or null
 * for the blank cells that push day 1 under its weekday column, so getView must handle null.
 * Tapping an allowed day stores it in selectedDate and redraws the grid so the highlight follows
 * it. setData has to run before nextMonth, prevMonth or getTitle, since mMonth starts null.
 */
package cz.nordevio.adamviewer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseListAdapter;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.MobileApps;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Days of one month for the date picker, weeks starting on Monday.
 * Only days of the allowed weekdays from today on can be picked.
 */
public class DatePickerAdapter extends BaseListAdapter<Date> {
    public static final String TAG = DatePickerAdapter.class.getSimpleName();

    /**
     * Public so the chosen day can be read from outside. getView replaces it when an allowed day
     * is tapped, and isSelected compares cells with it by year and day of year only, so its time
     * of day does not matter.
     */
    public Date selectedDate;

    // allowed weekdays, indexed by Calendar.DAY_OF_WEEK - 1 (Sunday = 0)
    private boolean[] mAllowedDates;
    private ColorSchema mColorSchema;
    // first day of the shown month, at the time of day of the selected date
    private Calendar mMonth;

    public DatePickerAdapter(Context context) {
        super(context);
    }

    public void setData(boolean[] allowedDates, MobileApps apps, Date selectedDate) {
        mAllowedDates = allowedDates;
        mColorSchema = apps.getConfig().getColorSchema();
        this.selectedDate = selectedDate;

        mMonth = Calendar.getInstance();
        // Starting from the selected date keeps its time of day in every cell. Moving to day 1
        // stops nextMonth and prevMonth from clamping: 31 January plus one month would otherwise
        // become the end of February.
        mMonth.setTime(selectedDate);
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        fillMonth();
    }

    public void nextMonth() {
        mMonth.add(Calendar.MONTH, 1);
        fillMonth();
    }

    public void prevMonth() {
        mMonth.add(Calendar.MONTH, -1);
        fillMonth();
    }

    /**
     * Name of the shown month and its year
     */
    public String getTitle() {
        return new SimpleDateFormat("LLLL yyyy").format(mMonth.getTime());
    }

    private void fillMonth() {
        List<Date> days = new ArrayList<>();
        Calendar day = (Calendar) mMonth.clone();

        // empty cells before the first day (Monday = 0)
        int emptyDays = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so adding 5 modulo 7 counts the days
        // since Monday. A month starting on Monday (2) gets 0 blank cells; one starting on Sunday
        // (1) gets 6.
        for (int i = 0; i < emptyDays; i++) {
            days.add(null);
        }

        // getActualMaximum gives the month's real length (28 to 31). Only the clone is moved day
        // by day, so mMonth itself stays on day 1.
        int lastDay = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= lastDay; i++) {
            day.set(Calendar.DAY_OF_MONTH, i);
            days.add(day.getTime());
        }

        // Replaces the adapter's list, through the parent's setData, with the blanks followed by
        // the days.
        super.setData(days);
    }

    /**
     * Today is cut to midnight so that today's cell, which carries the selected date's time of
     * day, is not before it and stays allowed.
     */
    private boolean isAllowed(Date date) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        Calendar day = Calendar.getInstance();
        day.setTime(date);

        // A weekday is allowed when its entry is true; for example, Monday (DAY_OF_WEEK 2) reads
        // index 1.
        return !date.before(today.getTime()) && mAllowedDates[day.get(Calendar.DAY_OF_WEEK) - 1];
    }

    private boolean isSelected(Date date) {
        Calendar selected = Calendar.getInstance();
        selected.setTime(selectedDate);
        Calendar day = Calendar.getInstance();
        day.setTime(date);

        return selected.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && selected.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = getInflater().inflate(R.layout.item_date_picker_day, null);
        }
        TextView dayView = (TextView) view.findViewById(R.id.day);
        final Date date = getItem(position);

        // Views are reused, so the listener and highlight left from the cell shown before are
        // cleared before this one is drawn.
        dayView.setOnClickListener(null);
        dayView.setBackgroundColor(Color.TRANSPARENT);

        if (date == null) {
            dayView.setText("");
            dayView.setClickable(false);
            return view;
        }

        Calendar day = Calendar.getInstance();
        day.setTime(date);
        dayView.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));

        if (!isAllowed(date)) {
            dayView.setTextColor(Color.LTGRAY);
            dayView.setClickable(false);
        } else {
            if (isSelected(date)) {
                dayView.setBackgroundColor(mColorSchema.getBgPrimaryInt());
                dayView.setTextColor(mColorSchema.getFontPrimaryInt());
            } else {
                dayView.setTextColor(mColorSchema.getFontSecondaryInt());
            }
            dayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedDate = date;
                    notifyDataSetChanged();
                }
            });
        }

        return view;
    }
}
