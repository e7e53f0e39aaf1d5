/*
 * Produces a run of consecutive upcoming dates and formats a date as a day, month and year string.
 */
package cz.nordevio.adamviewer.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AdamCalendar {
    private static final int MAX_DAYS = 100;

    public static Date[] getCalendarData(List<Integer> disabledDays) {
        Date[] dates = new Date[MAX_DAYS];

        Calendar cal = Calendar.getInstance();

        for (int i = 0; i < MAX_DAYS; i++) {
            // Adding one DAY_OF_WEEK moves forward one day, so dates[0] is tomorrow and dates[99]
            // is 100 days ahead, each keeping the current time of day.
            cal.add(Calendar.DAY_OF_WEEK, 1);
            dates[i] = cal.getTime();
        }
        return dates;
    }

    public static String getFormatDay(Date date) {
        // Day and month are zero-padded, so day 5 of month 3 prints as "05. 03." followed by the
        // four-digit year.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd. MM. yyyy");
        String dateFormat = sdf.format(date);
        return  dateFormat;
    }
}
