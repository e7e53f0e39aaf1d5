/*
 * Button that can build a pressed/normal selector from the close drawable. On API 11 and up,
 * getSelector decodes the image twice, tints one copy with the navigation font color from App's
 * color schema and the other with a darker shade, and wraps each as a nine-patch. Older versions
 * use the untinted bitmap for both states.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.util.Helper;

public class CloseButton extends Button {

    public CloseButton(Context context) {
        super(context);
    }

    public CloseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloseButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    public StateListDrawable getSelector() {
        StateListDrawable selectorDrawable = new StateListDrawable();
        Bitmap b;
        BitmapFactory.Options options = new BitmapFactory.Options();
        Drawable d;
        Drawable dPressed;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // inMutable exists only from API 11, which is why the tinting path sits behind the
            // version check; it asks the decoder for a mutable bitmap.
            options.inMutable = true;
            b = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.close, options);
            b = GraphicsHelper.changeColor(b, App.getInstance().getMobileApps().getConfig().getColorSchema().getFontNavigationInt(), true);
            byte[] chunk = b.getNinePatchChunk();
            d = new NinePatchDrawable(getContext().getResources(), b, chunk, new Rect(), null);
            // A fresh decode gives the pressed state its own bitmap instead of sharing the first
            // one.
            b = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.close, options);
            b = GraphicsHelper.changeColor(b, Helper.darkerColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontNavigationInt()), true);
            chunk = b.getNinePatchChunk();
            dPressed = new NinePatchDrawable(getContext().getResources(), b, chunk, new Rect(), null);
            // StateListDrawable uses the first matching entry, and the empty state set matches
            // every state, so the pressed entry must be added first.
            selectorDrawable.addState(new int[]{android.R.attr.state_pressed}, dPressed);
            selectorDrawable.addState(new int[]{}, d);
        } else {
            b = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.close);

            // Both states share one drawable, so this path shows no pressed look.
            d = new BitmapDrawable(App.getInstance().getResources(), b);
            selectorDrawable.addState(new int[]{android.R.attr.state_pressed}, d);
            selectorDrawable.addState(new int[]{}, d);
        }
        return selectorDrawable;
    }
}
