/*
 * Binds each Page to a blog row that shows an optional medium-size image, the title, the HTML of
 * the page's first Content entry rendered in a WebView, and a publication time. setData stores the
 * time setting before handing the list to the base adapter, so the setting is in place when rows
 * are next bound. getView reuses a recycled row through the ViewHolder kept in its tag, and
 * restyles the WebView from the app's color schema on every bind.
 */
package cz.nordevio.adamviewer.adapter;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.base.BaseListAdapter;
import cz.nordevio.adamviewer.model.Content;
import cz.nordevio.adamviewer.model.Image;
import cz.nordevio.adamviewer.model.Page;
import cz.nordevio.adamviewer.model.Tab;

import java.util.List;

public class OldBlogListAdapter extends BaseListAdapter<Page> {

    public static final String TAG = OldBlogListAdapter.class.getSimpleName();

    private Tab.Config.Display mDisplayType;
    private List<Page> mPageList;
    private Tab.Config.ShowTime mShowTime;

    public OldBlogListAdapter(BaseFragmentActivity c) {
        super(c);
    }

    /**
     * The time mode is stored before super.setData so that rows bound after the base class takes
     * the new list already use it.
     */
    public void setData(List<Page> pageList, Tab.Config.Display displayType, Tab.Config.ShowTime showTime) {
        this.mShowTime = showTime;
        mDisplayType = displayType;
        super.setData(pageList);
    }


    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder h;

        // inflate
        if (v == null) {
            // The holder is built only for a freshly inflated row; a recycled row already carries
            // its holder as its tag, which is read back just below.
            v = getInflater().inflate(R.layout.item_blog_list, null);
            h = new ViewHolder();
            h.image = (ImageView) v.findViewById(R.id.image);
            h.title = (TextView) v.findViewById(R.id.title);
            h.webView = (WebView) v.findViewById(R.id.webView);
            h.published = (TextView) v.findViewById(R.id.published);
            v.setTag(h);
        }

        h = (ViewHolder) v.getTag();

        Page page = getItem(position);
        // get(0) requires every page in the list to carry at least one Content entry; only that
        // first entry is rendered.
        Content content = page.getContentList().get(0);

        // image
        Image image = page.getImage();
        if (image != null) {
            Log.d("test", "image:" + image.getMedium().getUrl().trim());
            // The URL is trimmed before loading; fit() with centerInside scales the whole image
            // inside the view bounds without cropping it.
            Picasso.with(getContext())
                    .load(image.getMedium().getUrl().trim())
                    .fit().centerInside()
                    .into(h.image);
            h.image.setVisibility(View.VISIBLE);
        } else {
            // GONE collapses the image space and also clears a recycled row that last showed an
            // image.
            h.image.setVisibility(View.GONE);
        }

        h.title.setText(page.getTitle());

        // The WebView background is set on each bind so the rendered HTML sits on the secondary
        // background color of the schema.
        h.webView.setBackgroundColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgSecondaryInt());

        // Blocking focus on the WebView and its children keeps the embedded page from taking focus
        // from the list row.
        h.webView.setDescendantFocusability(WebView.FOCUS_BLOCK_DESCENDANTS);
        h.webView.setFocusableInTouchMode(false);
        h.webView.setFocusable(false);

        String color = App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryString();
        // The HTML is wrapped in a div with the secondary font color, plus a rule for td and th,
        // so table cells get the same color as the rest of the text.
        h.webView.loadDataWithBaseURL(null, "<style>td, th {color: " + color + "}</style><div style='color:" + color + "'>" + content.getHtml() + "</div>", "text/html", "utf-8", null);

        // The base class's showTime decides how the date is shown for the stored mode; this row
        // uses getDateFromMoreNice.
        showTime(mShowTime, h.published, page.getDateFromMoreNice());

        return v;
    }

    /**
     * View holder
     */
    private static class ViewHolder {
        ImageView image;
        TextView title;
        WebView webView;
        TextView published;
    }
}
