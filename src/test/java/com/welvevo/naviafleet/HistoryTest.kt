/*
 * Drives the history settings screen (ParamsFragment) and the history screen (HistoryFragment) end
 * to end under Robolectric, against the stub server whose request log can be read. The helpers
 * open the settings and fill date and time through the real picker dialogs. showHistory chains
 * them from sign-in until a HistoryFragment is on top. The tests cover unit filtering and
 * validation, server and connection errors, playback of a coloured route with its seek bar and
 * markers, and the plain-route and no-route cases.
 */
package com.welvevo.naviafleet

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.SeekBar
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.welvevo.naviafleet.activities.MainActivity
import com.welvevo.naviafleet.fragment.HistoryFragment
import com.welvevo.naviafleet.fragment.ParamsFragment
import com.welvevo.naviafleet.managers.HistoryManager
import com.welvevo.naviafleet.network.provides.history.HistoryProvider
import com.welvevo.naviafleet.utils.SharePreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HistoryTest : AppTest() {

    private fun openHistorySettings(main: MainActivity): ParamsFragment {
        // Row 1 leads to the settings screen; the helper waits for it and returns that fragment.
        tapRow(main, 1)
        waitFor { top(main) is ParamsFragment }
        return top(main) as ParamsFragment
    }

    private fun pickDate(main: MainActivity, date: LocalDate) {
        main.findViewById<View>(R.id.edt_date).performClick()
        waitFor { ShadowDialog.getLatestDialog() is DatePickerDialog }
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog counts months from 0 while LocalDate counts from 1, so March (3) is
        // passed as 2.
        picker.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper lets the positive button's listener write the field before the
        // next step reads it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Unlike the date picker, the time dialog is read right after the click without waiting.
     */
    private fun pickTime(main: MainActivity, field: Int, hour: Int, minute: Int) {
        main.findViewById<View>(field).performClick()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(hour, minute)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Units must be loaded before the form is filled so the unit field can match its text. The
     * window is always 08:00 to 09:00 on the given day.
     */
    private fun showHistory(unit: String, date: LocalDate, animate: Boolean): MainActivity {
        val main = signIn()
        waitFor { unitsManager.allUnits != null }
        openHistorySettings(main)
        main.findViewById<AutoCompleteTextView>(R.id.edt_unity).setText(unit)
        pickDate(main, date)
        pickTime(main, R.id.start_heure, 8, 0)
        pickTime(main, R.id.edt_heure, 9, 0)
        main.findViewById<SwitchCompat>(R.id.should_animate).isChecked = animate
        main.findViewById<View>(R.id.afficher).performClick()
        waitFor { top(main) is HistoryFragment }
        return main
    }

    @Test
    fun settingsListFilterAndCheckTheUnit() {
        val main = signIn()
        waitFor { unitsManager.allUnits != null }
        // Clearing the cache makes the settings screen load the units itself; the second wait
        // below covers that reload.
        unitsManager.clearCache()
        openHistorySettings(main)
        val unit = main.findViewById<AutoCompleteTextView>(R.id.edt_unity)
        waitFor { unitsManager.allUnits != null }
        unit.setText("cam")
        // Suggestions read "label - plate", and the lowercase "cam" still matches the one label
        // starting with "Camion".
        assertEquals(listOf("Camion 01 - 123 TU 4567"), (0 until unit.adapter.count).map { unit.adapter.getItem(it) })
        unit.setText("")
        // An empty text lists all five units.
        assertEquals(5, unit.adapter.count)

        val today = LocalDate.now()
        // The date field starts at today in dd/MM/yyyy.
        assertEquals(today.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), main.findViewById<TextView>(R.id.edt_date).text.toString())
        pickDate(main, LocalDate.of(2026, 3, 5))
        assertEquals("05/03/2026", main.findViewById<TextView>(R.id.edt_date).text.toString())
        pickTime(main, R.id.start_heure, 7, 5)
        assertEquals("07:05", main.findViewById<TextView>(R.id.start_heure).text.toString())

        // The unit field was emptied above, so the click shows problem_select_unit and the screen
        // stays on the settings.
        main.findViewById<View>(R.id.afficher).performClick()
        assertEquals(main.getString(R.string.problem_select_unit), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.content_msg).text.toString())
        assertTrue(top(main) is ParamsFragment)
        // the start of a label names no unit
        val shown = ShadowDialog.getLatestDialog()
        unit.setText("Citerne")
        main.findViewById<View>(R.id.afficher).performClick()
        // The identity check proves a new dialog was shown, so the matching message is not a
        // leftover from the previous one.
        assertTrue(ShadowDialog.getLatestDialog() !== shown)
        assertEquals(main.getString(R.string.problem_select_unit), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.content_msg).text.toString())

        // Only the full "label - plate" text is accepted as a unit.
        unit.setText("Citerne 04 - 140 TU 8800")
        main.findViewById<View>(R.id.afficher).performClick()
        waitFor { top(main) is HistoryFragment }
        // The request carries the picked date with dashes and the picked start time. The end is
        // 23:59, since no end time was picked; 4 and +01:00 follow.
        assertTrue(StubServer.log().readText().contains("/api/v1/history/05-03-2026/07:05/23:59/4/+01:00"))
    }

    @Test
    fun aSingleUnitIsFilledIn() {
        // This user has a single unit, and the field is filled with it without typing.
        val main = signIn("solo", "solo1234")
        waitFor { unitsManager.allUnits != null }
        openHistorySettings(main)
        assertEquals("Moto 05 - 12 TU 500", main.findViewById<AutoCompleteTextView>(R.id.edt_unity).text.toString())
    }

    @Test
    fun errorAnswerShowsItsMessage() {
        val main = signIn()
        waitFor { unitsManager.allUnits != null }
        val settings = openHistorySettings(main)
        // the session has ended on the server
        val preferences = SharePreferences(main)
        // The saved user gets a token the stub server rejects. The answer's error message must be
        // shown while the screen stays on the settings.
        preferences.saveUser(preferences.user.apply { api_token = "ended" })
        main.findViewById<AutoCompleteTextView>(R.id.edt_unity).setText("Camion 01 - 123 TU 4567")
        main.findViewById<View>(R.id.afficher).performClick()
        // The reply arrives asynchronously, so the test waits on the dialog's content rather than
        // checking it once.
        waitFor { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.contentView?.text?.toString() == main.getString(R.string.MessageErrorWS_1005) }
        assertTrue(top(main) is ParamsFragment)

        // offline, with no unit loaded: the internet dialog
        unitsManager.clearCache()
        // Clearing the active network info makes the device look offline; a fresh settings screen
        // is then pushed.
        shadowOf(main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        main.pushFragments(1, ParamsFragment.newInstance(""), false, true)
        // The old top is also a ParamsFragment, so identity tells the new one apart.
        waitFor { top(main) !== settings && top(main) is ParamsFragment }
        main.findViewById<AutoCompleteTextView>(R.id.edt_unity).setText("Camion 01 - 123 TU 4567")
        val shown = ShadowDialog.getLatestDialog()
        main.findViewById<View>(R.id.afficher).performClick()
        assertTrue(ShadowDialog.getLatestDialog() !== shown)
        // The connection dialog is recognised by the text of its cancel button.
        assertEquals(main.getString(R.string.connection_error_dialog_button1), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn_annuler).text)
    }

    @Test
    fun playbackOfAColouredRoute() {
        // Yesterday keeps the 08:00 to 09:00 window in the past.
        val day = LocalDate.now().minusDays(1)
        val main = showHistory("Fourgon 02 - 210 TU 1189", day, true)
        val map = map(main, R.id.history_map)
        val history = HistoryManager.getInstance(HistoryProvider()).allHistory!!
        val route = history.getRoute()
        // The stub answer for this unit has 61 route points.
        assertEquals(61, route.size)
        assertEquals("Fourgon 02 - 210 TU 1189", main.findViewById<TextView>(R.id.txt_toolbar).text.toString())
        assertEquals(day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), main.findViewById<TextView>(R.id.txt_date).text.toString())
        assertEquals(" 08:00", main.findViewById<TextView>(R.id.txt_time_start).text.toString())
        assertEquals(" 09:00", main.findViewById<TextView>(R.id.txt_time_end).text.toString())
        // The average comes from the history, while the top speed is expected at 40 for this
        // route.
        assertEquals(String.format("%.2f", history.avg_speed!!.toFloat()) + " Km/h", main.findViewById<TextView>(R.id.txt_vitesse).text.toString())
        assertEquals(String.format("%.2f", 40f) + " Km/h", main.findViewById<TextView>(R.id.txt_vitesse_max).text.toString())

        // Playback has to wait until every route point has its marker, plus at least one more, and
        // the lines are drawn.
        waitFor { map.markers.size > route.size && map.polylines.isNotEmpty() }
        // Route entries keep the longitude at position 1 and the latitude at position 2, hence the
        // swapped pair. distinct() drops the points that adjacent runs share.
        assertEquals(route.map { it[2].toDouble() to it[1].toDouble() }.distinct(),
                map.polylines.flatMap { it.points }.map { it.latitude to it.longitude }.distinct())
        // This route touches only the first two speed bands.
        assertEquals(setOf(0xFF7BCA0D.toInt(), 0xFFEED420.toInt()), map.polylines.map { it.color }.toSet())
        assertEquals(R.drawable.ic_actif, map.markers[0].icon.resourceId)
        assertTrue(map.markers.count { it.icon?.resourceId == R.drawable.ic_stop_history } >= 1)

        val seek = main.findViewById<SeekBar>(R.id.btn_progress)
        // The moving marker is the last one added; it must leave the first route point once play
        // starts.
        val first = LatLng(route[0][2].toDouble(), route[0][1].toDouble())
        main.findViewById<View>(R.id.btn_play).performClick()
        val playback = top(main) as HistoryFragment
        // The animator running the first segment is kept so the test can later check it was taken
        // off the handler.
        val runner = playback.animator!!
        waitFor { map.markers.last().position != first }
        // The seek bar has one step per segment: 61 points give a maximum of 60.
        assertEquals(route.size - 1, seek.max)
        main.findViewById<View>(R.id.btn_adresse).performClick()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.layout_popup).visibility)
        // The address is looked up asynchronously after the popup opens.
        waitFor { main.findViewById<TextView>(R.id.current_adresse).text.isNotEmpty() }
        val distance = history.total_distance!!.toFloat()
        // Same rule as in HistoryRulesTest: metres below 1000, kilometres from 1000 on.
        assertEquals(if (distance >= 1000) String.format("%.2f", distance / 1000) + " Km" else String.format("%.2f", distance) + " m",
                main.findViewById<TextView>(R.id.txt_distance).text.toString())
        // the next segment has one runner: the first one stops
        waitFor { seek.progress >= 1 }
        // mHandler is private, so it is read by reflection. The first animator must no longer be
        // queued once the bar has reached step 1.
        val frames = HistoryFragment::class.java.getDeclaredField("mHandler").apply { isAccessible = true }.get(playback) as Handler
        assertFalse(frames.hasCallbacks(runner))

        // A second press pauses playback; five seconds of idle time must leave the progress where
        // it was. A third press resumes it.
        main.findViewById<View>(R.id.btn_play).performClick()
        val paused = seek.progress
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS)
        assertEquals(paused, seek.progress)
        main.findViewById<View>(R.id.btn_play).performClick()
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS)
        assertTrue(seek.progress > paused)
        main.findViewById<View>(R.id.btn_stop).performClick()
        // Stop rewinds the bar to 0.
        assertEquals(0, seek.progress)

        main.findViewById<View>(R.id.btn_play).performClick()
        var last = 0
        // Playing to the end: the loop stops when the progress drops. The last value seen is max -
        // 1 (59), and the bar is then back at 0.
        while (seek.progress >= last) {
            last = seek.progress
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        }
        assertEquals(seek.max - 1, last)
        assertEquals(0, seek.progress)

        // The map button toggles between satellite and normal.
        main.findViewById<View>(R.id.btn_map).performClick()
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType)
        main.findViewById<View>(R.id.btn_map).performClick()
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.mapType)
    }

    @Test
    fun plainRouteAndNoRoute() {
        // Without animation this unit's route is drawn as one line of a single colour, and the
        // playback controls stay hidden.
        val main = showHistory("Camion 01 - 123 TU 4567", LocalDate.now().minusDays(1), false)
        val map = map(main, R.id.history_map)
        waitFor { map.polylines.isNotEmpty() }
        assertEquals(listOf(0xFFE06324.toInt()), map.polylines.map { it.color })
        assertEquals(View.GONE, main.findViewById<View>(R.id.layout_progress).visibility)

        val back = main.findViewById<View>(R.id.btn_back)
        assertEquals(View.VISIBLE, back.visibility)
        back.performClick()
        waitFor { top(main) is ParamsFragment }
        // Tomorrow has no route, so the history screen shows popup_no_route somewhere in the
        // window.
        pickDate(main, LocalDate.now().plusDays(1))
        main.findViewById<View>(R.id.afficher).performClick()
        waitFor { top(main) is HistoryFragment }
        waitFor { findText(main.window.decorView, main.getString(R.string.popup_no_route)) }
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given one exactly.
     */
    private fun findText(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text
        is android.view.ViewGroup -> (0 until view.childCount).any { findText(view.getChildAt(it), text) }
        else -> false
    }
}
