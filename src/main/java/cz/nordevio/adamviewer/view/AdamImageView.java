/*
 * ImageView subclass whose code-only constructor sets a fully transparent background (alpha 0x00);
 * views inflated from XML keep their attribute-defined background.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AdamImageView extends ImageView {

    public AdamImageView(Context context) {
        super(context);
        this.setBackgroundColor(0x00FFFFFF);
    }

    public AdamImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdamImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
