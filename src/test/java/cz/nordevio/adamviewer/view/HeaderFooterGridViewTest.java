/*
 * Checks that HeaderFooterGridView pads each header to a full row. With N columns a header takes N
 * adapter positions, the first disabled, and the real items follow them. The column count may come
 * from setNumColumns or from the layout attributes.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class HeaderFooterGridViewTest {

    @Test
    public void aHeaderTakesAWholeRowOfPositionsBeforeTheItems() {
        Context context = RuntimeEnvironment.getApplication();
        HeaderFooterGridView grid = new HeaderFooterGridView(context);
        grid.setNumColumns(3);
        // Four items in three columns.
        grid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c", "d")));
        // Taken before any header exists; the same adapter reports the header afterwards, so it
        // tracks headers added later.
        ListAdapter adapter = grid.getAdapter();
        assertEquals(4, adapter.getCount());
        assertEquals("a", adapter.getItem(0));

        grid.addHeaderView(new TextView(context), false);

        assertEquals(1, grid.getHeaderViewCount());
        // One header row of 3 positions plus 4 items gives 7; position 0 is the header and is not
        // enabled.
        assertEquals(7, adapter.getCount());
        assertFalse(adapter.isEnabled(0));
        // Items start at position 3, after the whole header row, and "d" ends at 6.
        assertEquals("a", adapter.getItem(3));
        assertEquals("d", adapter.getItem(6));
    }

    @Test
    public void aHeaderTakesTheRowOfTheColumnCountSetInTheLayout() {
        Context context = RuntimeEnvironment.getApplication();
        // Here the three columns come only from the numColumns attribute, with no setNumColumns
        // call.
        HeaderFooterGridView grid = new HeaderFooterGridView(context,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.numColumns, "3").build());
        grid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        grid.addHeaderView(new TextView(context), false);

        // Again a full row of 3 for the header, plus 2 items, gives 5.
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("a", grid.getAdapter().getItem(3));
    }
}
