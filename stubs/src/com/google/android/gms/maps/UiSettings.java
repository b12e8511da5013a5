/*
 * Stand-in for the Google Maps Android API (see model/LatLng): the map's controls.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean compassEnabled = true;

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
