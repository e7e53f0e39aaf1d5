/*
 * Checks JsonParser against a sample export file. One test parses the whole export and checks that
 * every screen type gets a tab with its model filled in. Others strip optional keys from the same
 * export and check the defaults, load single tabs into an already parsed app with parseTabs, and
 * expect a JSONException when the "tab" array is gone. The last covers status strings and
 * AdamResponse. Each test reads the file anew through export(), so the edits one test makes never
 * reach another.
 */
package cz.nordevio.adamviewer.parser;

import android.app.Application;
import android.graphics.Color;
import android.view.Gravity;

import org.json.JSONArray;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.Chat;
import cz.nordevio.adamviewer.model.Content;
import cz.nordevio.adamviewer.model.Form;
import cz.nordevio.adamviewer.model.Menu;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Order;
import cz.nordevio.adamviewer.model.Page;
import cz.nordevio.adamviewer.model.Reservation;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.UniItem;
import cz.nordevio.adamviewer.network.AdamClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The plain Application replaces the one the manifest names, so parsing runs on Robolectric's
 * Android classes (Color, Gravity) with no app start-up code before it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonParserTest {

    /**
     * A relative path, resolved against the working directory of the test run.
     */
    private static final String EXPORT = "stubs/cz/nordevio/adamviewer/stub/data/export/100.json";

    private static JSONObject export() throws Exception {
        // Reads the whole file as UTF-8 and builds a new JSONObject on each call, so tests can
        // change the tree freely.
        return new JSONObject(new String(Files.readAllBytes(Paths.get(EXPORT)), StandardCharsets.UTF_8));
    }

    @Test
    public void sampleExportGivesEveryScreenItsData() throws Exception {
        MobileApps apps = JsonParser.getInstance().parse(export());

        // Indexes the tabs by type name; tabs with an id of zero or below are left out, and where
        // two tabs share a type the later one wins.
        Map<Tab.Type.Name, Tab> tabs = new EnumMap<>(Tab.Type.Name.class);
        for (Tab tab : apps.getTabListAll()) {
            if (tab.getId() > 0) {
                tabs.put(tab.getType().getName(), tab);
            }
        }
        for (Tab.Type.Name name : Tab.Type.Name.values()) {
            // Every type name except load and unknown must have a positive-id tab, and those two
            // must have none; the enum name is the message, so a failure names the type.
            assertEquals(name.toString(), name != Tab.Type.Name.load && name != Tab.Type.Name.unknown, tabs.containsKey(name));
        }
        // The main tab id is also the tab whose menu is checked next.
        assertEquals(1000, apps.getMainTabID());

        Menu menu = apps.getTab(1000).getMenu();
        assertTrue(menu.isMain());
        assertEquals(Menu.Display.GRID, menu.getDisplay());
        // In the sample the main menu has 14 items and 2 banners and is shown as a grid.
        assertEquals(14, menu.getItems().size());
        assertEquals(2, menu.getBanners().size());
        assertEquals(2, tabs.get(Tab.Type.Name.loyalty_program).getLoyaltyProgram().getItems().size());

        assertEquals(28, tabs.get(Tab.Type.Name.content).getUni().getUniItems().size());
        assertEquals(2, tabs.get(Tab.Type.Name.article).getArticleList().size());
        assertEquals(Tab.Config.Display.image_list, tabs.get(Tab.Type.Name.article).getConfig().getDisplay());

        Tab pages = tabs.get(Tab.Type.Name.page);
        assertTrue(pages.getConfig().isCalendar());
        // The first category carries its name and two items.
        assertEquals("Kind", pages.getCategories().get(0).getName());
        assertEquals(2, pages.getCategories().get(0).getItems().size());
        Page top = pages.getPageList().get(0);
        assertEquals(Page.KladnoType.TOP, top.getKladnoType());
        assertEquals("Cafe on the Square", top.getTitle());
        assertEquals(Page.KladnoType.BASIC, pages.getPageList().get(1).getKladnoType());
        // The third page has no Kladno type, so the parser leaves it null rather than defaulting
        // to BASIC; its first category id is 1.
        assertEquals(null, pages.getPageList().get(2).getKladnoType());
        assertEquals(1, (int) pages.getPageList().get(2).getCategories().get(0));

        Content html = tabs.get(Tab.Type.Name.html).getContentList().get(0);
        assertEquals(Content.Type.html, html.getType());
        assertTrue(html.getHtml().contains("About us"));
        assertEquals(2, tabs.get(Tab.Type.Name.photo).getContentList().size());
        assertEquals(2, tabs.get(Tab.Type.Name.contact).getOpeningHoursList().size());

        Form form = tabs.get(Tab.Type.Name.form).getForm();
        assertEquals(12, form.getItemList().size());
        assertTrue(form.getItemList().get(0).isRequired());
        // Items are looked up by id (129), not by position in the list.
        assertEquals(Form.Type.HtmlType.radio, form.getItemById(129).getType().getHtmlType());
        assertEquals(2, form.getItemById(129).getSelectionList().size());

        Reservation reservation = tabs.get(Tab.Type.Name.reservation).getReservation();
        assertEquals(3, reservation.getAvailableDayTimeList().size());
        // Entry 1 of the day-time list is day 5, which closes at 23:00.
        Reservation.AvailableDayTime friday = reservation.getAvailableDayTimeList().get(1);
        assertEquals(5, friday.getDay());
        assertEquals("23:00", friday.getTo());

        Order order = tabs.get(Tab.Type.Name.order).getOrder();
        assertEquals(Order.ItemType.select, order.getItemType());
        assertEquals(Order.Authorization.form, order.getAuthorization());
        assertEquals("Salad", order.getItemList().get(1).getName());
        assertEquals(2, order.getDeliveryMethodList().size());

        Chat chat = tabs.get(Tab.Type.Name.chat).getChat();
        assertTrue(chat.isTreeSection());
        assertEquals(2, chat.getSections().size());
        // Chat sections form a tree: the first message of the first section holds one nested
        // message.
        assertEquals(1, chat.getSections().get(0).getMessages().get(0).getMessages().size());

        // The radio info URL points at port 18765 on localhost, the port the local stub backend
        // uses in LimeFlowTest.
        assertEquals("http://127.0.0.1:18765/radio.info/100", apps.getTabRadio().getInfo());
        assertEquals(2, tabs.get(Tab.Type.Name.radio).getBannerList().size());
        assertEquals("https://example.com/", tabs.get(Tab.Type.Name.link).getLink());

        // The client id is read as a string, not a number.
        assertEquals("7", apps.getClient().getId());
        assertEquals(2, apps.getClient().getRegistrationForm().getItemList().size());
        assertEquals(2, apps.getFeedback().getQuestionList().size());
        assertEquals("en", apps.getLanguageList().get(1).getCode());
    }

    @Test
    public void aDefinitionWithoutItsOptionalPartsStillParses() throws Exception {
        // Removes optional keys one by one from a fresh export and checks what the parser puts in
        // their place.
        JSONObject json = export();
        json.getJSONObject("config").remove("background");
        json.getJSONObject("config").getJSONObject("color_schema").remove("font_action");
        json.getJSONObject("client").getJSONObject("form").getJSONArray("item").getJSONObject(0).remove("type");
        JSONArray tabs = json.getJSONArray("tab");
        // Tab 0 is the main menu tab; its menu loses its items.
        tabs.getJSONObject(0).getJSONObject("menu").remove("item");
        JSONArray uni = tabs.getJSONObject(1).getJSONObject("unified_content").getJSONArray("item");
        uni.getJSONObject(0).remove("align");
        uni.getJSONObject(2).remove("image");
        uni.getJSONObject(5).remove("width");
        JSONObject articles = tabs.getJSONObject(2);
        articles.getJSONArray("article").getJSONObject(0).getJSONObject("content").remove("item");
        // The article tab is copied through toString so the copy is independent, given id 1017 and
        // left with no "article" key, then appended as an extra tab.
        JSONObject noArticles = new JSONObject(articles.toString()).put("id", 1017);
        noArticles.remove("article");
        tabs.put(noArticles);
        // Tab 12 is the form tab that is read back below as tab 1012.
        tabs.getJSONObject(12).getJSONObject("form").getJSONArray("item").getJSONObject(0).remove("type");

        MobileApps apps = JsonParser.getInstance().parse(json);
        // With no background object, its show flag is 0.
        assertEquals(0, apps.getConfig().getBackground().getShow());
        // The other action colour still parses when font_action is gone; the missing one is null
        // rather than a default colour.
        assertEquals(Color.parseColor("#2E7D32"), apps.getConfig().getColorSchema().getBgActionInt());
        assertNull(apps.getConfig().getColorSchema().getFontAction());
        // A form item without a type gets HtmlType.unknown, both in the client's registration form
        // and in a form tab.
        assertEquals(Form.Type.HtmlType.unknown, apps.getClient().getRegistrationForm().getItemList().get(0).getType().getHtmlType());
        assertTrue(apps.getTab(1000).getMenu().getItems().isEmpty());
        List<UniItem> items = apps.getTab(1001).getUni().getUniItems();
        // A missing align gives left and vertically centred gravity.
        assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, items.get(0).getGravity());
        assertTrue(items.get(2).getImages().isEmpty());
        // A missing width gives one item per row.
        assertEquals(1, items.get(5).getNumberItemsInRow());
        // An article whose content lost its items still points, through getTabId, at a tab whose
        // unified list is empty.
        assertTrue(apps.getTab(apps.getTab(1002).getArticleList().get(0).getTabId()).getUni().getUniItems().isEmpty());
        assertTrue(apps.getTab(1017).getArticleList().isEmpty());
        assertEquals(Form.Type.HtmlType.unknown, apps.getTab(1012).getForm().getItemList().get(0).getType().getHtmlType());
    }

    @Test
    public void eachLoadedTabReplacesItsOwnPlaceInTheFullList() throws Exception {
        MobileApps apps = JsonParser.getInstance().parse(export());
        // The 14th tab of the export is copied twice under new ids, so the two loads can be told
        // apart.
        JSONObject link = export().getJSONArray("tab").getJSONObject(13);
        // Each call passes a one-tab array and the id of the tab it targets, 1015 and then 1016.
        JsonParser.getInstance().parseTabs(new JSONArray().put(new JSONObject(link.toString()).put("id", 2001)), apps, true, 1015, false);
        JsonParser.getInstance().parseTabs(new JSONArray().put(new JSONObject(link.toString()).put("id", 2002)), apps, true, 1016, false);
        // After both loads, 1015 and 2002 can be found, while 2001 and 1016 cannot.
        assertNotNull(apps.getTab(1015));
        assertNull(apps.getTab(2001));
        assertNull(apps.getTab(1016));
        assertNotNull(apps.getTab(2002));
    }

    @Test
    public void anExportWithoutTabsIsRefused() throws Exception {
        // Without the "tab" array, parse must throw JSONException. fail() throws an
        // AssertionError, which the catch below does not take, so the test also fails if parse
        // returns.
        JSONObject json = export();
        json.remove("tab");
        try {
            JsonParser.getInstance().parse(json);
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void errorAnswersAreRecognised() throws Exception {
        // Only "error" maps to ERROR; any other text, "logged" here, gives UNDEFINED.
        assertEquals(AdamClient.Status.ERROR, JsonParser.parseStatus("error"));
        assertEquals(AdamClient.Status.UNDEFINED, JsonParser.parseStatus("logged"));

        // The message of the first entry in the "error" array becomes getError().
        AdamResponse error = new AdamResponse(new JSONObject("{\"status\":\"error\",\"error\":[{\"message\":\"Wrong password\"}]}"));
        assertTrue(error.hasError());
        assertEquals("Wrong password", error.getError());

        // An "ok" answer with type html has no error and reports the html type.
        AdamResponse voucher = new AdamResponse(new JSONObject("{\"status\":\"ok\",\"type\":\"html\",\"html\":\"<b>1234</b>\"}"));
        assertFalse(voucher.hasError());
        assertEquals(AdamResponse.Type.html, voucher.getType());
    }
}
