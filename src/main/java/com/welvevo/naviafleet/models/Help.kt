package com.welvevo.naviafleet.models

/**
 * The drawer rows, in the order they are added.
 */
class Help {

    val help: MutableList<HelpItem> = ArrayList()

    fun add(name: String, icon: Int, counter: Int = 0) {
        help.add(HelpItem(name, icon, counter, false))
    }

    fun addSeparator() {
        help.add(HelpItem("", 0, 0, true))
    }

    fun get(position: Int): HelpItem = help[position]
}
