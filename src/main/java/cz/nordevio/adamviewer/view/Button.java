package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.model.ColorSchema;

/**
 * Button in the colors of the color schema: primary background, primary font.
 * The colors are set once, when created, so that the screens can change them afterwards.
 */
public class Button extends android.widget.Button {

    public Button(Context context) {
        super(context);
        setupColors();
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupColors();
    }

    public Button(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupColors();
    }

    private void setupColors() {
        if (App.getInstance() != null && App.getInstance().getMobileApps() != null) {
            ColorSchema colorSchema = App.getInstance().getMobileApps().getConfig().getColorSchema();
            setTextColor(colorSchema.getFontPrimaryInt());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                setBackgroundDrawable(colorSchema.getButtonSelector(colorSchema.getBgPrimaryInt()));
            } else {
                setBackground(colorSchema.getButtonSelector(colorSchema.getBgPrimaryInt()));
            }
        }
    }
}
