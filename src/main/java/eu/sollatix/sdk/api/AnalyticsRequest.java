/*
 * Body of the analytics upload: the API key, the device id from LimePrefs sent as user_token, and
 * the events. The field names serve as JSON keys.
 */
package eu.sollatix.sdk.api;

import eu.sollatix.sdk.analytics.LimeAnalyticsEvent;

import java.util.List;

public class AnalyticsRequest {

    private String app_key;
    private String user_token;
    private List<LimeAnalyticsEvent> event_list;

    public AnalyticsRequest(String app_key,
                            String user_token,
                            List<LimeAnalyticsEvent> event_list) {

        this.app_key = app_key;
        this.user_token = user_token;
        this.event_list = event_list;
    }

}
