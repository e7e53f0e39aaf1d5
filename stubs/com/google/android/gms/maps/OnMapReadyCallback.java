/*
 * Stand-in for Google Maps (com.google.android.gms:play-services-maps), which no registry serves in
 * a version built on this support library. A map is a renderer: called with the map once it is ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
