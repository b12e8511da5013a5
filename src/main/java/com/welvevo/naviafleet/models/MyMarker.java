/*
 * Holds one route point for the playback popup. The date, map position, speed, altitude and status
 * are fixed by the constructor and read back through getters.
 */
package com.welvevo.naviafleet.models;

import com.google.android.gms.maps.model.LatLng;

/**
 * One route point of a history, as the playback popup shows it.
 */
public class MyMarker {

    private final String date;
    private final LatLng latLng;
    private final String speed;
    private final String altitude;
    private final String status;
    private String distance;

    /**
     * Stores the arguments as given, without parsing or checking, so speed and altitude stay text
     * and null arguments stay null.
     */
    public MyMarker(String date, LatLng latLng, String speed, String altitude, String status) {
        this.date = date;
        this.latLng = latLng;
        this.speed = speed;
        this.altitude = altitude;
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getSpeed() {
        return speed;
    }

    public String getAltitude() {
        return altitude;
    }

    public String getDistance() {
        return distance;
    }
}
