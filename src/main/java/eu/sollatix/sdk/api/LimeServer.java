/*
 * Retrofit declaration of three server calls. ServerUtils joins each relative path to
 * LimeConfig.URL, and each method blocks until the reply has been parsed.
 */
package eu.sollatix.sdk.api;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;

public interface LimeServer {

    @GET("/configuration")
    ConfigResponse config(@Query("app_key") String appId);

    @POST("/rule/list")
    RuleListResponse rules(
            @Header("Accept-Language") String language,
            @Body RuleListRequest request);

    @POST("/analytics/events/create")
    AnalyticsReponse postAnalytics(
            @Header("Accept-Language") String language,
            @Body AnalyticsRequest analyticsRequest);

}
