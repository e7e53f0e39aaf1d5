/*
 * Checks that BlogListAdapter fills a date row's text even when it is handed a recycled view built
 * for a title row. The sample definition is parsed into App first, so views that read App's config
 * find one.
 */
package cz.nordevio.adamviewer.adapter;

import android.widget.ListView;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.TestStart;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.parser.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BlogListAdapterTest {

    @Test
    public void aDateRowShowsTheDateAlsoInARowOfAnotherType() throws Exception {
        // The definition goes straight into App, with no splash and no network.
        App.getInstance().setMobileApps(JsonParser.getInstance().parse(TestStart.sample()));
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        BlogListAdapter.BlogItem title = new BlogListAdapter.BlogItem();
        title.setType(BlogListAdapter.BlogItem.Type.title);
        title.setTitle("Concert");
        BlogListAdapter.BlogItem date = new BlogListAdapter.BlogItem();
        date.setType(BlogListAdapter.BlogItem.Type.date);
        date.setDate("1.5.2030");
        // Position 0 is the title row and position 1 is the date row, shown as a list without
        // times.
        BlogListAdapter adapter = new BlogListAdapter(activity);
        adapter.setData(Arrays.asList(title, date), Tab.Config.Display.list, Tab.Config.ShowTime.unknown);
        ListView list = new ListView(activity);

        // With no view to reuse, the date row builds its own and shows the date.
        assertEquals("1.5.2030", ((TextView) adapter.getView(1, null, list).findViewById(R.id.tv1)).getText().toString());
        // the list hands back the title's row for the date
        assertEquals("1.5.2030", ((TextView) adapter.getView(1, adapter.getView(0, null, list), list).findViewById(R.id.tv1)).getText().toString());
    }
}
