/*
 * Resolves color, resource-id and dimension attributes from a primary and a default TypedArray,
 * falling back from the primary to the default and then to the caller's value. This object owns
 * both arrays, whichever constructor built them, and recycle must be called once reading is done.
 */
package eu.sollatix.sdk.content.widget;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Css like styling helper read colors from styles
 */
public class LimeStylesHelper{

    TypedArray mStyles, mDefStyles;

    public LimeStylesHelper(Context ctx, int[] styleable, int styleAttr, int defStyle){
        // Reads the theme only to learn which style resource the entry at index styleAttr names;
        // defStyle is used when the theme leaves it unset.
        TypedArray themeTypedArray = ctx.obtainStyledAttributes(styleable);
        int defStyles = themeTypedArray.getResourceId(styleAttr, defStyle);
        mStyles     = ctx.obtainStyledAttributes(defStyles, styleable);
        mDefStyles  = ctx.obtainStyledAttributes(defStyle,  styleable);
        themeTypedArray.recycle();
    }

    public LimeStylesHelper(TypedArray styles, TypedArray defStyles){
        mStyles    = styles;
        mDefStyles = defStyles;
    }

    public int getColor(int id, int def) {
        // The default array is read first and its result becomes the primary array's fallback, so
        // a value set in both comes from mStyles.
        return mStyles.getColor(id, mDefStyles.getColor(id, def));
    }

    public int getResourceId(int id, int def) {
        return mStyles.getResourceId(id, mDefStyles.getResourceId(id, def));
    }

    public int getDimension(int id, int def) {
        // getDimensionPixelOffset truncates to whole pixels, so 10.7px becomes 10.
        return mStyles.getDimensionPixelOffset(id, mDefStyles.getDimensionPixelOffset(id, def));
    }

    public void recycle() {
        try{
            mStyles.recycle();
        }catch (Exception e){}

        try{
            mDefStyles.recycle();
        }catch (Exception e){}
    }
}
