/*
 * Plain holder for one navigation item. checked starts false, and isVisible is copied from the
 * constructor argument.
 */
package com.welvevo.naviafleet.adapter

class NavigationItemAdapter(
    var title: String,
    var icon: Int,
    var isHeader: Boolean,
    var counter: Int,
    var colorSelected: Int,
    var removeSelector: Boolean,
    isVisible: Boolean
) {
    var isVisible = true
    var checked: Boolean = false

    init {
        this.isVisible = isVisible
    }
}
