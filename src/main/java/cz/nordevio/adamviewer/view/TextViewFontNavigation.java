/*
 * Gives a navigation TextView the color schema's navigation font color each time it is attached to
 * a window, and can add a bordered background recolored to the schema's primary background color.
 * Both steps do nothing while App or its mobile-app config is unavailable.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;

/**
 * TextView for navigation
 * can have border, tinted with the primary background color of the color schema
 */
public class TextViewFontNavigation extends TextView {

    public TextViewFontNavigation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextViewFontNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewFontNavigation(Context con) {
        super(con);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (App.getInstance() != null && App.getInstance().getMobileApps() != null) {
            setTextColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontNavigationInt());
        }
    }

    public void enableBorder() {
        if (App.getInstance() != null && App.getInstance().getMobileApps() != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bitmap is decoded as mutable so it can be recolored after decoding.
            options.inMutable = true;
            Bitmap bitmapNormal = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.edittext, options);
            bitmapNormal = GraphicsHelper.changeColor(bitmapNormal, App.getInstance().getMobileApps().getConfig().getColorSchema().getBgPrimaryInt(), true);
            // The nine-patch chunk is read from the recolored bitmap, so the drawable stretches
            // using the resource's nine-patch regions.
            byte[] chunk = bitmapNormal.getNinePatchChunk();
            // An empty Rect is passed as the padding.
            NinePatchDrawable d = new NinePatchDrawable(getContext().getResources(), bitmapNormal, chunk, new Rect(), null);
            // setBackground exists only from API 16; older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                setBackgroundDrawable(d);
            } else {
                setBackground(d);
            }
        }
    }

}
