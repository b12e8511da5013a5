/*
 * Carries the float value of the JSON key "android", which Gson fills through SerializedName,
 * together with whatever ErrorResponse holds.
 */
package com.welvevo.naviafleet.models;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Version extends ErrorResponse implements Parcelable {

    /**
     * If the key is absent, Gson leaves the field at 0.
     */
    @SerializedName("android")
    float android;

    public float getAndroid() {
        return android;
    }

    public void setAndroid(float android) {
        this.android = android;
    }
}
