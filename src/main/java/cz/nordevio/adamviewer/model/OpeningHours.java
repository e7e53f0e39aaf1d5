/*
 * Pairs a day label with a free-text hours value; both are plain strings, so no format is checked.
 */
package cz.nordevio.adamviewer.model;

public class OpeningHours {
    private String day;
    private String value;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
