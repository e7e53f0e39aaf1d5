/*
 * Describes one tab of the app and the data it can carry. Type names the kind of tab through its
 * Name enum, and the other fields hold what a tab may need: raw html and link strings, form, uni,
 * menu, chat, radio, reservation and order objects, and lists of articles, banners, categories,
 * pages, contents and opening hours. Config adds display settings. Any field not set stays null, 0
 * or false, so it must be checked before use. isInMainMenu is the one derived value, computed from
 * menu.
 */
package cz.nordevio.adamviewer.model;

import java.util.List;

public class Tab {
    private int id;
    private String name;
    private Type type;
    private boolean refresh;
    private Config config;
    private Form form;
    private Uni uni;
    private Menu menu;
    /**
     * loyaltyProgram reuses the Menu type rather than a type of its own.
     */
    private Menu loyaltyProgram;
    private Chat chat;
    private Radio radio;
    /**
     * reservation and order hold the Reservation and Order models from this package.
     */
    private Reservation reservation;
    private Order order;
    /**
     * html, link and loadLink are kept as raw strings, with no parsing or checks.
     */
    private String html;
    private String link;
    private String loadLink;
    /**
     * Each list is stored by reference and is null until set, not empty.
     */
    private List<Article> articleList;
    private List<Banner> bannerList;
    /**
     * categories holds CategoryPage objects, unlike Page.categories, which holds integer ids.
     */
    private List<CategoryPage> categories;
    private List<Page> pageList;
    private List<Content> contentList;
    private List<OpeningHours> openingHoursList;

    /**
     * The tab holding the main menu of the app.
     */
    public boolean isInMainMenu() {
        // The null check comes first, so a tab without a menu returns false instead of throwing;
        // otherwise the answer is whatever isMain() reports.
        return menu != null && menu.isMain();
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

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public Form getForm() {
        return form;
    }

    public void setForm(Form form) {
        this.form = form;
    }

    public Uni getUni() {
        return uni;
    }

    public void setUni(Uni uni) {
        this.uni = uni;
    }

    public Menu getMenu() {
        return menu;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public Menu getLoyaltyProgram() {
        return loyaltyProgram;
    }

    public void setLoyaltyProgram(Menu loyaltyProgram) {
        this.loyaltyProgram = loyaltyProgram;
    }

    public Chat getChat() {
        return chat;
    }

    public void setChat(Chat chat) {
        this.chat = chat;
    }

    public Radio getRadio() {
        return radio;
    }

    public void setRadio(Radio radio) {
        this.radio = radio;
    }

    public Reservation getReservation() {
        return reservation;
    }

    public void setReservation(Reservation reservation) {
        this.reservation = reservation;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLoadLink(String loadLink) {
        this.loadLink = loadLink;
    }

    public List<Article> getArticleList() {
        return articleList;
    }

    public void setArticleList(List<Article> articleList) {
        this.articleList = articleList;
    }

    public List<Banner> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<Banner> bannerList) {
        this.bannerList = bannerList;
    }

    public List<CategoryPage> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryPage> categories) {
        this.categories = categories;
    }

    public List<Page> getPageList() {
        return pageList;
    }

    public void setPageList(List<Page> pageList) {
        this.pageList = pageList;
    }

    public List<Content> getContentList() {
        return contentList;
    }

    public void setContentList(List<Content> contentList) {
        this.contentList = contentList;
    }

    public List<OpeningHours> getOpeningHoursList() {
        return openingHoursList;
    }

    public void setOpeningHoursList(List<OpeningHours> openingHoursList) {
        this.openingHoursList = openingHoursList;
    }

    /**
     * Type pairs an int id with a Name and an icon Image, which may be null.
     */
    public static class Type {
        private int id;
        private Name name;
        private Image icon;

        /**
         * The constants are lowercase, including loyalty_program, so Name.valueOf needs an exact
         * lowercase match; unknown is a constant of its own, distinct from a null name.
         */
        public enum Name {
            content,
            article,
            page,
            html,
            webview,
            photo,
            reservation,
            chat,
            order,
            menu,
            contact,
            radio,
            form,
            link,
            loyalty_program,
            cards,
            vouchers,
            load,
            unknown
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public Name getName() {
            return name;
        }

        public void setName(Name name) {
            this.name = name;
        }

        public Image getIcon() {
            return icon;
        }

        public void setIcon(Image icon) {
            this.icon = icon;
        }
    }

    /**
     * Config holds display options: a Display layout, a ShowTime value and a calendar flag,
     * defaulting to null, null and false.
     */
    public static class Config {
        private Display display;
        private ShowTime showTime;
        private boolean calendar;

        /**
         * Display has six layouts and no default is picked, so an unset display is null.
         */
        public enum Display {
            list,
            image_list,
            modern_list,
            design2,
            design3,
            viewpager
        }

        /**
         * ShowTime has only no and unknown.
         */
        public enum ShowTime {
            no,
            unknown
        }

        public Display getDisplay() {
            return display;
        }

        public void setDisplay(Display display) {
            this.display = display;
        }

        public ShowTime getShowTime() {
            return showTime;
        }

        public void setShowTime(ShowTime showTime) {
            this.showTime = showTime;
        }

        public boolean isCalendar() {
            return calendar;
        }

        public void setCalendar(boolean calendar) {
            this.calendar = calendar;
        }
    }
}
