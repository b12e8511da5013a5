/*
 * Pairs a map coordinate with a color integer, both mutable after construction.
 */
package com.welvevo.naviafleet.models

import com.google.android.gms.maps.model.LatLng

class ColoredPoint(
    var coords: LatLng,
    var color: Int
)
