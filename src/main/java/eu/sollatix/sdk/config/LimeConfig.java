/*
 * Holds the base service API URL as a public, non-final static string.
 */
package eu.sollatix.sdk.config;

public class LimeConfig {

    public static String URL = "https://api.sdk-vendor.example/1/public";
}
