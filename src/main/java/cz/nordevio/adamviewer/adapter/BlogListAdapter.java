/*
 * Shows a blog page as a list of typed blocks: header image, HTML body, inline image, title and
 * date. setData stores the tab's display and time settings and passes the items to the base
 * adapter. getView then chooses a layout by each item's type. Only HTML rows reuse recycled views,
 * and the other types inflate a new row on every call. Images load through PicassoTrustAll and,
 * when tapped, open PhotoActivity with the full-size URL.
 */
package cz.nordevio.adamviewer.adapter;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.PhotoActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.base.BaseListAdapter;
import cz.nordevio.adamviewer.model.Image;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.util.PicassoTrustAll;

import java.util.List;

public class BlogListAdapter extends BaseListAdapter<BlogListAdapter.BlogItem> {

	public final static String TAG = BlogListAdapter.class.getSimpleName();
	private List<BlogItem> mBlogList;
	private Tab.Config.Display mDisplayType;
	private Tab.Config.ShowTime mShowTime;

	/**
	 * One block of a blog page. type decides which field is read: image for headerImage and image,
	 * html for html, title for title, date for date.
	 */
	public static class BlogItem {

		public static enum Type {
			headerImage, html, image, title, date
		};

		private Image image;
		private String html;
		private Type type;
		private String title;
		private String date;

		public Image getImage() {
			return image;
		}

		public void setImage(Image image) {
			this.image = image;
		}

		public String getHtml() {
			return html;
		}

		public void setHtml(String html) {
			this.html = html;
		}

		public Type getType() {
			return type;
		}

		public void setType(Type type) {
			this.type = type;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

	}

	public BlogListAdapter(BaseFragmentActivity c) {
		super(c);
	}

	/**
	 * showTime is read when date rows are bound, and the items themselves are handed to the base
	 * adapter.
	 */
	public void setData(List<BlogItem> pageList, Tab.Config.Display displayType, Tab.Config.ShowTime showTime) {
		mShowTime = showTime;
		mDisplayType = displayType;
		super.setData(pageList);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		App.getInstance().getMobileApps().getConfig();
		final BlogItem item = getItem(position);
		HtmlViewHolder h;
		TextView subTitle;
		ImageView iv;

		if (item.getType() == BlogItem.Type.html) {
			// Only HTML rows set a tag, so a tagged recycled view is an earlier HTML row and the
			// cast holds. An untagged view is replaced by a fresh HTML layout.
			if (v != null && v.getTag() != null) {
				h = (HtmlViewHolder) v.getTag();
			} else {
				v = getInflater().inflate(R.layout.item_blog_list_content_html, null);
				h = new HtmlViewHolder();
				h.webView = (WebView) v.findViewById(R.id.webview);
				v.setTag(h);
			}

			if (item != null) {
				// Wraps the HTML in a style rule and a div that both use the secondary font color,
				// so body text and table cells share it. With color C the markup becomes
				// "<style>td, th {color: C}</style><div style='color:C'>" + html + "</div>".
				String color = App.getInstance().getMobileApps().getConfig().getColorSchema()
						.getFontSecondaryString();
				h.webView.loadDataWithBaseURL(null, "<style>td, th {color: " + color + "}</style><div style='color:"
						+ color + "'>" + item.getHtml() + "</div>", "text/html", "utf-8", null);
			}
		}

		if (item.getType() == BlogItem.Type.title) {
			v = getInflater().inflate(R.layout.item_blog_list_title, null);
			subTitle = (TextView) v.findViewById(R.id.title);
			subTitle.setText(item.getTitle());
		}

		if (item.getType() == BlogItem.Type.headerImage) {
			v = getInflater().inflate(R.layout.item_blog_list_image, null);
			iv = (ImageView) v.findViewById(R.id.image);
			// The medium image URL is trimmed before loading. A tap passes the full-size URL to
			// PhotoActivity under the "image_url" extra.
			PicassoTrustAll.getInstance(getContext()).load(item.getImage().getMedium().getUrl().trim()).into(iv);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getContext(), PhotoActivity.class);
					intent.putExtra("image_url", item.getImage().getFull().getUrl());
					getContext().startActivity(intent);
				}
			});
		}

		if (item.getType() == BlogItem.Type.image) {
			v = getInflater().inflate(R.layout.item_blog_list_content_image, null);
			iv = (ImageView) v.findViewById(R.id.image);
			PicassoTrustAll.getInstance(getContext()).load(item.getImage().getMedium().getUrl().trim()).into(iv);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getContext(), PhotoActivity.class);
					intent.putExtra("image_url", item.getImage().getFull().getUrl());
					getContext().startActivity(intent);
				}		
			});
		}

		if (item.getType() == BlogItem.Type.date) {
			v = getInflater().inflate(R.layout.item_text_content, null);
			TextView tv = (TextView) v.findViewById(R.id.tv1);
			// When time display is off the row stays in place with empty text, so the list
			// positions do not shift.
			if (mShowTime == Tab.Config.ShowTime.no) {
				tv.setText("");
			} else {
				tv.setText(item.getDate());
			}
		}

		// An item whose type matches no branch returns the view it was given unchanged.
		return v;
	}

	private static class HtmlViewHolder {
		private WebView webView;
	}

}
