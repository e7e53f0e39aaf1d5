/*
 * Static helpers used across the viewer: picking a page's image url by size, converting dp to
 * pixels and reading the screen size through the App's display metrics, rotating a bitmap, cutting
 * a string at a marker, formatting dates and times, and sizing an image view to the screen width.
 * The methods without a Context argument depend on App.getInstance() being set.
 */
package cz.nordevio.adamviewer.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.model.Image;
import cz.nordevio.adamviewer.model.Page;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    public enum ImageSize {
        small,
        medium,
        full
    }

    /**
     * Url of the page's image in the given size; the page's img_url when the image has none; null without an image
     */
    public static String getImageUrl(Page page, ImageSize size) {
        String url = null;
        Image image = page.getImage();
        if (image != null) {
            switch (size) {
                case small:
                    url = image.getSmall().getUrl();
                    break;
                case medium:
                    url = image.getMedium().getUrl();
                    break;
                case full:
                    url = image.getFull().getUrl();
                    break;
            }
        }
        // Blank values count as missing, so a medium url of "  " falls back to img_url; whichever
        // url is kept is returned trimmed.
        if (url == null || url.trim().isEmpty()) {
            url = page.getImg_url();
        }
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        return url.trim();
    }

    /**
     * Screen size in pixels
     */
    public static Point getScreenDimensions() {
        DisplayMetrics metrics = App.getInstance().getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int dpToPx(int dp) {
        return dpToPx(App.getInstance(), dp);
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * density);
    }

    public static Bitmap convertBitmapToCorrectOrientation(Bitmap photo, int rotation) {
        Matrix matrix = new Matrix();
        // createBitmap applies the matrix and sizes the result to the rotated bounds, so rotating
        // a 400x300 photo by 90 yields 300x400.
        matrix.preRotate(rotation);
        return Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, false);
    }

    /**
     * Part of the string before the first occurrence of "to"; the whole string without it
     */
    public static String getStringTo(String to, String string) {
        int end = string.indexOf(to);
        if (end == -1) {
            return string;
        }
        return string.substring(0, end);
    }

    public static String getDate(Date date) {
        // A new SimpleDateFormat is created on each call, so these formatters are not shared
        // between threads; the default locale and time zone apply.
        return new SimpleDateFormat("dd.MM.yyyy").format(date);
    }

    public static String getTime(Date date) {
        return new SimpleDateFormat("HH:mm").format(date);
    }

    /**
     * Sizes the image view to the screen width, its height keeping the bitmap's aspect ratio
     */
    public static void resizeImageToFullscreen(Activity activity, ImageView imageView, Bitmap bitmap) {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Integer math keeps the bitmap's aspect ratio: a 1080 px wide screen and an 800x600
        // bitmap give a height of 810.
        int height = width * bitmap.getHeight() / bitmap.getWidth();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = width;
        params.height = height;
        imageView.setLayoutParams(params);
    }
}
