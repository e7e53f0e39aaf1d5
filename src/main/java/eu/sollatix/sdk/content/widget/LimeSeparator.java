/*
 * Thin colored line between content widgets. It has no content item and passes null to BaseView,
 * drawing only a background color at a minimum height.
 */
package eu.sollatix.sdk.content.widget;

import android.content.Context;
import android.graphics.Color;

import eu.sollatix.sdk.R;
import eu.sollatix.sdk.content.LimeContentItem;

public class LimeSeparator extends BaseView {

    public LimeSeparator(Context context) {
        super(null, context);
    }

    @Override
    protected void onCreate(LimeContentItem data, LimeStylesHelper styleHelper) {
        int color = styleHelper.getColor(R.styleable.LimeStyles_separatorColor, Color.BLACK);
        setBackgroundColor(color);
        // With no children, this minimum height alone decides the line's thickness.
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.limeSeparatorHeight));
    }
}
