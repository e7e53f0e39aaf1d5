/*
 * Linear layout used as a button whose rounded, tinted background is drawn in code. The XML
 * constructor reads the AdamView styleable colour, corner radius and alpha percentage, and
 * setCorners later stores a radius and swaps in a tinted rounded rectangle as the background.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cz.nordevio.adamviewer.R;

public class AdamLinearLayoutButton extends LinearLayout {

    public AdamLinearLayoutButton(Context context) {
        super(context);
    }

    public AdamLinearLayoutButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.AdamView);
        CharSequence color = a.getString(R.styleable.AdamView_adamColor);
        if (color != null) {
            // The attribute is read as a string and parsed as a decimal integer, so a non-numeric
            // value throws NumberFormatException.
            adamColor = Integer.parseInt(color.toString());
        }
        // Field initialisers run before this body, so corners is still -1 here and the attribute,
        // defaulting to -1, is always read.
        if (corners == -1) {
            corners = a.getInt(R.styleable.AdamView_adamCornerRadius, -1);
        }
        CharSequence alpha = a.getString(R.styleable.AdamView_adamAlpha);
        if (alpha != null) {
            this.alpha = Integer.parseInt(alpha.toString());
            // Converts a percentage to a 0–255 alpha, e.g. 50 gives (50/100)*255 = 127.5,
            // truncated to 127.
            this.alpha = (int) ((this.alpha / 100.0f) * 255);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    private int adamColor = -1;
    private int alpha = -1;
    private int corners = -1;

    public int getCorners() {
        return corners;
    }

    public void setCorners(int corners, int color) {
        this.corners = corners;
        float radius = corners;
        // Eight values give an x and y radius for each of the four corners, with corners used
        // directly as pixels.
        RoundRectShape rr = new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null);
        ShapeDrawable sh = new ShapeDrawable(rr);
        sh.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(sh);
        } else {
            setBackgroundDrawable(sh);
        }
    }
}
