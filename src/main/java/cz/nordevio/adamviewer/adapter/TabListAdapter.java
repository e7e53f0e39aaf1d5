/*
 * Shows a list of tabs as rows holding only each tab's name, reusing recycled rows through a
 * single-field ViewHolder tag.
 */
package cz.nordevio.adamviewer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseListAdapter;
import cz.nordevio.adamviewer.model.Tab;

import java.util.List;

public class TabListAdapter extends BaseListAdapter<Tab> {

    private List<Tab> tabs;

    public TabListAdapter(Context context, List<Tab> tabs) {
        super(context);
        this.tabs = tabs;
        // Sets the inherited mDataList field directly rather than going through setData, so the
        // adapter shares the caller's list object.
        mDataList = tabs;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // ViewHolder
        if (view == null) {
            // The title view is looked up only for newly inflated rows. Recycled rows reuse the
            // holder stored in their tag.
            view = getInflater().inflate(R.layout.item_tab,null);
            ViewHolder h = new ViewHolder();
            h.title = (TextView)view.findViewById(R.id.tv1);
            view.setTag(h);
        }
        // Setting data
        final ViewHolder h = (ViewHolder)view.getTag();
        final Tab tab = getItem(position);

        h.title.setText(tab.getName());
        return view;
    }

    private static class ViewHolder {
        TextView  title;
    }
}
