/*
 * Returns a one-shot, best-effort location together with whether any provider is enabled, and also
 * registers the passed listener for ongoing updates. The network provider is tried first, and GPS
 * only when the network has no cached fix. Every failure ends in a LocationInMap result rather
 * than a thrown exception.
 */
package com.welvevo.naviafleet.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.welvevo.naviafleet.models.LocationInMap;

public class LocationUtils {
    public static LocationInMap getLocation(Activity activity, LocationListener mLocationListener) {
        Location location = null;
        boolean enabled = true;

        LocationManager locationManager;
        boolean isGPSEnabled;
        boolean isNetworkEnabled;

        try {

            locationManager = (LocationManager)  activity.getSystemService(Context.LOCATION_SERVICE);
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            // providers could not be queried, location is treated as unavailable
            e.printStackTrace();
            return new LocationInMap(false, location);
        }

        try {
            // Both providers off gives enabled false with a null location, and no listener is
            // registered.
            if (!isGPSEnabled && !isNetworkEnabled) {
                enabled = false;
                // no network provider is enabled
            } else {

                if (isNetworkEnabled) {
                    if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // The permission request is asynchronous and its result is not awaited, so
                        // the calls below still run. Without a grant they throw, the catch prints
                        // the error, and the result keeps enabled true with a null location.
                        ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                    }

                    // Registers mLocationListener for network updates at most every 10000 ms and
                    // only after 3 m of movement; the registration outlives this call until the
                    // listener is removed elsewhere.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            10000,
                            3, mLocationListener);

                    if (locationManager != null) {
                        // Returns a cached fix that may be stale, or null if this provider has
                        // none.
                        location = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }

                }

                if (isGPSEnabled) {
                    // GPS is consulted only when the network gave no cached fix, so with both
                    // providers on the listener gets a second registration only in that case.
                    if (location == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                10000,
                                3, mLocationListener);
                        Log.d("GPS", "GPS Enabled");
                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return new LocationInMap(enabled, location);
    }
}
