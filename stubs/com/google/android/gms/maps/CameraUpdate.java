/*
 * Stand-in for Google Maps (com.google.android.gms:play-services-maps), which no registry serves in
 * a version built on this support library. A map is a renderer: a camera move to a target and zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
