/*
 * A color-schema Button restyled as an input field: text aligned to the start and centered
 * vertically, the secondary font color, and the edit_bg drawable as background.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;

/**
 * Button showing a picked value (a date, a time) in the look of an input field
 */
public class DropdownButton extends Button {

    public DropdownButton(Context context) {
        // super runs Button.setupColors first, and setupField then overrides its text color and
        // background, so this order must stay.
        super(context);
        setupField();
    }

    public DropdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupField();
    }

    public DropdownButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupField();
    }

    private void setupField() {
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // The colors and background are applied only once the App and its mobile apps config
        // exist; otherwise only the gravity is set.
        if (App.getInstance() != null && App.getInstance().getMobileApps() != null) {
            setTextColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryInt());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_bg));
            } else {
                setBackground(getResources().getDrawable(R.drawable.edit_bg));
            }
        }
    }
}
