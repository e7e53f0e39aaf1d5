/*
 * Reads a color code from the adamColor attribute when inflated from a layout, and applies the
 * matching color schema value each time the view is attached. The color therefore follows the
 * config loaded at that moment. A view built in code has no attributes and gets the default.
 * Selection callbacks replace the whole text.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.adapter.MultiselectAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.model.ColorSchema;

/**
 * TextView colored by characteristic adamColor (bgPrimaryColor, bgSecondaryColor, fontNavigationColor, fontPrimaryColor, fontSecondaryColor),
 * the primary font color when none is set. As a multiselect's listener it shows the selection text.
 */
public class TextViewCustomColor extends TextView implements MultiselectAdapter.OnItemsSelectedListener {

    /**
     * -1 means no attribute was given and falls to the default branch.
     */
    private int colorType = -1;

    public TextViewCustomColor(Context context) {
        super(context);
    }

    public TextViewCustomColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        readColorType(attrs);
    }

    public TextViewCustomColor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readColorType(attrs);
    }

    private void readColorType(AttributeSet attrs) {
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.AdamView);
        CharSequence color = arr.getString(R.styleable.AdamView_adamColor);
        if (color != null) {
            // parseInt throws NumberFormatException, so the attribute must hold a plain integer
            // such as "4".
            colorType = Integer.parseInt(color.toString());
        }
        // Returns the styled attribute array to the framework once the value has been read.
        arr.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Without a loaded definition the text keeps the color from its layout or style.
        if (App.getInstance() != null && App.getInstance().getMobileApps() != null) {
            ColorSchema colorSchema = App.getInstance().getMobileApps().getConfig().getColorSchema();
            int color;
            switch (colorType) {
                case 0:
                    color = colorSchema.getBgPrimaryInt();
                    break;
                case 1:
                    color = colorSchema.getBgSecondaryInt();
                    break;
                case 2:
                    color = colorSchema.getFontNavigationInt();
                    break;
                case 4:
                    color = colorSchema.getFontSecondaryInt();
                    break;
                // Covers -1, 3 and any other code: all of them get the primary font color.
                default:
                    color = colorSchema.getFontPrimaryInt();
                    break;
            }
            setTextColor(color);
        }
    }

    @Override
    public void onItemsSelected(String s) {
        setText(s);
    }
}
