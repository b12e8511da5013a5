/*
 * Adapts a position, a name and prebuilt MarkerOptions into a ClusterItem for the maps-utils
 * cluster manager, answering position and title from the constructor values and carrying the
 * options for callers.
 */
package com.welvevo.naviafleet.models

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterItem

/**
 * Kelas untuk custom marker icon cluster manager
 */
@Suppress("DEPRECATION")
class UnitsCluster(private val mPosition: LatLng, private val name: String, val markerOptions: MarkerOptions) :
    ClusterItem {

    override fun getPosition(): LatLng {
        return mPosition
    }

    override fun getTitle(): String {
        return name
    }

    /**
     * Returning null means the cluster item never has snippet text.
     */
    override fun getSnippet(): String? {
        return null
    }
}
