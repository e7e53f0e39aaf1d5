package cz.nordevio.adamviewer.util;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * The app's one Picasso, which checks the certificates and host names of the servers it loads images from
 */
public class PicassoTrustAll {

    private static Picasso mInstance = null;

    private PicassoTrustAll() {
    }

    public static Picasso getInstance(Context context) {
        if (mInstance == null) {
            // The application context keeps the single instance from holding an Activity.
            mInstance = new Picasso.Builder(context.getApplicationContext()).build();
        }
        return mInstance;
    }
}
