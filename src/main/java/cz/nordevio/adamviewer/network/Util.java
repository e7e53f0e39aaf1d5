/*
 * Static helper that turns a string map into a form-encoded POST body.
 */
package cz.nordevio.adamviewer.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class Util {

    /**
     * Builds an application/x-www-form-urlencoded body from the given parameters.
     */
    public static String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        // Pairs follow HashMap iteration order, which is unspecified; an empty map gives an empty
        // string.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            // Keys and values are encoded as UTF-8 and must be non-null; e.g. the value "b c"
            // becomes "b+c" and "é" becomes "%C3%A9". UTF-8 is always supported, so the declared
            // exception is not expected in practice.
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}
