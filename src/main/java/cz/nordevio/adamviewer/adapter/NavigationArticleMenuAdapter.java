/*
 * Fills the rows of a list of article-style menu items. Each row is inflated once and its child
 * views are cached in a ViewHolder kept as the view's tag. getView then resets the per-row
 * defaults and runs the setup methods for the container, title, description with an optional event
 * date, and image. Colors come from the color schema taken from the app config in the constructor.
 * setData swaps the item list and setSelectedItem stores an index, and both ask the list to
 * redraw.
 */
package cz.nordevio.adamviewer.adapter;

import android.app.Activity;
import android.content.Context;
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
import cz.nordevio.adamviewer.model.UniImage;
import cz.nordevio.adamviewer.util.AdamUtils;


import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NavigationArticleMenuAdapter extends BaseAdapter
{
	public static final String TAG = NavigationArticleMenuAdapter.class.getSimpleName();

	private final LayoutInflater mInflater;
	private Context mContext;
	private Activity mActivity;
    private List<Menu.Item> mItems;
	private int mSelectedItem;
	private MobileApps mMobileApp;
	private ColorSchema mColorSchema;

	/* CONSTRUCTOR */

	public NavigationArticleMenuAdapter(Context context, Activity activity, List<Menu.Item> items, MobileApps mobileApp)
	{
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mContext = context;
		mActivity = activity;
		mItems = items;
		mSelectedItem = 0;
		mMobileApp = mobileApp;
		// The schema is looked up once here, so mobileApp must already carry a config when the
		// adapter is built.
		mColorSchema = mMobileApp.getConfig().getColorSchema();
	}

	public void setData(List<Menu.Item> items)
	{
		mItems = items;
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
		return mItems.size();
	}

	@Override
	public String getItem(int position)
	{
		// The item's name is returned rather than the Menu.Item itself.
		return mItems.get(position).getName();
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
		// Only a fresh row is inflated and given a holder; a recycled row already carries its
		// holder in the tag.
		if (view == null) {
			view = mInflater.inflate(R.layout.item_navigation_article_menu, null);
			ViewHolder holder = createViewHolder(view);
			view.setTag(holder);
		}

		ViewHolder h = (ViewHolder) view.getTag();
		Menu.Item item = mItems.get(position);

		// These defaults undo what a recycled row may still show from an earlier dated item;
		// setupMenuItemDescription turns the date back on and shortens the description to 3 lines
		// only when the current item has an event date.
		h.eventDate.setVisibility(View.GONE);
		h.description.setMaxLines(4);

		setupMenuContainer(h);
		setupMenuItemTitle(h, item);
		setupMenuItemDescription(h, item);
		setupMenuItemImage(h, item);

		return view;
	}

	/* SETUP MENU */

	private void setupMenuContainer(ViewHolder holder)
	{
		int color = mColorSchema.getBgSecondaryInt();
		// The row background is the secondary background color passed through
		// AdamUtils.adjustAlpha with factor 0.65, and the title strip uses the same factor on the
		// primary color.
		holder.container.setBackgroundColor(AdamUtils.adjustAlpha(color, 0.65f));
	}

	private void setupMenuItemTitle(ViewHolder holder, Menu.Item item)
	{
		String aux = item.getName();
		// A null name becomes "", so a recycled row's title is always overwritten.
		String s = ((aux != null) && (!aux.isEmpty())) ? aux : "";

		int backgroundColor = mColorSchema.getBgPrimaryInt();
		holder.titleContainer.setBackgroundColor(AdamUtils.adjustAlpha(backgroundColor, 0.65f));

		int textColor = mColorSchema.getFontPrimaryInt();
		holder.title.setTextColor(textColor);
		holder.title.setText(s);
	}

	private void setupMenuItemDescription(ViewHolder holder, Menu.Item item)
	{
		String aux = item.getDescription();
		String s = ((aux != null) && (!aux.isEmpty())) ? aux : "";

		int textColor = mColorSchema.getFontSecondaryInt();

		holder.description.setTextColor(textColor);
		holder.description.setText(s);

		// getEventDate() is called directly, so it must not return null. Any non-empty value
		// switches the date line on.
		if(!item.getEventDate().isEmpty()){
			holder.description.setMaxLines(3);
			holder.eventDate.setVisibility(View.VISIBLE);
			String dtStart = item.getEventDate();
			// The input must match day.month.year hour:minute. The output drops the year and adds
			// the weekday abbreviation in the default locale, then upper-cases it.
			SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");

			try
			{
				//convert
				Date date = format.parse(dtStart);
				SimpleDateFormat displayFormat = new SimpleDateFormat("EEE dd.MM. HH:mm");
				String formatDate = displayFormat.format(date);
				holder.eventDate.setText(formatDate.toString().toUpperCase());
				holder.eventDate.setTextColor(textColor);
			}
			catch(ParseException e)
			{
				// On a parse failure only the date line is hidden; the description stays limited
				// to 3 lines.
				e.printStackTrace();
				holder.eventDate.setVisibility(View.GONE);
			}
		}
	}

	private void setupMenuItemImage(ViewHolder holder, Menu.Item item)
	{
		UniImage image = item.getImage();
		// The image is cleared first so a recycled row never shows its earlier item's picture, and
		// an item without an image stays blank.
		holder.image.setImageResource(android.R.color.transparent);

		if ((holder.image != null) && (image != null))
		{
			// Picasso resizes to the width and height set in the image view's layout params, then
			// center-crops to fill them.
			int width = holder.image.getLayoutParams().width;
			int height = holder.image.getLayoutParams().height;

			Picasso.with(mContext)
				.load(image.getUrl())
				.resize(width, height)
				.centerCrop()
				.into(holder.image);
		}
	}

	/* VIEW HOLDER */

	static class ViewHolder
	{
		ViewGroup container;
		ImageView image;
		TextView description;
		TextView title;
		TextView eventDate;
		ViewGroup titleContainer;
	}

	private ViewHolder createViewHolder(View view)
	{
		ViewHolder holder = new ViewHolder();

		holder.container = (ViewGroup) view.findViewById(R.id.container);
		holder.image = (ImageView) view.findViewById(R.id.image);
		holder.titleContainer = (ViewGroup) view.findViewById(R.id.title_container);
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.description = (TextView) view.findViewById(R.id.description);
		holder.eventDate = (TextView) view.findViewById(R.id.eventDate);

		return holder;
	}
}
