/*
 * Button that, once attached, takes white text and a state-dependent background that the colour
 * schema builds from its navigation font colour.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import cz.nordevio.adamviewer.application.App;

public class ButtonFontNavigationColor extends Button {

    public ButtonFontNavigationColor(Context context) {
        super(context);
    }

    public ButtonFontNavigationColor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonFontNavigationColor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Nothing changes while the App instance or its mobile apps data is null, so the button
        // keeps its default styling.
        if (App.getInstance() != null && App.getInstance().getMobileApps() != null) {
            this.setTextColor(Color.WHITE);
            StateListDrawable d = App.getInstance().getMobileApps().getConfig().getColorSchema().getButtonSelector(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontNavigationInt());
            // setBackground is available only from API 16 (Jelly Bean), so earlier versions need
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                this.setBackgroundDrawable(d);
            } else {
                this.setBackground(d);
            }
        }
    }
}
