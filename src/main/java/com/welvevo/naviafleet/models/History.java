package com.welvevo.naviafleet.models;

import java.util.List;

/**
 * A unit's history over a time window. Each route row is read by position: [0] timestamp text,
 * [1] longitude, [2] latitude, [3] status, [4] speed, [5] altitude, [7] stopped flag.
 */
public class History {

    private String label;
    private String plate;
    private String marker;
    private String marker_color;
    private String dtf;
    private String dtt;
    private String avg_speed;
    private String top_speed;
    private String total_distance;
    private List<List<String>> route;

    public String getLabel() {
        return label;
    }

    public String getPlate() {
        return plate;
    }

    public String getMarker() {
        return marker;
    }

    public String getMarker_color() {
        return marker_color;
    }

    public String getDtf() {
        return dtf;
    }

    public String getDtt() {
        return dtt;
    }

    public String getAvg_speed() {
        return avg_speed;
    }

    public String getTop_speed() {
        return top_speed;
    }

    public String getTotal_distance() {
        return total_distance;
    }

    public List<List<String>> getRoute() {
        return route;
    }
}
