/*
 * Feeds a staggered grid of menu tiles in which adapter position 0 is a full-width logo tile and
 * each later position p shows menu item p - 1. Binding an item sets its label, padding, text size
 * by column count and image through Picasso. A tap refreshes the App singleton's apps from
 * AppPreferences, finds the stored Tab whose id equals the item's tab field, and passes it with
 * the item name to the listener. Text color comes from the color schema taken once from the app
 * config in the constructor.
 */
package cz.nordevio.adamviewer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.listener.RecyclerViewTabShowListener;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.Menu;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.Utils;

public class NavigationRecycleAdapter extends RecyclerView.Adapter<NavigationRecycleAdapter.ViewHolder> {

    private MobileApps mMobileApps;
    private Menu mMenu;
    private Context mContext;
    private RecyclerViewTabShowListener mListener;
    private ColorSchema mColorSchema;
    private String mLogoUrl;

    public NavigationRecycleAdapter(String logoUrl, MobileApps mobileApp, Menu menu, Context c, RecyclerViewTabShowListener l) {
        mMobileApps = mobileApp;
        mMenu = menu;
        mContext = c;
        mListener = l;
        // mobileApp and its config must be non-null here, and the schema object is read only once,
        // at construction.
        mColorSchema = mobileApp.getConfig().getColorSchema();
        mLogoUrl = logoUrl;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_navigation_auto_grid_image, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int mainPosition) {
        // Position 0 is the logo tile and all later positions are menu items, which matches the
        // extra slot added in getItemCount.
        if (mainPosition > 0) {

            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(false);

            // This undoes the logo offset, so adapter position 1 binds items[0] and position 3
            // binds items[2].
            final int position = mainPosition - 1;

            final Menu.Item item = mMenu.getItems().get(position);

            String aux = item.getName();
            String name = "";
            // A null or empty name becomes "", so the equality check below can hide the label
            // without a null check.
            if (aux != null && !aux.isEmpty()) {
                name = aux;
            }

            int textColor = mColorSchema.getFontSecondaryInt();
            holder.mText.setTextColor(textColor);
            holder.mText.setText(name);

            boolean setTitle = mMenu.isText();
            // With titles shown the tile gets 3dp padding on all sides; without titles it keeps
            // only the vertical 3dp, so images reach the column edges.
            if (setTitle) {
                holder.mContainer.setPadding(Utils.dpToPx(mContext, 3), Utils.dpToPx(mContext, 3), Utils.dpToPx(mContext, 3), Utils.dpToPx(mContext, 3));

            } else {
                holder.mContainer.setPadding(0, Utils.dpToPx(mContext, 3), 0, Utils.dpToPx(mContext, 3));
            }

            // Even when the menu shows text, an item with no name hides its label instead of
            // leaving an empty gap.
            if (name.equals("")) {
                setTitle = false;
            }

            if (setTitle) {
                holder.mText.setVisibility(View.VISIBLE);

                // Only 2, 3 and 4 columns set a size (15, 12 and 9); other column counts keep the
                // size from the layout.
                if (mMenu.getColumns() == 2) {
                    holder.mText.setTextSize(15.0f);
                } else if (mMenu.getColumns() == 3) {

                    holder.mText.setTextSize(12.0f);
                } else if (mMenu.getColumns() == 4) {
                    holder.mText.setTextSize(9.0f);
                }
            } else {
                holder.mText.setVisibility(View.GONE);
            }

            // Holders are recycled, so a pending load is cancelled and the old picture cleared
            // first; otherwise a late load or the previous item's image could show on an item that
            // has no image.
            Picasso.with(mContext).cancelRequest(holder.mImage);
            holder.mImage.setImageResource(0);
            if (item.getImage() != null) {
                Picasso.with(mContext).load(item.getImage().getUrl()).into(holder.mImage);
            }

            holder.mContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position >= 0) {
                        App.getInstance().setMobileApps(AppPreferences.getApps());
                        int index = position;
                        // The item is looked up again from mMenu at click time, using the index
                        // captured when the view was bound.
                        Menu.Item item = mMenu.getItems().get(index);

                        // field Tab is tab id
                        int tabID = item.getTab();
                        Tab tab = null;
                        // Linear scan over the stored tabs; if several share the id the last one
                        // wins, and with no match the listener is not called.
                        for (Tab t : AppPreferences.getTabs()) {
                            if (t.getId() == tabID) {
                                tab = t;
                            }
                        }

                        if (tab != null) {
                            mListener.onTabSelected(tab, mMenu.getItems().get(index).getName());
                        }
                    }


                }
            });
        } else {
            // The logo tile hides its label, drops padding and spans all columns; full span is set
            // on every bind because a recycled holder may have been an item tile.
            holder.mText.setVisibility(View.GONE);
            holder.mContainer.setPadding(0, 0, 0, 0);

            Picasso.with(mContext).load(mLogoUrl).into(holder.mImage);
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);

            TypedValue aTypedValue = new TypedValue();
        }
    }


    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    @Override
    public int getItemCount() {
        // One extra slot for the logo tile at position 0.
        return mMenu.getItems().size() + 1;
    }


    /**
     * Caches the image, container and label views of the inflated tile, so binding needs no
     * repeated lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView mImage;
        public LinearLayout mContainer;
        public TextView mText;

        public ViewHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.image);
            mContainer = (LinearLayout) itemView.findViewById(R.id.container);
            mText = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
