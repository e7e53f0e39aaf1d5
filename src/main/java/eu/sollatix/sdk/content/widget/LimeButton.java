/*
 * Link widget drawn as a full-width Button. The button's label, font, color, background and height
 * come from the button style attributes, and tapping it opens the item's URL.
 */
package eu.sollatix.sdk.content.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Button;

import eu.sollatix.sdk.R;
import eu.sollatix.sdk.content.LimeContentItem;

public class LimeButton extends BaseLinkView {

    public static final String TYPE = "lime-widget-button";

    public LimeButton(LimeContentItem data, Context context) {
        super(data, context);
    }

    @Override
    protected void onCreate(LimeContentItem data, LimeStylesHelper styleHelper) {
        Button button = new Button(getContext());
        button.setText(data.getText());
        button.setTextAppearance(getContext(), styleHelper.getResourceId(R.styleable.LimeStyles_buttonFont, -1));
        button.setTextColor(styleHelper.getColor(R.styleable.LimeStyles_buttonTextColor, Color.BLACK));

        int bgResId = styleHelper.getResourceId(R.styleable.LimeStyles_buttonBackground, -1);
        if (bgResId != -1)
            button.setBackgroundResource(bgResId);

        // Unlike the text link rows, the click is attached to the inner button, so the padding
        // around it does not respond.
        setOnClickListener(button, data.getUrl());

        // WRAP_CONTENT doubles as the default, so an unset buttonHeight lets the button size
        // itself to its text.
        int height = styleHelper.getDimension(R.styleable.LimeStyles_buttonHeight, ViewGroup.LayoutParams.WRAP_CONTENT);
        // MATCH_PARENT width stretches the button across this container, minus the padding set
        // below.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        button.setLayoutParams(params);

        setContentView(button);
        setPadding(getPaddingHorizontal(), getPaddingVertical(), getPaddingHorizontal(), getPaddingVertical());
    }
}
