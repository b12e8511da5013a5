/*
 * Pairs a map MarkerOptions with a string tag so callers can tell markers apart when they handle
 * them later.
 */
package com.welvevo.naviafleet.models;

import com.google.android.gms.maps.model.MarkerOptions;

public class MarkerType {
    /**
     * Both fields are package-private, so classes in this package can read them without the
     * getters.
     */
    MarkerOptions markerOptions;
    String tag;

    public MarkerType(MarkerOptions markerOptions, String tag) {
        this.markerOptions = markerOptions;
        this.tag = tag;
    }

    public MarkerOptions getMarkerOptions() {
        return markerOptions;
    }

    public void setMarkerOptions(MarkerOptions markerOptions) {
        this.markerOptions = markerOptions;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
