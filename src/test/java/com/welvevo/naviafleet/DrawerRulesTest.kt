/*
 * Checks drawer rules under Robolectric: how NavigationAdapter renders rows and keeps a single
 * checked row, which row MainActivity checks after taps, and how a drawer section's fragment stack
 * is pushed, popped and reset. The first test builds the adapter directly; the others sign in
 * through AppTest helpers and tap rows.
 */
package com.welvevo.naviafleet

import android.widget.ListView
import android.widget.TextView
import com.welvevo.naviafleet.activities.MainActivity
import com.welvevo.naviafleet.activities.NavigationList
import com.welvevo.naviafleet.adapter.NavigationAdapter
import com.welvevo.naviafleet.fragment.AboutFragment
import com.welvevo.naviafleet.fragment.MainFragment
import com.welvevo.naviafleet.fragment.ParamsFragment
import com.welvevo.naviafleet.models.Help
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DrawerRulesTest : AppTest() {

    @Test
    fun adapterShowsItsRowsWithOneCheckedRow() {
        val context = RuntimeEnvironment.getApplication()
        val help = Help()
        listOf("a", "b", "c", "d", "e").forEach { help.add(it, R.drawable.ic_menu_share) }
        help.addSeparator()
        listOf("f", "g", "h").forEach { help.add(it, R.drawable.ic_menu_share) }
        // Names a–e fill positions 0–4, the separator takes 5 and f–h take 6–8, nine rows in all.
        val adapter = NavigationAdapter(context, NavigationList.getNavigationAdapter(context, help.help, R.color.orange_color, false),
                false, listOf(R.drawable.selector_check, 0, 0, 0, 0, 0, 0, 0))
        val list = ListView(context)
        fun title(position: Int) = adapter.getView(position, null, list).findViewById<TextView>(R.id.title)
        // Rows 3, 4 and 6 are expected to have no title view, which does not match the separator's
        // position 5.
        assertNull(title(3))
        assertNull(title(4))
        assertNull(title(6))
        assertTrue((0..8).filter { it != 3 && it != 4 && it != 6 }.all { title(it) != null })

        // resetarCheck clears row 1's check, so only row 7 stays checked.
        adapter.setChecked(1, true)
        adapter.resetarCheck()
        adapter.setChecked(7, true)
        assertEquals(listOf(7), (0..8).filter { adapter.getItem(it).checked })
        // The checked row's title is white, an unchecked row's is gray, and row 0 takes the orange
        // passed as colorSelected.
        assertEquals(context.getColor(R.color.white), title(7).currentTextColor)
        assertEquals(context.getColor(R.color.gray_base_color), title(8).currentTextColor)
        assertEquals(context.getColor(R.color.orange_color), title(0).currentTextColor)
        assertEquals(R.drawable.selector_check, shadowOf(adapter.getView(7, null, list).background).createdFromResId)
    }

    private fun checked(main: MainActivity) =
            main.findViewById<ListView>(R.id.lists).adapter.let { a -> (0 until a.count).filter { (a as NavigationAdapter).getItem(it).checked } }

    @Test
    fun rowTwoChecksLiveWhileItsPositionStays() {
        val main = signIn()
        waitFor { unitsManager.allUnits != null }
        tapRow(main, 2)
        // Tapping row 2 moves currentPosition but leaves the check on row 0; tapping row 7 moves
        // both.
        assertEquals(2, main.currentPosition)
        assertEquals(listOf(0), checked(main))
        tapRow(main, 7)
        assertEquals(7, main.currentPosition)
        assertEquals(listOf(7), checked(main))
    }

    @Test
    fun sectionStacksPushPopAndClear() {
        val main = signIn()
        tapRow(main, 1)
        waitFor { top(main) is ParamsFragment }
        // Two fragments are pushed onto section 1's stack, yet a single back press returns
        // straight to ParamsFragment.
        main.pushFragments(1, AboutFragment.newInstance(), false, true)
        main.pushFragments(1, MainFragment.newInstance("x"), false, false)
        waitFor { top(main) is MainFragment }
        main.onBackPressed()
        waitFor { top(main) is ParamsFragment }
        // Kept so the final assertion can tell a new leave dialog from this one.
        val shown = ShadowDialog.getLatestDialog()
        tapRow(main, 1)
        tapRow(main, 0)
        waitFor { top(main) is MainFragment }
        tapRow(main, 1)
        waitFor { top(main) is ParamsFragment }
        // After leaving section 1 and coming back, back at its root shows the leave dialog instead
        // of popping, so the section's stack was reset.
        main.onBackPressed()
        assertTrue(ShadowDialog.getLatestDialog() !== shown && ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn_leave) != null)
    }
}
