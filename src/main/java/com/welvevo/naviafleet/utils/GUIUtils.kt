package com.welvevo.naviafleet.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object GUIUtils {

    /**
     * Hides the soft keyboard of the view that has the focus, or of the window when none has.
     */
    fun hideKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: activity.window.decorView
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
