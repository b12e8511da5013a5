/*
 * Checks the history screen's rules under Robolectric, using the sign-in, waiting and lookup
 * helpers of AppTest. A History is built from inline JSON with chosen speeds and placed in the
 * HistoryManager singleton. The HistoryFragment is then pushed and the polylines it draws on the
 * map are read back. Two private methods of a detached HistoryFragment are called by reflection to
 * check turn interpolation and distance wording.
 */
package com.welvevo.naviafleet

import com.google.gson.Gson
import com.welvevo.naviafleet.fragment.HistoryFragment
import com.welvevo.naviafleet.managers.HistoryManager
import com.welvevo.naviafleet.models.History
import com.welvevo.naviafleet.network.provides.history.HistoryProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoryRulesTest : AppTest() {

    /**
     * Each speed becomes one route entry: index n gives the minute, a longitude of 10.n and a
     * latitude of 36.n, and the speed sits at position 4. The latitude therefore carries the
     * index, which the first test reads back. The index must stay under 10 for this to work.
     */
    private fun history(totalDistance: String, speeds: List<Double> = emptyList()): History = Gson().fromJson("""{"label": "Camion 01",
        "plate": "123 TU 4567", "marker": "trucks-1", "marker_color": "blue", "dtf": "15-12-2026 08:00:00", "dtt": "15-12-2026 09:00:00",
        "avg_speed": "40", "top_speed": "120.5", "total_distance": "$totalDistance", "route": [${speeds.withIndex().joinToString {
        "[\"15-12-2026 08:0${it.index}:00\", \"10.${it.index}\", \"36.${it.index}\", \"move\", \"${it.value}\", \"12\", \"0\", \"true\"]" }}]}""",
            History::class.java)

    @Test
    fun colouredRouteIsCutIntoRunsBySpeedBand() {
        val main = signIn()
        waitFor { unitsManager.allUnits != null }
        // The test expects breaks between 39.5 and 45, between 79.5 and 80, and between 120 and
        // 120.5. The trailing -1 closes the last run without opening a fifth line.
        HistoryManager.getInstance(HistoryProvider()).allHistory = history("800", listOf(10.0, 20.0, 39.5, 45.0, 79.5, 80.0, 120.0, 120.5, -1.0))
        main.pushFragments(0, HistoryFragment.newInstance("Camion 01", "08:00", "09:00", "15/12/2026", true), false, true)
        waitFor { top(main) is HistoryFragment }
        val map = map(main, R.id.history_map)
        waitFor { map.polylines.size == 4 }
        assertEquals(listOf(0xFF7BCA0D, 0xFFEED420, 0xFFEC8211, 0xFFDF1C16).map { it.toInt() }, map.polylines.map { it.color })
        // Each run ends on the first point of the next band, and that point also starts the next
        // run, so adjacent lines touch. A latitude of 36.3 maps back to round(0.3 * 10) = 3.
        assertEquals(listOf(listOf(0, 1, 2, 3), listOf(3, 4, 5), listOf(5, 6, 7), listOf(7, 8)),
                map.polylines.map { line -> line.points.map { Math.round((it.latitude - 36) * 10).toInt() } })
    }

    /**
     * The fragment is never attached; it only receives the reflective calls below.
     */
    private val fragment = HistoryFragment()

    private fun rotation(fraction: Float, start: Float, end: Float) = HistoryFragment::class.java
            .getDeclaredMethod("computeRotation", Float::class.java, Float::class.java, Float::class.java)
            .apply { isAccessible = true }.invoke(fragment, fraction, start, end) as Float

    @Test
    fun turnsTakeTheShorterArc() {
        // Half-way from 350 to 10 gives 0, crossing 360 rather than turning back through 180.
        // Half-way from 0 to -90 gives 315, which is -45 expressed in the 0..360 range.
        assertEquals(0f, rotation(0.5f, 350f, 10f), 0.001f)
        assertEquals(0f, rotation(0.5f, 10f, 350f), 0.001f)
        assertEquals(315f, rotation(0.5f, 0f, -90f), 0.001f)
        assertEquals(10f, rotation(1f, 350f, 10f), 0.001f)
    }

    @Test
    fun distanceIsShownInMetresThenKilometres() {
        val distance = HistoryFragment::class.java.getDeclaredMethod("getDistance", History::class.java).apply { isAccessible = true }
        // The formats mirror the fragment's use of the default locale. 999 stays in metres, while
        // 1000 switches to kilometres as 1.00, and 1500 gives 1.50.
        assertEquals(String.format("%.2f", 999f) + " m", distance.invoke(fragment, history("999")))
        assertEquals(String.format("%.2f", 1f) + " Km", distance.invoke(fragment, history("1000")))
        assertEquals(String.format("%.2f", 1.5f) + " Km", distance.invoke(fragment, history("1500")))
    }
}
