/*
 * Section header widget showing the item's text in a TextView, styled by the sectionHeader font,
 * color and background attributes.
 */
package eu.sollatix.sdk.content.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import eu.sollatix.sdk.R;
import eu.sollatix.sdk.content.LimeContentItem;

public class LimeSectionHeader extends BaseView {

    public static final String TYPE = "lime-widget-header";

    public LimeSectionHeader(LimeContentItem data, Context context) {
        super(data, context);
    }

    @Override
    protected void onCreate(LimeContentItem data, LimeStylesHelper styleHelper) {
        TextView view = new TextView(getContext());
        view.setText(data.getText());
        view.setTextAppearance(getContext(), styleHelper.getResourceId(R.styleable.LimeStyles_sectionHeaderLabelFont, -1));
        view.setTextColor(styleHelper.getColor(R.styleable.LimeStyles_sectionHeaderLabelColor, Color.BLACK));
        // The color goes on this container, not the text view, so it also fills the padding; white
        // is used when the theme sets none.
        setBackgroundColor(styleHelper.getColor(R.styleable.LimeStyles_sectionHeaderBackgroundColor, Color.WHITE));
        setContentView(view);
        setPadding(getPaddingHorizontal(), getPaddingVertical(), getPaddingHorizontal(), getPaddingVertical());
    }
}
