/*
 * Base for spinner adapters: keeps the caller's item list, a context and a LayoutInflater built
 * once from that context, and answers count, item and id lookups from the list, so subclasses only
 * build the views.
 */
package cz.nordevio.adamviewer.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Spinner adapter over a list of items; subclasses build the item and drop-down views
 */
public abstract class BaseSpinnerAdapter<T> extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    protected List<T> mDataList;

    public BaseSpinnerAdapter(Context context, List<T> dataList) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mDataList = dataList;
    }

    public Context getContext() {
        return mContext;
    }

    public LayoutInflater getLayoutInflater() {
        return mLayoutInflater;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so a spinner can be set up before its data arrives.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public T getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when the list changes.
        return position;
    }
}
