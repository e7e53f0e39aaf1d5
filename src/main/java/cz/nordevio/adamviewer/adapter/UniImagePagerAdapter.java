/*
 * Builds one zoomable image page per UniImage for a pager. instantiateItem inflates a page, starts
 * an asynchronous Picasso load into its PhotoView, sets the caption and adds the page to the
 * container. destroyItem removes the page again. The inflated view itself is the page key, which
 * isViewFromObject checks by identity.
 */
package cz.nordevio.adamviewer.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.model.UniImage;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class UniImagePagerAdapter extends PagerAdapter {

    private List<UniImage> images;
    private Context mContext;

    public UniImagePagerAdapter(List<UniImage> images, Context context) {
        this.images = images;
        mContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the addView call below is what attaches it to the pager.
        View itemView = inflater.inflate(R.layout.item_photo_detail, null);
        PhotoView image = (PhotoView) itemView.findViewById(R.id.imageView);
        final RelativeLayout progress = (RelativeLayout) itemView.findViewById(R.id.progress);

        final UniImage uniImage = images.get(position);
        String url = uniImage.getUrl();
        // The progress overlay hides only when the load succeeds; on error it stays visible and
        // the failure is only logged.
        Picasso.with(mContext).load(url).into(image, new Callback() {
            @Override
            public void onSuccess() {
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                Log.d("Pager Adapter", "On Error");
            }
        });
        TextView text = (TextView) itemView.findViewById(R.id.text);
        // An empty title hides the caption view instead of showing a blank line.
        if (uniImage.getTitle().length() > 0) {
            text.setVisibility(View.VISIBLE);
            text.setText(uniImage.getTitle());
        } else {
            text.setVisibility(View.GONE);
        }

        container.addView(itemView);
        return itemView;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every object makes notifyDataSetChanged discard and
        // re-create all pages.
        return POSITION_NONE;
    }
}
