/*
 * Stand-in for mixare's library (see MixUtils): a point in space or on the screen.
 */
package org.mixare.lib;

public class MixVector {
    public float x;
    public float y;
    public float z;

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
