/*
 * Parses a JSON object's item array into UniItem objects, one per element in order. A missing
 * array yields an empty list, while the no-argument constructor leaves the list null until parse
 * or setUniItems sets it.
 */
package cz.nordevio.adamviewer.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Uni {

    public static final String ITEM_KEY = "item";
    public static final String TYPE_KEY = "type";

    private List<UniItem> uniItems;

    public Uni() { }

    public static Uni parse(JSONObject obj) {
        Uni uni = new Uni();

        List<UniItem> uniItems = new ArrayList<>();

        JSONArray items = obj.optJSONArray(ITEM_KEY);

        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject itemJson = (JSONObject) items.opt(i);
                UniItem uniItem = UniItem.parse(itemJson);
                uniItems.add(uniItem);
            }
        }

        uni.setUniItems(uniItems);

        return uni;
    }

    public List<UniItem> getUniItems() {
        return uniItems;
    }

    public void setUniItems(List<UniItem> uniItems) {
        this.uniItems = uniItems;
    }
}
