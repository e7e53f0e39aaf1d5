/*
 * Holds a color theme read from a JSON object and builds Android drawables and color lists from
 * it. parse reads eight keys, keeping each value both as its raw string and as a parsed ARGB int.
 * The getButtonSelector overloads build pressed/normal StateListDrawables from those ints.
 * changeDrawableColor decodes a drawable resource into a mutable bitmap, and changeColor rewrites
 * its non-white pixels in place with a target RGB while keeping each pixel's alpha.
 */
package cz.nordevio.adamviewer.model;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.Log;

import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.util.Helper;

import org.json.JSONObject;

public class ColorSchema {

    /**
     * Name of the nested object that Config.parse passes to parse.
     */
    public static final String KEY = "color_schema";

    public static final String BG_PRIMARY_KEY = "bg_primary";
    public static final String BG_SECONDARY_KEY = "bg_secondary";
    public static final String FONT_PRIMARY_KEY = "font_primary";
    public static final String FONT_SECONDARY_KEY = "font_secondary";
    public static final String FONT_NAVIGATION_KEY = "font_navigation";
    public static final String BG_NAVIGATION_KEY = "bg_navigation";
    public static final String BG_ACTION_KEY = "bg_action";
    public static final String FONT_ACTION_KEY = "font_action";


    /**
     * Raw color text as read from JSON. It stays null when its key is missing or Color.parseColor
     * rejects the value.
     */
    private String bgPrimary;
    private String bgSecondary;
    private String fontPrimary;
    private String fontSecondary;
    private String fontNavigation;
    private String bgNavigation;
    private String bgAction;
    private String fontAction;

    /**
     * Set only through setFontSecondary, so it always matches fontSecondary when that setter is
     * used.
     */
    private String fontSecondaryString;

    /**
     * Parsed ARGB values matching the string fields above. On a parse failure they keep the
     * default 0, which is fully transparent black.
     */
    private int bgPrimaryInt;
    private int bgSecondaryInt;
    private int fontPrimaryInt;
    private int fontSecondaryInt;
    private int fontNavigationInt;
    private int bgNavigationInt;
    private int bgActionInt;
    private int fontActionInt;

    int buttonPressed;


    /**
     * Creates new color schema object from json.
     * @param json Color schema object
     */
    public static ColorSchema parse(JSONObject json) {
        // Each color is handled in its own try block, so one bad or missing value does not stop
        // the others from loading.
        ColorSchema cs = new ColorSchema();

        try {
            // optString returns an empty string for a missing key; Color.parseColor rejects that,
            // and the catch below logs the error.
            String bgPrimary = json.optString(BG_PRIMARY_KEY);
            // Parsing happens before either setter runs, so a failure leaves both the string and
            // int fields unset rather than half set.
            int bgPrimaryInt = Color.parseColor(bgPrimary);

            cs.setBgPrimary(bgPrimary);
            cs.setBgPrimaryInt(bgPrimaryInt);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            Log.d("color_schema", e.getMessage());
        }

        try {
            String bgSecondary = json.optString(BG_SECONDARY_KEY);
            int bgSecondaryInt = Color.parseColor(bgSecondary);

            cs.setBgSecondary(bgSecondary);
            cs.setBgSecondaryInt(bgSecondaryInt);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            Log.d("color_schema", e.getMessage());
        }

        try {
            String fontPrimary = json.optString(FONT_PRIMARY_KEY);
            int fontPrimaryInt = Color.parseColor(fontPrimary);

            cs.setFontPrimary(fontPrimary);
            cs.setFontPrimaryInt(fontPrimaryInt);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            Log.d("color_schema", e.getMessage());
        }

        try {
            String fontSecondary = json.optString(FONT_SECONDARY_KEY);
            int fontSecondaryInt = Color.parseColor(fontSecondary);

            cs.setFontSecondary(fontSecondary);
            cs.setFontSecondaryInt(fontSecondaryInt);

        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            Log.d("color_schema", e.getMessage());
        }

        try {
            String fontNavigation = json.optString(FONT_NAVIGATION_KEY);
            int fontNavigationInt = Color.parseColor(fontNavigation);

            cs.setFontNavigation(fontNavigation);
            cs.setFontNavigationInt(fontNavigationInt);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            Log.d("color_schema", e.getMessage());
        }

        try {
            String bgNavigation = json.optString(BG_NAVIGATION_KEY);
            int bgNavigationInt = Color.parseColor(bgNavigation);

            cs.setBgNavigation(bgNavigation);
            cs.setBgNavigationInt(bgNavigationInt);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            Log.d("color_schema", e.getMessage());
        }

        try {
            String bgAction = json.optString(BG_ACTION_KEY);
            int bgActionInt = Color.parseColor(bgAction);

            cs.setBgAction(bgAction);
            cs.setBgActionInt(bgActionInt);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            Log.d("color_schema", e.getMessage());
        }

        try {
            String fontAction = json.optString(FONT_ACTION_KEY);
            int fontActionInt = Color.parseColor(fontAction);

            cs.setFontAction(fontAction);
            cs.setFontActionInt(fontActionInt);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            Log.d("color_schema", e.getMessage());
        }


        return cs;
    }


    /**
     * @return the bgPrimary
     */
    public String getBgPrimary() {
        return bgPrimary;
    }


    /**
     * @return the bgSecondary
     */
    public String getBgSecondary() {
        return bgSecondary;
    }


    /**
     * @return the fontPrimary
     */
    public String getFontPrimary() {
        return fontPrimary;
    }


    /**
     * @return the fontSecondary
     */
    public String getFontSecondary() {
        return fontSecondary;
    }

    /**
     * @return the fontNavigation
     */
    public String getFontNavigation() {
        return fontNavigation;
    }

    /**
     * @return the bgNavigation
     */
    public String getBgNavigation() {
        return bgNavigation;
    }

    /**
     * @return the bgPrimaryInt
     */
    public int getBgPrimaryInt() {
        return bgPrimaryInt;
    }


    /**
     * @return the bgSecondaryInt
     */
    public int getBgSecondaryInt() {
        return bgSecondaryInt;
    }


    /**
     * @return the fontPrimaryInt
     */
    public int getFontPrimaryInt() {
        return fontPrimaryInt;
    }


    /**
     * @return the fontSecondaryInt
     */
    public int getFontSecondaryInt() {
        return fontSecondaryInt;
    }

    /**
     * @return the fontNavigationInt
     */
    public int getFontNavigationInt() {
        return fontNavigationInt;
    }

    /**
     * @return the bgNavigationInt
     */
    public int getBgNavigationInt() {
        return bgNavigationInt;
    }

    public String getBgAction() {
        return bgAction;
    }

    public int getBgActionInt() {
        return bgActionInt;
    }

    public String getFontAction() {
        return fontAction;
    }

    public int getFontActionInt() {
        return fontActionInt;
    }

    /**
     * @param bgPrimary the bgPrimary to set
     */
    public void setBgPrimary(String bgPrimary) {
        this.bgPrimary = bgPrimary;
    }


    /**
     * @param bgSecondary the bgSecondary to set
     */
    public void setBgSecondary(String bgSecondary) {
        this.bgSecondary = bgSecondary;
    }


    /**
     * @param fontPrimary the fontPrimary to set
     */
    public void setFontPrimary(String fontPrimary) {
        this.fontPrimary = fontPrimary;
    }


    /**
     * @param fontSecondary the fontSecondary to set
     */
    public void setFontSecondary(String fontSecondary) {
        // Stores the same value in fontSecondaryString as well as fontSecondary.
        this.setFontSecondaryString(fontSecondary);
        this.fontSecondary = fontSecondary;
    }


    /**
     * @param fontNavigation the fontNavigation to set
     */
    public void setFontNavigation(String fontNavigation) {
        this.fontNavigation = fontNavigation;
    }

    /**
     * @param bgNavigation the bgNavigation to set
     */
    public void setBgNavigation(String bgNavigation) {
        this.bgNavigation = bgNavigation;
    }

    /**
     * @param bgPrimaryInt the bgPrimaryInt to set
     */
    public void setBgPrimaryInt(int bgPrimaryInt) {
        this.bgPrimaryInt = bgPrimaryInt;
    }


    /**
     * @param bgSecondaryInt the bgSecondaryInt to set
     */
    public void setBgSecondaryInt(int bgSecondaryInt) {
        this.bgSecondaryInt = bgSecondaryInt;
    }


    /**
     * @param fontPrimaryInt the fontPrimaryInt to set
     */
    public void setFontPrimaryInt(int fontPrimaryInt) {
        this.fontPrimaryInt = fontPrimaryInt;
    }


    /**
     * @param fontSecondaryInt the fontSecondaryInt to set
     */
    public void setFontSecondaryInt(int fontSecondaryInt) {
        this.fontSecondaryInt = fontSecondaryInt;
    }

    /**
     * @param fontNavigationInt the fontNavigationInt to set
     */
    public void setFontNavigationInt(int fontNavigationInt) {
        this.fontNavigationInt = fontNavigationInt;
    }

    /**
     * @param bgNavigationInt the bgNavigationInt to set
     */
    public void setBgNavigationInt(int bgNavigationInt) {
        this.bgNavigationInt = bgNavigationInt;
    }

    public void setBgActionInt(int bgActionInt) {
        this.bgActionInt = bgActionInt;
    }

    public void setFontAction(String fontAction) {
        this.fontAction = fontAction;
    }

    public void setFontActionInt(int fontActionInt) {
        this.fontActionInt = fontActionInt;
    }

    public void setBgAction(String bgAction) {
        this.bgAction = bgAction;
    }

    /**
     * Vraci drawable pro button podle selektor
     */
    public StateListDrawable getButtonSelector() {
        // Passes color 0 with radius 0, so the flat ColorDrawable branch is taken and the stroke
        // arguments are unused.
        int gray = 0;
        return getButtonSelector(gray, gray, 1, 0);
    }

    public StateListDrawable getButtonSelector(int backgroundColor, int strokeColor, float strokeWidth, int radius) {
        StateListDrawable sd = new StateListDrawable();

        // Only a positive radius builds GradientDrawables with a stroke and rounded corners.
        // Otherwise plain ColorDrawables are used, and strokeColor and strokeWidth have no effect.
        if (radius > 0) {
            // Two identical gradient colors give a solid fill.
            GradientDrawable buttonSelector = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{backgroundColor, backgroundColor});
            // The cast truncates the width, so 1.9 becomes a 1 px stroke and anything below 1
            // becomes 0.
            buttonSelector.setStroke((int) strokeWidth, strokeColor);
            buttonSelector.setCornerRadius(radius);

            GradientDrawable buttonSelectorPressed = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{Helper.darkerColor(backgroundColor), Helper.darkerColor(backgroundColor)});
            buttonSelectorPressed.setStroke((int) strokeWidth, strokeColor);
            buttonSelectorPressed.setCornerRadius(radius);

            // StateListDrawable uses the first state set that matches, and the empty set matches
            // every state. The pressed entry must therefore be added first, or it would never be
            // shown.
            sd.addState(new int[]{android.R.attr.state_pressed},
                    buttonSelectorPressed);

            sd.addState(new int[]{},
                    buttonSelector);

        } else {
            // The pressed look comes from Helper.darkerColor applied to the background color.
            ColorDrawable colorPressed = new ColorDrawable(Helper.darkerColor(backgroundColor));
            ColorDrawable color = new ColorDrawable(backgroundColor);

            sd.addState(new int[]{android.R.attr.state_pressed},
                    colorPressed);

            sd.addState(new int[]{},
                    color);
        }


        return sd;
    }


    /**
     * Same pressed/normal pair as the flat branch above, built from a single color.
     */
    public StateListDrawable getButtonSelector(int fontColor) {
        StateListDrawable sd = new StateListDrawable();

        sd.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(Helper.darkerColor(fontColor)));

        sd.addState(new int[]{},
                new ColorDrawable(fontColor));

        return sd;
    }

    public StateListDrawable getButtonInvertSelector() {
        StateListDrawable sd = new StateListDrawable();

        return sd;
    }

    public ColorStateList getPrimaryTextSelector() {
        // The resulting list has one color for every state, so pressing does not change the text
        // color.
        return ColorStateList.valueOf(getFontPrimaryInt());
    }

    public int getButtonPressed() {
        return buttonPressed;
    }

    public int getAdamColor(int c) {
        return 0;
    }

    public Drawable changeDrawableColorToFontPrimary(Context c, int drawable) {
        return null;
    }

    public static Drawable changeDrawableColor(Context c, int drawable, int color) {
        Drawable result;

        // Below Honeycomb the resource is decoded as RGB_565 from the application's resources and
        // returned without recoloring, so c and color are not used on that path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeResource(App.getInstance().getResources(),
                    drawable,
                    opt);

            result = new BitmapDrawable(App.getInstance().getResources(), bitmap);
        } else {
            BitmapFactory.Options toptions = new BitmapFactory.Options();
            // changeColor calls setPixel, which needs a mutable bitmap; an immutable one would
            // throw IllegalStateException.
            toptions.inMutable = true;

            Bitmap bitmap = BitmapFactory.decodeResource(c.getResources(), drawable, toptions);
            // Recolors the whole bitmap in place and keeps the returned reference.
            bitmap = changeColor(bitmap, color, false);

            result = new BitmapDrawable(c.getResources(),
                    bitmap);
        }

        return result;
    }

    /**
     * Vraci tmavsi odstin barvy.
     */
    private static int darkerColor(int color) {
        return darkerColor(color, 60);
    }

    /**
     * @return the fontSecondaryString
     */
    public String getFontSecondaryString() {
        return fontSecondaryString;
    }

    /**
     * Vraci tmavsi odstin barvy.
     */
    private static int darkerColor(int color, int okolik) {
        // Alpha is dropped here. Color.rgb below always returns a fully opaque result.
        int bA = (color >> 0) & 0xff; // Extract the blue byte
        int gA = (color >> 8) & 0xff; // Extract the green byte
        int rA = (color >> 16) & 0xff; // Extract the red byte

        // Very dark colors are lightened instead. Integer division means a channel sum up to 104
        // triggers this, so okolik becomes -36 and each channel rises by 36; the brightest
        // possible channel is 104 + 36 = 140, which stays within range.
        if (((rA+gA+bA) / 3) < 35) {
            okolik = -36;
        }

        // A channel that would reach zero or below is clamped to 0. For example 0xFF804020 with
        // okolik 60 gives r 68, g 4 and b 0.
        if ((rA - okolik) > 0) {
            rA = rA - okolik;
        } else {
            rA = 0;
        }

        if ((gA - okolik) > 0) {
            gA = gA - okolik;
        } else {
            gA = 0;
        }

        if ((bA - okolik) > 0) {
            bA = bA - okolik;
        } else {
            bA = 0;
        }


        return Color.rgb(rA, gA, bA);
    }

    public static boolean isWhite(int color) {
        int bA = (color >> 0) & 0xff; // Extract the blue byte
        int gA = (color >> 8) & 0xff; // Extract the green byte
        int rA = (color >> 16) & 0xff; // Extract the red byte

        // All three channels must be above 245, and alpha is ignored. For example, red 245 with
        // green and blue at 255 is not white.
        if (rA > 245 && gA > 245 && bA > 245) {
            return true;
        }

        return false;
    }

    public static Bitmap changeColor(Bitmap bitmap, int toColor, boolean NinePatch) {
        int image_x = 0;
        int imagy_y = 0;

        if (NinePatch) {
            image_x = 0;
            imagy_y  = 0;
        }

       // Both offsets are zero whether or not NinePatch is set, so every pixel is visited, one
       // getPixel and setPixel call each.
       for (int x = image_x; x < bitmap.getWidth()-image_x; x++)
       {
          for (int y = imagy_y; y < bitmap.getHeight()-imagy_y; y++)
          {
             int pixelColor = bitmap.getPixel(x, y);
             // Only an exact match with opaque white (0xFFFFFFFF) is kept. Near-white pixels and
             // transparent pixels are recolored too.
             if (pixelColor != Color.WHITE) {
                 int bA = (toColor >> 0) & 0xff; // Extract the blue byte
                 int gA = (toColor >> 8) & 0xff; // Extract the green byte
                 int rA = (toColor >> 16) & 0xff; // Extract the red byte
                 // Alpha comes from the source pixel, not from toColor, so the shape's
                 // transparency is kept.
                 int aA = (pixelColor >> 24) & 0xff; // Extract the alpha byte
                 // With oKolik at 0, the three checks below leave the channels unchanged.
                 int oKolik = 0;

                 if ((rA - oKolik) > 0) {
                     rA = rA - oKolik;
                 }

                 if ((gA - oKolik) > 0) {
                     gA = gA - oKolik;
                 }

                 if ((bA - oKolik) > 0) {
                     bA = bA - oKolik;
                 }


                 // Example: pixel 0x80123456 with toColor 0xFF00FF00 becomes 0x8000FF00.
                 int newColor = (aA << 24) | (rA << 16) | (gA << 8) | (bA << 0);
                 bitmap.setPixel(x, y, newColor);
             }

          }
       }

       // Returns the same bitmap object it was given, now modified.
       return bitmap;
    }

    /**
     * @param fontSecondaryString the fontSecondaryString to set
     */
    public void setFontSecondaryString(String fontSecondaryString) {
        this.fontSecondaryString = fontSecondaryString;
    }

}
