/*
 * Builds the navigation menu rows, each an icon glyph from an asset font, the item name and a
 * separator line. getView reuses recycled rows through a ViewHolder stored in the view tag, then
 * fills them by calling the setup methods. The colour schema comes from the App singleton's config
 * and is read once in the constructor. All text, icons and separators take its secondary font
 * colour. setData and setSelectedItem replace state and call notifyDataSetChanged so the list
 * redraws.
 */
package cz.nordevio.adamviewer.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.Menu;
import cz.nordevio.adamviewer.util.AdamUtils;

import java.util.List;

public class NavigationListMenuAdapter extends BaseAdapter
{
	public static final String TAG = NavigationListMenuAdapter.class.getSimpleName();

	private final LayoutInflater mInflater;
	private Context mContext;
	private int mSelectedItem;
	private Activity mActivity;
    private List<Menu.Item> mItems;
	private ColorSchema mColorSchema;

	/* CONSTRUCTOR */

	public NavigationListMenuAdapter(Context context, Activity activity, List<Menu.Item> items)
	{
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
		this.mActivity = activity;
		this.mItems = items;
		this.mSelectedItem = 0;
		// App.getInstance() must already hold a config with a colour schema when the adapter is
		// built. Later schema changes are not picked up by this instance.
		this.mColorSchema = App.getInstance().getMobileApps().getConfig().getColorSchema();
	}

	public void setData(List<Menu.Item> items)
	{
		this.mItems = items;
		this.notifyDataSetChanged();
	}

	public void setSelectedItem(int selectedItem)
	{
		this.mSelectedItem = selectedItem;
		notifyDataSetChanged();
	}

    /* VIEW ADAPTER */

	@Override
	public int getCount()
	{
		return this.mItems.size();
	}

	/**
	 * Returns the item's name rather than the Menu.Item, so callers needing the item must use
	 * their own list.
	 */
	@Override
	public String getItem(int position)
	{
		return this.mItems.get(position).getName();
	}

	@Override
	public long getItemId(int position)
	{
		// Every position reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		// The holder is created only when a row is first inflated, and recycled rows reuse it from
		// the tag.
		if(view == null)
		{
			view = this.mInflater.inflate(R.layout.item_navigation_list_menu, null);
			ViewHolder holder = createViewHolder(view);
			view.setTag(holder);
		}

		ViewHolder h = (ViewHolder) view.getTag();
		Menu.Item item = this.mItems.get(position);

		setupMenuItemText(h, item);
		setupMenuItemIcon(h, item);

		// Every row except the last gets a visible coloured separator. The last row's separator is
		// INVISIBLE, so it still takes up layout space.
		if(position != (this.mItems.size() - 1))
		{
			setupSeparator(h);
		}
		else
		{
			h.separator.setVisibility(View.INVISIBLE);
		}

        return view;
    }

	/* SETUP MENU */

	private void setupMenuItemText(ViewHolder holder, Menu.Item item)
	{
		String aux = item.getName();
		// A null or empty name is shown as an empty string.
		String s = ((aux != null) && (!aux.isEmpty())) ? aux : "";

		int textColor = mColorSchema.getFontSecondaryInt();
		holder.text.setTextColor(textColor);
		holder.text.setText(s);
	}

	private void setupMenuItemIcon(ViewHolder holder, Menu.Item item)
	{
		// Rows whose layout has no icon view skip icon setup entirely.
		if (holder.icon != null)
		{
			String font = mContext.getString(R.string.custom_icon_asset);

			// If the custom icon asset string is empty, the Font Awesome asset is used instead.
			if (font.contentEquals(""))
			{
				font = mContext.getString(R.string.font_awesome_asset);
			}

			// The typeface is loaded from assets on every bind of the row.
			Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), font);

			holder.icon.setTypeface(typeface);

			int color = mColorSchema.getFontSecondaryInt();
			holder.icon.setTextColor(color);

			int size = 32;
			holder.icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

			// Custom theme
			String customIcon = mContext.getString(R.string.custom_icon_asset);
			String iconString;

			// This branch runs only when the custom icon font was chosen. Every item then shows
			// the same glyph, a fixed hex code point, and its own icon value is ignored.
			if (font.contentEquals(customIcon))
			{
				iconString = String.valueOf(Character.toChars(Integer.parseInt("0041"
					, 16)));
			}
			else
			{
				// With the Font Awesome font, the item's integer icon is mapped to its glyph
				// string by AdamUtils.getIcon.
				int iconInt = item.getIcon();
				iconString = AdamUtils.getIcon(iconInt);
			}

			holder.icon.setText(iconString);
		}
	}

	/* SETUP SEPARATOR */

	private void setupSeparator(ViewHolder holder) {
		int color = mColorSchema.getFontSecondaryInt();
		holder.separator.setBackgroundColor(color);
		// Visibility is set back to VISIBLE because a recycled view may have been a last row whose
		// separator was hidden.
		holder.separator.setVisibility(View.VISIBLE);
	}

	/* VIEW HOLDER */

	private static class ViewHolder
	{
		TextView icon;
		TextView text;
		View separator;
	}

	private ViewHolder createViewHolder(View view)
	{
		ViewHolder holder = new ViewHolder();
		holder.icon = (TextView) view.findViewById(R.id.icon);
		holder.text = (TextView) view.findViewById(R.id.text);
		holder.separator = view.findViewById(R.id.separator);

		return holder;
	}
}
