/*
 * One listing page: title, subtitle, link, image data, category ids, content blocks, a KladnoType
 * level and a start date kept as the raw string. getDateFromAsDate parses that string, and
 * getDateFromMoreNice reformats it for display, falling back to the raw string when parsing fails.
 * Each call builds a new SimpleDateFormat, so these methods share no formatter state.
 */
package cz.nordevio.adamviewer.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Page {
    /**
     * categories holds plain integer ids, unlike Tab.categories, which holds CategoryPage objects.
     */
    private List<Integer> categories;
    private KladnoType kladnoType;
    private String title;
    private String subtitle;
    private String dateFrom;
    private String link;
    private Image image;
    /**
     * img_url is a separate string from the parsed Image, and the two are not kept in step.
     */
    private String img_url;
    private List<Content> contentList;

    /**
     * Business directory level, marked in the title as "#TOP#", "#BASIC#" or "#FREE#".
     */
    public enum KladnoType {
        TOP,
        BASIC,
        FREE,
        HASHES_BUT_NO_TYPE
    }

    public List<Integer> getCategories() {
        return categories;
    }

    public void setCategories(List<Integer> categories) {
        this.categories = categories;
    }

    public KladnoType getKladnoType() {
        return kladnoType;
    }

    public void setKladnoType(KladnoType kladnoType) {
        this.kladnoType = kladnoType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    // "date_from": "2018-03-21 18:00:00"
    public Date getDateFromAsDate() {
        Date date = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // On ParseException the error is dropped and null is returned; parse reads from the
            // start of the string and may ignore text after a match.
            date = format.parse(dateFrom);
        } catch (ParseException e) {
        }

        return date;
    }

    public String getDateFromMoreNice() {
        Date date = getDateFromAsDate();
        if (date == null) {
            return dateFrom;
        }

        // d and M print without a leading zero and H is 24-hour, so "2018-03-21 18:00:00" becomes
        // "21.3.2018 18:00"; both formats use the default time zone, so the time is unchanged.
        return new SimpleDateFormat("d.M.yyyy H:mm").format(date);
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public List<Content> getContentList() {
        return contentList;
    }

    public void setContentList(List<Content> contentList) {
        this.contentList = contentList;
    }
}
