/*
 * Stand-in for Google Play services (com.google.android.gms.common), which a device has and
 * Robolectric has not; see GooglePlayServicesUtil.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {}
}
