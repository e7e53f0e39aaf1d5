/*
 * An EditText subclass that, when built from XML with two arguments, reads an optional
 * corner-radius attribute into corners (-1 when absent). getSelector() builds a state-dependent
 * background from a drawable chosen by the app's navigation style, tinted with colors from the
 * app's color schema.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.model.Config;

public class EditText extends android.widget.EditText {

    /**
     * -1 means no corner radius was given; the one- and three-argument constructors leave it at
     * -1.
     */
    private int corners = -1;

    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        android.content.res.TypedArray arr = getContext().obtainStyledAttributes(attributeSet, R.styleable.AdamView);
        if (corners == -1)
            corners = arr.getInt(R.styleable.AdamView_adamCornerRadius, -1);
        arr.recycle();
    }

    public EditText(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private StateListDrawable getSelector() {
        int drawableResourceID = R.drawable.edittext;
        int focusedColor = App.getInstance().getMobileApps().getConfig().getColorSchema().getFontNavigationInt();

        if (App.getInstance() != null && App.getInstance().getMobileApps() != null) {
            // Grid navigation switches both the base drawable and the color used for the focused
            // and default states.
            if (App.getInstance().getMobileApps().getConfig().getNavigation() == Config.Navigation.GRID) {
                drawableResourceID = R.drawable.edittext_design2;

                focusedColor = App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryInt();
            }
        }

        StateListDrawable selectorDrawable = new StateListDrawable();

        // A StateListDrawable uses the first state that matches, so the empty default state must
        // be added last or it would hide the focused and pressed states.
        selectorDrawable.addState(new int[]{android.R.attr.state_focused}, GraphicsHelper.getColoredDrawable(getContext(), drawableResourceID, focusedColor, true));
        selectorDrawable.addState(new int[]{android.R.attr.state_pressed}, GraphicsHelper.getColoredDrawable(getContext(), drawableResourceID, App.getInstance().getMobileApps().getConfig().getColorSchema().getButtonPressed(), true));
        selectorDrawable.addState(new int[]{}, GraphicsHelper.getColoredDrawable(getContext(), drawableResourceID, focusedColor, true));

        return selectorDrawable;
    }

    public int getCorners() {
        return corners;
    }

    public void setCorners(int corners) {
        this.corners = corners;
    }
}
