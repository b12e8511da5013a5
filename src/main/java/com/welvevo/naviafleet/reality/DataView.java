package com.welvevo.naviafleet.reality;

import android.location.Location;

import org.mixare.lib.gui.PaintScreen;

import java.util.List;

/**
 * What the augmented-reality view shows: the markers within radius km of the device, seen from
 * its position and heading through a field of view of FIELD_OF_VIEW degrees.
 */
public class DataView {

    static final float FIELD_OF_VIEW = 60f;

    private final List<LocalMarker> markers;
    private final float radius;
    private float azimuth;

    public DataView(List<LocalMarker> markers, float radius) {
        this.markers = markers;
        this.radius = radius;
    }

    public float getRadius() {
        return radius;
    }

    public void setAzimuth(float azimuth) {
        this.azimuth = azimuth;
    }

    public void setLocation(Location location) {
        for (LocalMarker marker : markers) {
            marker.update(location);
        }
    }

    public void draw(PaintScreen dw) {
        for (LocalMarker marker : markers) {
            marker.calcPaint(azimuth, FIELD_OF_VIEW, radius, dw.getWidth(), dw.getHeight());
            marker.draw(dw);
        }
    }
}
