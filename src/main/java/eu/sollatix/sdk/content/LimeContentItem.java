package eu.sollatix.sdk.content;

/**
 * One widget of a lime-json content payload (read with Gson); its type says which widget shows it.
 */
public class LimeContentItem {

    private String type;
    private String text;
    private String url;
    private String image_url;
    private String title;
    private String description;
    private String[] images;

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return image_url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String[] getImages() {
        return images;
    }
}
