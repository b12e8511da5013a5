/*
 * On show() the message view joins the activity's android.R.id.content frame, full width, at the
 * chosen gravity. A delayed post removes it after the style's duration in milliseconds. Instances
 * come only from makeText.
 */
package com.welvevo.naviafleet.widget.croutonAlert

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

/**
 * A short message shown over the activity's content, removed again after its style's duration.
 */
class AppMsg private constructor(private val activity: Activity, text: CharSequence, style: Style) {

    class Style(val duration: Long, val background: Int)

    private val duration = style.duration
    private var gravity = Gravity.TOP
    /**
     * The padding is in pixels, not dp.
     */
    private val view = TextView(activity).apply {
        this.text = text
        setBackgroundColor(style.background)
        setTextColor(Color.WHITE)
        setPadding(24, 24, 24, 24)
    }

    /**
     * Gravity is only read in show(), so it must be set before that call.
     */
    fun setLayoutGravity(gravity: Int) {
        this.gravity = gravity
    }

    fun show() {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        content.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity))
        view.postDelayed({ content.removeView(view) }, duration)
    }

    companion object {
        /**
         * 3000 ms, so the message stays for three seconds.
         */
        val STYLE_INFO = Style(3000, Color.parseColor("#EB6A5A"))

        fun makeText(activity: Activity, text: CharSequence, style: Style) = AppMsg(activity, text, style)
    }
}
