/*
 * Turns one JSON object describing a screen element into a UniItem, with nested Form,
 * Form.Selection and Action objects, by mapping short string codes to enums, flags and numbers.
 * parse reads the element's type name first and then each optional key in a fixed order. Nested
 * objects go to Form.parse, Action.parse, Selection.parse and UniImage.parse. Getters such as
 * getGravity and getNumberItemsInRow turn the stored raw codes into layout values when they are
 * read. Form.getSelectionText builds a localized summary through the shared Vocabulary, so it
 * needs the application instance and its dictionary to be reachable.
 */
package cz.nordevio.adamviewer.model;

import android.view.Gravity;

import cz.nordevio.adamviewer.application.App;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mutable holder that parse fills field by field through setters; any field whose key is absent
 * keeps its Java default (null, 0 or false).
 */
public class UniItem {

    /**
     * JSON keys read from the element object; HEADER_KEY through YOUTUBE_KEY, plus FORM_KEY, also
     * serve as values matched against the type object's name.
     */
    public static final String TYPE_KEY = "type";
    public static final String NAME_KEY = "name";
    public static final String ID_KEY = "id";
    public static final String TEXT_KEY = "text";
    public static final String ALIGN_KEY = "align";
    public static final String WIDTH_KEY = "width";
    public static final String ACTION_KEY = "action";
    public static final String ICON_KEY = "icon";
    public static final String SHAPE_KEY = "shape";
    public static final String IMAGE_KEY = "image";
    public static final String FORM_KEY = "form";

    public static final String HEADER_KEY = "header";
    public static final String BUTTON_KEY = "button";
    public static final String HTML_KEY = "html";
    public static final String YOUTUBE_KEY = "youtube";

    /**
     * A value of "1" under this key becomes a fixed margin of 13; any other value leaves the
     * margin at 0.
     */
    public static final String MARGIN_KEY = "margin";

    /**
     * Only the exact value "1" under this key sets swajp to true.
     */
    public static final String SWAJP_KEY = "swajp";


    /**
     * Set on every parse call; names that are not recognised become UNDEFINED rather than null.
     */
    private Type type;
    /**
     * Non-null after parse only for BUTTON items, which get a placeholder, or when the JSON
     * carries an action object.
     */
    private Action action;
    private Shape shape;
    private Style style;
    private Form form;
    /**
     * parse sets this only for IMAGE items, so it stays null for every other type.
     */
    private List<UniImage> images;
    private int id;
    private String text;
    private String align;
    /**
     * Raw width code kept as given; getNumberItemsInRow interprets it.
     */
    private String width;
    private int icon;
    /**
     * Either 0 or 13 after parse, depending on the margin flag.
     */
    private int margin;
    private boolean swajp;


    public enum Width {
        SMALL,
        MIDDLE,
        FULL
    }

    public enum Shape {
        SQUARE,
        ROUND_EDGES,
        CIRCLE,
        UNDEFINED
    }

    public enum Type {
        HEADER,
        TEXT,
        IMAGE,
        BUTTON,
        HTML, // Web page
        YOUTUBE, // Video
        FORM,
        UNDEFINED
    }

    public enum Style {
        VIEWPAGER,
        UNDEFINED
    }

    /**
     * Requires jo to hold a type object: optJSONObject returns null when it is missing, and the
     * optString call that follows then throws NullPointerException. Each optional key is applied
     * only when has() reports it, so absent keys keep the field defaults instead of the "" or 0
     * that the opt* methods would return.
     */
    public static UniItem parse(JSONObject jo) {
        UniItem result = new UniItem();

        JSONObject typeObj = jo.optJSONObject(TYPE_KEY);
        String typeKey = typeObj.optString(NAME_KEY);

        // "text" and "image" are the same strings as TEXT_KEY and IMAGE_KEY; any other name,
        // including "", falls to UNDEFINED.
        switch (typeKey) {
            case HEADER_KEY:
                result.setType(Type.HEADER);
                break;
            case "text":
                result.setType(Type.TEXT);
                break;
            case "image":
                result.setType(Type.IMAGE);
                break;
            case BUTTON_KEY:
                result.setType(Type.BUTTON);
                // Gives every button a non-null Action of type UNDEFINED even when the JSON has no
                // action key; the action block further down replaces it when one is present.
                Action action = new Action();
                action.setType(Action.Type.UNDEFINED);
                result.setAction(action);
                break;
            case HTML_KEY:
                result.setType(Type.HTML);
                break;
            case YOUTUBE_KEY:
                result.setType(Type.YOUTUBE);
                break;
            case FORM_KEY:
                result.setType(Type.FORM);
                break;
            default:
                result.setType(Type.UNDEFINED);
        }

        if (jo.has(ID_KEY)) {
            result.setId(jo.optInt(ID_KEY));
        }

        if (jo.has(TEXT_KEY)) {
            result.setText(jo.optString(TEXT_KEY));
        }

        if (jo.has(ALIGN_KEY)) {
            result.setAlign(jo.optString(ALIGN_KEY));
        }

        if (jo.has(WIDTH_KEY)) {
            String width = jo.optString(WIDTH_KEY);
            result.setWidth(width);
        }

        // Images are read only for IMAGE items, with entries kept in array order. A missing image
        // key, or one that is not an array, yields an empty list rather than null.
        if (result.getType() == Type.IMAGE) {
            List<UniImage> images = new ArrayList<>();
            JSONArray imagesJa = jo.optJSONArray(IMAGE_KEY);
            if (imagesJa != null) {
                for (int i = 0; i < imagesJa.length(); i++) {
                    JSONObject imageJo = imagesJa.optJSONObject(i);
                    UniImage img = UniImage.parse(imageJo);
                    images.add(img);
                }
            }
            result.setImages(images);
        }


        // A form object is parsed for any element type, not only FORM.
        if (jo.has(FORM_KEY)) {
            Form form = Form.parse(jo.optJSONObject(FORM_KEY));
            result.setForm(form);
        }

        // This runs after the type switch, so a parsed action overwrites a button's placeholder.
        // For non-button types it is the only place action gets set.
        if (jo.has(ACTION_KEY)) {
            Action action = Action.parse(jo.optJSONObject(ACTION_KEY));
            result.setAction(action);
        }

        if (jo.has(ICON_KEY)) {
            result.setIcon(jo.optInt(ICON_KEY));
        }

        if (jo.has(SHAPE_KEY)) {
            // Goes through the String overload of setShape, which maps the short code to a Shape
            // value.
            result.setShape(jo.optString(SHAPE_KEY));
        }

        if (jo.has(SWAJP_KEY)) {
            // Values such as "0" or "true" leave swajp false.
            if (jo.optString(SWAJP_KEY).equals("1"))
                result.setSwajp(true);
        }

        if (jo.has(MARGIN_KEY)) {
            // For example, margin "1" gives getMargin() == 13, while margin "0" or a missing key
            // gives 0.
            if (jo.optString(MARGIN_KEY).equals("1"))
                result.setMargin(13);
        }

        return result;
    }

    public int getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getAlign() {
        return align;
    }

    /**
     * Maps the align code to Android gravity flags: "r" gives RIGHT|CENTER_VERTICAL, "c" gives
     * CENTER, and null or any other code gives LEFT|CENTER_VERTICAL. The comparisons call equals
     * on the literal, so a null align is accepted.
     */
    public int getGravity() {
        return "r".equals(align) ? Gravity.RIGHT | Gravity.CENTER_VERTICAL
                : "c".equals(align) ? Gravity.CENTER
                : Gravity.LEFT | Gravity.CENTER_VERTICAL;
    }

    /**
     * Converts the width code into a column count: "s" gives 3 items per row, "m" gives 2, and
     * "l", an unknown code or null all give 1. A null width is swapped for "" first because a
     * switch on a null String throws NullPointerException.
     */
    public int getNumberItemsInRow() {
        switch (width == null ? "" : width) {
            case "s":
                return 3;
            case "m":
                return 2;
            case "l":
                return 1;
            default:
                return 1;
        }
    }

    public Action getAction() {
        return action;
    }

    public int getIcon() {
        return icon;
    }

    public Shape getShape() {
        return shape;
    }

    public Style getStyle() {
        return style;
    }

    public String getWidth() {
        return width;
    }

    public List<UniImage> getImages() {
        return images;
    }

    public int getMargin() {
        return margin;
    }

    public Form getForm() {
        return form;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    /**
     * Maps "s" to SQUARE, "r" to ROUND_EDGES and "c" to CIRCLE, with anything else giving
     * UNDEFINED. The argument must not be null, since a switch on a null String throws.
     */
    public void setShape(String shapeString) {
        switch (shapeString) {
            case "s":
                this.shape = Shape.SQUARE;
                break;
            case "r":
                this.shape = Shape.ROUND_EDGES;
                break;
            case "c":
                this.shape = Shape.CIRCLE;
                break;
            default:
                this.shape = Shape.UNDEFINED;
                break;
        }
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setImages(List<UniImage> images) {
        this.images = images;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setForm(Form form) {
        this.form = form;
    }

    /**
     * Configuration of one input field, plus what the user entered: value for plain fields, and
     * the selected flags and ordered amounts inside selectionList.
     */
    public static class Form {

        private Type type;
        private String name;
        private boolean remember;
        private boolean required;
        private Display display;
        /**
         * Starts as an empty list, so getSelectionText works for fields whose JSON has no
         * selections.
         */
        private List<Selection> selectionList = new ArrayList<>();

        /**
         * parse never fills this; it holds the user's input set later through setValue.
         */
        private String value;


        public enum Type {
            TEXT,
            TEXT_AREA,
            EMAIL,
            LINK,
            DATE,
            TIME,
            NUMBER,
            PHOTO,
            SOUND,
            SELECT,
            RADIO,
            CHECKBOX,
            MULTISELECT,
            STARS_RATING_BAR,
            PRODUCTS,
            FORM,
            UNDEFINED
        }

        public enum Display {
            UNDER, //Default
            INLINE,
            HINT
        }

        /**
         * remember and required become true only for the exact value "1". If display is absent it
         * stays null; if it is present but unknown it becomes UNDER.
         */
        public static Form parse(JSONObject jo) {
            Form form = new Form();

            if (jo.has(NAME_KEY)) {
                form.setName(jo.optString(NAME_KEY));
            }

            if (jo.has("remember")) {
                if (jo.optString("remember").equals("1")) {
                    form.setRemember(true);
                }
            }

            if (jo.has("required")) {
                if (jo.optString("required").equals("1")) {
                    form.setRequired(true);
                }
            }

            if (jo.has("display")) {
                switch (jo.optString("display")) {
                    case "u":
                        form.setDisplay(Display.UNDER);
                        break;
                    case "i":
                        form.setDisplay(Display.INLINE);
                        break;
                    case "h":
                        form.setDisplay(Display.HINT);
                        break;
                    default:
                        form.setDisplay(Display.UNDER);
                }
            }

            // The type name is translated in two steps, first to an index and then to an enum. An
            // unknown name keeps -1 and lands on UNDEFINED. Both "radio" (10) and "question" (11)
            // become RADIO. A new field type has to be added to both switches. As in
            // UniItem.parse, a missing type object throws NullPointerException.
            JSONObject typeJo = jo.optJSONObject(TYPE_KEY);
            String typeString = typeJo.optString(NAME_KEY);
            int typeInt = -1;

            switch(typeString) {
                case "text":
                    typeInt = 0;
                    break;
                case "textarea":
                    typeInt = 1;
                    break;
                case "email":
                    typeInt = 2;
                    break;
                case "url":
                    typeInt = 3;
                    break;
                case "date":
                    typeInt = 4;
                    break;
                case "time":
                    typeInt = 5;
                    break;
                case "number":
                    typeInt = 6;
                    break;
                case "photo":
                    typeInt = 7;
                    break;
                case "sound":
                    typeInt = 8;
                    break;
                case "select":
                    typeInt = 9;
                    break;
                case "radio":
                    typeInt = 10;
                    break;
                case "question":
                    typeInt = 11;
                    break;
                case "checkbox":
                    typeInt = 12;
                    break;
                case "multiselect":
                    typeInt = 13;
                    break;
                case "form":
                    typeInt = 14;
                    break;
                case "stars":
                    typeInt = 15;
                    break;
                case "products":
                    typeInt = 16;
                    break;
            }
            switch (typeInt) {
                case 0:
                    form.setType(Type.TEXT);
                    break;
                case 1:
                    form.setType(Type.TEXT_AREA);
                    break;
                case 2:
                    form.setType(Type.EMAIL);
                    break;
                case 3:
                    form.setType(Type.LINK);
                    break;
                case 4:
                    form.setType(Type.DATE);
                    break;
                case 5:
                    form.setType(Type.TIME);
                    break;
                case 6:
                    form.setType(Type.NUMBER);
                    break;
                case 7:
                    form.setType(Type.PHOTO);
                    break;
                case 8:
                    form.setType(Type.SOUND);
                    break;
                case 9:
                    form.setType(Type.SELECT);
                    break;
                case 10:
                case 11:
                    form.setType(Type.RADIO);
                    break;
                case 12:
                    form.setType(Type.CHECKBOX);
                    break;
                case 13:
                    form.setType(Type.MULTISELECT);
                    break;
                case 14:
                    form.setType(Type.FORM);
                    break;
                case 15:
                    form.setType(Type.STARS_RATING_BAR);
                    break;
                case 16:
                    form.setType(Type.PRODUCTS);
                    break;
                default:
                    form.setType(Type.UNDEFINED);
            }

            // The default empty list is replaced only when the key exists; a value that is not an
            // array replaces it with an empty list.
            if (jo.has("selections")) {
                JSONArray selectionJa = jo.optJSONArray("selections");
                List<Form.Selection> selectionList = new ArrayList<>();
                if (selectionJa != null) {
                    for (int i = 0; i < selectionJa.length(); i++) {
                        JSONObject selectionJo = selectionJa.optJSONObject(i);
                        Selection selection = Selection.parse(selectionJo);
                        selectionList.add(selection);
                    }
                }
                form.setSelectionList(selectionList);
            }

            return form;
        }

        public static class Selection {

            private int id;
            private String name;
            private String text;
            private boolean selected = false;
            private String price;
            private int orderedAmount;
            private String priceName;


            /**
             * Missing keys become 0 through optInt and "" through optString, never null. selected
             * and orderedAmount are not read from JSON and start at false and 0.
             */
            public static Selection parse(JSONObject jo) {
                Selection selection = new Selection();
                selection.setId(jo.optInt(ID_KEY));
                selection.setName(jo.optString(NAME_KEY));
                selection.setText(jo.optString(TEXT_KEY));
                selection.setPrice(jo.optString("price"));
                selection.setPriceName(jo.optString("price_name"));;
                return selection;
            }

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getText() {
                return text;
            }

            public boolean isSelected() {
                return selected;
            }

            public String getPrice() {
                return price;
            }

            public int getOrderedAmount() {
                return orderedAmount;
            }

            public String getPriceName() {
                return priceName;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setText(String text) {
                this.text = text;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public void setOrderedAmount(int orderedAmount) {
                this.orderedAmount = orderedAmount;
            }

            public void setPriceName(String priceName) {
                this.priceName = priceName;
            }
        }

        public Type getType() {
            return type;
        }


        public List<Selection> getSelectionList() {
            return selectionList;
        }

        public String getSelectionText() {
            return getSelectionText(selectionList);
        }

        /**
         * Joins the texts of selected entries with ", " and puts the localized label and the count
         * in front. For example, entries A (selected), B and C (selected) give the label + " 2:
         * A, C". A selected entry with empty text adds nothing to the text but still counts. If no
         * selected text is non-empty, the nothing-selected phrase is returned.
         */
        public static String getSelectionText(List<Selection> selectionList) {
            String selectionText = "";
            int selectedCount = 0;
            for (Selection selection : selectionList) {
                if (selection.isSelected()) {
                    if (selectionText.length() == 0) {
                        selectionText += selection.getText();
                        selectedCount++;
                    } else {
                        selectionText += (", " + selection.getText());
                        selectedCount++;
                    }
                }
            }

            if (selectionText.length() > 0) {
                // Vocabulary loads the dictionary on first use; a key missing from it yields the
                // literal "empty".
                selectionText = Vocabulary.getFromPreferences(App.getInstance()).get("content_multiselect_selected")
                        + " "
                        + selectedCount
                        + ":  " + selectionText;
            } else {
                selectionText = Vocabulary.getFromPreferences(App.getInstance()).get("content_multiselect_nothing_selected");
            }
            return selectionText;
        }

        public String getValue() {
            return value;
        }

        public Display getDisplay() {
            return display;
        }

        public String getName() {
            return name;
        }

        public boolean isRemember() {
            return remember;
        }

        public boolean isRequired() {
            return required;
        }

        public void setSelectionList(List<Selection> selectionList) {
            this.selectionList = selectionList;
        }

        public void setDisplay(Display display) {
            this.display = display;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRemember(boolean remember) {
            this.remember = remember;
        }

        public void setRequired(boolean required) {
            this.required = required;
        }
    }

    /**
     * What tapping an element does: the kind of action and its parameters for a link, a calendar
     * event, or sending form values to a URL.
     */
    public static class Action {

        private Type type;
        private String link;
        private String url;
        private boolean sendValues;
        private boolean validate;
        private Date dateFrom;
        private Date dateTo;
        private String location;
        private String name;

        public enum Type {
            URL,
            CALL,
            EMAIL,
            SMS,
            GPS,
            FACEBOOK,
            TWITTER,
            SKYPE,
            TAB,
            CALENDARY,
            FORM,
            UNDEFINED
        }

        /**
         * Parameters are read before the type and regardless of it, so an action can carry link,
         * calendar and form data at once. A type object is required, as in UniItem.parse.
         */
        public static Action parse(JSONObject jo) {
            Action action = new Action();

            if (jo.has("link")) {
                action.setLink(jo.optString("link"));
            }

            if (jo.has("calendary")) {
                JSONObject calendaryJo = jo.optJSONObject("calendary");

                // date_from is parsed whenever calendary is present. A missing key gives "", which
                // fails to parse, so the current time is stored instead.
                action.setDateFrom(calendaryJo.optString("date_from"));

                if (calendaryJo.has("date_to")) {
                    action.setDateTo(calendaryJo.optString("date_to"));
                }

                if (calendaryJo.has("location")) {
                    action.setLocation(calendaryJo.optString("location"));
                }

                if (calendaryJo.has(NAME_KEY)) {
                    action.setName(calendaryJo.optString(NAME_KEY));
                }
            }

            if (jo.has(FORM_KEY)) {
                // These form settings control what happens to the entered values when the action
                // fires.
                JSONObject formJo = jo.optJSONObject(FORM_KEY);

                if (formJo.has("send_values")) {
                    //Form fields will be sent with SUBMIT button
                    if (formJo.optString("send_values").equals("1"))
                        action.setSendValues(true);
                }

                if (formJo.has("url")) {
                    action.setUrl(formJo.optString("url"));
                }

                if (formJo.has("validate")) {
                    if (formJo.optString("validate").equals("1"))
                        //Mandatory to enter value in fields
                        action.setValidate(true);
                }
            }

            JSONObject typeJo = jo.optJSONObject(TYPE_KEY);
            String typeString = typeJo.optString(NAME_KEY);

            // The JSON names don't always match the enum names, for example "mail" maps to EMAIL.
            // Unknown names become UNDEFINED.
            switch (typeString) {
                case "url":
                    action.setType(Type.URL);
                    break;
                case "call":
                    action.setType(Type.CALL);
                    break;
                case "mail":
                    action.setType(Type.EMAIL);
                    break;
                case "sms":
                    action.setType(Type.SMS);
                    break;
                case "gps":
                    action.setType(Type.GPS);
                    break;
                case "facebook":
                    action.setType(Type.FACEBOOK);
                    break;
                case "skype":
                    action.setType(Type.SKYPE);
                    break;
                case "twitter":
                    action.setType(Type.TWITTER);
                    break;
                case "tab":
                    action.setType(Type.TAB);
                    break;
                case "calendary":
                    action.setType(Type.CALENDARY);
                    break;
                case "form":
                    action.setType(Type.FORM);
                    break;
                default:
                    action.setType(Type.UNDEFINED);
            }

            return action;
        }

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public Date getDateFrom() {
            return dateFrom;
        }

        public void setDateFrom(Date dateFrom) {
            this.dateFrom = dateFrom;
        }

        /**
         * The pattern yyyy-M-d H:m accepts month, day, hour and minute with one or two digits. A
         * string that does not match stores the current moment instead of leaving null, so
         * dateFrom is non-null after this call.
         */
        public void setDateFrom(String dateFromString) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:m");
            try {
                this.dateFrom = sdf.parse(dateFromString);
            } catch (ParseException e) {
                this.dateFrom = new Date();
            }
        }

        public Date getDateTo() {
            return dateTo;
        }

        /**
         * Same pattern and same fallback to the current moment as setDateFrom(String).
         * Action.parse calls this only when date_to exists, so otherwise dateTo stays null.
         */
        public void setDateTo(String dateToString) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:m");
            try {
                this.dateTo = sdf.parse(dateToString);
            } catch (ParseException e) {
                this.dateTo = new Date();
            }
        }

        public void setDateTo(Date dateTo) {
            this.dateTo = dateTo;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSendValues() {
            return sendValues;
        }

        public void setSendValues(boolean sendValues) {
            this.sendValues = sendValues;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isValidate() {
            return validate;
        }

        public void setValidate(boolean validate) {
            this.validate = validate;
        }
    }

    public boolean isSwajp() {
        return swajp;
    }

    public void setSwajp(boolean swajp) {
        this.swajp = swajp;
    }
}
