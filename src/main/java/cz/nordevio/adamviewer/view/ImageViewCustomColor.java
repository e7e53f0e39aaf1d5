/*
 * Image view that tints a bitmap resource with a schema color. The constructor reads the adamColor
 * index and the android:drawable path from XML. Each layout pass then resolves the color if it is
 * still -1 and sets a freshly recolored drawable from GraphicsHelper.getColoredDrawable2.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.util.LOG;

public class ImageViewCustomColor extends ImageView {

	private int drawable = -1;
	private int color = -1;
	private boolean loaded = false;
	private int colorType;

	public ImageViewCustomColor(Context context) {
		super(context);
	}

	public ImageViewCustomColor(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.AdamView);
		CharSequence colorChar = arr.getString(R.styleable.AdamView_adamColor);
		if (colorChar != null) {
			// Non-numeric adamColor text throws NumberFormatException here.
			colorType = Integer.parseInt(colorChar.toString());
			color = App.getInstance().getMobileApps().getConfig().getColorSchema().getAdamColor(colorType);
		}

		CharSequence custom_drawable = arr.getString(R.styleable.AdamView_android_drawable);
		if (custom_drawable != null) {
			// A value such as res/drawable/icon.png is cut down to icon and looked up by name; a
			// result of 0 means no such drawable exists.
			int checkExistence = getResources().getIdentifier(custom_drawable.toString().replace("res/drawable/", "").replace(".png", ""), "drawable", context.getPackageName());
			if (checkExistence != 0) {
				LOG.print(this, "checkExistence " + checkExistence);
				this.drawable = checkExistence;
			} else {
				LOG.print(this, "checkExistence unsuccessful");
			}
		}

		arr.recycle();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (App.getInstance() != null && App.getInstance().getMobileApps() != null) {
			// -1 marks an unresolved color. When the schema was not ready at construction, the
			// color is read here, with colorType 0 if the attribute was absent.
			if (color == -1) {
				color = App.getInstance().getMobileApps().getConfig().getColorSchema().getAdamColor(colorType);
			}

			if (drawable != -1) {
				setImageDrawable(GraphicsHelper.getColoredDrawable2(drawable, color, false));
			}
		}
	}

	public int getColor() {
		return color;
	}
}
