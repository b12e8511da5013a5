/*
 * Unit tests of the painting rules for the overlay markers, run without a real screen. setUp fills
 * the units cache with six units that alternate ignition on and off, each with its own icon
 * colour, and first builds a MixView over an empty DataView. marker places a POIMarker for one
 * unit, moves the device a given distance south of it and computes its paint. draw then runs
 * drawCircle on a Screen that records circles instead of painting them. The tests compare ring and
 * disc colours, the ring radius by distance, and the lowering and hiding of far markers, and
 * tearDown clears the units cache.
 */
package com.welvevo.naviafleet.reality

import android.graphics.Canvas
import android.graphics.Color
import android.location.Location
import com.welvevo.naviafleet.managers.UnitsManager
import com.welvevo.naviafleet.models.AllUnits
import com.welvevo.naviafleet.models.Profile
import com.welvevo.naviafleet.models.units
import com.welvevo.naviafleet.network.provides.units.UnitsProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mixare.lib.gui.PaintScreen
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class POIMarkerRulesTest {

    /** Keeps, for each circle painted, its radius, colour and whether it was filled. */
    private class Screen : PaintScreen(800f, 480f) {
        /**
         * One entry per painted circle, in painting order: radius, colour and whether it was
         * filled.
         */
        val circles = ArrayList<Triple<Float, Int, Boolean>>()
        private var color = 0
        private var fill = false

        /**
         * Keeps the last colour and fill set, so each circle records the state current when it is
         * painted.
         */
        override fun setColor(color: Int) {
            this.color = color
            super.setColor(color)
        }

        override fun setFill(fill: Boolean) {
            this.fill = fill
            super.setFill(fill)
        }

        /**
         * Records the circle without calling super, so nothing is painted on the empty canvas.
         */
        override fun paintCircle(x: Float, y: Float, radius: Float) {
            circles.add(Triple(radius, color, fill))
        }
    }

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        UnitsManager.getInstance(UnitsProvider()).allUnits = AllUnits().apply {
            for ((ig, icm) in listOf(true to "blue", false to "brown", true to "dark-red", false to "green", true to "pale-red", false to "grey")) {
                allUnits.add(units(ig, icm, "cars", Profile()).apply { pl = "P-$icm" })
            }
        }
        MixView(context, DataView(ArrayList(), 20f))
    }

    @After
    fun tearDown() {
        UnitsManager.getInstance(UnitsProvider()).clearCache()
    }

    /** The unit's marker seen from distance metres to its south, the device facing north. */
    private fun marker(unit: Int, distance: Double): POIMarker {
        // The last argument is the unit's index in the cache that setUp fills.
        val marker = POIMarker("unit", "", 36.0, 10.0, 0.0, "", 0, 0, context, unit)
        marker.update(Location("").apply {
            // Uses about 111000 metres per degree of latitude: 500 metres gives 36.0 - 0.0045.
            latitude = 36.0 - distance / 111000
            longitude = 10.0
        })
        marker.calcPaint(0f, 60f, 20f, 800f, 480f)
        return marker
    }

    private fun draw(marker: POIMarker) = Screen().apply {
        setCanvas(Canvas())
        marker.drawCircle(this)
    }.circles

    @Test
    fun ringByIgnitionAndDiscByIconColour() {
        val rings = listOf(Color.parseColor("#8BBF61"), Color.parseColor("#BD362F"))
        val discs = listOf(Color.argb(160, 65, 147, 208), Color.argb(160, 171, 122, 75), Color.argb(160, 189, 54, 47),
                Color.argb(160, 139, 191, 97), Color.argb(160, 235, 106, 90), context.getColor(com.welvevo.naviafleet.R.color.transparent_light))
        for (unit in 0..5) {
            val (ring, disc) = draw(marker(unit, 500.0))
            // Even indexes have ignition on, so the rings alternate between the first and second
            // colour; the ring is open and the disc is filled.
            assertEquals(rings[unit % 2], ring.second)
            assertEquals(false, ring.third)
            assertEquals(discs[unit], disc.second)
            assertEquals(true, disc.third)
            // The disc's radius is 13.5 less than the ring's.
            assertEquals(ring.first - 13.5f, disc.first, 0.001f)
        }
    }

    @Test
    fun ringGrowsByDistanceBand() {
        fun expected(distance: Double): Float {
            // The base is 2 * atan2(10, distance) / 0.44 * 480, kept between 480 / 25 = 19.2 and
            // 480; to it is added the distance divided by the divisor of the first band whose
            // limit is not below the distance, or by 2300 past all bands. Example at 200 m: 0.0999
            // / 0.44 * 480 = 109.0, plus 200 / 10 = 20, gives 129.0.
            val base = Math.max(Math.min(2 * Math.atan2(10.0, distance) / 0.44 * 480, 480.0), 480.0 / 25)
            val per = listOf(1000.0 to 10.0, 4000.0 to 40.0, 10000.0 to 85.0, 30000.0 to 150.0, 60000.0 to 500.0, 100000.0 to 1000.0,
                    180000.0 to 1200.0, 250000.0 to 1500.0, 290000.0 to 2100.0).firstOrNull { distance <= it.first }?.second ?: 2300.0
            return (base + distance / per).toFloat()
        }
        for (distance in listOf(200.0, 1500.0, 7000.0, 15000.0)) {
            val marker = marker(0, distance)
            assertEquals(expected(marker.distance), draw(marker)[0].first, 0.01f)
        }
        // The divisor jumps from 10 to 40 at 1000 m, so 950 m adds 95 but 1050 m adds only 26.25,
        // and the nearer ring is the larger one.
        assertEquals(true, draw(marker(0, 950.0))[0].first > draw(marker(0, 1050.0))[0].first)
    }

    @Test
    fun farMarkersAreLowered() {
        // At 9000 m the marker stays at height 0, at 12000 m it is lowered to -5000, and at 25000
        // m it is hidden.
        assertEquals(0f, marker(0, 9000.0).locationVector.y, 0.001f)
        assertEquals(-250f * 20, marker(0, 12000.0).locationVector.y, 0.001f)
        assertEquals(false, marker(0, 25000.0).isVisible)
        assertEquals(true, marker(0, 12000.0).isVisible)
    }
}
