/*
 * Text-only link row. It inflates a layout holding a text view, styles it from the textLink
 * attributes and makes the whole row open the item's URL.
 */
package eu.sollatix.sdk.content.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import eu.sollatix.sdk.R;
import eu.sollatix.sdk.content.LimeContentItem;

public class LimeBorderlessButton extends BaseLinkView {
    public static final String TYPE = "lime-widget-link-text";

    public LimeBorderlessButton(LimeContentItem data, Context context) {
        super(data, context);
    }

    @Override
    protected void onCreate(LimeContentItem data, LimeStylesHelper styleHelper) {
        setContentView(R.layout.lime_view_text_button);
        TextView textView = (TextView) findViewById(R.id.limeText);
        textView.setText(data.getText());
        // -1 is the fallback resource id when the theme sets no label font.
        textView.setTextAppearance(getContext(), styleHelper.getResourceId(R.styleable.LimeStyles_textLinkLabelFont, -1));
        textView.setTextColor(styleHelper.getColor(R.styleable.LimeStyles_textLinkLabelColor, Color.BLACK));

        int bgResId = styleHelper.getResourceId(R.styleable.LimeStyles_textLinkBackground, -1);
        // The background is replaced only when the theme supplies one; otherwise the default
        // stays.
        if (bgResId != -1)
            setBackgroundResource(bgResId);

        // The listener goes on this view, not on the text, so the full padded row responds to
        // taps.
        setOnClickListener(this, data.getUrl());

        // The minimum height keeps a usable touch target for short text, and vertical centering
        // takes the place of top and bottom padding.
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.limeClickableViewMinHeight));
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(getPaddingHorizontal(), 0, getPaddingHorizontal(), 0);
    }
}
