/*
 * Stand-in for wangjie's WaveCompat (com.wangjie.wavecompat), which no registry serves: a circle
 * of the wave's colour around its touch point.
 */
package com.wangjie.wavecompat;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

public class WaveDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Point touchPoint = new Point();

    public WaveDrawable setColor(int color) {
        paint.setColor(color);
        return this;
    }

    public WaveDrawable setTouchPoint(Point touchPoint) {
        this.touchPoint = touchPoint;
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawCircle(touchPoint.x, touchPoint.y, Math.max(getBounds().width(), getBounds().height()), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
