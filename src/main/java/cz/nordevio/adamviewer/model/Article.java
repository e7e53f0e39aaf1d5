/*
 * Plain mutable holder for one article: an image, a title, the body text and the numeric id of a
 * tab, all at Java defaults (null or 0) until set.
 */
package cz.nordevio.adamviewer.model;

public class Article {
    private UniImage image;
    private String text;
    private String title;
    /**
     * tabId is a plain int, 0 until set, and nothing here checks it against an existing Tab.
     */
    private int tabId;

    public UniImage getImage() {
        return image;
    }

    public void setImage(UniImage image) {
        this.image = image;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTabId() {
        return tabId;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }
}
