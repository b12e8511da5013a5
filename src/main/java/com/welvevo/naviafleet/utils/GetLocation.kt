/*
 * Finds the device position for a caller that passes a LocationListener. It checks which location
 * providers are on, registers the listener for periodic updates and returns a LocationInMap that
 * pairs a success flag with the last cached fix. The network provider is tried first. The flag is
 * false only when no provider is enabled or when getting the location service fails.
 */
package com.welvevo.naviafleet.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.support.v4.app.ActivityCompat
import android.util.Log

import com.welvevo.naviafleet.models.LocationInMap

fun getLocation(context: Activity, listener: LocationListener): LocationInMap {
    // get location from gps or network
    var result = true
    var lastKnownLocation: Location? = null
    val isGPSEnabled: Boolean
    val isNetworkEnabled: Boolean
    try {
        val locationManager = context
                .getSystemService(Context.LOCATION_SERVICE) as LocationManager
        isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER)
        isNetworkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        // With both providers off, nothing is registered and the result carries false and a null
        // location.
        if (!isNetworkEnabled && !isGPSEnabled) {
            result = false
            return LocationInMap(result, null)
        } else {
            try {
                if (isNetworkEnabled) {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(context, arrayOf<String>(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), 0)
                    }
                    // Updates come at most every 10000 ms and only after at least 3 meters of
                    // movement; later fixes reach the listener, not this return value.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            10000,
                            3f,
                            listener)

                    lastKnownLocation = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                }

                // A disabled network provider or a null cached network fix lets GPS be registered
                // and queried as the fallback.
                if (isGPSEnabled && lastKnownLocation == null) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            10000,
                            3f,
                            listener)
                    Log.d("GPS", "GPS Enabled")

                    lastKnownLocation = locationManager
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER)
                }
            } catch (e1: Exception) {
                // Exceptions here are only printed, so result stays true and the location may be
                // null.
                e1.printStackTrace()
            }

        }
    } catch (ex: Exception) {
        result = false
        ex.printStackTrace()
    }

    return LocationInMap(result, lastKnownLocation)
}
