/*
 * Stand-in for Google Maps (com.google.android.gms:play-services-maps), which no registry serves in
 * a version built on this support library. A map is a renderer: makes camera moves.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
