/*
 * Reply to the analytics upload, where any non-null status counts as success.
 */
package eu.sollatix.sdk.api;

public class AnalyticsReponse {

    private String status;

    public boolean isOk() {
        return status != null;
    }

}
