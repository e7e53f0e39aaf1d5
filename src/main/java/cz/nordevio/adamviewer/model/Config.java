package cz.nordevio.adamviewer.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App settings read from the "config" object.
 */
public class Config {

    public static final String KEY = "config";
    public static final String BASE_KEY = "base";
    public static final String SIDEBAR_KEY = "sidebar";
    public static final String LIST_KEY = "list";
    public static final String GRID_KEY = "grid";
    public static final String LOGO_KEY = "logo";
    public static final String NAVIGATION_KEY = "navigation";
    public static final String IBEACON_KEY = "ibeacon";


    private Background background;
    /**
     * titles, fontIcons, borders and drawerOverActionbar are not read by parse. They stay false
     * until their setters are called.
     */
    private boolean titles;
    private boolean fontIcons;
    private boolean borders;
    private ColorSchema colorSchema;
    private String logo;
    /**
     * null unless the JSON has the ibeacon key.
     */
    private String ibeacon;

    // konstanty k pojmenovani rozlozeni menu
    public enum Navigation {DRAWER, TABS, GRID, LIST}

    public enum MenuDesign {CIRCLE_TEXT_BELOW, SQUARES, CIRCLES, IMAGES, ROUNDED_IMAGES, SQUARED_IMAGES, LIST, WINDOWS}

    private Navigation navigation;
    private MenuDesign menuDesign;
    
    private int numItemsInGrid;
    private boolean drawerOverActionbar = false;

    /**
     * Parses Config object.
     * @param json
     * @return new Config object
     */
    public static Config parse(JSONObject json) {
        // Builds a Config from JSON. Grid size and menu design are always set to 2 and
        // ROUNDED_IMAGES, whatever the JSON holds.
        Config config = new Config();

        // Background
        JSONObject backgroundJson = json.optJSONObject(Background.KEY);
        // A missing background object is parsed as empty, giving show 0 and src null. The
        // background is therefore never null after parse.
        Background background = Background.parse(backgroundJson != null ? backgroundJson : new JSONObject());
        config.setBackground(background);

        // Logo
        String logo = json.optString(LOGO_KEY);
        // optString never returns null, so logo is never null after parse.
        config.setLogo(logo);

        // Color schema
        try {
            // getJSONObject throws when the key is missing or is not an object. That exception is
            // caught and colorSchema stays null, so callers of getColorSchema must handle null.
            // Bad colour values inside the object do not throw.
            JSONObject colorSchemaJson = json.getJSONObject(ColorSchema.KEY);
            ColorSchema colorSchema = ColorSchema.parse(colorSchemaJson);

            config.setColorSchema(colorSchema);
        } catch (JSONException e) {
        }

        // Navigation
        String navigation = json.optString(NAVIGATION_KEY);
        // optString never returns null, so this switch cannot throw NullPointerException. "base"
        // and "list" both map to LIST. Any other value leaves navigation null, and TABS is never
        // chosen here.
        switch (navigation) {
        case BASE_KEY:
            config.setNavigation(Navigation.LIST);
            break;
        case SIDEBAR_KEY:
            config.setNavigation(Navigation.DRAWER);
            break;
        case GRID_KEY:
            config.setNavigation(Navigation.GRID);
            break;
        case LIST_KEY:
            config.setNavigation(Navigation.LIST);
            break;
        }

        // Number of items in the grid
        config.setNumItemsInGrid(2);

        // Menu design
        config.setMenuDesign(MenuDesign.ROUNDED_IMAGES);

        // The has check keeps ibeacon null, rather than optString's fallback, when the key is
        // absent.
        if (json.has(IBEACON_KEY)) {
            config.setIbeacon(json.optString(IBEACON_KEY));
        }

        return config;
    }

    /**
     * Optional background image. show is an int flag, and only the value 1 loads an image.
     */
    public static class Background {
        public static final String KEY = "background";
        public static final String SHOW_KEY = "show";
        public static final String IMAGE_KEY = "image";
        public static final String SRC_KEY = "src";
        public static final String ID_KEY = "id";

        private int show;
        private String src;

        public static Background parse(JSONObject json) {
            Background background = new Background();

            // optInt gives 0 when the key is missing or not numeric.
            int show = json.optInt(SHOW_KEY);
            background.setShow(show);

            // For any show value other than 1, src stays null.
            if (show == 1) {
                // When show is 1, the image object must be present. Otherwise optJSONObject
                // returns null and the optString call throws NullPointerException.
                String src = json.optJSONObject(IMAGE_KEY).optString(SRC_KEY);
                background.setSrc(src);
            }

            return background;
        }

        /**
         * @return the show
         */
        public int getShow() {
            return show;
        }

        /**
         * @return the src
         */
        public String getSrc() {
            return src;
        }

        /**
         * @param show the show to set
         */
        public void setShow(int show) {
            this.show = show;
        }

        /**
         * @param src the src to set
         */
        public void setSrc(String src) {
            this.src = src;
        }
    }

    /**
     * @return the titles
     */
    public boolean isTitles() {
        return titles;
    }

    /**
     * @return the fontIcons
     */
    public boolean isFontIcons() {
        return fontIcons;
    }

    /**
     * @param fontIcons the fontIcons to set
     */
    public void setFontIcons(boolean fontIcons) {
        this.fontIcons = fontIcons;
    }

    /**
     * @return the borders
     */
    public boolean isBorders() {
        return borders;
    }

    /**
     * @return the colorSchema
     */
    public ColorSchema getColorSchema() {
        return colorSchema;
    }

    /**
     * @return the logo
     */
    public String getLogo() {
        return logo;
    }

    /**
     * @return the ibeacon
     */
    public String getIbeacon() {
        return ibeacon;
    }

    /**
     * @return the navigation
     */
    public Navigation getNavigation() {
        return navigation;
    }

    /**
     * @return the menuDesign
     */
    public MenuDesign getMenuDesign() {
        return menuDesign;
    }

    /**
     * @return the numItemsInGrid
     */
    public int getNumItemsInGrid() {
        return numItemsInGrid;
    }

    public boolean isDrawerOverActionbar() {
        return drawerOverActionbar;
    }

    /**
     * @param borders the borders to set
     */
    public void setBorders(boolean borders) {
        this.borders = borders;
    }

    /**
     * @param titles the titles to set
     */
    public void setTitles(boolean titles) {
        this.titles = titles;
    }

    /**
     * @param colorSchema the colorSchema to set
     */
    public void setColorSchema(ColorSchema colorSchema) {
        this.colorSchema = colorSchema;
    }

    /**
     * @param logo the logo to set
     */
    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * @param ibeacon the ibeacon to set
     */
    public void setIbeacon(String ibeacon) {
        this.ibeacon = ibeacon;
    }


    /**
     * @param navigation the navigation to set
     */
    public void setNavigation(Navigation navigation) {
        this.navigation = navigation;
    }

    /**
     * @param menuDesign the menuDesign to set
     */
    public void setMenuDesign(MenuDesign menuDesign) {
        this.menuDesign = menuDesign;
    }

    /**
     * @param numItemsInGrid the numItemsInGrid to set
     */
    public void setNumItemsInGrid(int numItemsInGrid) {
        this.numItemsInGrid = numItemsInGrid;
    }

    public void setDrawerOverActionbar(boolean drawerOverActionbar) {
        this.drawerOverActionbar = drawerOverActionbar;
    }

    /**
     * @param background the background to set
     */
    public void setBackground(Background background) {
        this.background = background;
    }

    /**
     * @return the background
     */
    public Background getBackground() {
        return background;
    }
}
