package com.welvevo.naviafleet.models

import android.location.Location

/**
 * Whether a location provider could be used, and the last fix it had (null when none yet).
 */
class LocationInMap(val isCanGetLocation: Boolean, val location: Location?)
