/*
 * Turns drawer rows into the list that NavigationAdapter takes: one NavigationItemAdapter per
 * HelpItem, in the same order, each carrying the shared selected colour and selector flag. The
 * second overload reads the rows, colour and flag from a Navigation.
 */
package com.welvevo.naviafleet.activities

import android.content.Context
import com.welvevo.naviafleet.adapter.NavigationItemAdapter
import com.welvevo.naviafleet.models.HelpItem
import com.welvevo.naviafleet.models.Navigation

/**
 * Builds the drawer rows that NavigationAdapter shows.
 */
object NavigationList {

    fun getNavigationAdapter(context: Context, helpItems: List<HelpItem>, colorSelected: Int, removeSelector: Boolean): MutableList<NavigationItemAdapter> {
        // An empty help list gives an empty but still mutable list.
        return helpItems.mapTo(ArrayList()) {
            NavigationItemAdapter(it.name, it.icon, it.isHeader, it.counter, colorSelected, removeSelector, true)
        }
    }

    fun getNavigationAdapter(context: Context, navigation: Navigation): MutableList<NavigationItemAdapter> {
        return getNavigationAdapter(context, navigation.items, navigation.colorSelected, navigation.removeSelector)
    }
}
