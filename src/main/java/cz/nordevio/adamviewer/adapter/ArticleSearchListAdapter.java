/*
 * Shows articles as list rows whose layout and thumbnail depend on a display type set along with
 * the data. setData stores the display settings and passes the list to the base adapter. getView
 * then builds each row from scratch, picking a layout by display type. It shows or hides the
 * image, fills the title, and fills the subtitle from the article text with hashtags removed.
 */
package cz.nordevio.adamviewer.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.base.BaseListAdapter;
import cz.nordevio.adamviewer.model.Article;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.util.AdamUtils;
import cz.nordevio.adamviewer.util.PicassoTrustAll;

import java.util.List;

public class ArticleSearchListAdapter extends BaseListAdapter<Article> {

	public final static String TAG = ArticleSearchListAdapter.class.getSimpleName();
	private Tab.Config.Display mDisplayType;
	private Tab.Config.ShowTime mShowTime;

	public ArticleSearchListAdapter(BaseFragmentActivity c) {
		super(c);
	}

	/**
	 * Stores the display settings before handing over the list, because getView reads mDisplayType
	 * for every row.
	 */
	public void setData(List<Article> pageList, Tab.Config.Display displayType, Tab.Config.ShowTime showTime) {
		mShowTime = showTime;
		mDisplayType = displayType;
		super.setData(pageList);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		Article article = getItem(position);

		// The 160-sized URL is fetched even for display types that hide the image, so getImage()
		// must not return null.
		String image = article.getImage().getUrl(160);

		// Anything other than design3 or design2, including a null display type, uses the default
		// item layout.
		if (mDisplayType == Tab.Config.Display.design3) {
			v = getInflater().inflate(R.layout.item_image_list_design3, null);
		} else if (mDisplayType == Tab.Config.Display.design2) {
			v = getInflater().inflate(R.layout.item_image_list_design2, null);
		} else {
			v = getInflater().inflate(R.layout.item_image_list, null);
		}

		// The holder is created new and read straight back, so the passed-in view is never reused
		// and every row is inflated again.
		ViewHolder holder = new ViewHolder();
		holder.image = (ImageView) v.findViewById(R.id.image);
		holder.title = (TextView) v.findViewById(R.id.title);
		holder.subtitle = (TextView) v.findViewById(R.id.subtitle);
		holder.published = (TextView) v.findViewById(R.id.published);
		v.setTag(holder);

		ViewHolder h = (ViewHolder) v.getTag();

		// Only these five display types show a thumbnail; any other type hides the image view
		// completely.
		if (mDisplayType == Tab.Config.Display.image_list || mDisplayType == Tab.Config.Display.modern_list
				|| mDisplayType == Tab.Config.Display.design2 || mDisplayType == Tab.Config.Display.design3
				|| mDisplayType == Tab.Config.Display.viewpager) {
			h.image.setVisibility(View.VISIBLE);
			// A missing URL shows the bundled placeholder instead of starting a load.
			if (image == null) {
				h.image.setImageResource(R.drawable.no_picture_available);
			} else {
				// fit() waits until the ImageView is measured, and centerCrop() then fills it,
				// cropping any overflow.
				PicassoTrustAll.getInstance(getContext()).load(image).
						fit().centerCrop().into(h.image);
			}
		} else {
			h.image.setVisibility(View.GONE);
		}

		h.title.setText(article.getTitle());
		// Tags are stripped before display, so the subtitle is the article text without its
		// hashtags.
		String s = AdamUtils.removeHashTag(article.getText());
		h.subtitle.setText(s);

		return v;
	}

	private static class ViewHolder {
		private ImageView image;
		private TextView title;
		private TextView published;
		private TextView subtitle;
	}

}
