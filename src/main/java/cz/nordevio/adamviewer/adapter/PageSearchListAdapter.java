/*
 * Builds search-result rows for Pages, picking one of three layouts by display type and showing a
 * small image, title, subtitle and publication time. setData stores the display type and time mode
 * before passing the list to the base adapter. getView inflates a new row and holder on every
 * call, so convertView is not reused; the display type then decides whether the image is shown and
 * which picture fills it.
 */
package cz.nordevio.adamviewer.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.base.BaseListAdapter;
import cz.nordevio.adamviewer.model.Page;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.util.AdamUtils;
import cz.nordevio.adamviewer.util.PicassoTrustAll;
import cz.nordevio.adamviewer.util.Utils;

import java.util.List;

public class PageSearchListAdapter extends BaseListAdapter<Page> {

    public static final String TAG = PageSearchListAdapter.class.getSimpleName();

    private Tab.Config.Display mDisplayType;
    private Tab.Config.ShowTime mShowTime;

    public PageSearchListAdapter(BaseFragmentActivity c) {
        super(c);
    }

    /**
     * Both settings are stored before super.setData so rows bound for the new list see them.
     */
    public void setData(List<Page> pageList, Tab.Config.Display displayType, Tab.Config.ShowTime showTime) {
        this.mShowTime = showTime;
        mDisplayType = displayType;
        super.setData(pageList);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder h;

        Page page = getItem(position);

        // The small-size URL may be null; the image branch below shows a placeholder in that case.
        String image = Utils.getImageUrl(page, Utils.ImageSize.small);

        if (page.getSubtitle().length() > 0) {
        }

        if (image != null && image.length() > 0) {
        }

        if (mDisplayType != Tab.Config.Display.list) {
        }

        // Only design3 and design2 have their own layouts; every other display type, list
        // included, uses item_image_list.
        if (mDisplayType == Tab.Config.Display.design3) {
            v = getInflater().inflate(R.layout.item_image_list_design3, null);
        } else if (mDisplayType == Tab.Config.Display.design2) {
            v = getInflater().inflate(R.layout.item_image_list_design2, null);
        } else {
            v = getInflater().inflate(R.layout.item_image_list, null);
        }
        // A fresh holder is made and set as the tag on each call, then read back at once.
        h = new ViewHolder();
        h.image = (ImageView) v.findViewById(R.id.image);
        h.title = (TextView) v.findViewById(R.id.title);
        h.subtitle = (TextView) v.findViewById(R.id.subtitle);
        h.published = (TextView) v.findViewById(R.id.published);
        v.setTag(h);

        h = (ViewHolder) v.getTag();

        // Only these five display types show an image; any other, such as list, hides it with
        // GONE.
        if (mDisplayType == Tab.Config.Display.image_list || mDisplayType == Tab.Config.Display.modern_list || mDisplayType == Tab.Config.Display.design2 || mDisplayType == Tab.Config.Display.design3
                || mDisplayType == Tab.Config.Display.viewpager) {
            h.image.setVisibility(View.VISIBLE);
            // A page of the FREE Kladno type always gets the noimage drawable, even when it has a
            // URL; otherwise a null URL gets no_picture_available.
            if (page.getKladnoType() != null && page.getKladnoType() == Page.KladnoType.FREE) {
                h.image.setImageResource(R.drawable.noimage);
            } else if (image == null) {
                h.image.setImageResource(R.drawable.no_picture_available);
            } else {
                // fit with centerCrop fills the whole view and crops whatever overflows.
                PicassoTrustAll.getInstance(getContext())
                        .load(image)
                        .fit().centerCrop()
                        .into(h.image);

            }
        } else {
            h.image.setVisibility(View.GONE);
        }

        String title = page.getTitle();

        h.title.setText(title);

        // A page with any Kladno type shows its subtitle unchanged; any other page has it passed
        // through AdamUtils.removeHashTag first.
        if (page.getKladnoType() != null) {
            h.subtitle.setText(page.getSubtitle());
        } else {
            String s = AdamUtils.removeHashTag(page.getSubtitle());

            h.subtitle.setText(s);
        }
        // The time is taken from getDateFrom and shown in the stored mode.
        showTime(mShowTime, h.published, page.getDateFrom());
        return v;
    }


    /**
     * View holder
     */
    private static class ViewHolder {
        ImageView image;
        TextView title;
        TextView subtitle;
        TextView published;
    }
}
