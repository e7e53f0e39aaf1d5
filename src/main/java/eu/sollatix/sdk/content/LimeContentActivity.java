/*
 * Builds a screen from a rule's content payload once the base activity supplies the rule. It
 * inflates a container, paints its background from the themed style, titles the screen with the
 * content name, and parses the payload JSON into content items. Each item becomes a widget chosen
 * by its type string, and the widgets are added in payload order. A separator goes between each
 * pair of consecutive recognised widgets.
 */
package eu.sollatix.sdk.content;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import eu.sollatix.sdk.R;
import eu.sollatix.sdk.content.widget.LimeBorderlessButton;
import eu.sollatix.sdk.content.widget.LimeButton;
import eu.sollatix.sdk.content.widget.LimeGalleryView;
import eu.sollatix.sdk.content.widget.LimeHeader1;
import eu.sollatix.sdk.content.widget.LimeImageButton;
import eu.sollatix.sdk.content.widget.LimeMultiLineView;
import eu.sollatix.sdk.content.widget.LimePromoView;
import eu.sollatix.sdk.content.widget.LimeSectionHeader;
import eu.sollatix.sdk.content.widget.LimeSeparator;
import eu.sollatix.sdk.content.widget.LimeStylesHelper;
import eu.sollatix.sdk.data.LimeRule;
import eu.sollatix.sdk.tools.Logger;

import java.util.List;

public class LimeContentActivity extends BaseLimeActivity {


    private static final String TAG = LimeContentActivity.class.getSimpleName();
    public static final String TYPE = "application/vnd.lime-json";


    @Override
    protected void onRuleAvailable(Bundle savedInstanceState, LimeRule rule) {
        setContentView(R.layout.lime_activity_content);
        ViewGroup container = (ViewGroup) findViewById(R.id.limeContentContainer);

        LimeStylesHelper limeStyles = new LimeStylesHelper(this, R.styleable.LimeStyles,  R.styleable.LimeStyles_limeStyles, R.style.LimeStyles);
        // The background falls back to transparent when the style sets no background colour; the
        // colour is read before the helper is recycled.
        container.setBackgroundColor(limeStyles.getColor(R.styleable.LimeStyles_backgroundColor, Color.TRANSPARENT));
        limeStyles.recycle();


        setTitle(rule.getContent().getName());

       Logger.d(TAG, "" + rule.getContent().getPayload());

        // The TypeToken keeps the generic element type, so Gson builds a list of LimeContentItem
        // objects from a JSON array rather than untyped maps.
        List<LimeContentItem> items = new Gson().fromJson(rule.getContent().getPayload(),
                new TypeToken<List<LimeContentItem>>() {
                }.getType());

        // This stays false until the first widget is added, so no separator comes before the first
        // widget or after the last.
        boolean shouldAddSeparator = false;
        for (LimeContentItem item : items) {
            View view = null;

            // A type string that matches no case leaves view null, so that item is skipped and
            // adds no separator.
            switch (item.getType()) {
                case LimeMultiLineView.TYPE:
                    view = new LimeMultiLineView(item, this);
                    break;
                case LimeButton.TYPE:
                    view = new LimeButton(item, this);
                    break;
                case LimeSectionHeader.TYPE:
                    view = new LimeSectionHeader(item, this);
                    break;
                case LimeHeader1.TYPE:
                    view = new LimeHeader1(item, this);
                    break;
                case LimePromoView.TYPE:
                    view = new LimePromoView(item, this);
                    break;
                case LimeBorderlessButton.TYPE:
                    view = new LimeBorderlessButton(item, this);
                    break;
                case LimeImageButton.TYPE:
                    view = new LimeImageButton(item, this);
                    break;
                case LimeGalleryView.TYPE:
                    view = new LimeGalleryView(item, this);
                    break;
            }

            if (view != null) {
                // For example, items typed button, unknown and header give button, separator,
                // header, because the unknown item never sets the flag or adds a view.
                if (shouldAddSeparator)
                    container.addView(new LimeSeparator(this));
                shouldAddSeparator = true;
                container.addView(view);
            }
        }
    }

}
