/*
 * Stand-in for mixare's library (see org.mixare.lib.MixUtils): holds the object that a marker
 * paints as its label.
 */
package org.mixare.lib.gui;

public class Label implements ScreenObj {
    private ScreenObj obj;

    public void prepare(ScreenObj obj) {
        this.obj = obj;
    }

    @Override
    public void paint(PaintScreen dw) {
        obj.paint(dw);
    }

    @Override
    public float getWidth() {
        return obj.getWidth();
    }

    @Override
    public float getHeight() {
        return obj.getHeight();
    }
}
