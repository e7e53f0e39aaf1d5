/*
 * Describes one picture offered at up to three sizes, each with its own URL and pixel dimensions.
 * parse builds it from a JSON object, reading each size sub-object into a Small, Medium or Full
 * that share their reading code in Size. A size missing from the JSON stays null, so each getter's
 * result must be checked. All of these classes are Serializable, so a whole Image can go through
 * Java serialization.
 */
package cz.nordevio.adamviewer.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Image implements Serializable {
    public static final String TYPE = "img";
    private static final String SMALL_KEY = "small";
    private static final String MEDIUM_KEY = "medium";
    private static final String FULL_KEY = "full";

    private Small small;
    private Medium medium;
    private Full full;

    // {"small": {"url", "width", "height"}, "medium": {...}, "full": {...}}
    public static Image parse(JSONObject obj) {
        // Null input yields null rather than an empty Image.
        Image image = null;

        if (obj != null) {
            image = new Image();

            // A key that is absent or holds a non-object gives null from optJSONObject, and that
            // size is then left unset.
            JSONObject sizeObj = obj.optJSONObject(SMALL_KEY);
            if (sizeObj != null) {
                Small small = new Small();
                small.read(sizeObj);
                image.setSmall(small);
            }

            sizeObj = obj.optJSONObject(MEDIUM_KEY);
            if (sizeObj != null) {
                Medium medium = new Medium();
                medium.read(sizeObj);
                image.setMedium(medium);
            }

            sizeObj = obj.optJSONObject(FULL_KEY);
            if (sizeObj != null) {
                Full full = new Full();
                full.read(sizeObj);
                image.setFull(full);
            }
        }

        return image;
    }

    public Small getSmall() {
        return small;
    }

    public void setSmall(Small small) {
        this.small = small;
    }

    public Medium getMedium() {
        return medium;
    }

    public void setMedium(Medium medium) {
        this.medium = medium;
    }

    public Full getFull() {
        return full;
    }

    public void setFull(Full full) {
        this.full = full;
    }

    public static class Size implements Serializable {
        private String url;
        private int width;
        private int height;

        /**
         * Absent keys fall back to "" for url and 0 for width and height; e.g.
         * {"url":"a.jpg","width":640} gives url "a.jpg", width 640, height 0.
         */
        void read(JSONObject obj) {
            setUrl(obj.optString("url"));
            setWidth(obj.optInt("width"));
            setHeight(obj.optInt("height"));
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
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

    /**
     * Small, Medium and Full add no fields; separate classes keep the three sizes apart by type.
     */
    public static class Small extends Size {
    }

    public static class Medium extends Size {
    }

    public static class Full extends Size {
    }
}
