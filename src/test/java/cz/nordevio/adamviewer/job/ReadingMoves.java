/*
 * Test helpers that act out a user's moves and read back what the screen shows, plus builders for
 * the app definitions the stub backend serves to those screens. The moves act through the app
 * singleton's downloaded definition, the main grid and list adapters, and each move idles the main
 * looper so posted fragment work has run before the caller reads the container fragment. The
 * builders copy the sample definition, append tabs and matching menu items to it, and register the
 * result with the backend for the tests to load.
 */
package cz.nordevio.adamviewer.job;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.TestStart;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.model.Menu;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.stub.AdamBackend;
import cz.nordevio.adamviewer.view.HeaderFooterGridView;

import org.json.JSONArray;
import org.json.JSONObject;


import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does on the screens of articles, pages, HTML, web view, links and photos, and the app definitions served for them
 */
class ReadingMoves {

    // ---- the user's moves ----

    static Fragment open(MainActivity a, String name) throws Exception {
        // The match is looked up in the main tab's menu of the definition already held by the app,
        // and the search has no bound, so the name must be present there.
        MobileApps apps = App.getInstance().getMobileApps();
        Menu menu = apps.getTab(apps.getMainTabID()).getMenu();
        int index = 0;
        while (!menu.getItems().get(index).getName().equals(name)) {
            index++;
        }
        HeaderFooterGridView grid = (HeaderFooterGridView) a.findViewById(R.id.grid);
        // With a header the first row of the grid is taken by it, so the position is shifted by
        // one row of columns: with 3 columns and the item at index 2, position 5 is clicked.
        grid.performItemClick(null, index + (grid.getHeaderViewCount() > 0 ? menu.getColumns() : 0), 0);
        return shown(a);
    }

    static Fragment tap(MainActivity a, ListView list, int position) {
        // The clicked view is built by the adapter, so it exists even when the list has laid out
        // no child views.
        list.performItemClick(row(list, position), position, 0);
        return shown(a);
    }

    static void back(MainActivity a) {
        a.onBackPressed();
        // Idling lets the back-stack change run, so a following shown() sees the screen the user
        // returns to.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment shown(MainActivity a) {
        // Pending fragment transactions run only when the looper is idled; without this the
        // previous fragment would still be found in the container.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static Intent started(MainActivity a) {
        // The shadow hands out started intents in order and removes each one it returns, so a
        // second call gives the next intent.
        return shadowOf(a).getNextStartedActivity();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String html(View webView) {
        // Reads the data of the last loadDataWithBaseURL call, so the page must have been loaded
        // that way.
        return shadowOf((WebView) webView).getLastLoadDataWithBaseURL().data;
    }

    // ---- served definitions: the sample app with more tabs in its menu ----

    static void serve(AdamBackend backend, JSONObject... tabs) throws Exception {
        // Each extra tab is appended to the tab array and gets a menu item in the first tab's
        // menu, pointing at its id with icon 1 and its name, after the items already there; the
        // whole definition is then served as app "100".
        JSONObject app = TestStart.sample();
        JSONArray items = app.getJSONArray("tab").getJSONObject(0).getJSONObject("menu").getJSONArray("item");
        for (JSONObject tab : tabs) {
            app.getJSONArray("tab").put(tab);
            items.put(new JSONObject().put("tab", tab.getInt("id")).put("icon", 1).put("name", tab.getString("name")));
        }
        backend.define("100", app);
    }

    static JSONObject tab(int id, String name, String type, String display) throws Exception {
        // The tab's type always has id 1 and the given name; with a null display no config is
        // added, otherwise the config carries the display and show_time "no".
        JSONObject tab = new JSONObject().put("id", id).put("name", name).put("type", new JSONObject().put("id", 1).put("name", type));
        return display == null ? tab : tab.put("config", new JSONObject().put("display", display).put("show_time", "no"));
    }

    static JSONObject pageTab(int id, String name, String display) throws Exception {
        // Gives two pages whose titles carry the display, for display "grid" "First grid" and
        // "Second grid", with bodies "<p>One</p>" and "<p>Two</p>".
        return tab(id, name, "page", display).put("page", new JSONArray()
                .put(page("First " + display, "<p>One</p>")).put(page("Second " + display, "<p>Two</p>")));
    }

    static JSONObject page(String title, String html) throws Exception {
        // Subtitle and link are empty, the date lies in the future, the image is fetched from the
        // stub's port 18765, and the content is a single html block with id 1.
        return new JSONObject().put("title", title).put("subtitle", "").put("date_from", "2030-05-01 08:00:00").put("link", "")
                .put("img_url", "http://127.0.0.1:18765/img/sample.png")
                .put("content", new JSONArray().put(new JSONObject().put("id", 1).put("type", "html").put("html", html)));
    }
}
