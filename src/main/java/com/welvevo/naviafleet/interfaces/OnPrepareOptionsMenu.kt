/*
 * Callback that adjusts a menu for a position and a visibility flag.
 */
package com.welvevo.naviafleet.interfaces

import android.view.Menu

interface OnPrepareOptionsMenu {
    fun onPrepareOptionsMenu(menu: Menu, position: Int,
                             visible: Boolean)
}
