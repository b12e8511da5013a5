/*
 * Stand-in for the Google Maps Android utility library's clustering
 * (com.google.maps.android.clustering), which works on the real map only: this one groups the
 * items for the map stand-in.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
