/*
 * Lays its children out in a column, with its own '+' button last, below the actions inflated from
 * XML. isOpened decides whether every other child is VISIBLE or GONE. toggle flips it, reapplies
 * that visibility and turns the button 45° while open. Each colour setter rebuilds the button
 * background from all three colours, so they can be set in any order.
 */
package com.welvevo.naviafleet.widget.arclayout.floatingMenu

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

/**
 * A round menu button that opens and closes the action buttons laid out above it.
 */
class FloatingActionMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val menuButton = Button(context)
    private var colorNormal = 0
    private var colorPressed = 0
    private var colorRipple = 0
    private var isOpened = false

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        menuButton.text = "+"
        menuButton.setOnClickListener { toggle(true) }
        addView(menuButton)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Moving the button to the end after inflation puts it below the XML actions.
        removeView(menuButton)
        addView(menuButton)
        // Actions start hidden, since isOpened is false.
        showActions()
    }

    fun toggle(animate: Boolean) {
        isOpened = !isOpened
        showActions()
        if (animate) menuButton.animate().rotation(if (isOpened) 45f else 0f)
    }

    private fun showActions() {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child !== menuButton) child.visibility = if (isOpened) View.VISIBLE else View.GONE
        }
    }

    fun setMenuButtonColorNormal(color: Int) {
        colorNormal = color
        updateBackground()
    }

    fun setMenuButtonColorPressed(color: Int) {
        colorPressed = color
        updateBackground()
    }

    fun setMenuButtonColorRipple(color: Int) {
        colorRipple = color
        updateBackground()
    }

    private fun updateBackground() {
        val states = StateListDrawable()
        states.addState(intArrayOf(android.R.attr.state_pressed), circle(colorPressed))
        // StateListDrawable takes the first matching state, so the empty catch-all set must come
        // after the pressed one.
        states.addState(intArrayOf(), circle(colorNormal))
        // Colours that are not yet set are 0, which is fully transparent.
        menuButton.background = RippleDrawable(ColorStateList.valueOf(colorRipple), states, null)
    }

    private fun circle(color: Int) = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(color)
    }
}
