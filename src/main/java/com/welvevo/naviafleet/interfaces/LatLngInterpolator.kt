/*
 * Computes a position between two LatLng values for a fraction, where 0 gives a and 1 gives b, so
 * a marker can be animated between them. Linear blends latitude and longitude directly.
 * LinearFixed does the same, but crosses the 180th meridian the short way.
 */
package com.welvevo.naviafleet.interfaces

import com.google.android.gms.maps.model.LatLng

/**
 * Latitude and longitude interfaces that used to animate marker on the
 * Map.
 */
interface LatLngInterpolator {
    fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng

    class Linear : LatLngInterpolator {
        override fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng {
            // Moving from latitude 10 to 20 at fraction 0.5 gives 15.
            val lat = (b.latitude - a.latitude) * fraction + a.latitude
            val lng = (b.longitude - a.longitude) * fraction + a.longitude
            return LatLng(lat, lng)
        }
    }

    class LinearFixed : LatLngInterpolator {
        override fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng {
            val lat = (b.latitude - a.latitude) * fraction + a.latitude
            val lngDelta = b.longitude - a.longitude
            // Take the shortest path across the 180th meridian.
            val lngStep: Double
            if (Math.abs(lngDelta) > 180) {
                // From longitude 170 to -170, the delta of -340 becomes 20, so fraction 0.5 gives
                // 180 rather than 0.
                lngStep = lngDelta - Math.signum(lngDelta) * 360
            } else {
                lngStep = lngDelta
            }
            val lng = lngStep * fraction + a.longitude
            return LatLng(lat, lng)
        }
    }
}
