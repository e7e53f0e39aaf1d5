/*
 * Describes an image element parsed from JSON and builds its download URL. parse fills id, size,
 * source and title with the org.json defaults (0 or an empty string) for absent keys. getUrl keeps
 * absolute http or https sources as they are and prefixes relative ones with the app's base_url
 * string resource, optionally adding a requested width and height.
 */
package cz.nordevio.adamviewer.model;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;

import java.io.Serializable;

import org.json.JSONObject;

public class UniImage implements Serializable {
    public static final String TYPE = "image";
    public static final String ID_KEY = "id";
    public static final String TITLE_KEY = "title";
    public static final String WIDTH_KEY = "width";
    public static final String HEIGHT_KEY = "height";
    public static final String SRC_KEY = "src";

    private static final String HTTP_KEY = "http://";
    private static final String HTTPS_KEY = "https://";

    /**
     * Width and height hold the JSON values and are independent of the size passed to getUrl.
     */
    private int id;
    private int width;
    private int height;
    private String src;
    private String title;

    public static UniImage parse(JSONObject object) {
        UniImage result = new UniImage();

        result.setId(object.optInt(ID_KEY));
        result.setWidth(object.optInt(WIDTH_KEY));
        result.setHeight(object.optInt(HEIGHT_KEY));
        result.setSrc(object.optString(SRC_KEY));
        result.setTitle(object.optString(TITLE_KEY));

        return result;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {

        boolean isExternalURL = src.startsWith(HTTP_KEY) || src.startsWith(HTTPS_KEY);

        if (isExternalURL) {
            return src;
        } else {
            String baseUrl = App.getInstance().getString(R.string.base_url);
            return baseUrl + src;
        }
    }

    /**
     * Requests a square image with the given value as both width and height.
     */
    public String getUrl(int widthHeight) {
        return getUrl(widthHeight, widthHeight);
    }

    /**
     * Size parameters are appended only to relative sources, e.g. src "img?id=5", width 100,
     * height 50 gives base_url + "img?id=5&width=100&height=50", while external URLs come back
     * without them.
     */
    public String getUrl(int width, int height) {

        boolean isExternalURL = src.startsWith(HTTP_KEY) || src.startsWith(HTTPS_KEY);

        if (isExternalURL) {
            return src;
        } else {
            String baseUrl = App.getInstance().getString(R.string.base_url);
            return baseUrl + src + "&width=" + width + "&height=" + height;
        }
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
