/*
 * onTouchEvent starts the ripple at the press point with radius 1. dispatchDraw then paints it
 * over the children, grows it and schedules the next frame until it passes the view's diagonal.
 */
package com.welvevo.naviafleet.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

/**
 * A RelativeLayout used as a button: a touch draws a circle that grows from the touch point
 * until it covers the view, then fades.
 */
class RippleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(60, 255, 255, 255) }
    private var touchX = 0f
    private var touchY = 0f
    private var radius = 0f

    init {
        setWillNotDraw(false)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            touchX = event.x
            touchY = event.y
            radius = 1f
            invalidate()
        }
        return super.onTouchEvent(event)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (radius > 0f) {
            canvas.drawCircle(touchX, touchY, radius, paint)
            // The circle grows by width/10 + 1 per frame: a 300×400 view (diagonal 500) grows 31
            // px a frame, from 1 up to 528, then drops to 0.
            radius = if (radius < Math.hypot(width.toDouble(), height.toDouble())) radius + width / 10f + 1f else 0f
            // 16 ms is about 60 frames per second; the frame after the radius reaches 0 redraws
            // without the circle.
            postInvalidateDelayed(16)
        }
    }
}
