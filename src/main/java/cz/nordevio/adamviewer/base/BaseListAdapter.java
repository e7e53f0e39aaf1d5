/*
 * Keeps the items and a LayoutInflater for its subclasses; setData replaces the list and tells the
 * attached list to redraw, and the count is 0 until data are set.
 */
package cz.nordevio.adamviewer.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.nordevio.adamviewer.model.Tab;

import java.util.List;

/**
 * List adapter over a list of items; subclasses build the views
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    protected List<T> mDataList;

    public BaseListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return mContext;
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    public void setData(List<T> data) {
        // The list is kept as given, not copied; later changes by the caller show only after
        // another notify.
        mDataList = data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mDataList;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public T getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    /**
     * Shows the date in the view, unless the tab's config hides it
     */
    protected void showTime(Tab.Config.ShowTime showTime, TextView view, String date) {
        // Only the value no hides the date; every other value, null included, shows it.
        if (showTime == Tab.Config.ShowTime.no) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(date);
        }
    }
}
