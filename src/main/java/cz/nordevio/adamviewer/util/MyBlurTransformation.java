/*
 * Picasso transformation that returns Helper.blurBitmap's result; its key includes the current
 * time, so keys differ between calls.
 */
package cz.nordevio.adamviewer.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class MyBlurTransformation implements com.squareup.picasso.Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap b = Helper.blurBitmap(source);
        return b;
    }

    @Override
    public String key() {
        return "customTransformation" + System.currentTimeMillis();
    }
}
