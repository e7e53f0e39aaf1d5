/*
 * Image view kept square using its measured width, and tinted on each layout pass with one of five
 * schema colors chosen by the adamColor index. The constructor reads that index and resolves the
 * android:drawable path to a resource id. onLayout then loads the drawable and applies a SRC_ATOP
 * color filter to it.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.util.LOG;

public class SquareImageViewCustomColor extends ImageView {

	private int colorType;
	private int drawable;

	public SquareImageViewCustomColor(Context context) {
		super(context);
	}

	public SquareImageViewCustomColor(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.AdamView);
		CharSequence color = arr.getString(R.styleable.AdamView_adamColor);
		if(color != null){
			LOG.print(this,"color != null" + ImageViewCustomColor.class.getSimpleName());
			// Non-numeric text throws NumberFormatException. Without the attribute, colorType
			// stays 0, which selects the primary background color.
			colorType = Integer.parseInt(color.toString());
		} else {
			LOG.print(this,"color was not set " + ImageViewCustomColor.class.getSimpleName());
		}

		CharSequence custom_drawable = arr.getString(R.styleable.AdamView_android_drawable);
		if (custom_drawable != null) {
			LOG.print(this, "custom_drawable != null");
			LOG.print(this, "custom_drawable.toString() " + custom_drawable.toString());

			// A path such as res/drawable/icon.png is cut down to icon and looked up by name. A
			// result of 0 leaves drawable at 0, which onLayout treats as no image.
			int checkExistence = getResources().getIdentifier(custom_drawable.toString().replace("res/drawable/", "").replace(".png", ""), "drawable", context.getPackageName());
			if (checkExistence != 0) {
				LOG.print(this, "checkExistence " + checkExistence);
				this.drawable = checkExistence;
			} else {
				LOG.print(this,"checkExistence unsuccessful");
			}
		} else {
			LOG.print(this, "drawable was not set " + ImageViewCustomColor.class.getSimpleName());
		}

		arr.recycle();
	}

	public SquareImageViewCustomColor(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	// setting a square dimensions
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The height spec is ignored, so a width of 200 px from the parent gives a 200 x 200 view.
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension ( width, width);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Passes the width as the new height, matching the square measure.
		super.onSizeChanged(w, w, oldw, oldh);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		if (App.getInstance() != null && App.getInstance().getMobileApps() != null) {
			PorterDuffColorFilter colorFilter = null;

			LOG.print(this,"colorType " + colorType);
			// Indexes 0 to 4 map to primary background, secondary background, navigation font,
			// primary font and secondary font. Any other value leaves colorFilter null, which
			// clears any filter on the drawable.
			if (colorType == 0) {
				colorFilter = new PorterDuffColorFilter(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgPrimaryInt(), PorterDuff.Mode.SRC_ATOP);
			}
			if (colorType == 1) {
				colorFilter = new PorterDuffColorFilter(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgSecondaryInt(), PorterDuff.Mode.SRC_ATOP);
			}
			if (colorType == 2) {
				colorFilter = new PorterDuffColorFilter(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontNavigationInt(), PorterDuff.Mode.SRC_ATOP);
			}
			if (colorType == 3) {
				colorFilter = new PorterDuffColorFilter(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimaryInt(), PorterDuff.Mode.SRC_ATOP);
			}
			if (colorType == 4) {
				colorFilter = new PorterDuffColorFilter(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryInt(), PorterDuff.Mode.SRC_ATOP);
			}

			if (drawable != 0) {
				// A new drawable is loaded from resources on every layout pass, before the filter
				// is applied to it.
				setImageDrawable(getResources().getDrawable(drawable));
				getDrawable().setColorFilter(colorFilter);
			}
		}
	}
}
