/*
 * Stand-in for the Google Maps Android API (see model/LatLng).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
