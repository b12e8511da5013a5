package com.welvevo.naviafleet.models

/**
 * One drawer row; a header row is a separator.
 */
class HelpItem(val name: String, val icon: Int, val counter: Int, val isHeader: Boolean)
