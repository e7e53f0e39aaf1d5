/*
 * Collects static UI helpers. One group builds state-list drawables, tinted from a base color, for
 * buttons, radio buttons and checkboxes. Another derives colors by shifting, mixing or averaging
 * the RGB channels of packed ints. A third applies alpha recursively across a view tree. The rest
 * convert bitmaps to and from Base64, write them to a file, downscale them on decode, blur them,
 * and cut strings at a marker. The color methods read channels with shifts and masks, so they
 * ignore the input's alpha unless they take alpha as a parameter. Several helpers read the shared
 * color schema through App.getInstance(), so they need the application to be initialized first.
 */
package cz.nordevio.adamviewer.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.view.CustomRatingBar;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Helper {

    // defaultní barva
    private static final String DEFAULT_COLOR = "#ffffff";

    /**
     * Pressed and focused states get a darker copy of the button shape, and any other state gets
     * the base color. mutate() gives each copy its own state, so tinting one does not recolor
     * other drawables loaded from the same resource. The cast needs adam_button to be a
     * GradientDrawable.
     */
    public static StateListDrawable createButtonSelector(Context context, int baseColor){

        Drawable dis = context.getResources().getDrawable(R.drawable.adam_button).mutate();
        ((GradientDrawable) dis).setColor(darkerColor(baseColor));

        Drawable nor = context.getResources().getDrawable(R.drawable.adam_button).mutate();
        ((GradientDrawable) nor).setColor(baseColor);

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed },
                dis);
        states.addState(new int[] { android.R.attr.state_focused },
                dis);
        // The empty state set matches every view, and entries are matched in order, so this
        // fallback must stay last.
        states.addState(new int[] {}, nor);

        return states;
    }

    /**
     * Entries are matched in order, so focus takes priority over the checked state. The darker
     * shade marks focus, and the base color marks plain checked or unchecked.
     */
    public static StateListDrawable createRadioButtonSelector(Context context, int baseColor){

        Drawable radiobutton1 = ColorSchema.changeDrawableColor(context, R.drawable.radiobutton, darkerColor(baseColor));

        Drawable radiobutton2 = ColorSchema.changeDrawableColor(context, R.drawable.radiobutton, baseColor);

        Drawable radiobutton3 = ColorSchema.changeDrawableColor(context, R.drawable.radiobutton_unchecked, baseColor);

        Drawable radiobutton4 = ColorSchema.changeDrawableColor(context, R.drawable.radiobutton_unchecked, darkerColor(baseColor));

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_focused },
                radiobutton1);

        states.addState(new int[] { android.R.attr.state_checked },
                radiobutton2);
        states.addState(new int[] { -android.R.attr.state_checked },
                radiobutton3);
        states.addState(new int[] { -android.R.attr.state_focused },
                radiobutton4);

        return states;
    }

    /**
     * Uses the same state order and shades as createRadioButtonSelector, applied to the checkbox
     * images.
     */
    public static StateListDrawable createCheckboxSelector(Context context, int baseColor){

        Drawable radiobutton1 = ColorSchema.changeDrawableColor(context, R.drawable.checkbox_transparent_selected, darkerColor(baseColor));

        Drawable radiobutton2 = ColorSchema.changeDrawableColor(context, R.drawable.checkbox_transparent_selected, baseColor);

        Drawable radiobutton3 = ColorSchema.changeDrawableColor(context, R.drawable.checkbox_transparent, baseColor);

        Drawable radiobutton4 = ColorSchema.changeDrawableColor(context, R.drawable.checkbox_transparent, darkerColor(baseColor));

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_focused },
                radiobutton1);

        states.addState(new int[] { android.R.attr.state_checked },
                radiobutton2);
        states.addState(new int[] { -android.R.attr.state_checked },
                radiobutton3);
        states.addState(new int[] { -android.R.attr.state_focused },
                radiobutton4);

        return states;
    }

    /**
     * Subtracts 40 from each channel and clamps at 0, for example 0x808080 becomes 0x585858. When
     * the channel average is below 25 the step becomes -26, which lightens instead, so #101010
     * becomes #2a2a2a. Even the brightest channel is then under 75, so it stays below 101.
     */
    public static int darkerColor(int baseColor) {
        // získám si jednotlivé RGB hodnoty
        int r = (baseColor >> 16) & 0xFF;
        int g = (baseColor >> 8) & 0xFF;
        int b = (baseColor) & 0xFF;
        int colorka;
        int okolik = 40;
        colorka = (r + g + b) / 3;
        // velmi tmavé barvy naopak zesvětlím
        if (colorka < 25) {
            okolik = -26;
        }
        // zkouším jestli můžu jednoduše tmavost přidat
        if ((r - okolik) > 0) {
            r -= okolik;
        } else {
            r = 0;
        }
        if ((g - okolik) > 0) {
            g -= okolik;
        } else {
            g = 0;
        }
        if ((b - okolik) > 0) {
            b -= okolik;
        } else {
            b = 0;
        }
        return Color.rgb(r, g, b);
    }

    /**
     * Adds 60 to each channel and caps at 255, for example a channel of 200 gives 260 and is set
     * to 255.
     */
    public static int lighterColor(int baseColor) {
        // získám si jednotlivé RGB hodnoty
        int r = (baseColor >> 16) & 0xFF;
        int g = (baseColor >> 8) & 0xFF;
        int b = (baseColor) & 0xFF;
        int okolik = 60;
        // zkouším jestli můžu jednoduše světlost přidat
        if ((r + okolik) < 255) {
            r += okolik;
        } else {
            r = 255;
        }
        if ((g + okolik) < 255) {
            g += okolik;
        } else {
            g = 255;
        }
        if ((b + okolik) < 255) {
            b += okolik;
        } else {
            b = 255;
        }
        return Color.rgb(r, g, b);
    }

    /**
     * Same as lighterColor with a step of 80, so 100 becomes 180 and 200 becomes 255.
     */
    public static int moreLighterColor(int baseColor) {
        // získám si jednotlivé RGB hodnoty
        int r = (baseColor >> 16) & 0xFF;
        int g = (baseColor >> 8) & 0xFF;
        int b = (baseColor) & 0xFF;
        int okolik = 80;
        // zkouším jestli můžu jednoduše světlost přidat
        if ((r + okolik) < 255) {
            r += okolik;
        } else {
            r = 255;
        }
        if ((g + okolik) < 255) {
            g += okolik;
        } else {
            g = 255;
        }
        if ((b + okolik) < 255) {
            b += okolik;
        } else {
            b = 255;
        }
        return Color.rgb(r, g, b);
    }

    /**
     * Keeps RGB and replaces whatever alpha baseColor had with the given alpha.
     */
    public static int alphaColor(int baseColor, int alpha) {
        // získám si jednotlivé RGB hodnoty
        int r = (baseColor >> 16) & 0xFF;
        int g = (baseColor >> 8) & 0xFF;
        int b = (baseColor) & 0xFF;
        return Color.argb(alpha, r, g, b);
    }

    public static int grayscaleColor(int baseColor) {
        // získám si jednotlivé RGB hodnoty
        int r = (baseColor >> 16) & 0xFF;
        int g = (baseColor >> 8) & 0xFF;
        int b = (baseColor) & 0xFF;
        int greyscaleValue = (r + g + b) / 3;
        return Color.rgb(greyscaleValue, greyscaleValue, greyscaleValue);
    }

    /**
     * Returns the channel average 0–255 as a plain number, not a packed color.
     */
    public static int grayscaleOneColor(int baseColor) {
        // získám si jednotlivé RGB hodnoty
        int r = (baseColor >> 16) & 0xFF;
        int g = (baseColor >> 8) & 0xFF;
        int b = (baseColor) & 0xFF;
        int greyscaleValue = (r + g + b) / 3;
        return greyscaleValue;
    }

    /**
     * A location of 0 gives from and 1 gives to. Each step is truncated by the int cast, so with r
     * 0, r2 200 and location 0.25, r becomes 50.
     */
    public static int interpolateColors(int from, int to, float location) {

        // získám si jednotlivé RGB hodnoty
        int r = (from >> 16) & 0xFF;
        int g = (from >> 8) & 0xFF;
        int b = (from) & 0xFF;

        // získám si jednotlivé RGB hodnoty
        int r2 = (to >> 16) & 0xFF;
        int g2 = (to >> 8) & 0xFF;
        int b2 = (to) & 0xFF;

        // mix colors
        r += ((int) ((r2 - r) * location));
        g += ((int) ((g2 - g) * location));
        b += ((int) ((b2 - b) * location));

        return Color.rgb(r, g, b);
    }

    public static int averageColor(int from, int to) {
        return averageColor(from, to, 0.5f);
    }

    /**
     * weight applies to from and 1 - weight to to, so a weight of 0.75 with channels 200 and 100
     * gives 175. The default 0.5 gives 150.
     */
    public static int averageColor(int from, int to, float weight) {
        // získám si jednotlivé RGB hodnoty
        int r = (from >> 16) & 0xFF;
        int g = (from >> 8) & 0xFF;
        int b = (from) & 0xFF;

        // získám si jednotlivé RGB hodnoty
        int r2 = (to >> 16) & 0xFF;
        int g2 = (to >> 8) & 0xFF;
        int b2 = (to) & 0xFF;

        final float invWeight = 1.0f - weight;

        return Color.rgb((int) ((r * weight) + (r2 * invWeight)), (int) ((g * weight) + (g2 * invWeight)), (int) ((b * weight) + (b2 * invWeight)));
    }

    // podle parametrů ve config zjistím jakou barvu má mít pozadí
    @SuppressWarnings("UnusedDeclaration")
    public static int getAppColor(MobileApps mobileApps){
        // A stored value of 0, which is transparent black, counts as unset and is replaced by
        // opaque white.
        int appColor;
        // načtu barvu
        appColor = mobileApps.getConfig().getColorSchema().getBgPrimaryInt();
        // pokud barva neexistuje použiju defaultní
        if (appColor == 0) {
            appColor = Color.parseColor(DEFAULT_COLOR);
        }
        return appColor;
    }

    public static void setTransparent(final CustomRatingBar ratingBar){
        ratingBar.refreshStarsAlpha();
    }

    public static void setNoTransparent(CustomRatingBar ratingBar){
        // background color - načítám si SECONDARY barvu pozadí
        int bgSecondaryColor = App.getInstance().getMobileApps().getConfig().getColorSchema().getBgSecondaryInt();
        int red = (bgSecondaryColor >> 16) & 0xFF;
        int green = (bgSecondaryColor >> 8) & 0xFF;
        int blue = (bgSecondaryColor) & 0xFF;

        // font color - SECONDARY barva písma, v případě tmavé barvy zesvětlím a naopak
        int fontSecondaryColor = App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryInt();
        int red2 = (fontSecondaryColor >> 16) & 0xFF;
        int green2 = (fontSecondaryColor >> 8) & 0xFF;
        int blue2 = (fontSecondaryColor) & 0xFF;

        // A channel sum above 690, out of a maximum of 765, marks a very light color.
        if((red + green + blue) > 690){
            red2 = (red2 + 255) / 2;
            green2 = (green2 + 255) / 2;
            blue2 = (blue2 + 255) / 2;
        } else if((red2 + green2 + blue2) > 690){
            red2 = (red + red2) / 2;
            green2 = (green + green2) / 2;
            blue2 = (blue + blue2) / 2;
        }

        // refreshStars may throw ClassCastException, and it is swallowed so the call cannot crash
        // the caller.
        try {
            ratingBar.refreshStars();
        } catch (ClassCastException e) {
            // nesupportuju tento feature ještě dál
        }
    }

    // rekurzivní nastavení pozadí
    public static void setTransparentLayout(View view) {
        // Alpha 60 dims the tree, and setNoTransparentLayout restores it with 255.
        setTransparentLayout(view, 60);
    }

    // rekurzivní nastavení pozadí
    public static void setNoTransparentLayout(View view) {
        setTransparentLayout(view, 255);
    }

    public static void setTransparentLayout(View view, int alpha) {
        // Recursion applies alpha only to leaf views. A ViewGroup's own background is left
        // unchanged.
        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++)
                setTransparentLayout(viewGroup.getChildAt(i), alpha);
        }
        else {
            setTransparent(view, alpha);
        }
    }

    public static void setTransparent(View view, int alpha) {
        // nastavím průhlednost pozadí, obrázku a barvy textu
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setAlpha(alpha);
            }
            if (view instanceof ImageView) {
                ImageView image = (ImageView) view;
                if (image.getDrawable() != null) {
                    image.getDrawable().setAlpha(alpha);
                }
            }
            if (view instanceof TextView) {

                TextView text = (TextView) view;
                // Any alpha other than 255 selects the fixed 0x60 alpha byte, whatever its exact
                // value.
                int mnoz = 0xff000000;

                if(alpha != 255){
                    mnoz = 0x60000000;
                }

                // Only the default color of the text's state list is used, and setTextColor
                // replaces the whole list with that single color.
                int color = text.getTextColors().getDefaultColor();

                // Setting the top byte makes toHexString always return eight digits starting with
                // "ff". Dropping those two leaves RRGGBB, which parseColor turns into an opaque
                // color.
                String hexColor = Integer.toHexString(color | 0xff000000);
                hexColor = "#" + hexColor.substring(2, hexColor.length());

                new Color();
                color = Color.parseColor(hexColor);
                text.setTextColor(mnoz + color);
            }
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public static Bitmap shrinkmethod(String file, int width, int height) {
        // The first decode only reads the image size. The sample size is the ceiling of
        // source/target on the worse axis. For example, 4000x3000 into 1000x1000 gives h 3 and w
        // 4, so the sample size is 4. When both ratios are at most 1 the default sample size is
        // kept.
        BitmapFactory.Options bitopt = new BitmapFactory.Options();
        bitopt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, bitopt);

        int h = (int) Math.ceil(bitopt.outHeight / (float) height);
        int w = (int) Math.ceil(bitopt.outWidth / (float) width);
        if (h > 1 || w > 1) {
            if (h > w) {
                bitopt.inSampleSize = h;

            } else {
                bitopt.inSampleSize = w;
            }
        }

        bitopt.inJustDecodeBounds = false;
        // Returns null when the file cannot be decoded.
        Bitmap bit = BitmapFactory.decodeFile(file, bitopt);
        return bit;
    }

    /**
     * PNG is lossless, so the quality value has no effect. Base64.DEFAULT inserts line breaks, and
     * base64ToBitmap decodes with the same flag.
     */
    public static String bitmabToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream .toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    public static Bitmap base64ToBitmap(String bitmapBase64) {
        byte[] bytarray = Base64.decode(bitmapBase64, Base64.DEFAULT);
        // decodeByteArray returns null for data that is not an image.
        return BitmapFactory.decodeByteArray(bytarray, 0, bytarray.length);
    }

    /**
     * Writes to an absolute path with a plain FileOutputStream rather than the private files area.
     * Errors are only printed, and the caller gets no result.
     */
    public static void writeObjectToFile(Bitmap bitmap, String filePath) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{
                if (out != null) {
                    out.close();
                }
            } catch(IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public static String getStringFrom(String from, String string){

        String helper;

        // The text after the first occurrence is returned, so from "=" in "a=b=c" gives "b=c".
        // When the marker is absent the input comes back unchanged.
        int startString = string.indexOf(from);

        if(startString != -1){
            helper = string.substring(startString + from.length(), string.length());
        } else {
            // problém že ne existuje počátek
            return string;
        }

        return helper;
    }

    public static String getStringTo(String to, String string){

        String helper;

        // The text before the first occurrence is returned, so "a=b" with "=" gives "a". When the
        // marker is absent the result is "err:" followed by the marker.
        int endString = string.indexOf(to);

        if(endString != -1){
            helper = string.substring(0, endString);
        }
        else{
            // problém že ne existuje konec
            return "err:" + to;
        }

        return helper;
    }

    /**
     * On API 17 and newer this returns a new blurred bitmap and recycles the input, so the caller
     * must not touch the passed bitmap afterwards. On older versions the same bitmap is returned
     * unchanged.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blurBitmap(Bitmap bitmap){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){

            Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            RenderScript rs = RenderScript.create(App.getInstance());
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
            Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);

            // 25 is the largest radius ScriptIntrinsicBlur accepts.
            blurScript.setRadius(25.f);
            blurScript.setInput(allIn);
            blurScript.forEach(allOut);

            // The result must be copied out before the RenderScript context is destroyed.
            allOut.copyTo(outBitmap);

            bitmap.recycle();

            rs.destroy();

            return outBitmap;

        } else {
            return bitmap;
        }
    }
}
