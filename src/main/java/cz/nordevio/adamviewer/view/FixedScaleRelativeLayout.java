/*
 * A RelativeLayout that always measures itself as a square whose side is the screen height minus
 * 100 px, ignoring the parent's constraints; a screen height of 1920 gives 1820 x 1820.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cz.nordevio.adamviewer.util.Utils;

public class FixedScaleRelativeLayout extends RelativeLayout {

    public FixedScaleRelativeLayout(Context context) {
        super(context);
        invalidate();
    }

    public FixedScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Exact specs are passed to the superclass so children are measured against the square
        // before its size is set.
        super.onMeasure(MeasureSpec.makeMeasureSpec(Utils.getScreenDimensions().y - 100, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Utils.getScreenDimensions().y - 100, MeasureSpec.EXACTLY));
        setMeasuredDimension(Utils.getScreenDimensions().y - 100, Utils.getScreenDimensions().y - 100);

    }
}
