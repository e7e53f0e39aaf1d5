/*
 * Row of dot views, one per page, in which only the dot at index progress − 1 is enabled. Each
 * dot's state drawable shows the current-page image when enabled and the plain one otherwise,
 * cross-fading over 300 ms. setTotal rebuilds the dots while setProgress only re-marks them, so
 * the total must be set first.
 */
package eu.sollatix.sdk.content.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import eu.sollatix.sdk.R;

public class LimePageIndicator extends LinearLayout {

    /**
     * Page count. It is 0 during construction, so the constructor adds no dots.
     */
    private int mTotal;
    /**
     * 1-based current page. Progress 3 enables index 2, and 0 or any value above mTotal enables no
     * dot.
     */
    private int mProgress;

    private int mEmptyResId;
    private int mFullResId;
    private int mProgressSize;
    private float mItemMargins;

    public LimePageIndicator(Context context) {
        super(context);
        LimeStylesHelper limeStylesHelper = new LimeStylesHelper(getContext(), R.styleable.LimeStyles, R.styleable.LimeStyles_limeStyles, R.style.LimeStyles);
        mEmptyResId = limeStylesHelper.getResourceId(R.styleable.LimeStyles_pageIndicator, 0);
        mFullResId = limeStylesHelper.getResourceId(R.styleable.LimeStyles_currentPageIndicator, 0);
        limeStylesHelper.recycle();

        // The dimension is truncated to whole pixels for the square dot size.
        mProgressSize = (int) getResources().getDimension(R.dimen.limePageIndicatorSize);
        mItemMargins = getResources().getDimension(R.dimen.limePageIndicatorMargin);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        addChildren();
        updateUi();
    }

    private void addChildren() {
        removeAllViews();
        for (int i = 0; i < mTotal; i++) {
            View img = new View(getContext());
            LayoutParams params = new LayoutParams(mProgressSize, mProgressSize);
            // The float is cast before halving, so a 9.5 px margin gives 9 / 2 = 4 px on each
            // side, leaving 8 px between neighbouring dots.
            params.setMargins((int) mItemMargins / 2, 0, (int) mItemMargins / 2, 0);
            img.setBackground(generateBackground());
            addView(img, params);
        }
    }

    /**
     * A new drawable per dot keeps each dot's state separate.
     */
    private Drawable generateBackground() {
        StateListDrawable drawable = new StateListDrawable();
        // Order matters: the enabled state is matched first, and the wildcard catches every other
        // state.
        drawable.addState(new int[]{android.R.attr.state_enabled}, getResources().getDrawable(mFullResId));
        drawable.addState(StateSet.WILD_CARD, getResources().getDrawable(mEmptyResId));
        drawable.setEnterFadeDuration(300);
        drawable.setExitFadeDuration(300);
        return drawable;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        updateUi();
    }

    public void setTotal(int total) {
        mTotal = total;
        addChildren();
        updateUi();
    }

    private void updateUi() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            // Only the dot matching the 1-based progress is enabled; all others are disabled.
            v.setEnabled(i == mProgress - 1);
        }
    }

}
