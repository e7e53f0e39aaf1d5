/*
 * Base for content widgets built on RelativeLayout. The constructor stores the content item,
 * builds a style helper from the LimeStyles theme attributes, lets the subclass build its children
 * in onCreate, and then recycles the helper.
 */
package eu.sollatix.sdk.content.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import eu.sollatix.sdk.R;
import eu.sollatix.sdk.content.LimeContentItem;

public abstract class BaseView extends RelativeLayout {

    private LimeContentItem mData;

    protected abstract void onCreate(LimeContentItem data, LimeStylesHelper styleHelper);

    /**
     * onCreate runs from this constructor, before any subclass field initializers run. Subclasses
     * must therefore not rely on initialized fields inside onCreate.
     */
    public BaseView(LimeContentItem data, Context context) {
        super(context);
        this.mData = data;
        // A helper is made per view and recycled once onCreate returns, so every style value must
        // be read inside onCreate.
        LimeStylesHelper limeStylesHelper = new LimeStylesHelper(context, R.styleable.LimeStyles, R.styleable.LimeStyles_limeStyles, R.style.LimeStyles);
        onCreate(data, limeStylesHelper);
        limeStylesHelper.recycle();
    }

    protected int getPaddingHorizontal() {
        return getResources().getDimensionPixelSize(R.dimen.limePaddingHorizontal);
    }

    protected int getPaddingVertical() {
        return getResources().getDimensionPixelSize(R.dimen.limePaddingVertical);
    }

    protected LimeContentItem getData() {
        return mData;
    }

    /**
     * Inflates the layout straight into this view as its parent.
     */
    protected void setContentView(int layoutResId) {
        inflate(getContext(), layoutResId, this);
    }

    protected void setContentView(View view) {
        addView(view);
    }

}
