/*
 * Gson target for the units response: a count plus the unit list, with error fields inherited from
 * ErrorResponse.
 */
package com.welvevo.naviafleet.models

import android.annotation.SuppressLint

import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
class AllUnits : ErrorResponse() {
    @SerializedName("count")
    var count = 0
    @SerializedName("units")
    var allUnits: ArrayList<units> = ArrayList()
}
