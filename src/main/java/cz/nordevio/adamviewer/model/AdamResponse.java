/*
 * Parses a JSON reply from the server into status, error text, message, HTML, a type and an icon
 * list. hasError then treats the reply as failed when the status is "error" or an error text was
 * found. Parsing stops at the first JSONException, which is printed, and the fields read before it
 * are kept.
 */
package cz.nordevio.adamviewer.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdamResponse {
    //      "status": "ok" | "error"
    //      "error": {"message": "..."} or [{"message": "..."}]
    //      "message": "..."
    //      "type": "html", "html": "<div ...."
    //      "icons": [{"id": "1", "url": "..."}]
    private static final String STATUS_ERROR = "error";

    private String status;
    private String error;
    private String message;
    private String html;
    private Type type = Type.unknown;
    private List<String[]> iconsList = new ArrayList<>();

    public enum Type {
        html,
        unknown
    }

    public AdamResponse() {
    }

    public AdamResponse(JSONObject response) {
        try {
            // A missing status throws here, so no field is parsed and hasError returns false.
            status = response.getString("status");

            if (response.has("error")) {
                // "error" may come either as an object or as an array of objects
                JSONObject errorObject = response.optJSONObject("error");
                if (errorObject == null) {
                    // optJSONObject returns null when "error" holds an array, so the first
                    // element's message is used. An empty array throws and ends parsing before
                    // message, html, type and icons are read.
                    errorObject = response.getJSONArray("error").getJSONObject(0);
                }
                setError(errorObject.getString("message"));
            }
            if (response.has("message")) {
                message = response.getString("message");
            }
            if (response.has("html")) {
                html = response.getString("html");
            }
            if (response.has("type")) {
                try {
                    // Only "html" maps to html; any other string becomes unknown, and a missing
                    // "type" leaves the default unknown.
                    type = Type.valueOf(response.getString("type"));
                } catch (IllegalArgumentException e) {
                    type = Type.unknown;
                }
            }

            JSONArray iconsArray = response.optJSONArray("icons");
            if (iconsArray != null) {
                for (int i = 0; i < iconsArray.length(); i++) {
                    JSONObject icon = iconsArray.getJSONObject(i);
                    // Each icon becomes a two-element {id, url} array. An icon missing either key
                    // ends parsing, keeping the icons added before it.
                    iconsList.add(new String[]{icon.getString("id"), icon.getString("url")});
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean hasError() {
        // For example, status "ok" with error "x" counts as an error, while an empty error string
        // alone does not.
        return STATUS_ERROR.equals(status) || (error != null && error.length() > 0);
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public Type getType() {
        return type;
    }

    public String getHtml() {
        return html;
    }

    /**
     * @return icons as {id, url}
     */
    public List<String[]> getIconsList() {
        return iconsList;
    }
}
