/*
 * Wraps a JSON reply that carries a status string, optionally an HTML fragment and optionally an
 * error message. The constructor does all the parsing at once. Any JSONException it hits outside
 * the inner error handling is printed and swallowed, so fields not yet reached stay null. Callers
 * test hasError and then read either getError or getHtml.
 */
package cz.nordevio.adamviewer.model;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdamIconsResponse {
    //      "html": "<div ...."
//      "status": "ok"
//      "status": "error",
//      "error": {
//          "message": "..."
//      }
    String status;
    /**
     * Holds only the message text, taken from whichever form of the error field the reply used.
     */
    private String error;
    private String html;

    public AdamIconsResponse(JSONObject response) {
        try {
            status = response.getString("status");

            if (response.has("error")) {
                // "error" may come either as an object or as an array of objects
                try {
                    JSONObject errorObject = response.getJSONObject("error");
                    if (errorObject.has("message")) {
                        setError(errorObject.getString("message"));
                    }
                } catch (JSONException e) {
                    Log.d("test", "errorArray");
                    // Reached when error is not an object; only the first array element's message
                    // is kept, so [{message: a}, {message: b}] yields a.
                    JSONArray errorArray = response.getJSONArray("error");
                    Log.d("test", errorArray.getJSONObject(0).getString("message"));
                    setError(errorArray.getJSONObject(0).getString("message"));
                }
            }
            if (response.has("html")) {
                setHtml(response.getString("html"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * True only for the exact status string error; any other value, such as ok, counts as success.
     */
    public boolean hasError() {
        return status.equals("error");

    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }
}
