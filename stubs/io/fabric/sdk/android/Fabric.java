/*
 * Stand-in for Fabric (io.fabric.sdk.android), the crash reporting set-up, which no registry serves.
 * Fabric.with does nothing more than hand back the instance.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
