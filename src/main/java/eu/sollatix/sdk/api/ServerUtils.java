/*
 * Builds the Retrofit client for LimeServer against LimeConfig.URL.
 */
package eu.sollatix.sdk.api;

import eu.sollatix.sdk.LimeSDK;
import eu.sollatix.sdk.config.LimeConfig;
import eu.sollatix.sdk.tools.Logger;

import retrofit.RestAdapter;

public class ServerUtils {

    /**
     * Creates a fresh adapter and proxy on every call. Full request and response logging goes
     * through Logger.v only when LimeSDK.DEBUG is set.
     */
    public static LimeServer server() {
        RestAdapter rest = new RestAdapter.Builder()
                .setLog(new RestAdapter.Log() {
                    @Override
                    public void log(String message) {
                        Logger.v("Retrofit", message);
                    }
                })
                .setLogLevel(LimeSDK.DEBUG ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setEndpoint(LimeConfig.URL)
                .build();

        return rest.create(LimeServer.class);
    }

}
