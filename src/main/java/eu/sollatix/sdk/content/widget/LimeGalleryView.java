/*
 * Swipeable image gallery. A ViewPager holds one ImageView per image URL of the item, each loaded
 * through Picasso, with a page indicator placed bottom-centre over it. Page changes are reported
 * to this view, which moves the indicator. The pager takes the height of its tallest child, or the
 * width times IMAGE_RATIO while no child has a height yet.
 */
package eu.sollatix.sdk.content.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import eu.sollatix.sdk.R;
import eu.sollatix.sdk.content.LimeContentItem;

public class LimeGalleryView extends BaseView implements ViewPager.OnPageChangeListener {
    public static final String TYPE = "lime-widget-galery";
    /**
     * Height-to-width fallback ratio; for example, a 640 px wide pager gets 640 × 0.746875 = 478
     * px.
     */
    public static final float IMAGE_RATIO = 0.746875F;
    private LimePageIndicator mPageIndicator;

    public LimeGalleryView(LimeContentItem data, Context context) {
        super(data, context);
    }

    @Override
    protected void onCreate(LimeContentItem data, LimeStylesHelper styleHelper) {
        ViewPager pager = new WrapContentViewPager(getContext());
        pager.setAdapter(new GalleryAdapter());
        pager.setOnPageChangeListener(this);

        setContentView(pager);

        mPageIndicator = new LimePageIndicator(getContext());
        // The indicator is sized after the adapter is set, so its dot count equals the image
        // count. Progress is 1-based, so 1 lights the first dot.
        mPageIndicator.setTotal(pager.getAdapter().getCount());
        mPageIndicator.setProgress(1);
        // With one image or none, the indicator is hidden.
        mPageIndicator.setVisibility(pager.getAdapter().getCount() > 1 ? View.VISIBLE : View.GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // The indicator is aligned to the bottom edge, so this bottom padding lifts the dots off
        // it.
        mPageIndicator.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.limePageIndicatorMargin));

        addView(mPageIndicator, params);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //noop
    }

    @Override
    public void onPageSelected(int position) {
        // ViewPager positions start at 0, while the indicator counts from 1.
        mPageIndicator.setProgress(position + 1);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //noop
    }

    private class GalleryAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A null images array gives an empty gallery instead of a crash.
            return getData().getImages() == null ? 0 : getData().getImages().length;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            ImageView img = new ImageView(getContext());
            img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            img.setAdjustViewBounds(true);
            collection.addView(img, 0);

            // Picasso loads asynchronously, so the view starts empty and the pager falls back to
            // IMAGE_RATIO until images arrive.
            Picasso.with(getContext()).load(getData().getImages()[position]).into(img);

            return img;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its ImageView, so identity is enough to match them.
            return view == object;
        }


    }

    //It'd be better if we had a ratio of the images and not a hard-coded ratio.
    private static class WrapContentViewPager extends ViewPager {

        public WrapContentViewPager(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int totalHeight = 0;

            // Each child is measured with unlimited height to get its natural height, and the
            // tallest one is kept.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int h = child.getMeasuredHeight();
                if (h > totalHeight) totalHeight = h;
            }

            // Zero means no pages or no loaded image yet.
            if (totalHeight == 0) totalHeight = (int) (MeasureSpec.getSize(widthMeasureSpec) * IMAGE_RATIO);

            // The pager is then measured with that exact height so it wraps its content.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY));
        }
    }
}
