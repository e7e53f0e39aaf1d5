/*
 * Picasso transformation that redraws a bitmap into a new ARGB bitmap through a shader, clipping
 * its corners to a radius proportional to the shorter side.
 */
package cz.nordevio.adamviewer.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation rounding the corners of the image
 */
public class RoundEdgeTransformation implements Transformation {

    // corner radius as a part of the shorter side
    private static final float RADIUS_RATIO = 0.1f;

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // For example, a 400x300 image gets a 30 px radius.
        float radius = Math.min(width, height) * RADIUS_RATIO;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);

        // Picasso expects the input to be recycled when a different bitmap is returned.
        source.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        // A constant key fits because every instance produces the same result for a given input.
        return "round_edge";
    }
}
