package com.welvevo.naviafleet.models

/**
 * The drawer's look, and its rows when no help items are given.
 */
class Navigation {
    var items: List<HelpItem> = ArrayList()
    var colorSelected: Int = 0
    var removeSelector: Boolean = false
}
