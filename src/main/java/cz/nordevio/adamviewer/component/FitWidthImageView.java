/*
 * Measures an ImageView so its width comes from the parent's width spec and its height follows the
 * drawable's intrinsic aspect ratio; with no usable drawable it measures like a plain ImageView.
 */
package cz.nordevio.adamviewer.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView filling its width, its height keeping the image's aspect ratio
 */
public class FitWidthImageView extends ImageView {

    public FitWidthImageView(Context context) {
        super(context);
    }

    public FitWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitWidthImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // Checking the intrinsic width avoids dividing by zero or by a negative size. Example:
        // spec width 1080 and an 800x600 drawable give 1080*600/800 = 810; integer division
        // truncates.
        if (drawable != null && drawable.getIntrinsicWidth() > 0) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
