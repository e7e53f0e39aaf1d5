/*
 * Toggle button whose text colors and background are rebuilt from the color schema on every layout
 * pass. The background is a state list: the pressed color, the checked color (primary background),
 * and otherwise a nine-patch recolored to the primary background. Below Honeycomb, or while App or
 * its mobile-app config is missing, the default look stays.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;

/**
 * ToggleButton, which can change color
 *
 */
public class ToggleButton extends android.widget.ToggleButton {

    public ToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleButton(Context con) {
        super(con);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // On devices before API 11 nothing is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (App.getInstance() != null && App.getInstance().getMobileApps() != null) {
                // A new selector, with a freshly decoded bitmap, is built on every layout pass,
                // including each layout after a state change.
                final StateListDrawable selector = getToggleButtonSelector(getContext());
                final ColorStateList textSelector = App.getInstance().getMobileApps().getConfig().getColorSchema().getPrimaryTextSelector();
                setTextColor(textSelector);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    setBackgroundDrawable(selector);
                } else {
                    setBackground(selector);
                }
            }
        }
    }

    /**
     * StateListDrawable uses the first entry whose states match, so pressed wins over checked. The
     * empty state set matches every state and must come last; added earlier, it would hide the
     * other two.
     */
    private StateListDrawable getToggleButtonSelector(Context c) {
        StateListDrawable selectorDrawable = new StateListDrawable();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A mutable decode lets the bitmap be recolored after decoding.
        options.inMutable = true;
        Bitmap bitmapNormal = BitmapFactory.decodeResource(c.getResources(), R.drawable.switcher_off, options);
        bitmapNormal = GraphicsHelper.changeColor(bitmapNormal, App.getInstance().getMobileApps().getConfig().getColorSchema().getBgPrimaryInt(), true);
        byte[] chunk = bitmapNormal.getNinePatchChunk();
        // The nine-patch chunk comes from the recolored bitmap; an empty Rect is given as the
        // padding.
        NinePatchDrawable d = new NinePatchDrawable(c.getResources(), bitmapNormal, chunk, new Rect(), null);
        selectorDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(App.getInstance().getMobileApps().getConfig().getColorSchema().getButtonPressed()));
        selectorDrawable.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgPrimaryInt()));
        selectorDrawable.addState(new int[]{}, d);
        return selectorDrawable;
    }
}
