/*
 * Stand-in for glomadrian's velocimeter library (com.github.glomadrian.velocimeterlibrary),
 * which no registry serves: a gauge that draws its value as an arc over 270 degrees of a circle
 * (full at 240) with the number in its middle, and gives the value as its content description.
 */
package com.github.glomadrian.velocimeterlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class VelocimeterView extends View {
    private static final float MAX = 240f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float value;

    public VelocimeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(32f);
    }

    public void setValue(float value, boolean animate) {
        this.value = value;
        setContentDescription(String.valueOf(value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(8, 8, getWidth() - 8, getHeight() - 8);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, 135, 270, false, paint);
        paint.setColor(Color.parseColor("#EB6A5A"));
        canvas.drawArc(bounds, 135, 270 * Math.min(value, MAX) / MAX, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        canvas.drawText(String.valueOf(Math.round(value)), getWidth() / 2f, getHeight() / 2f, paint);
    }
}
