/*
 * Checks live-map rules directly, without signing in or any AppTest helpers.
 * Constants.checkMoving's state is tested per profile rule, speed, ignition flag and age. Every
 * icon named in the stub server's data must resolve to a bitmap. A UnitsManager fed a fixed poll
 * answer must pick only the right units, and calculateInSampleSize's results are checked. The unit
 * and at builders make units with a profile whose min_mov_speed is 5 and whose ts is set from the
 * current time.
 */
package com.welvevo.naviafleet

import android.graphics.BitmapFactory
import com.google.gson.JsonParser
import com.welvevo.naviafleet.managers.UnitsManager
import com.welvevo.naviafleet.models.AllUnits
import com.welvevo.naviafleet.models.Profile
import com.welvevo.naviafleet.models.units
import com.welvevo.naviafleet.network.provides.units.IUnitsProvider
import com.welvevo.naviafleet.utils.Constants
import com.welvevo.naviafleet.utils.calculateInSampleSize
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Response
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LiveMapRulesTest {

    /**
     * ts is set to now minus ageMs, so ageMs controls how old the last report looks.
     */
    private fun unit(stops: String, s: Int = 0, ig: Boolean = false, ageMs: Long = 0, ic: String = "cars", icm: String = "blue") =
            units(ig, icm, ic, Profile().apply {
                this.stops = stops
                min_mov_speed = 5
            }).apply {
                this.s = s
                ts = System.currentTimeMillis() - ageMs
            }

    @Test
    fun checkMovingFollowsTheProfileRuleAndTheAge() {
        // Under the "ig" rule only ig counts: speed 40 without it is still stop.
        assertEquals("move", Constants.checkMoving(unit("ig", ig = true), false))
        assertEquals("stop", Constants.checkMoving(unit("ig", s = 40), false))

        // Under the "speed" rule, s = 5 already counts as move against min_mov_speed 5. Below
        // that, ig decides between idle (s = 3) and stop (s = 0).
        assertEquals("move", Constants.checkMoving(unit("speed", s = 5), false))
        assertEquals("idle", Constants.checkMoving(unit("speed", s = 3, ig = true), false))
        assertEquals("stop", Constants.checkMoving(unit("speed", ig = true), false))

        // Under "speed_ig", s and ig together give move, either one alone gives idle, and neither
        // gives stop.
        assertEquals("move", Constants.checkMoving(unit("speed_ig", s = 30, ig = true), false))
        assertEquals("idle", Constants.checkMoving(unit("speed_ig", ig = true), false))
        assertEquals("idle", Constants.checkMoving(unit("speed_ig", s = 2), false))
        assertEquals("stop", Constants.checkMoving(unit("speed_ig"), false))

        // An unknown rule gives off even at speed with ig set.
        assertEquals("off", Constants.checkMoving(unit("other", s = 30, ig = true), false))

        // A report older than one day turns off, while one a minute younger than that still moves.
        // A true second argument ignores the age, so three days still gives move.
        val day = 24L * 60 * 60 * 1000
        assertEquals("off", Constants.checkMoving(unit("ig", ig = true, ageMs = day + 60000), false))
        assertEquals("move", Constants.checkMoving(unit("ig", ig = true, ageMs = day - 60000), false))
        assertEquals("move", Constants.checkMoving(unit("ig", ig = true, ageMs = 3 * day), true))
    }

    @Test
    fun everyIconOfTheStandInsUnitsResolves() {
        val context = RuntimeEnvironment.getApplication()
        // Reads the same data file the stub server serves; each unit's ic and icm must give a
        // non-zero id for all four states.
        val data = JsonParser.parseString(File("stubs/server/fleet-data.json").readText()).asJsonObject
        for (element in data.getAsJsonArray("units")) {
            val json = element.asJsonObject
            val unit = unit("speed", ic = json["ic"].asString, icm = json["icm"].asString)
            for (state in listOf("move", "stop", "idle", "off")) {
                val id = Constants.selectImgCarTypeHisto(unit, context, state)
                assertNotEquals("$state ${unit.ic} ${unit.icm}", 0, id)
                // A null decode means the id does not point to a drawable bitmap.
                assertNotEquals(null, BitmapFactory.decodeResource(context.resources, id))
            }
            assertNotEquals(0, Constants.selectCarsImg(unit, context))
        }
    }

    /**
     * Wraps an AllUnits, serialised by Gson, in a successful Retrofit response emitted once, which
     * is the shape IUnitsProvider.getUnits returns.
     */
    private fun answer(vararg units: units): Observable<Response<ResponseBody>> {
        val all = AllUnits().apply {
            count = units.size
            allUnits.addAll(units)
        }
        val json = com.google.gson.Gson().toJson(all)
        return Observable.just(Response.success(ResponseBody.create(MediaType.parse("application/json"), json)))
    }

    private fun at(uid: String, la: String, lo: String, ts: Long, stops: String = "speed") =
            unit(stops).apply {
                this.uid = uid
                this.la = la
                this.lo = lo
                this.ts = ts
            }

    @Test
    fun pollKeepsOnlyChangedUnitsThatAreNotOlder() {
        // Against the first list: "north" moved and is newer, and "still" only got newer. "older"
        // moved but carries ts 500, older than 1000. "rule" kept its place but switched its
        // profile rule from "speed" to "ig".
        val polled = answer(at("north", "36.81", "10.1", 2000), at("still", "36.8", "10.2", 2000),
                at("older", "36.9", "10.4", 500), at("rule", "36.8", "10.3", 2000, stops = "ig"))
        val manager = UnitsManager(object : IUnitsProvider {
            override fun getUnits(id: String, token: String, api_key: String) = polled
        })
        val first = AllUnits().apply {
            count = 4
            allUnits.addAll(listOf(at("north", "36.8", "10.1", 1000), at("still", "36.8", "10.2", 1000),
                    at("older", "36.8", "10.4", 1000), at("rule", "36.8", "10.3", 1000)))
        }
        manager.allUnits = first
        manager.runPolling("token")
        // Polling runs asynchronously; disposing it before asserting stops later answers from
        // changing the result.
        waitFor { manager.mUpdatedUnits != null }
        manager.disposePolling()
        // The changed list holds only "north" and "rule", and its count matches.
        assertEquals(listOf("north", "rule"), manager.mUpdatedUnits!!.allUnits.map { it.uid })
        assertEquals(2, manager.mUpdatedUnits!!.count)
        // The full list still takes every polled position, including the older one (36.9).
        assertEquals(listOf("36.81", "36.8", "36.9", "36.8"), manager.allUnits!!.allUnits.map { it.la })
    }

    @Test
    fun sampleSizeIsTheLargestPowerOfTwoKeepingTheRequestedSize() {
        // The sample size is the largest power of two whose halving keeps both sides at or above
        // 100. 150x90 gives 1, since 90 is already short. 1600x1200 gives 8 (200x150), and 16
        // would make it 100x75. 1600x400 gives 4 (400x100), since the shorter side limits.
        fun sample(width: Int, height: Int) = calculateInSampleSize(BitmapFactory.Options().apply {
            outWidth = width
            outHeight = height
        }, 100, 100)
        assertEquals(1, sample(100, 100))
        assertEquals(1, sample(150, 90))
        assertEquals(2, sample(400, 300))
        assertEquals(8, sample(1600, 1200))
        assertEquals(4, sample(1600, 400))
    }
}
