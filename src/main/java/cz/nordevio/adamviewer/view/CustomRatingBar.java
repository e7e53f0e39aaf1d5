/*
 * A horizontal row of star images that shows a score and, unless display-only, lets the user set
 * it by tapping or dragging. The XML-reading constructors load attributes before init() builds the
 * stars, so values such as maxStars must already be set when the star views are created.
 * refreshStars() picks and tints each star's image from mCurrentScore and the app's color schema.
 * onTouchEvent() turns a touch x into a score with getScoreForPosition(), enlarges the touched
 * star, redraws, and notifies the callback only when the score actually changed.
 */
package cz.nordevio.adamviewer.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.util.Helper;

public class CustomRatingBar extends LinearLayout {
    /**
     * mLastStarId is the index of the star currently enlarged by a touch, or -1 when none is.
     */
    private int mMaxStars = 5, mLastStarId;

    /**
     * X position of the last ACTION_DOWN, used to measure how far a drag has moved.
     */
    private double mLastX;

    private float mCurrentScore = 3, mStarPadding;
    /**
     * On and off default to the same drawable; refreshStars() tells them apart only by the color
     * filter it applies.
     */
    private int mStarOnResource = R.drawable.star;
    private int mStarOffResource = R.drawable.star;
    private int mStarHalfResource = R.drawable.star_half;

    private boolean mOnlyForDisplay, mHalfStars = false;

    private ImageView[] mStarsViews;
    private IRatingBarCallbacks onScoreChanged;

    public IRatingBarCallbacks getOnScoreChanged() {
        return onScoreChanged;
    }

    public void setOnScoreChanged(IRatingBarCallbacks onScoreChanged) {
        this.onScoreChanged = onScoreChanged;
    }
    public CustomRatingBar(Context context) {
        super(context);

        init();
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initializeAttributes(attrs, context);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CustomRatingBar(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);

        initializeAttributes(attrs, context);
        init();
    }

    public float getScore() {
        return mCurrentScore;
    }

    /**
     * Rounds to the nearest half and then, without half stars, to a whole number: 3.3 gives 3.5,
     * then 4. The callback is not notified.
     */
    public void setScore(float score) {
        score = Math.round(score * 2) / 2f;
        mCurrentScore = mHalfStars ? score : Math.round(score);
        refreshStars();
    }

    /**
     * Disabling makes the bar display-only; touches are still consumed but ignored.
     */
    public void setScrollToSelect(boolean enabled) {
        mOnlyForDisplay = !enabled;
    }

    /**
     * Only attributes actually present in the XML are visited, so fields keep their initial values
     * for absent ones; the TypedArray must be recycled after use.
     */
    private void initializeAttributes(AttributeSet attrs, Context context) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomRatingBar);

        // Indices into R.styleable.CustomRatingBar
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.CustomRatingBar_maxStars) {
                mMaxStars = a.getInt(attr, 5);
            } else if (attr == R.styleable.CustomRatingBar_stars) {
                mCurrentScore = a.getFloat(attr, 2.5f);
            } else if (attr == R.styleable.CustomRatingBar_starHalf) {
                mStarHalfResource = a.getResourceId(attr, android.R.drawable.star_on);
            } else if (attr == R.styleable.CustomRatingBar_starOn) {
                mStarOnResource = a.getResourceId(attr, android.R.drawable.star_on);
            } else if (attr == R.styleable.CustomRatingBar_starOff) {
                mStarOffResource = a.getResourceId(attr, android.R.drawable.star_off);
            } else if (attr == R.styleable.CustomRatingBar_starPadding) {
                mStarPadding = a.getDimension(attr, 0);
            } else if (attr == R.styleable.CustomRatingBar_onlyForDisplay) {
                mOnlyForDisplay = a.getBoolean(attr, false);
            } else if (attr == R.styleable.CustomRatingBar_halfStars) {
                mHalfStars = a.getBoolean(attr, true);
            }
        }
        a.recycle();
    }

    /**
     * Each star is sized by weight 1, so the stars split the width equally, which
     * getScoreForPosition() relies on.
     */
    void init() {
        mStarsViews = new ImageView[mMaxStars];
        for (int i = 0; i < mMaxStars; i++) {
            ImageView v = createStar();
            addView(v);
            mStarsViews[i] = v;
        }

        refreshStars();
    }

    /**
     * Claims every touch from the child star views so that this layout's onTouchEvent() handles
     * them all.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * With half stars, x is measured in thirds of a star, converted to half-star units and
     * rounded: width 500 and 5 stars give 100 px per star, so x=130 is 3.9 thirds, 2.6 halves,
     * rounded to 3, a score of 1.5, clamped to 0..mMaxStars. Without half stars the score is the
     * ceiling of the star count, so x=130 gives 2; a negative result becomes 1 and the top is
     * capped at mMaxStars.
     */
    private float getScoreForPosition(float x) {
        if(mHalfStars) {
            float value = Math.round(x / (getWidth() / (mMaxStars * 3f)) / 3f * 2f) / 2f;
            return Math.max(0, Math.min(mMaxStars, value));
        } else {
            float value = (float) Math.ceil(x / (getWidth() / (float) mMaxStars));
            if (value < 0)
                value = 1;
            return Math.min(mMaxStars, value);
        }
    }

    /**
     * Maps a score to the index of the star it ends on: 1.5 rounds to 2, giving index 1. A score
     * of 0 or less gives -1, which getImageView() turns into null.
     */
    private int getImageForScore(float x) {
        return x > 0 ? Math.round(x) - 1 : -1;
    }

    public void refreshStars() {
        // The modulo test holds for whole numbers too, so with half stars enabled any nonzero
        // score on a half step qualifies.
        boolean flagHalf = ((mCurrentScore != 0) && (mCurrentScore%0.5 == 0) && mHalfStars);

        // Example with score 2.5 and 5 stars: stars 1 and 2 get the on image, star 3 gets the half
        // image because 3 - 0.5 <= 2.5, and stars 4 and 5 get the off image.
        for (int i = 1; i <= mMaxStars; i++) {
            ColorSchema colSchema = App.getInstance().getMobileApps().getConfig().getColorSchema();
            if (i <= mCurrentScore) {
                mStarsViews[i - 1].setImageResource(mStarOnResource);
                // mutate() keeps the color filter on this star's drawable from affecting other
                // drawables loaded from the same resource.
                mStarsViews[i - 1].getDrawable().mutate().setColorFilter(colSchema.getFontSecondaryInt(), android.graphics.PorterDuff.Mode.SRC_ATOP);
            } else  {
                if ((flagHalf) && (i-0.5 <= mCurrentScore)) {
                    mStarsViews[i - 1].setImageResource(mStarHalfResource);
                } else {
                    mStarsViews[i - 1].setImageResource(mStarOffResource);
                    int moreTransparentColor;
                    // Off stars are tinted with a blend of the secondary font and background
                    // colors, factor 0.75, so they look dimmer than the on stars.
                    moreTransparentColor = Helper.interpolateColors(colSchema.getFontSecondaryInt(), colSchema.getBgSecondaryInt(), 0.75f);
                    mStarsViews[i - 1].getDrawable().mutate().setColorFilter(moreTransparentColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }

    /**
     * Same image choice as refreshStars(), but dimmer: on stars get the 0.75 blend and off stars a
     * 0.9 blend.
     */
    public void refreshStarsAlpha() {
        boolean flagHalf = ((mCurrentScore != 0) && (mCurrentScore%0.5 == 0) && mHalfStars);

        for (int i = 1; i <= mMaxStars; i++) {
            ColorSchema colSchema = App.getInstance().getMobileApps().getConfig().getColorSchema();
            if (i <= mCurrentScore) {
                mStarsViews[i - 1].setImageResource(mStarOnResource);
                int moreTransparentColor;
                moreTransparentColor = Helper.interpolateColors(colSchema.getFontSecondaryInt(), colSchema.getBgSecondaryInt(), 0.75f);
                mStarsViews[i - 1].getDrawable().mutate().setColorFilter(moreTransparentColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
            } else  {
                if ((flagHalf) && (i-0.5 <= mCurrentScore)) {
                    mStarsViews[i - 1].setImageResource(mStarHalfResource);
                } else {
                    mStarsViews[i - 1].setImageResource(mStarOffResource);
                    int moreTransparentColor;
                    moreTransparentColor = Helper.interpolateColors(colSchema.getFontSecondaryInt(), colSchema.getBgSecondaryInt(), 0.9f);
                    mStarsViews[i - 1].getDrawable().mutate().setColorFilter(moreTransparentColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }

    private ImageView createStar() {
        ImageView v = new ImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        params.weight = 1;
        v.setPadding((int) mStarPadding, 0, (int) mStarPadding, 0);
        v.setAdjustViewBounds(true);
        v.setScaleType(ImageView.ScaleType.FIT_CENTER);
        v.setLayoutParams(params);
        v.setImageResource(mStarOffResource);
        return v;
    }

    /**
     * Out-of-range indices, such as the -1 from getImageForScore(), are caught and yield null,
     * which the animate methods skip.
     */
    private ImageView getImageView(int position) {
        ImageView view = null;
        try {
            view = mStarsViews[position];
        } catch (Exception ignored) {}
        return view;
    }

    /**
     * Always returns true, so the touch is consumed even in display-only mode.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (!mOnlyForDisplay) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastX = event.getX();

                    float lastscore = mCurrentScore;

                    mCurrentScore = getScoreForPosition(event.getX());

                    // A touch near the left edge in half-star mode can yield 0.5, which truncates
                    // to 0, so the minimum score from a touch is 1.
                    if ((int) mCurrentScore == 0)
                        mCurrentScore = 1;

                    animateStarPressed(getImageView(getImageForScore(mCurrentScore)));
                    mLastStarId = getImageForScore(mCurrentScore);
                    if (lastscore != mCurrentScore) {
                        refreshStars();
                        if (onScoreChanged != null)
                            onScoreChanged.scoreChanged(mCurrentScore);
                    }
                    break;
                // Shrinks the star enlarged during the gesture back to normal size and clears the
                // tracked index.
                case MotionEvent.ACTION_UP:
                    animateStarRelease(getImageView(mLastStarId));
                    mLastStarId = -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // After a horizontal drag of more than 50 px, ancestors are asked not to
                    // intercept, so a scrolling parent does not take over the drag.
                    if (Math.abs(event.getX() - mLastX) > 50)
                        requestDisallowInterceptTouchEvent(true);

                    lastscore = mCurrentScore;
                    mCurrentScore = getScoreForPosition(event.getX());

                    if ((int) mCurrentScore == 0)
                        mCurrentScore = 1;

                    if (lastscore != mCurrentScore) {
                        // The previously enlarged star is shrunk before the new one is enlarged,
                        // so only one star is enlarged at a time.
                        animateStarRelease(getImageView(mLastStarId));
                        animateStarPressed(getImageView(getImageForScore(mCurrentScore)));
                        mLastStarId = getImageForScore(mCurrentScore);
                        refreshStars();
                        if (onScoreChanged != null)
                            onScoreChanged.scoreChanged(mCurrentScore);
                    }
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    private void animateStarPressed(ImageView star) {
        if (star != null)
            ViewCompat.animate(star).scaleX(1.2f).scaleY(1.2f).setDuration(100).start();

    }

    private void animateStarRelease(ImageView star) {
        if (star != null)
            ViewCompat.animate(star).scaleX(1f).scaleY(1f).setDuration(100).start();
    }

    public interface IRatingBarCallbacks {
        void scoreChanged(float score);
    }

    public boolean isHalfStars() {
        return mHalfStars;
    }

    public void setHalfStars(boolean halfStars) {
        this.mHalfStars = halfStars;
    }
}
