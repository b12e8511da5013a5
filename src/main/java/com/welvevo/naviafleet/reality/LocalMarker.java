package com.welvevo.naviafleet.reality;

import android.location.Location;

import org.mixare.lib.MixVector;
import org.mixare.lib.gui.Label;
import org.mixare.lib.gui.PaintScreen;
import org.mixare.lib.gui.TextObj;

/**
 * A place shown in the augmented-reality view. update() places it around the device's position
 * (locationVector: metres east, up and north of the device); calcPaint() projects it onto the
 * screen from the device's heading and makes it visible only when it lies in front of the device,
 * within the field of view and the view's radius.
 */
public abstract class LocalMarker {

    protected final String title;
    private final double latitude;
    private final double longitude;
    private double altitude;

    protected double distance;
    protected boolean isVisible;
    protected final MixVector locationVector = new MixVector();
    protected final MixVector cMarker = new MixVector();
    protected final MixVector signMarker = new MixVector();
    protected TextObj textBlock;
    protected final Label txtLab = new Label();

    public LocalMarker(String title, String link, double lat, double lon, double alt, String time,
                       int type, int urlPattern) {
        this.title = title;
        this.latitude = lat;
        this.longitude = lon;
        this.altitude = alt;
    }

    public abstract int getMaxObjects();

    public abstract int getColor();

    public void setAltitude(double alt) {
        altitude = alt;
    }

    public void update(Location curGPSFix) {
        float[] result = new float[2];
        Location.distanceBetween(curGPSFix.getLatitude(), curGPSFix.getLongitude(), latitude, longitude, result);
        distance = result[0];
        double bearing = Math.toRadians(result[1]);
        locationVector.set((float) (distance * Math.sin(bearing)), (float) (altitude - curGPSFix.getAltitude()),
                (float) (distance * Math.cos(bearing)));
    }

    /**
     * Projects the marker for a device turned to azimuth (degrees from north) on a screen of the
     * given size that spans fieldOfView degrees; radius is in km.
     */
    public void calcPaint(float azimuth, float fieldOfView, float radius, float width, float height) {
        double az = Math.toRadians(azimuth);
        double forward = locationVector.z * Math.cos(az) + locationVector.x * Math.sin(az);
        double right = locationVector.x * Math.cos(az) - locationVector.z * Math.sin(az);
        double halfView = Math.toRadians(fieldOfView / 2);
        isVisible = forward > 0 && distance <= radius * 1000 && Math.abs(Math.atan2(right, forward)) <= halfView;
        if (forward > 0) {
            double focal = width / 2 / Math.tan(halfView);
            cMarker.set((float) (width / 2 + right / forward * focal), (float) (height / 2 - locationVector.y / forward * focal), 0);
            signMarker.set(cMarker.x, cMarker.y - 1, 0);
        }
    }

    public abstract void draw(PaintScreen dw);

    public abstract void drawCircle(PaintScreen dw);
}
