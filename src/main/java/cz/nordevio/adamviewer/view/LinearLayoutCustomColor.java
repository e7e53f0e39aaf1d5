/*
 * Layout whose background is reset from the app's color schema on every layout pass. The color
 * comes from the adamColor index, or from the secondary background when that attribute is absent.
 * In grid navigation on API 16+ with a positive adamCornerRadius the background is a rounded
 * rectangle; otherwise it is a flat color, with adamAlpha applied when positive.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.model.Config;
import cz.nordevio.adamviewer.util.LOG;

public class LinearLayoutCustomColor extends LinearLayout {

	private int adamColor = -1;
	private int alpha = -1;
	private int corners = -1;

	public LinearLayoutCustomColor(Context context) {
		super(context);
	}

	public LinearLayoutCustomColor(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.AdamView);
		CharSequence colorChar = arr.getString(R.styleable.AdamView_adamColor);
		if (colorChar != null) {
			adamColor = Integer.parseInt(colorChar.toString());
		}

		corners = arr.getInt(R.styleable.AdamView_adamCornerRadius, -1);

		CharSequence alphaChar = arr.getString(R.styleable.AdamView_adamAlpha);

		// adamAlpha is a percentage scaled to 0-255, so 50 gives (int)(0.5 * 255) = 127.
		// Non-numeric text ends up as 0.
		if (alphaChar != null) {
			try {
				alpha = Integer.parseInt(alphaChar.toString());
			} catch (NumberFormatException e) {
				alpha = 0;

				alpha = (int) (alpha / 100F * 255);
			}

			alpha = (int) (alpha / 100F * 255);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Stays 0 when the schema is unavailable, and in that case no background is set.
		int color = 0;

		if (App.getInstance() == null) {
			LOG.print(this, "App.getInstance() == null");
		} else {

			if (App.getInstance().getMobileApps() != null) {

				if (adamColor != -1) {
					color = App.getInstance().getMobileApps().getConfig().getColorSchema().getAdamColor(adamColor);
				} else {
					color = App.getInstance().getMobileApps().getConfig().getColorSchema().getBgSecondaryInt();
				}
			}

			if (App.getInstance().getMobileApps() != null) {

				// grid background is rounded-rectangle
				if (corners > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
						App.getInstance() != null && App.getInstance().getMobileApps().getConfig().getNavigation() == Config.Navigation.GRID) {
					int radius = corners;

					// The eight values are the x and y radii of the four corners, all set to
					// corners.
					RoundRectShape rect = new RoundRectShape(new float[] { radius, radius, radius, radius, radius, radius, radius, radius }, null, null);
					ShapeDrawable bg = new ShapeDrawable(rect);
					// SRC_ATOP paints the schema color over the shape's filled area only.
					bg.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
					bg.setAlpha(alpha);

					// setBackground can replace the view's padding with the background's own
					// padding, so the current padding is saved and put back afterwards.
					int pL = getPaddingLeft();
					int pT = getPaddingTop();
					int pR = getPaddingRight();
					int pB = getPaddingBottom();
					setBackground(bg.mutate());
					setPadding(pL, pT, pR, pB);
				} else {

					// Only a positive alpha overrides the color's alpha: 127 applied to 0xFF336699
					// gives 0x7F336699. A value of -1 or 0 keeps the schema color as it is.
					if (alpha > 0) {
						color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
					}

					setBackgroundColor(color);

				}
			}
		}

	}
}
