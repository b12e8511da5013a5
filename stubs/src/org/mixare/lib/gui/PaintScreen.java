/*
 * Stand-in for mixare's library (see org.mixare.lib.MixUtils): draws the markers on a canvas of
 * the given size, with one paint whose colour, fill and stroke the callers set.
 */
package org.mixare.lib.gui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class PaintScreen {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Canvas canvas;
    private final float width;
    private final float height;

    public PaintScreen(float width, float height) {
        this.width = width;
        this.height = height;
        paint.setTextSize(16);
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setFill(boolean fill) {
        paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

    public void setFontSize(float size) {
        paint.setTextSize(size);
    }

    public float getTextWidth(String text) {
        return paint.measureText(text);
    }

    public float getTextAsc() {
        return -paint.ascent();
    }

    public float getTextDesc() {
        return paint.descent();
    }

    public void paintRect(float x, float y, float w, float h) {
        canvas.drawRect(x, y, x + w, y + h, paint);
    }

    public void paintText(float x, float y, String text) {
        canvas.drawText(text, x, y, paint);
    }

    public void paintCircle(float x, float y, float radius) {
        canvas.drawCircle(x, y, radius, paint);
    }

    /** Draws the path around (x, y), turned by rotation degrees and scaled. */
    public void paintPath(Path path, float x, float y, float width, float height, float rotation, float scale) {
        canvas.save();
        canvas.translate(x + width / 2, y + height / 2);
        canvas.rotate(rotation);
        canvas.scale(scale, scale);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /** Paints the object with its top left corner at (x, y), turned about its centre. */
    public void paintObj(ScreenObj obj, float x, float y, float rotation, float scale) {
        canvas.save();
        canvas.translate(x + obj.getWidth() / 2, y + obj.getHeight() / 2);
        canvas.rotate(rotation);
        canvas.scale(scale, scale);
        canvas.translate(-obj.getWidth() / 2, -obj.getHeight() / 2);
        obj.paint(this);
        canvas.restore();
    }
}
