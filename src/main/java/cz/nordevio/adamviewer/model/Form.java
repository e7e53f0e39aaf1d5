/*
 * Turns a form description in JSON into a tree of plain objects. Form.parse reads the form's own
 * fields and hands each element of its item array to Item.parse. Item.parse calls Type.parse for
 * the nested type object and Selection.parse for each selection. Missing keys get org.json's opt
 * defaults (0 or an empty string) or a fallback enum value, so a sparse object still yields a
 * usable model. Item's value field is not filled from JSON and is left for callers to set.
 */
package cz.nordevio.adamviewer.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Form {
    public static final String TYPE = "form";
    public static final String ID_KEY = "id";
    public static final String KEY_KEY = "key";
    public static final String NAME_KEY = "name";
    public static final String MULTI_RESPONSE_KEY = "multi_response";
    public static final String ONLY_ONCE_TEXT_KEY = "only_once_text";
    public static final String SUBMIT_BUTTON_KEY = "submit_button";
    public static final String ITEM_KEY = "item";

    private int id;
    private String key;
    private String submitButton;
    private String onlyOnceText;
    private String name;
    private boolean multiResponse;
    private List<Item> itemList;

    /**
     * Returns null only when obj is null. Otherwise every field gets a value, with missing
     * integers read as 0 and missing strings as an empty string.
     */
    public static Form parse(JSONObject obj) {
        Form form = null;
        if (obj != null) {
            form = new Form();

            int formId = obj.optInt(ID_KEY);
            form.setId(formId);

            String formKey = obj.optString(KEY_KEY);
            form.setKey(formKey);

            String formName = obj.optString(NAME_KEY);
            form.setName(formName);

            String formSubmitButton = obj.optString(SUBMIT_BUTTON_KEY);
            form.setSubmitButton(formSubmitButton);

            // Any nonzero number counts as true, e.g. 2 gives a multi-response form, while a
            // missing key reads as 0 and gives false.
            int multiResponse = obj.optInt(MULTI_RESPONSE_KEY);
            form.setMultiResponse(multiResponse != 0);

            String formOnlyOnceText = obj.optString(ONLY_ONCE_TEXT_KEY);
            form.setOnlyOnceText(formOnlyOnceText);

            // Now form items.
            List<Item> formItems = new ArrayList<>();
            // The item list is always set, to an empty list when the key is missing or not an
            // array, so a parsed form never returns null from getItemList.
            JSONArray array = obj.optJSONArray(ITEM_KEY);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject itemObj = array.optJSONObject(i);
                    Item item = Item.parse(itemObj);
                    formItems.add(item);
                }
            }
            form.setItemList(formItems);
        }

        return form;
    }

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubmitButton() {
        return submitButton;
    }

    public void setSubmitButton(String submitButton) {
        this.submitButton = submitButton;
    }

    public String getOnlyOnceText() {
        return onlyOnceText;
    }

    public void setOnlyOnceText(String onlyOnceText) {
        this.onlyOnceText = onlyOnceText;
    }

    public List<Item> getItemList() {
        return itemList;
    }

    /**
     * Linear scan that returns the first item with a matching id, or null if none matches. It
     * iterates itemList, so that list must have been set, as parse does.
     */
    public Item getItemById(int id) {
        for (Item item : itemList) {
            if (item.getId() == id) {
                return item;
            }
        }

        return null;
    }

    public void setItemList(List<Item> itemList) {
        this.itemList = itemList;
    }

    public boolean isMultiResponse() {
        return multiResponse;
    }

    public void setMultiResponse(boolean multiResponse) {
        this.multiResponse = multiResponse;
    }

    /**
     * One field of the form: its label, layout, required and remember flags, input type and
     * selectable options.
     */
    public static class Item {
        public static String LABEL_KEY = "label";
        public static String DISPLAY_KEY = "display";
        public static String REQUIRED_KEY = "required";
        public static String REMEMBER_KEY = "remember";
        public static String TYPE_KEY = "type";
        public static String SELECTION_KEY = "selection";

        private int id;
        private String label;
        private Display display;
        private Type type;
        private List<Selection> selectionList;
        /**
         * Not read by parse; stays null until setValue is called.
         */
        private String value;
        private boolean required;
        private boolean remember;

        public static Item parse(JSONObject obj) {
            Item item = new Item();

            // ID_KEY is the outer Form constant, so items, types and selections all read their id
            // from the same key.
            int itemId = obj.optInt(ID_KEY);
            item.setId(itemId);

            String formLabel = obj.optString(LABEL_KEY);
            item.setLabel(formLabel);

            try {
                // valueOf is case-sensitive and must match the enum name exactly. A missing key
                // gives an empty string, which also throws, so absent and unknown values both fall
                // back to in_line, e.g. "under" maps to under but "Under" gives in_line.
                Display display = Display.valueOf(obj.optString(DISPLAY_KEY));
                item.setDisplay(display);
            } catch (IllegalArgumentException e) {
                item.setDisplay(Display.in_line);
            }

            try {
                int requiredFlag = obj.optInt(REQUIRED_KEY);
                // Only exactly 1 means required; 0, 2 or a missing key all give false.
                item.setRequired(requiredFlag == 1);
            } catch (IllegalArgumentException e) {
                item.setRequired(false);
            }

            try {
                int rememberFlag = obj.optInt(REMEMBER_KEY);
                // Same rule as required: only the value 1 enables remember.
                item.setRemember(rememberFlag == 1);
            } catch (IllegalArgumentException e) {
                item.setRemember(false);
            }

            JSONObject typeObj = obj.optJSONObject(TYPE_KEY);
            // A missing or non-object type is replaced by an empty object, so every item gets a
            // non-null Type, which then has id 0, no item selection and htmlType unknown.
            Type formType = Type.parse(typeObj != null ? typeObj : new JSONObject());
            item.setType(formType);

            // As with form items, the selection list is always non-null and is empty when the key
            // is absent.
            JSONArray array = obj.optJSONArray(SELECTION_KEY);
            List<Selection> selections = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject selectionObj = array.optJSONObject(i);
                    Selection selection = Selection.parse(selectionObj);
                    selections.add(selection);
                }
            }
            item.setSelectionList(selections);

            return item;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public Display getDisplay() {
            return display;
        }

        public void setDisplay(Display display) {
            this.display = display;
        }

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public List<Selection> getSelectionList() {
            return selectionList;
        }

        public void setSelectionList(List<Selection> selectionList) {
            this.selectionList = selectionList;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public boolean isRequired() {
            return required;
        }

        public void setRequired(boolean required) {
            this.required = required;
        }

        public boolean isRemember() {
            return remember;
        }

        public void setRemember(boolean remember) {
            this.remember = remember;
        }

        /**
         * Constant names are lowercase because valueOf matches the JSON text against them
         * verbatim.
         */
        public enum Display {
            in_line,
            under,
            hint
        }
    }

    /**
     * Describes how an item is rendered. htmlElement is never set by parse and stays null unless
     * setHtmlElement is called.
     */
    public static class Type {
        public static String ITEM_SELECTION_KEY = "item_selection";

        private int id;
        private HtmlElement htmlElement;
        private HtmlType htmlType;
        private boolean itemSelection;

        public static Type parse(JSONObject obj) {
            Type type = new Type();

            int itemSelection;
            String typeName;

            try {
                int typeId = obj.optInt(ID_KEY);
                type.setId(typeId);

                // Like the item flags, only 1 turns item selection on.
                itemSelection = obj.optInt(ITEM_SELECTION_KEY);
                type.setItemSelection(itemSelection == 1);

                // This converts the name from the form object to the enum
                // with the valueOf function. If the text matches one of the
                // enum elements, it's converted; otherwise, it throws an
                // exception and the value is set to null (in catch).
                typeName = obj.optString(NAME_KEY, null);
                type.setHtmlType(typeName == null ? HtmlType.unknown : HtmlType.valueOf(typeName)); // Throws IllegalArgumentException if string is not convertable.
            } catch (IllegalArgumentException e) {
                // Id and item selection were already set before valueOf threw, so only htmlType is
                // affected. An absent name yields unknown while an unrecognised name yields null,
                // so getHtmlType can return either.
                type.setHtmlType(null);
            }

            return type;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public boolean getItemSelection() {
            return itemSelection;
        }

        public void setItemSelection(boolean itemSelection) {
            this.itemSelection = itemSelection;
        }

        public HtmlElement getHtmlElement() {
            return htmlElement;
        }

        public void setHtmlElement(HtmlElement htmlElement) {
            this.htmlElement = htmlElement;
        }

        public HtmlType getHtmlType() {
            return htmlType;
        }

        public void setHtmlType(HtmlType htmlType) {
            this.htmlType = htmlType;
        }

        public enum HtmlElement {
            select,
            input,
            textarea,
            none
        }

        /**
         * Names must match the JSON type names exactly, as Type.parse converts them with valueOf;
         * unknown is used when no name is given.
         */
        public enum HtmlType {
            button,
            title,
            text,
            textarea,
            radio,
            photo,
            url,
            email,
            date,
            time,
            number,
            description,
            select,
            unknown
        }
    }

    /**
     * One option of a selectable item, holding its id and display name.
     */
    public static class Selection {
        private int id;
        private String name;

        /**
         * A missing id reads as 0 and a missing name as an empty string.
         */
        public static Selection parse(JSONObject jsonObject) {
            Selection selection = new Selection();

            int id = jsonObject.optInt(ID_KEY);
            selection.setId(id);

            String name = jsonObject.optString(NAME_KEY);
            selection.setName(name);

            return selection;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
