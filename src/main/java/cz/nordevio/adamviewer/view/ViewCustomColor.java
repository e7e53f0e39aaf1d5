/*
 * View whose background is chosen from the color schema by a numeric type from the adamColor
 * layout attribute. The type is parsed in the constructor and mapped to a schema color on each
 * layout pass: 0 primary background, 1 secondary background, 2 navigation font, 3 primary font, 4
 * secondary font. Any other value, including the default −1, gives magenta. Nothing changes on
 * layout while App or its mobile-app config is missing.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.util.LOG;

/**
 * Changing color of the view by characteristic (bgPrimaryColor, bgSecondaryColor, fontNavigationColor, fontPrimaryColor, fontSecondaryColor)
 *
 */
public class ViewCustomColor extends View {

    /**
     * Stays −1 when the attribute is absent or the one-argument constructor is used.
     */
    private int colorType = -1;

    public ViewCustomColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        // get attributes and evaluate it
        final TypedArray arr =
                getContext().obtainStyledAttributes(attrs,
                        R.styleable.AdamView);


        // The attribute is read as a string and parsed; a non-numeric value throws
        // NumberFormatException from the constructor.
        CharSequence color = arr.getString(R.styleable.AdamView_adamColor);
        if (color != null) {
            colorType = Integer.parseInt(color.toString());
            setBackgroundColor(colorType);
        } else {
            LOG.print(this, "color was not set " + ViewCustomColor.class.getSimpleName());
        }
        // The TypedArray must be recycled after its values are read.
        arr.recycle();
    }

    /**
     * Without attributes colorType stays −1, so layout paints the view magenta.
     */
    public ViewCustomColor(Context con) {
        super(con);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (App.getInstance() != null && App.getInstance().getMobileApps() != null) {
            // Example: colorType 2 gives the navigation font color, while colorType 7 matches no
            // branch and keeps magenta.
            int color = Color.MAGENTA; // magenta fallback for unknown color types
            if (colorType == 0) {
                color = App.getInstance().getMobileApps().getConfig().getColorSchema().getBgPrimaryInt();
            }
            if (colorType == 1) {
                color = App.getInstance().getMobileApps().getConfig().getColorSchema().getBgSecondaryInt();
            }
            if (colorType == 2) {
                color = App.getInstance().getMobileApps().getConfig().getColorSchema().getFontNavigationInt();
            }
            if (colorType == 3) {
                color = App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimaryInt();
            }
            if (colorType == 4) {
                color = App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryInt();
            }
            setBackgroundColor(color);
        }
    }
}
