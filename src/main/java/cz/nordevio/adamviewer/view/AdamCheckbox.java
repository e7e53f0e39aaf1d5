/*
 * Styles a checkbox with the app's secondary font colour each time it is attached to a window,
 * using that colour for the text and for a selector drawable built by
 * Helper.createCheckboxSelector.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.util.Helper;

public class AdamCheckbox extends CheckBox {

    public AdamCheckbox(Context context) {
        super(context);
    }

    public AdamCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdamCheckbox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // While the App instance or its mobile apps data is null, nothing is applied and the
        // widget keeps its default Android look.
        if (App.getInstance() != null && App.getInstance().getMobileApps() != null) {
            this.setButtonDrawable(Helper.createCheckboxSelector(getContext(), App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryInt()));
            this.setTextColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryInt());
        }
    }
}
