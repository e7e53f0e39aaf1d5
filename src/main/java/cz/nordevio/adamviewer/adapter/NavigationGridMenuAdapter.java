/*
 * Builds grid menu cells whose look is set by the Menu passed to setData: shape, illustration kind
 * (icon or image), outline flag, text flag and column count. setData must run before the grid
 * queries the adapter, because getCount and getView read menu directly. When a cell is first
 * inflated, setupGridMenuItem picks a layout from shape, illustration and outline. getView then
 * sets the label and either draws the border and a font icon or loads an image through Picasso.
 * Sizes come from the x value of Utils.getScreenDimensions() divided by menu.getColumns(), not
 * from the columns constructor argument.
 */
package cz.nordevio.adamviewer.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.Menu;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.util.AdamUtils;
import cz.nordevio.adamviewer.util.CircleTransformation;
import cz.nordevio.adamviewer.util.Utils;

public class NavigationGridMenuAdapter extends BaseAdapter
{
	public static final String TAG = NavigationGridMenuAdapter.class.getSimpleName();

	private final LayoutInflater mInflater;
	private Context mContext;
	private int mSelectedItem;
	private Menu menu;
	private MobileApps mMobileApp;
	private ColorSchema mColorSchema;
	private int mColumns;
	/**
	 * Outlined cells set their whole image container, icon or image included, to this alpha.
	 */
	private static final Float MENU_GRID_ALPHA_RATE = 0.7f;

	/* CONSTRUCTOR */

	public NavigationGridMenuAdapter(Context context, int columns, MobileApps mobileApp)
	{
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mSelectedItem = 0;
		mColumns = columns;
		mMobileApp = mobileApp;
		mColorSchema = mMobileApp.getConfig().getColorSchema();
	}

	public void setData(Menu menu)
	{
		this.menu = menu;
		notifyDataSetChanged();
	}

	public void setSelectedItem(int selectedItem)
	{
		mSelectedItem = selectedItem;
		notifyDataSetChanged();
	}

    /* VIEW ADAPTER */

	@Override
	public int getCount()
	{
		// menu is null until setData has been called, so the count is only valid after that.
		return menu.getItems().size();
	}

	@Override
	public String getItem(int position)
	{
		return menu.getItems().get(position).getName();
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		if (view == null)
		{
			// The layout is chosen only when no view is recycled, so a recycled cell keeps the
			// layout it was first inflated with.
			view = setupGridMenuItem();
			ViewHolder holder = createViewHolder(view);
			view.setTag(holder);
		}

		ViewHolder h = (ViewHolder) view.getTag();
		Menu.Item item = menu.getItems().get(position);
		boolean setTitle = menu.isText();
		setupMenuItemText(h, item, setTitle);
		setupMenuItemIllustration(h, item);

		return view;
	}

	private View setupGridMenuItem()
	{
		View view = null;

		if(menu.getShape() == Menu.Shape.SQUARE)
		{
			if (menu.getIllustration() == Menu.Illustration.ICON){

				if(menu.isOutline()) {
					view = mInflater.inflate(R.layout.item_navigation_grid_menu_icon_square_with_border, null);
				}
				else{
					view = mInflater.inflate(R.layout.item_navigation_grid_menu_icon_square, null);
				}
			}
			else if(menu.getIllustration() == Menu.Illustration.IMAGE)
			{
				if(menu.isOutline())
				{
					view = mInflater.inflate(R.layout.item_navigation_grid_menu_image_square_with_border, null);
				}
				else
				{
					view = mInflater.inflate(R.layout.item_navigation_grid_menu_image_square, null);
				}
			}
		}
		else if(menu.getShape() == Menu.Shape.CIRCLE)
		{
			if (menu.getIllustration() == Menu.Illustration.ICON)
			{
				if (menu.isOutline())
				{
					view = mInflater.inflate(R.layout.item_navigation_grid_menu_icon_circle_with_border, null);
				}
				else
				{
					view = mInflater.inflate(R.layout.item_navigation_grid_menu_icon_circle, null);
				}
			}
			else if(menu.getIllustration() == Menu.Illustration.IMAGE)
			{
				if(menu.isOutline()) {
					view = mInflater.inflate(R.layout.item_navigation_grid_menu_image_round_with_border, null);
				}
				else{
					view = mInflater.inflate(R.layout.item_navigation_grid_menu_image_round, null);
				}
			}
		}
		else
		{ // auto
			// Any shape other than square or circle falls through to here. The borderless square
			// layouts are used even when outline is set, and any illustration other than ICON gets
			// the image layout.
			if (menu.getIllustration() == Menu.Illustration.ICON)
			{
				// auto
				view = mInflater.inflate(R.layout.item_navigation_grid_menu_icon_square, null);
			}
			else
			{
				// auto
				view = mInflater.inflate(R.layout.item_navigation_grid_menu_image_square, null);
			}
		}

		return view;
	}

	/* SETUP MENU */
	private void setupMenuItemText(ViewHolder holder, Menu.Item item, boolean setTitle)
	{
		String aux = item.getName();
		String s = ((aux != null) && (!aux.isEmpty())) ? aux : "";
		int textColor = mColorSchema.getFontSecondaryInt();
		holder.itemText.setTextColor(textColor);
		holder.itemText.setText(s);

		// The label size is set in sp by column count: 2 gives 15, 3 gives 12 and 4 gives 9. Any
		// other count keeps the size from the layout or from the cell's earlier use.
		if (setTitle == true)
		{
			holder.itemText.setVisibility(View.VISIBLE);

			if(menu.getColumns() == 2)
			{
				holder.itemText.setTextSize(15.0f);
			}
			else if(menu.getColumns() == 3)
			{
				holder.itemText.setTextSize(12.0f);
			}
			else if(menu.getColumns() == 4)
			{
				holder.itemText.setTextSize(9.0f);
			}
		}
		else
		{
			// The text is still set above, only hidden.
			holder.itemText.setVisibility(View.GONE);
		}
	}

	private void setupMenuItemIllustration(ViewHolder holder, Menu.Item item)
	{
		// A border is drawn only for outlined menus. Its drawable is rectangular for SQUARE and
		// circular for every other shape.
		if(menu.isOutline())
		{
			setupMenuItemBorder(holder);
		}

		if (menu.getIllustration() == Menu.Illustration.ICON)
		{
			setupGridMenuItemIcon(holder, item);
		}
		else
		{
			setupImageMenuItem(holder, item);
		}
	}

	private void setupMenuItemBorder(ViewHolder holder)
	{
		int drawable;

		if(menu.getShape() == Menu.Shape.SQUARE)
		{
			drawable = R.drawable.grid_menu_item_rectangle_border;
		}
		else
		{
			drawable = R.drawable.grid_menu_item_circle_border;
		}

		GradientDrawable shapeDrawable;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			shapeDrawable = (GradientDrawable) mContext.getDrawable(drawable);
		}
		else
		{
			shapeDrawable = (GradientDrawable) mContext.getResources().getDrawable(drawable);
		}

		if(shapeDrawable != null)
		{
			int borderWidth = (int) mContext.getResources().getDimension(R.dimen.menu_item_grid_border_size);
			int color = mColorSchema.getFontSecondaryInt();

			shapeDrawable.setStroke(borderWidth, color);
			holder.imageContainer.setAlpha(MENU_GRID_ALPHA_RATE);
			// The drawable's side is the screen x divided by the column count, minus the stroke on
			// both sides, using integer division. For example, 1080 / 3 = 360, and with a 4 px
			// stroke the side is 360 - 8 = 352.
			int borderSize = (Utils.getScreenDimensions().x / menu.getColumns()) - (borderWidth * 2);
			shapeDrawable.setSize(borderSize, borderSize);

			// setBackground exists only from Jelly Bean on; older systems use
			// setBackgroundDrawable.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				holder.imageContainer.setBackground(shapeDrawable);
			}
			else
			{
				holder.imageContainer.setBackgroundDrawable(shapeDrawable);
			}
			holder.imageContainer.invalidate();
		}
	}

	private void setupGridMenuItemIcon(ViewHolder holder, Menu.Item item)
	{
		// The icon view is present only in the icon layouts, so image layouts skip this.
		if (holder.icon != null)
		{
			Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/fontawesome.ttf");
			holder.icon.setTypeface(typeface);

			// The icon is sized in pixels at roughly 1/2.4 of a cell's width, using float division
			// and then truncation. For example, 1080 / 4 = 270 and 270 / 2.4 = 112.5, which gives
			// 112 px.
			int iconPixelSize = (int) (((float) Utils.getScreenDimensions().x / menu.getColumns()) / 2.4f);
			holder.icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconPixelSize);

			int color = mColorSchema.getFontSecondaryInt();
			holder.icon.setTextColor(color);

			int iconInt = item.getIcon();
			// AdamUtils.getIcon turns the item's numeric icon into the text drawn with the icon
			// font loaded above.
			String iconString = AdamUtils.getIcon(iconInt);
			holder.icon.setText(iconString);
			holder.icon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This sets the same font and icon text as the grid version, but leaves size and color
	 * unchanged.
	 */
	private void setupListMenuItemIcon(ViewHolder holder, Menu.Item item)
	{
		if (holder.icon != null)
		{
			Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/fontawesome.ttf");
			holder.icon.setTypeface(typeface);
			holder.icon.setText(AdamUtils.getIcon(item.getIcon()));
			holder.icon.setVisibility(View.VISIBLE);
		}
	}

	private void setupImageMenuItem(ViewHolder holder, Menu.Item item)
	{
		// a recycled cell drops the picture of its earlier item
		Picasso.with(mContext).cancelRequest(holder.image);
		holder.image.setImageResource(0);

		if(item.getImage() != null)
		{
			int columns = menu.getColumns();

			// A column count of 0 or less skips loading, which also avoids dividing by zero.
			if(columns > 0)
			{
				int imageSize = Utils.getScreenDimensions().x / columns;
				// The image is requested for a cell-sized width, for example 1080 / 3 = 360.
				String link = item.getImage().getUrl(imageSize);
				ImageView imageView = holder.image;
				Menu.Shape shape = menu.getShape();
				// Circle cells go through CircleTransformation without a resize, square cells are
				// resized to imageSize by imageSize and center-cropped, and AUTO cells load as
				// delivered.
				if(shape == Menu.Shape.CIRCLE)
				{
					Picasso.with(mContext)
						.load(link)
						.transform(new CircleTransformation())
						.into(imageView);
				}
				else if(shape == Menu.Shape.SQUARE)
				{
					Picasso.with(mContext)
						.load(link)
						.resize(imageSize, imageSize)
						.centerCrop()
						.into(imageView);
				}
				else if(shape == Menu.Shape.AUTO)
				{
					Picasso.with(mContext)
						.load(link)
						.into(imageView);
				}
				// The image view is made visible only when a load was set up under a positive
				// column count.
				holder.image.setVisibility(View.VISIBLE);
			}
		}
	}

	/* VIEW HOLDER */

	static class ViewHolder
	{
		TextView itemText;
		TextView icon;
		ImageView image;
		ViewGroup imageContainer;
	}

	/**
	 * Each lookup returns null when the chosen layout lacks that view, which is why icon setup
	 * checks holder.icon first.
	 */
	private ViewHolder createViewHolder(View view)
	{
		ViewHolder holder = new ViewHolder();

		holder.itemText = (TextView) view.findViewById(R.id.text);
		holder.imageContainer = (ViewGroup) view.findViewById(R.id.image_container);
		holder.image = (ImageView) view.findViewById(R.id.image);
		holder.icon = (TextView) view.findViewById(R.id.icon);

		return holder;
	}
}
