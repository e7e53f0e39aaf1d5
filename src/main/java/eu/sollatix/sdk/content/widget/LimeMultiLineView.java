/*
 * Paragraph widget. It shows the item's text in a plain TextView styled by the paragraph font and
 * color attributes, with the shared padding on all four sides.
 */
package eu.sollatix.sdk.content.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import eu.sollatix.sdk.R;
import eu.sollatix.sdk.content.LimeContentItem;

public class LimeMultiLineView extends BaseView {

    public static final String TYPE = "lime-widget-multiline-text";

    public LimeMultiLineView(LimeContentItem data, Context context) {
        super(data, context);
    }

    @Override
    protected void onCreate(LimeContentItem data, LimeStylesHelper styleHelper) {
        TextView view = new TextView(getContext());
        view.setText(data.getText());
        // -1 means no text appearance is found, and the color falls back to black.
        view.setTextAppearance(getContext(), styleHelper.getResourceId(R.styleable.LimeStyles_paragraphLabelFont, -1));
        view.setTextColor(styleHelper.getColor(R.styleable.LimeStyles_paragraphLabelColor, Color.BLACK));

        setContentView(view);
        setPadding(getPaddingHorizontal(), getPaddingVertical(), getPaddingHorizontal(), getPaddingVertical());
    }
}
