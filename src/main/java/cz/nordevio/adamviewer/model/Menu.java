/*
 * Builds a menu model from JSON. Menu.parse reads the main flag and image, then an optional
 * setting object that picks layout, illustration, shape, columns and the text and outline flags,
 * then the item and banner arrays, with Item.parse handling each entry. The string setters for
 * display and shape map JSON words onto enums and choose a default for anything unrecognised.
 * Fields that parse leaves untouched keep Java defaults: null for enums and banners, 0 for columns
 * and false for flags.
 */
package cz.nordevio.adamviewer.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Menu {
    public static final String TYPE = "menu";

    public static final String MAIN_KEY = "main";
    public static final String IMAGE_KEY = "image";
    public static final String SETTING_KEY = "setting";
    public static final String ITEM_KEY = "item";
    public static final String NAME_KEY = "name";

    public static final String SIDEMENU_KEY = "sidemenu";
    public static final String LIST_KEY = "list";
    public static final String TAB_KEY = "tab";
    public static final String ARTICLE_KEY = "article";
    public static final String GRID_KEY = "grid";

    public static final String ILLUSTRATION_KEY = "illustration";
    public static final String COLUMNS_KEY = "columns";
    public static final String SHAPE_KEY = "shape";
    public static final String BANNER_KEY = "banner";
    public static final String OUTLINE_KEY = "outline";
    public static final String DESCRIPTION_KEY = "description";

    public static final String EVENT_DATE = "event_date";
    public static final String DISPLAY_KEY = "display";
    public static final String TEXT_KEY = "text";
    public static final String ICON_KEY = "icon";
    private List<Item> items = new ArrayList<>();


    private boolean text;
    private boolean outline;
    private boolean main;
    private Illustration illustration;
    private Shape shape;
    private UniImage image;
    private List<Banner> banners;
    private Display display;
    private int columns;

    public static Menu parse(JSONObject obj) {
        Menu menu = new Menu();

        // The value is compared through its string form, so both the string "1" and the number 1
        // set main; anything else leaves it false.
        if (obj.has(MAIN_KEY) && obj.optString(MAIN_KEY).equals("1")) {
            menu.setMain(true);
        }

        if (obj.has(IMAGE_KEY)) {
            // optJSONObject yields null when the value is not an object, and that null is passed
            // on to UniImage.parse.
            UniImage uniImage = UniImage.parse(obj.optJSONObject(IMAGE_KEY));
            menu.setImage(uniImage);
        } else {
            menu.setImage(null);
        }

        JSONObject settingsJson = obj.optJSONObject(SETTING_KEY);
        // Without a setting object, illustration, display and shape stay null, columns stays 0,
        // and text and outline stay false.
        if (settingsJson != null) {
            if (settingsJson.has(ILLUSTRATION_KEY) && settingsJson.optString(ILLUSTRATION_KEY).equals("image")) {
                menu.setIllustration(Illustration.IMAGE);
            } else if (settingsJson.has(ILLUSTRATION_KEY) && settingsJson.optString(ILLUSTRATION_KEY).equals("icon")) {
                menu.setIllustration(Illustration.ICON);
            } else {
                // Any other value, or no illustration key, gives UNDEFINED.
                menu.setIllustration(Illustration.UNDEFINED);
            }

            // Columns is only overwritten when given, so otherwise it stays 0.
            if (settingsJson.has(COLUMNS_KEY)) {
                menu.setColumns(settingsJson.optInt(COLUMNS_KEY));
            }

            // optString returns an empty string for a missing key, which setDisplay(String) maps
            // to ARTICLE, so the string switch never receives null from here.
            menu.setDisplay(settingsJson.optString(DISPLAY_KEY));

            // Shape is set only when present, so without the key it stays null rather than taking
            // setShape's CIRCLE default.
            if (settingsJson.has(SHAPE_KEY)) {
                menu.setShape(settingsJson.optString(SHAPE_KEY));
            }

            if (settingsJson.has(TEXT_KEY) && settingsJson.optString(TEXT_KEY).equals("1")) {
                menu.setText(true);
            } else {
                menu.setText(false);
            }

            // Outline is only ever switched on here; a value other than 1 or a missing key leaves
            // the default false.
            int outline = settingsJson.optInt(OUTLINE_KEY);
            if (settingsJson.has(OUTLINE_KEY) && outline == 1) {
                menu.setOutline(true);
            }
        }

        // The item list is always replaced, with an empty list when the key is missing.
        List<Item> items = new ArrayList<>();
        JSONArray itemsJson = obj.optJSONArray(ITEM_KEY);

        if (itemsJson != null) {
            for (int i = 0; i < itemsJson.length(); i++) {
                JSONObject jsonItem = itemsJson.optJSONObject(i);
                Item item = Item.parse(jsonItem);
                items.add(item);
            }
        }

        menu.setItems(items);

        // An absent key leaves banners null, while a present but non-array value gives an empty
        // list. hasBanners treats both as having no banners.
        if (obj.has(BANNER_KEY)) {
            JSONArray bannerArray = obj.optJSONArray(BANNER_KEY);
            List<Banner> bannerList = new ArrayList<>();

            if (bannerArray != null) {
                for(int i = 0; i < bannerArray.length(); i++) {
                    JSONObject aux = bannerArray.optJSONObject(i);
                    Banner banner = Banner.parse(aux);
                    bannerList.add(banner);
                }
            }

            menu.setBanners(bannerList);
        }

        return menu;
    }

    public boolean hasBanners() {
        return this.banners != null && this.banners.size() > 0;
    }

    public boolean isText() {
        return text;
    }

    public List<Item> getItems() {
        return items;
    }

    public List<Banner> getBanners() {
        return banners;
    }

    public boolean isMain() {
        return main;
    }

    public Display getDisplay() {
        return display;
    }

    public Illustration getIllustration() {
        return illustration;
    }

    public Shape getShape() {
        return shape;
    }

    public UniImage getImage() {
        return image;
    }

    public int getColumns() {
        return columns;
    }

    public void setText(boolean text) {
        this.text = text;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    public void setDisplay(Display display) {
        this.display = display;
    }

    /**
     * Matches the JSON display word exactly, and unknown words fall back to ARTICLE, e.g. "Grid"
     * gives ARTICLE. The key constants can serve as case labels because they are compile-time
     * constants. display must not be null, since a switch on a null string throws
     * NullPointerException.
     */
    public void setDisplay(String display) {
        switch (display) {
            case GRID_KEY:
                this.display = Display.GRID;
                break;
            case SIDEMENU_KEY:
                this.display = Display.SIDEMENU;
                break;
            case TAB_KEY:
                this.display = Display.TAB;
                break;
            case LIST_KEY:
                this.display = Display.LIST;
                break;
            case ARTICLE_KEY:
                this.display = Display.ARTICLE;
                break;
            default:
                this.display = Display.ARTICLE;
                break;
        }
    }

    public void setIllustration(Illustration illustration) {
        this.illustration = illustration;
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    /**
     * "squere" and "square" both give SQUARE; anything else, including an empty string, gives
     * CIRCLE. A null name throws NullPointerException in the switch.
     */
    public void setShape(String shapeName) {
        switch (shapeName) {
            case "squere":
            case "square":
                this.shape = Shape.SQUARE;
                break;
            case "circle":
                this.shape = Shape.CIRCLE;
                break;
            case "auto":
                this.shape = Shape.AUTO;
                break;
            default:
                this.shape = Shape.CIRCLE;
                break;
        }
    }

    public void setImage(UniImage image) {
        this.image = image;
    }

    public boolean isOutline() {
        return outline;
    }

    public void setOutline(boolean outline) {
        this.outline = outline;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public enum Display {
        GRID,
        SIDEMENU,
        TAB,
        LIST,
        ARTICLE
    }

    public enum Illustration {
        ICON,
        IMAGE,
        UNDEFINED
    }

    public enum Shape {
        SQUARE,
        CIRCLE,
        AUTO
    }

    /**
     * One menu entry, linking to a tab by its id and carrying an icon number, an image and texts.
     */
    public static class Item {
        private int id;
        private String name;
        private int icon;
        private int tab;
        private UniImage image;
        private String description;
        private String eventDate;

        /**
         * id is not read from JSON and stays 0. Tab and icon stay 0, and image stays null, when
         * their keys are absent.
         */
        public static Item parse(JSONObject obj) {
            Item item = new Item();

            if (obj.has(TAB_KEY)) {
                int itemTab = obj.optInt(TAB_KEY);
                item.setTab(itemTab);
            }

            if (obj.has(ICON_KEY)) {
                int itemIcon = obj.optInt(ICON_KEY);
                item.setIcon(itemIcon);
            }

            if (obj.has(IMAGE_KEY)) {
                UniImage uniImage = UniImage.parse(obj.optJSONObject(IMAGE_KEY));
                item.setImage(uniImage);
            }

            // Absent keys and explicit JSON nulls both become an empty string, so name,
            // description and event date are never null after parsing.
            if (obj.has(NAME_KEY) && !obj.isNull(NAME_KEY)) {
                item.setName(obj.optString(NAME_KEY));
            } else {
                item.setName("");
            }

            if (obj.has(DESCRIPTION_KEY) && !obj.isNull(DESCRIPTION_KEY)) {
                item.setDescription(obj.optString(DESCRIPTION_KEY));
            } else {
                item.setDescription("");
            }

            if (obj.has(EVENT_DATE) && !obj.isNull(EVENT_DATE)) {
                item.setEventDate(obj.optString(EVENT_DATE));
            } else {
                item.setEventDate("");
            }

            return item;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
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

        public int getTab() {
            return tab;
        }

        public void setTab(int tab) {
            this.tab = tab;
        }

        public UniImage getImage() {
            return image;
        }

        public void setImage(UniImage image) {
            this.image = image;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getEventDate() {
            return eventDate;
        }

        public void setEventDate(String date) {
            this.eventDate = date;
        }
    }
}
