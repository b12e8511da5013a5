package com.welvevo.naviafleet.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * The unit name in the unit list rows.
 */
class ClickableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs)
