/*
 * Stand-in for mixare's library (org.mixare.lib), which no registry serves: the helpers that the
 * augmented-reality markers call.
 */
package org.mixare.lib;

public final class MixUtils {
    private MixUtils() {}

    /** Direction in degrees of the line from the centre to the given point, on the screen. */
    public static float getAngle(float centerX, float centerY, float postX, float postY) {
        return (float) Math.toDegrees(Math.atan2(postY - centerY, postX - centerX));
    }
}
