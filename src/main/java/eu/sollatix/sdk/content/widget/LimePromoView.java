/*
 * Promo card that inflates a layout holding an image, a title and a description. It loads the
 * image URL through Picasso when present and styles the title and description from the promo
 * attributes.
 */
package eu.sollatix.sdk.content.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import eu.sollatix.sdk.R;
import eu.sollatix.sdk.content.LimeContentItem;

public class LimePromoView extends BaseView {

    public static final String TYPE = "lime-widget-promo-image";

    public LimePromoView(LimeContentItem data, Context context) {
        super(data, context);
    }

    @Override
    protected void onCreate(LimeContentItem data, LimeStylesHelper styleHelper) {
        setContentView(R.layout.lime_view_promo);
        ImageView img = (ImageView) findViewById(R.id.limeImg);
        TextView title = (TextView) findViewById(R.id.limeTitle);
        TextView text = (TextView) findViewById(R.id.limeText);

        // An empty or null image URL leaves the image view as inflated.
        if (!TextUtils.isEmpty(data.getImageUrl()))
            Picasso.with(getContext()).load(data.getImageUrl()).fit().centerInside().into(img);

        // The text appearance is applied before the color, so the explicit color wins over any
        // color the appearance sets.
        title.setTextAppearance(getContext(), styleHelper.getResourceId(R.styleable.LimeStyles_promoTitleLabelFont, -1));
        title.setTextColor(styleHelper.getColor(R.styleable.LimeStyles_promoTitleLabelColor, Color.BLACK));
        title.setText(data.getTitle());

        text.setTextAppearance(getContext(), styleHelper.getResourceId(R.styleable.LimeStyles_promoDescriptionLabelFont, -1));
        text.setTextColor(styleHelper.getColor(R.styleable.LimeStyles_promoDescriptionLabelColor, Color.BLACK));
        text.setText(data.getDescription());

        // Only right padding is set; the left, top and bottom edges come from the inflated layout.
        setPadding(0, 0, getPaddingHorizontal(), 0);
    }
}
