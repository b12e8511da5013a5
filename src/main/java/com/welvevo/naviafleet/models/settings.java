/*
 * Holds user settings that Gson fills from JSON keys named in SerializedName, each also reachable
 * through a getter and setter. The two flags differ: clustering is a primitive boolean, while
 * obj_show_speed is a Boolean that stays null when its key is missing.
 */
package com.welvevo.naviafleet.models;

import com.google.gson.annotations.SerializedName;

public class settings {

    @SerializedName("currency")
    public String currency;
    /**
     * As a primitive, a missing "clustering" key reads as false.
     */
    @SerializedName("clustering")
    public boolean clustering;
    @SerializedName("time_zone")
    public String time_zone;
    @SerializedName("obj_label_type")
    public String obj_label_type;
    /**
     * The boxed type keeps "not sent" (null) apart from false, so callers must check for null
     * before unboxing.
     */
    @SerializedName("obj_show_speed")
    public Boolean obj_show_speed;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean isClustering() {
        return clustering;
    }

    public void setClustering(boolean clustering) {
        this.clustering = clustering;
    }

    public String getTime_zone() {
        return time_zone;
    }

    public void setTime_zone(String time_zone) {
        this.time_zone = time_zone;
    }

    public String getObj_label_type() {
        return obj_label_type;
    }

    public void setObj_label_type(String obj_label_type) {
        this.obj_label_type = obj_label_type;
    }

    public Boolean getObj_show_speed() {
        return obj_show_speed;
    }

    public void setObj_show_speed(Boolean obj_show_speed) {
        this.obj_show_speed = obj_show_speed;
    }
}
