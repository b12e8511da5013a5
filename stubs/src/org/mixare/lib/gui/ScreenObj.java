/*
 * Stand-in for mixare's library (see org.mixare.lib.MixUtils): something that paints itself.
 */
package org.mixare.lib.gui;

public interface ScreenObj {
    void paint(PaintScreen dw);

    float getWidth();

    float getHeight();
}
