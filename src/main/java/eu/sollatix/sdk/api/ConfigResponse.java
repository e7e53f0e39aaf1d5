/*
 * Reply to the configuration call, carrying a list of UUID strings.
 */
package eu.sollatix.sdk.api;

import java.util.List;

public class ConfigResponse {

    private List<String> uuid;

    public List<String> getUuids() {
        return uuid;
    }

}
