/*
 * Callback that reports a clicked item by its position.
 */
package com.welvevo.naviafleet.interfaces

interface OnItemClickListener {
    fun onItemClick(position: Int)
}
