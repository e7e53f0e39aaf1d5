/*
 * Holds one banner's image address and optional link, built from a JSON object by parse or filled
 * by hand through the setters.
 */
package cz.nordevio.adamviewer.model;

import org.json.JSONObject;

public class Banner {
    private static final String URL_KEY = "url";
    private static final String LINK_KEY = "link";

    private String url;
    private String link;

    // {"url": "<image url>", "link": "<opened on tap, may be empty>"}
    public static Banner parse(JSONObject obj) {
        // optString gives an empty string for a missing key, so both fields are non-null after
        // parsing; obj itself must be non-null, as it is read without a check.
        Banner banner = new Banner();
        banner.setUrl(obj.optString(URL_KEY));
        banner.setLink(obj.optString(LINK_KEY));

        return banner;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
