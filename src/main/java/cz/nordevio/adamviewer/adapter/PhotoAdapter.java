/*
 * Fills a list with one square image per Content entry, loading the medium-size image through
 * Picasso or showing a placeholder when no URL exists. A recycled view is reused directly as the
 * SquaredImageView, so only a new view needs creating and setting up.
 */
package cz.nordevio.adamviewer.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.base.BaseListAdapter;
import cz.nordevio.adamviewer.component.SquaredImageView;
import cz.nordevio.adamviewer.model.Content;

public class PhotoAdapter extends BaseListAdapter<Content> {
    public static final String TAG = PhotoAdapter.class.getSimpleName();

    public PhotoAdapter(BaseFragmentActivity c) {
        super(c);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter only ever returns SquaredImageView, so any recycled
        // view passed back is one.
        SquaredImageView squaredImageView = (SquaredImageView) convertView;
        if (squaredImageView == null) {
            squaredImageView = new SquaredImageView(getContext());
            // CENTER_CROP fills the square completely and trims whatever overflows.
            squaredImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        final Content content = getItem(position);
        // Each link of the chain is checked because any of them may be null; the placeholder also
        // replaces a picture left on a recycled view.
        if (content != null && content.getImage() != null && content.getImage().getMedium() != null && content.getImage().getMedium().getUrl() != null) {
            Picasso.with(getContext()).load(content.getImage().getMedium().getUrl()).into(squaredImageView);
        } else {
            squaredImageView.setImageResource(R.drawable.no_picture_available);
        }
        return squaredImageView;
    }
}
