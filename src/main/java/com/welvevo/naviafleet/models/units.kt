/*
 * Holds one tracked unit whose fields Gson fills from JSON by matching names. The constructor
 * seeds only profile, icm, ig and ic, and every other field keeps its default until
 * deserialization or a setter changes it.
 */
package com.welvevo.naviafleet.models

// Field names are the JSON keys read by Gson, so they keep their short forms.
class units(ig: Boolean, icm: String, ic: String, profile: Profile) {

    var id: Int = 0
    var a: String? = null
    var bv: Double = 0.0
        /**
         * The setter is private, so outside code changes bv only through setBv.
         */
        private set
    var dravatar: Any? = null
    var drfirst_name: Any? = null
    var drid: Any? = null
    var drlabel: Any? = null
    var drlast_name: Any? = null
    var druid: Any? = null
    var e: Int = 0
    var extra: String? = null
    var gpsage: Int = 0
    var gsmsig: Int = 0
    var h: Int = 0
    var icm: String? = null
        private set
    var ic: String? = null
        private set
    var ig: Boolean = false
    var l: String? = null
    var la: String? = null
    var lo: String? = null
    var m: Any? = null
    var od: Int = 0
    var odo: Int = 0
    var pl: String? = null
    var psv: Int = 0
    var s: Int = 0
    var t: String? = null
    var ts: Long = 0
    var uid: String? = null
    var profile: Profile? = null

    init {
        this.profile = profile
        this.icm = icm
        this.ig = ig
        this.ic = ic
    }

    /**
     * Exposes ig as a nullable Boolean, though it is never null because ig is non-null.
     */
    val ig_2: Boolean?
        get() = ig

    /**
     * Widens an Int to Double because the generated setter is private, so 12 becomes 12.0.
     */
    fun setBv(bv: Int) {
        this.bv = bv.toDouble()
    }

}
