/*
 * Subclass of the platform spinner that stores a list of values and a selected index as plain
 * fields. When attached, it sets the edit_bg background once the app data is loaded. getSelector
 * builds a state list from two recolored nine-patch copies of edit_bg: a normal one in the
 * navigation font color and a pressed one darkened by Helper.darkerColor.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.util.Helper;

import java.util.List;

public class Spinner extends android.widget.Spinner {

    private List values;
    private int selected = 0;
    private int corners = -1;

    public Spinner(Context context) {
        super(context);
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Spinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();

        if (App.getInstance() != null && App.getInstance().getMobileApps() != null) {

            // setBackground exists only from API 16, so older versions use setBackgroundDrawable;
            // all three branches apply the same resource.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.edit_bg));
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.edit_bg));
            } else {
                setBackground(getContext().getResources().getDrawable(R.drawable.edit_bg));
            }

        }
    }

    private StateListDrawable getSelector() {

        StateListDrawable selectorDrawable = new StateListDrawable();

        BitmapFactory.Options o = new BitmapFactory.Options();
        // Both bitmaps must be mutable because changeColor writes pixels in place. o is reused for
        // the second decode, which therefore also yields a separate mutable bitmap.
        o.inMutable = true;
        Bitmap bitmapNormal = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.edit_bg, o);

        bitmapNormal = GraphicsHelper.changeColor(bitmapNormal,
                App.getInstance().getMobileApps().getConfig().getColorSchema().getFontNavigationInt(), true);
        byte[] chunk = bitmapNormal.getNinePatchChunk();
        NinePatchDrawable d = new NinePatchDrawable(getContext().getResources(), bitmapNormal, chunk, new Rect(),
                null);

        Bitmap bitmapPressed = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.edit_bg, o);
        bitmapPressed = GraphicsHelper
                .changeColor(
                        bitmapPressed,
                        Helper.darkerColor(App.getInstance().getMobileApps().getConfig().getColorSchema()
                                .getFontNavigationInt()), true);

        chunk = bitmapPressed.getNinePatchChunk();
        NinePatchDrawable dPressed = new NinePatchDrawable(getContext().getResources(), bitmapPressed, chunk,
                new Rect(), null);

        // Pressed is added first because a StateListDrawable uses the first entry that matches.
        // The empty state set matches every state, so in the other order the pressed look would
        // never show.
        selectorDrawable.addState(new int[] { android.R.attr.state_pressed }, dPressed);
        selectorDrawable.addState(new int[] {}, d);

        return selectorDrawable;

    }

    public List getValues() {
        return values;
    }

    public void setValues(List values) {
        this.values = values;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Only stores the index and does not change the spinner's own selection. This method overloads
     * View.setSelected(boolean) rather than overriding it.
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }
}
