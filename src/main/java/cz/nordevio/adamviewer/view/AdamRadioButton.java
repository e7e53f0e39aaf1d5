/*
 * Styles a radio button on attach with the app's secondary font colour, applied to its text and to
 * a selector from Helper.createRadioButtonSelector.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.util.Helper;

public class AdamRadioButton extends RadioButton {

    public AdamRadioButton(Context context) {
        super(context);
    }

    public AdamRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdamRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (App.getInstance() != null && App.getInstance().getMobileApps() != null) {
            // The colour is looked up once and reused for both calls; when the App instance or its
            // mobile apps data is null, the default look stays.
            int color = App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryInt();
            this.setButtonDrawable(Helper.createRadioButtonSelector(getContext(), color));
            this.setTextColor(color);
        }
    }
}
