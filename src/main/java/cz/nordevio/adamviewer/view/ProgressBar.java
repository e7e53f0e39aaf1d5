/*
 * Tints the spinning drawable each time the bar is attached, so it takes the font color from
 * whatever config is loaded then; before that, it keeps the theme's color.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import cz.nordevio.adamviewer.application.App;

/**
 * ProgressBar tinted with the primary font color of the color schema
 */
public class ProgressBar extends android.widget.ProgressBar {

    public ProgressBar(Context context) {
        super(context);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (App.getInstance() != null && App.getInstance().getMobileApps() != null && getIndeterminateDrawable() != null) {
            // SRC_IN keeps the drawable's shape and alpha and replaces its color.
            getIndeterminateDrawable().setColorFilter(
                    App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimaryInt(), PorterDuff.Mode.SRC_IN);
        }
    }
}
