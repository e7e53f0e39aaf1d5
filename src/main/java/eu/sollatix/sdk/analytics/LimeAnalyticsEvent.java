/*
 * Holds one analytics event: a name, an ordered list of string-valued parameters and a creation
 * time kept as an ISO 8601 string. LimeAnalyticsManager buffers these events, and the sync service
 * sends them inside AnalyticsRequest, where Retrofit's default converter uses the field names as
 * JSON keys.
 */
package eu.sollatix.sdk.analytics;

import eu.sollatix.sdk.tools.ISO8601;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class LimeAnalyticsEvent {

    public static final String NAME_BEACON_FOUND = "beacon_found";
    public static final String NAME_BEACON_LOST = "beacon_lost";
    public static final String NAME_NOTIFICATION_OPENED = "notification_opened";
    public static final String NAME_NOTIFICATION_SHOWN = "notification_shown";
    public static final String NAME_CONTENT_ADDED = "content_added";
    public static final String NAME_CONTENT_DROPPED = "content_dropped";

    public static final String PARAM_EVENT_TYPE = "event_type";
    public static final String PARAM_BEACON_ID = "beacon";
    public static final String PARAM_RULE_ID = "content_rule";
    public static final String PARAM_MAJOR = "major";
    public static final String PARAM_MINOR = "minor";
    public static final String PARAM_UUID = "uuid";

    private String name;
    private List<Param> parameters;

    /**
     * The time is kept as text rather than millis, so setTimeStamp and getTimeStamp convert
     * through ISO8601 on each call.
     */
    private String time_stamp;

    public LimeAnalyticsEvent(String name) {
        this.name = name;
        this.parameters = new ArrayList<>();
        this.time_stamp = ISO8601.now();
    }

    /**
     * Returns this so that several parameters can be chained onto the constructor call.
     */
    public LimeAnalyticsEvent addParam(Param param) {
        this.parameters.add(param);

        return this;
    }

    /**
     * Replaces the list itself, so later addParam calls write into the caller's list.
     */
    public void setParameters(List<Param> parameters) {
        this.parameters = parameters;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimeStamp(long time) {
        time_stamp = ISO8601.fromTimestamp(time);
    }

    public List<Param> getParameters() {
        return parameters;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns 0 when the stored string fails to parse.
     */
    public long getTimeStamp() {
        long ts = 0;

        try {
            ts = ISO8601.toTimestamp(time_stamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return ts;
    }


    public static class Param {
        private String name;
        private String value;

        public Param(String name, Object value) {
            this.name = name;
            // Any value is stored as text, so 5 becomes "5" and null becomes "null".
            this.value = String.valueOf(value);
        }
    }


}
