/*
 * Layout that, once attached to a window, fills its background with the schema's navigation
 * background color. While the app instance or its mobile apps data is null, it keeps whatever
 * background it already had.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;

public class LinearLayoutFieldBckgnd extends LinearLayout {

	public LinearLayoutFieldBckgnd(Context context) {
		super(context);
	}

	public LinearLayoutFieldBckgnd(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinearLayoutFieldBckgnd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	static final int mDrawable = R.drawable.adam_edittext_lock;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (App.getInstance() != null && App.getInstance().getMobileApps() != null) {
			setBackgroundColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgNavigationInt());
		}
	}
}
