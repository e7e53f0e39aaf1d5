/*
 * Link row with an image and a label. It inflates a layout holding both, loads the image URL
 * through Picasso when present, styles the label from the textImageLink attributes and makes the
 * whole row open the item's URL.
 */
package eu.sollatix.sdk.content.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import eu.sollatix.sdk.R;
import eu.sollatix.sdk.content.LimeContentItem;

public class LimeImageButton extends BaseLinkView {
    public static final String TYPE = "lime-widget-link-text-image";

    public LimeImageButton(LimeContentItem data, Context context) {
        super(data, context);
    }

    @Override
    protected void onCreate(LimeContentItem data, LimeStylesHelper styleHelper) {
        setContentView(R.layout.lime_view_image_button);
        ImageView img = (ImageView) findViewById(R.id.limeImg);
        TextView text = (TextView) findViewById(R.id.limeText);

        // An empty or null image URL leaves the image view as inflated.
        if (!TextUtils.isEmpty(data.getImageUrl()))
            Picasso.with(getContext()).load(data.getImageUrl()).fit().centerInside().into(img);

        text.setText(data.getText());
        text.setTextAppearance(getContext(), styleHelper.getResourceId(R.styleable.LimeStyles_textImageLinkLabelFont, -1));
        text.setTextColor(styleHelper.getColor(R.styleable.LimeStyles_textImageLinkLabelColor, Color.BLACK));

        // The background reads the same textLinkBackground attribute as the text-only link row.
        int bgResId = styleHelper.getResourceId(R.styleable.LimeStyles_textLinkBackground, -1);
        if (bgResId != -1)
            setBackgroundResource(bgResId);

        // The listener goes on this view, so a tap on the image or the label opens the URL.
        setOnClickListener(this, data.getUrl());

        // The minimum height keeps a usable touch target, and vertical centering stands in for top
        // and bottom padding.
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.limeClickableViewMinHeight));
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(getPaddingHorizontal(), 0, getPaddingHorizontal(), 0);
    }
}
