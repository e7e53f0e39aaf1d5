/*
 * Converts between epoch milliseconds and text stamps in UTC with millisecond precision and a
 * numeric offset (pattern Z writes +0000, with no colon); now() and fromTimestamp() format, and
 * toTimestamp() parses back.
 */
package eu.sollatix.sdk.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time stamps of the analytics events, in the ISO 8601 form the server reads (UTC).
 */
public class ISO8601 {

    private static SimpleDateFormat format() {
        // A new formatter is built on every call because SimpleDateFormat is not thread-safe, so
        // callers on different threads never share one.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String now() {
        return fromTimestamp(System.currentTimeMillis());
    }

    public static String fromTimestamp(long timestamp) {
        return format().format(new Date(timestamp));
    }

    public static long toTimestamp(String iso8601) throws ParseException {
        return format().parse(iso8601).getTime();
    }
}
