/*
 * Replaces the ImageButton's default background with a plain white oval, so the icon sits on a
 * white circle sized by the layout.
 */
package com.welvevo.naviafleet.widget.arclayout.floatingMenu

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.ImageButton

/**
 * A round action button of a FloatingActionMenu.
 */
class FloatingActionButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageButton(context, attrs) {

    init {
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(0xFFFFFFFF.toInt())
        }
    }
}
