/*
 * Splits a UniItem's images into pager pages of count images each, every image a square whose side
 * is the screen width divided by count. Page p shows images p*count up to p*count + count - 1, and
 * slots past the end of the list stay empty. Each image is loaded by Picasso with an optional
 * round-edge or circle transformation, and the first successful load hides the page's progress
 * overlay. A tap opens PhotoActivity with the full image list and the tapped image's absolute
 * index.
 */
package cz.nordevio.adamviewer.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.activity.PhotoActivity;
import cz.nordevio.adamviewer.model.UniImage;
import cz.nordevio.adamviewer.model.UniItem;
import cz.nordevio.adamviewer.util.CircleTransformation;
import cz.nordevio.adamviewer.util.RoundEdgeTransformation;
import cz.nordevio.adamviewer.util.Utils;

import java.util.ArrayList;

public class PhotoViewPagerAdapter extends PagerAdapter {

    private UniItem uniItem;
    private MainActivity activity;

    /**
     * The default is always replaced by the constructor argument.
     */
    private int count = 3;

    public PhotoViewPagerAdapter(UniItem uniItem, MainActivity context, int count) {
        this.uniItem = uniItem;
        activity = context;
        this.count = count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //Screen width
        int width = Utils.getScreenDimensions().x;

        // Converts the page index to the index of its first image, e.g. count 3 and page 2 give
        // image 6.
        position = position * count;

        //Size of the image
        int size = width / count;

        //Images from UniItem
        int imagesNumber = uniItem.getImages().size();

        View view = setupLayout(count);

        RelativeLayout progress = (RelativeLayout) view.findViewById(R.id.progress);

        ImageView photoView = (ImageView) view.findViewById(R.id.imageView1);
        // The first slot is loaded without a bounds check because getCount rounds up, so every
        // page starts on an existing image.
        setupImage(photoView, progress, size, position);

        // E.g. 7 images with count 3: page 2 starts at 6, and 7 > 7 is false, so the second and
        // third slots stay empty.
        if (count >= 2 && imagesNumber > position + 1) {
            ImageView secondPhotoView = (ImageView) view.findViewById(R.id.imageView2);
            setupImage(secondPhotoView, progress, size, position + 1);
        }

        if (count >= 3 && imagesNumber > position + 2) {
            ImageView thirdPhotoView = (ImageView) view.findViewById(R.id.imageView3);
            setupImage(thirdPhotoView, progress, size, position + 2);
        }

        container.addView(view);

        return view;
    }

    @Override
    public int getCount() {
        return getCount(uniItem.getImages().size());
    }

    public int getCount(int number) {
        // Rounds up so a partial last page exists, e.g. 7 images / 3 = 2.33 gives 3 pages, and 0
        // images give 0 pages.
        return (int) Math.ceil(number / ((float) count));
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged,
        // instead of keeping stale pages.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    private View setupLayout(int count) {
        View result = null;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Only counts 1, 2 and 3 have a layout; any other value returns null.
        if (count == 1) {
            result = inflater.inflate(R.layout.item_gallery_pager_1_item, null);
        } else if (count == 2) {
            result = inflater.inflate(R.layout.item_gallery_pager_2_item, null);
        } else if (count == 3) {
            result = inflater.inflate(R.layout.item_gallery_pager_3_item, null);
        }
        return result;
    }

    private void setupImage(ImageView imageView, final ViewGroup progress, int size, int position) {
        UniItem.Shape shape = uniItem.getShape();
        // The tile size is passed to getUrl, and the same size is used for the resize below.
        String url = uniItem.getImages().get(position).getUrl(size);
        final RequestCreator requestCreator = Picasso.with(activity)
                .load(url)
                .resize(size, size);
        if (shape == UniItem.Shape.ROUND_EDGES) {
            requestCreator.transform(new RoundEdgeTransformation());
        } else if (shape == UniItem.Shape.CIRCLE) {
            requestCreator.transform(new CircleTransformation());
        }
        // centerCrop after the square resize fills the whole tile without distorting the image.
        requestCreator.centerCrop()
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // One progress overlay is shared by all images on the page, so the first
                        // successful load hides it.
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {

                    }
                });

        // Each image gets half the margin on every side, so two neighbouring tiles together leave
        // the full margin between them.
        int padding = Utils.dpToPx(uniItem.getMargin()) / 2;
        imageView.setPadding(padding, padding, padding, padding);

        // The listener stores the absolute image index, not the index within the page.
        OnPhotoViewClickListener onPhotoViewClickListener = new OnPhotoViewClickListener(position);

        imageView.setOnClickListener(onPhotoViewClickListener);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private class OnPhotoViewClickListener implements View.OnClickListener {

        int position;

        public OnPhotoViewClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The cast requires getImages to return an ArrayList, which the extra needs as a
            // serializable list.
            ArrayList<UniImage> images = (ArrayList<UniImage>) uniItem.getImages();
            Intent intent = new Intent(activity, PhotoActivity.class);
            intent.putExtra("selectedImagePosition", position);
            intent.putExtra("images", images);
            activity.startActivity(intent);
        }
    }
}
