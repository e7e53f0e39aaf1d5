/*
 * TextView that, on each attach to a window, takes the color schema's primary font color as its
 * text color. If App or its mobile-app config is not yet available, the color from the layout or
 * style stays.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cz.nordevio.adamviewer.application.App;

/**
 * TextView colored with the primary font color of the color schema
 */
public class TextViewFontNavigation2 extends TextView {

    public TextViewFontNavigation2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextViewFontNavigation2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewFontNavigation2(Context con) {
        super(con);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The color is read at attach time, so a view attached again picks up the schema's current
        // value.
        if (App.getInstance() != null && App.getInstance().getMobileApps() != null) {
            setTextColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimaryInt());
        }
    }

}
