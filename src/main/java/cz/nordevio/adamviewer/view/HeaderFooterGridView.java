/*
 * Wraps whatever adapter the grid is given in an inner adapter that places the header rows first,
 * so the grid only ever sees combined positions. The header list belongs to the view and the
 * wrapper reads it on every call. Adding a header or changing the column count therefore only has
 * to notify the current wrapper to re-lay out the grid. Each header sits in a container that
 * measures itself to the grid's inner width, which lets it span the row although the grid gives it
 * one cell. The wrapper forwards change notifications from the items adapter and drops its
 * observer when it is replaced.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with header views above its items. Each header takes a whole row, that is
 * as many positions as the grid has columns: the header in the row's first position,
 * empty cells in the rest. Item positions passed to the listeners count these rows.
 */
public class HeaderFooterGridView extends GridView {

    /**
     * Headers in the order added; header i fills row i, positions i * mNumColumns up to the end of
     * that row.
     */
    private final List<HeaderInfo> mHeaderViewInfos = new ArrayList<>();
    private int mNumColumns; // GridView's constructor sets it through setNumColumns
    /**
     * The wrapper handed to GridView, or null when no adapter is set; kept here so it can be
     * notified and released.
     */
    private HeaderViewGridAdapter mAdapter;

    public HeaderFooterGridView(Context context) {
        super(context);
    }

    public HeaderFooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderFooterGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adds a header row above the items; isSelectable tells whether the header can be clicked
     */
    public void addHeaderView(View view, boolean isSelectable) {
        // The grid measures each cell to the column width; the container widens the header to the
        // whole row.
        FullWidthFixedViewLayout container = new FullWidthFixedViewLayout(getContext());
        container.addView(view);
        HeaderInfo info = new HeaderInfo();
        info.view = view;
        info.viewContainer = container;
        info.isSelectable = isSelectable;
        mHeaderViewInfos.add(info);
        // Headers added before setAdapter need no notification, because the wrapper reads the list
        // live. With 3 columns, getCount grows by 3 per header.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public int getHeaderViewCount() {
        return mHeaderViewInfos.size();
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // Stored after super and before notifying, so the redrawn wrapper computes header rows
        // with the new number of positions per row.
        mNumColumns = numColumns;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unhooks the old wrapper from its items adapter, so later item changes no longer notify a
        // wrapper the grid has dropped.
        if (mAdapter != null) {
            mAdapter.release();
        }
        // Headers added earlier are kept across a new adapter, since they live in the view and not
        // in the wrapper.
        mAdapter = adapter == null ? null : new HeaderViewGridAdapter(adapter);
        super.setAdapter(mAdapter);
    }

    private static class HeaderInfo {
        View view;
        ViewGroup viewContainer;
        boolean isSelectable;
    }

    /**
     * Header container measured to the whole width of the grid
     */
    private class FullWidthFixedViewLayout extends FrameLayout {

        FullWidthFixedViewLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Grid's inner width: a 1080 px grid with 16 px padding on each side gives 1048. The
            // incoming spec's mode is kept, and only its size is replaced.
            int targetWidth = HeaderFooterGridView.this.getMeasuredWidth()
                    - HeaderFooterGridView.this.getPaddingLeft()
                    - HeaderFooterGridView.this.getPaddingRight();
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.getMode(widthMeasureSpec));
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Wraps the items' adapter, putting the header rows before its items
     */
    private class HeaderViewGridAdapter extends BaseAdapter {

        private final ListAdapter mItems;
        /**
         * The grid observes the wrapper, not the items adapter, so item changes are passed on as
         * the wrapper's own notifications.
         */
        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeaderViewGridAdapter(ListAdapter items) {
            mItems = items;
            mItems.registerDataSetObserver(mObserver);
        }

        void release() {
            mItems.unregisterDataSetObserver(mObserver);
        }

        /**
         * For example, 2 headers with 3 columns give 6 positions, 0 to 5, and the first item is at
         * position 6.
         */
        private int getHeaderPositions() {
            return mHeaderViewInfos.size() * mNumColumns;
        }

        @Override
        public int getCount() {
            return getHeaderPositions() + mItems.getCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Filler cells are never enabled, so the grid must ask isEnabled for each position.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < getHeaderPositions()) {
                // Only the row's first cell can be enabled. With 3 columns, position 3 is header 1
                // and counts when that header is selectable; positions 4 and 5 never count.
                return position % mNumColumns == 0 && mHeaderViewInfos.get(position / mNumColumns).isSelectable;
            }
            // Shifts past the header positions: with 6 of them, position 6 becomes item 0.
            return mItems.isEnabled(position - getHeaderPositions());
        }

        @Override
        public Object getItem(int position) {
            if (position < getHeaderPositions()) {
                // Filler cells have no item and return null.
                return position % mNumColumns == 0 ? mHeaderViewInfos.get(position / mNumColumns).view : null;
            }
            return mItems.getItem(position - getHeaderPositions());
        }

        @Override
        public long getItemId(int position) {
            if (position < getHeaderPositions()) {
                // Headers and fillers share the id -1, since they have no id of their own.
                return -1;
            }
            return mItems.getItemId(position - getHeaderPositions());
        }

        @Override
        public boolean hasStableIds() {
            return mItems.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < getHeaderPositions()) {
                ViewGroup headerContainer = mHeaderViewInfos.get(position / mNumColumns).viewContainer;
                if (position % mNumColumns == 0) {
                    // The same container is returned every time, so the header view is never
                    // rebuilt or recycled.
                    return headerContainer;
                }
                // empty cell beside the header, as high as the header
                View filler = new View(parent.getContext());
                // Invisible but still laid out. Its minimum height is the header's current height,
                // which stays 0 until the header has been laid out once.
                filler.setVisibility(View.INVISIBLE);
                filler.setMinimumHeight(headerContainer.getHeight());
                return filler;
            }
            return mItems.getView(position - getHeaderPositions(), convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < getHeaderPositions()) {
                // IGNORE keeps headers and fillers out of the grid's recycler, so the items
                // adapter is never handed one as convertView.
                return AdapterView.ITEM_VIEW_TYPE_IGNORE;
            }
            return mItems.getItemViewType(position - getHeaderPositions());
        }

        @Override
        public int getViewTypeCount() {
            // Only the item types are counted, because header positions use IGNORE.
            return mItems.getViewTypeCount();
        }
    }
}
