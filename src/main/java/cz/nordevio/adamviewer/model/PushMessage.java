/*
 * Serializable push message holding a date and a message text, both kept as strings, so the date
 * is not parsed here.
 */
package cz.nordevio.adamviewer.model;

import java.io.Serializable;

public class PushMessage implements Serializable {
    private String date;
    private String message;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
