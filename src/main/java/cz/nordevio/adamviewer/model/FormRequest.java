/*
 * Holds a form submission: an id, a key and a map of named string values.
 */
package cz.nordevio.adamviewer.model;

import java.util.HashMap;

public class FormRequest {
    private int id;
    private String key;
    /**
     * The map starts empty rather than null, so values can be put straight into getParams();
     * setParams replaces it, including with null.
     */
    private HashMap<String, String> params = new HashMap<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }
}
