/*
 * Holds the loaded application model: configuration, tabs, languages, client, feedback and
 * authentication. All tabs live in tabListAll and are looked up by id through getTab. getTabList
 * derives the navigation tabs from the main tab's menu items, and setupDesign picks the navigation
 * style from that menu's display. setCachedTabs and setCachedTabsList rebuild the current lists
 * from a cached baseline, swapping one entry for a new group.
 */
package cz.nordevio.adamviewer.model;

import android.util.Log;

import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.LOG;

import java.util.ArrayList;
import java.util.List;

public class MobileApps {
    /**
     * -1 marks that no main tab is set, which setupDesign and getTabList check for.
     */
    private int mainTabID = -1;
    Feedback feedback;
    Config config;
    private Authentication authentication;
    private Client client;
    private Radio tabRadio;
    private List<Tab> tabList;
    private List<Tab> cachedTabListAll;
    private List<Tab> tabListAll;
    private List<Integer> cachedTabListIntegers;
    private List<Integer> tabListIntegers;
    private List<Language> languageList;
    public boolean loadedOffline = false;
    private String share_url = "";

    /**
     * Writes this instance's config, which must already be set. GRID or LIST display gives GRID
     * navigation, SIDEMENU gives DRAWER and TAB gives TABS; ARTICLE or a menu-less tab leaves
     * navigation unchanged.
     */
    public void setupDesign(MobileApps values) {
        int mainTabID = values.getMainTabID();
        if (mainTabID != -1) {
            this.mainTabID = mainTabID;

            Tab tab = values.getTab(mainTabID);
            Menu menu = tab.getMenu();
            if (menu != null) {
                if (menu.getDisplay() == Menu.Display.GRID || menu.getDisplay() == Menu.Display.LIST) {
                    config.setNavigation(Config.Navigation.GRID);
                } else if (menu.getDisplay() == Menu.Display.SIDEMENU) {
                    config.setNavigation(Config.Navigation.DRAWER);
                } else if (menu.getDisplay() == Menu.Display.TAB) {
                    config.setNavigation(Config.Navigation.TABS);
                }
            }
        }
    }

    // Application data.
    public Config getConfig() {
        return config;
    }

    /**
     * Reads the main tab id from the application-wide instance and rebuilds the list on each call,
     * one entry per main-menu item resolved by getTab, so an unknown tab id adds null. With no
     * main tab it returns the last built list, or null.
     */
    public List<Tab> getTabList() {
        MobileApps values =  App.getInstance().getMobileApps();
        int mainTabID = values.getMainTabID();


        if (mainTabID != -1) {
            Tab mainTab = App.getInstance().getMobileApps().getTab(mainTabID);
            tabList = new ArrayList<>();

            for (Menu.Item item : mainTab.getMenu().getItems()) {
                tabList.add(getTab(item.getTab()));
            }

            LOG.print(this, "tabList size: " + tabList.size());
        }

        return tabList;
    }

    public Feedback getFeedback() {
        return feedback;
    }

    public List<Language> getLanguageList() {
        return languageList;
    }

    public Client getClient() {
        if (client == null) {
            client = new Client();
        }

        return client;
    }

    public Radio getTabRadio() {
        return tabRadio;
    }

    public Authentication getAuthentication() {
        return authentication;
    }

    public List<Tab> getTabListAll() {
        return tabListAll;
    }

    public Tab getTab(int tabId) {
        Log.d("Alex","getting"+String.valueOf(tabListAll.size()));
        for (Tab tab : tabListAll) {

            if (tab.getId() == tabId) {

                return tab;
            }
        }

        return null;
    }

    public int getMainTabID() {
        return mainTabID;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public void setTabList(List<Integer> tabList) {
        this.tabListIntegers = tabList;
        this.cachedTabListIntegers = tabList;
    }

    public void setFeedback(Feedback feedback) {
        this.feedback = feedback;
    }

    public void setLanguageList(List<Language> languageList) {
        this.languageList = languageList;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public void setTabRadio(Radio tabRadio) {
        this.tabRadio = tabRadio;
    }

    public void setAuthentication(Authentication authentication) {
        this.authentication = authentication;
    }

    /**
     * One list object becomes both current and cached, so in-place changes by updateTab or
     * addTabAndGenerateUniqueTabId also alter the baseline until setCachedTabs swaps in a copy.
     */
    public void setTabListAll(List<Tab> tabList) {

        AppPreferences.setTabs(tabList);
        this.tabListAll = tabList;
        this.cachedTabListAll = tabList;
    }

    public void setMainTabID(int mainTabID) {
        this.mainTabID = mainTabID;

    }

    /**
     * Starts from a fresh copy of the baseline, so repeated calls do not stack. The first tab with
     * tabid is removed and list is appended at the end, e.g. ids 1, 2, 3 with tabid 2 and new tabs
     * 7, 8 give 1, 3, 7, 8.
     */
    public void setCachedTabs(int tabid, List<Tab> list)
    {
        this.tabListAll = new ArrayList<>(cachedTabListAll);
        for (int x = 0; x < this.tabListAll.size(); x++) {
            if (this.tabListAll.get(x).getId() == tabid) {
                this.tabListAll.remove(x);
                for (Tab t : list) {
                    this.tabListAll.add(t);
                }
                break;
            }
        }

    }
    public void setCachedTabsList(int tabid, List<Integer> list)
    {
        this.tabListIntegers = new ArrayList<>(cachedTabListIntegers);
        for (int x = 0; x < this.tabListIntegers.size(); x++) {
            if (this.tabListIntegers.get(x) == tabid) {
                // x is an int, so remove(x) drops the element at index x rather than a matching
                // value.
                this.tabListIntegers.remove(x);
                for (Integer t : list) {
                    this.tabListIntegers.add(t);
                }
                break;
            }
        }

    }


    /**
     * Replaces every tab with a matching id in place; tabs without a match are ignored, not added.
     */
    public void updateTab(List<Tab> list)
    {
        for(Tab t: list)
        {
            for (int x = 0; x < this.tabListAll.size(); x++) {
                if (t.getId() == this.tabListAll.get(x).getId()) {
                    this.tabListAll.set(x,t);

                }
            }
        }
    }

    public void addTabAndGenerateUniqueTabId(Tab t) {
        // The id is the negated size before adding, e.g. with five tabs the new one gets -5.
        t.setId(-this.tabListAll.size());
        this.tabListAll.add(t);
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }
}
