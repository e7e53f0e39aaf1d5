/*
 * Builds a form-submission response from a JSON object, reading drop flags, message, status,
 * target tab and navigation type. When the JSON carries inline content, the constructor parses it
 * into a new content tab, appends that tab to the app's shared tab list, saves the app state
 * through preferences and points tabId at the new tab. Callers read the result through getters,
 * and getStatus falls back to UNDEFINED when no status was set.
 */
package cz.nordevio.adamviewer.model;

import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.parser.JsonParser;
import cz.nordevio.adamviewer.util.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class UniFormResponse {

    private Uni uni;
    private boolean dropHistory;
    private boolean dropValues;
    private String message;
    private int tabId;
    private AdamClient.Status status;
    private Type type;

    public enum Type {
        BACK,
        SELF,
        TAB,
        CONTENT
    }

    public UniFormResponse() {
    }

    public UniFormResponse(JSONObject object) {
        try {
            // Only the exact string "1" sets a drop flag; any other value or a missing key leaves
            // it false.
            if (object.has("drop_history") && object.getString("drop_history").equals("1")) {
                this.dropHistory = true;
            }
            if (object.has("drop_values") && object.getString("drop_values").equals("1")) {
                this.dropValues = true;
            }
            if (object.has("message")) {
                this.message = object.getString("message");
            }
            if (object.has("status")) {
                this.setStatus(object.getString("status"));
            }
            if (object.has("tab")) {
                this.tabId = object.getInt("tab");
            }
            if (object.has("type")) {
                this.setType(object.getString("type"));
            }
            if (object.has("content")) {
                // Inline content is stored as a new tab with a negative id
                Tab tab = new Tab();
                // The id is the negated tab count taken before the add, e.g. three existing tabs
                // give -3; with no tabs it is 0.
                int id = -App.getInstance().getMobileApps().getTabListAll().size();
                tab.setId(id);
                tab.setUni(JsonParser.getInstance().parseUni(object.getJSONObject("content")));
                Tab.Type t = new Tab.Type();
                t.setName(Tab.Type.Name.content);
                tab.setType(t);
                // The tab is stored and the whole app state persisted before tabId is set, so the
                // tab already exists when a caller reads tabId.
                App.getInstance().getMobileApps().getTabListAll().add(tab);
                AppPreferences.setApps(App.getInstance().getMobileApps());
                this.tabId = id;
            }

        } catch (JSONException e) {
            // A parse error stops reading at the failing key, and fields already read keep their
            // values.
            e.printStackTrace();
        }
    }

    public Uni getUni() {
        return uni;
    }

    public boolean isDropHistory() {
        return dropHistory;
    }

    public boolean isDropValues() {
        return dropValues;
    }

    public String getMessage() {
        return message;
    }

    public int getTabId() {
        return tabId;
    }

    public AdamClient.Status getStatus() {
        // Never returns null: an absent or unrecognised-by-setter status reads as UNDEFINED.
        if (status == null) {
            return AdamClient.Status.UNDEFINED;
        }
        return status;
    }

    public Type getType() {
        return type;
    }

    public void setUni(Uni uni) {
        this.uni = uni;
    }

    public void setDropHistory(boolean dropHistory) {
        this.dropHistory = dropHistory;
    }

    public void setDropValues(boolean dropValues) {
        this.dropValues = dropValues;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public void setStatus(AdamClient.Status status) {
        this.status = status;
    }

    public void setStatus(String status) {
        this.status = JsonParser.parseStatus(status);
    }

    /**
     * Matching is case-sensitive on the lowercase strings back, self, content and tab; any other
     * string leaves type unchanged, so getType can still return null.
     */
    public void setType(String type) {
        switch (type) {
            case "back":
                this.type = Type.BACK;
                break;
            case "self":
                this.type = Type.SELF;
                break;
            case "content":
                this.type = Type.CONTENT;
                break;
            case "tab":
                this.type = Type.TAB;
                break;
        }
    }

    public void setType(Type type) {
        this.type = type;
    }
}
