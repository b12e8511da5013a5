/*
 * Holds profile values with one getter and setter per field and no checks. Most values are
 * strings, min_mov_speed is an int, and sensors is a list whose element type is not fixed.
 */
package com.welvevo.naviafleet.models;

import java.util.List;

public class Profile {

    private String stops;
    /**
     * Reads 0 when never set, which cannot be told apart from a real zero speed.
     */
    private int min_mov_speed;
    private String fuel_cons;
    private String flev;
    private String flev_filter;
    private String probe;
    /**
     * With List<?> callers can read elements only as Object and must cast them; the field is null
     * until set.
     */
    private List<?> sensors;

    public String getStops() {
        return stops;
    }

    public void setStops(String stops) {
        this.stops = stops;
    }

    public int getMin_mov_speed() {
        return min_mov_speed;
    }

    public void setMin_mov_speed(int min_mov_speed) {
        this.min_mov_speed = min_mov_speed;
    }

    public String getFuel_cons() {
        return fuel_cons;
    }

    public void setFuel_cons(String fuel_cons) {
        this.fuel_cons = fuel_cons;
    }

    public String getFlev() {
        return flev;
    }

    public void setFlev(String flev) {
        this.flev = flev;
    }

    public String getFlev_filter() {
        return flev_filter;
    }

    public void setFlev_filter(String flev_filter) {
        this.flev_filter = flev_filter;
    }

    public String getProbe() {
        return probe;
    }

    public void setProbe(String probe) {
        this.probe = probe;
    }

    public List<?> getSensors() {
        return sensors;
    }

    public void setSensors(List<?> sensors) {
        this.sensors = sensors;
    }
}
