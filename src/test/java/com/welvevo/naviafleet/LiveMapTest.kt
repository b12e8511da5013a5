/*
 * Signs in and drives the live map screen under Robolectric against the stub server. Each unit
 * gets a marker whose title is its index in the units list and whose tag is its uid. The poll
 * keeps replacing that list in the background, so the tests wait for changes or retry reads. The
 * tests cover markers and their movement, clustering, the info panel, search, the unit list with
 * addresses and sharing, the location permission, the map buttons, and the update dialog for a
 * different app version.
 */
package com.welvevo.naviafleet

import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.github.glomadrian.velocimeterlibrary.VelocimeterView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.welvevo.naviafleet.activities.MainActivity
import com.welvevo.naviafleet.adapter.AllDetailUnitsAdapter
import com.welvevo.naviafleet.models.units
import com.welvevo.naviafleet.utils.SharePreferences
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LiveMapTest : AppTest() {

    /**
     * Done only when there is one marker per unit and the camera has left (0, 0), the position
     * before any move.
     */
    private fun liveMap(login: String = "demo", password: String = "demo1234"): Pair<MainActivity, GoogleMap> {
        val main = signIn(login, password)
        val map = map(main, R.id.map)
        waitFor { unitsManager.allUnits != null && map.markers.size == unitsManager.allUnits!!.count }
        waitFor { map.cameraPosition.target != LatLng(0.0, 0.0) }
        return main to map
    }

    /**
     * Each call reads the current list, which may be a newer one than the previous call saw.
     */
    private fun unitsShown() = unitsManager.allUnits!!.allUnits

    /**
     * Reads display_name from the reverse lookup's JSON answer for the given coordinates, to
     * compare with what the screen shows.
     */
    private fun address(lat: String, lon: String) =
            JSONObject(URL("http://reverse.example/reverse.php?format=json&zoom=24&lat=$lat&lon=$lon").readText()).getString("display_name")

    @Test
    fun anotherVersionOpensTheUpdateDialog() {
        // A copy of the stub data with android_version 2.0 is served by a second stub server on
        // the next port. The HTTP and HTTPS proxy ports point there for the sign-in. The finally
        // block sets them back to StubServer.port (port - 1) for later tests.
        val data = File("target/fleet-data-2.0.json")
        data.writeText(File("stubs/server/fleet-data.json").readText().replace("\"android_version\": 1.0", "\"android_version\": 2.0"))
        val port = StubServer.port + 1
        StubServer.start(port, data.path)
        val properties = listOf("http.proxyPort", "https.proxyPort")
        properties.forEach { System.setProperty(it, port.toString()) }
        try {
            val main = signIn()
            // the sign-in's loading dialog comes first
            waitFor { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.contentView?.text?.toString() == main.getString(R.string.version_name) }
            // When the versions differ, no units are loaded.
            assertNull(unitsManager.allUnits)
        } finally {
            properties.forEach { System.setProperty(it, (port - 1).toString()) }
        }
    }

    @Test
    fun unitsAppearOnTheMapAndThePollMovesThem() {
        val (main, map) = liveMap()
        for (marker in map.markers) {
            // The title indexes the units list and must lead to the unit whose uid is the tag.
            assertEquals(unitsShown()[marker.title.toInt()].uid, marker.tag)
        }
        // the camera went to the first unit, which has gone on a few metres since
        val first = map.markers.single { it.tag == unitsShown()[0].uid }.position
        // The first unit keeps moving after the camera goes to it, so only a distance under 300 m
        // is required.
        val distance = FloatArray(1)
        Location.distanceBetween(first.latitude, first.longitude, map.cameraPosition.target.latitude, map.cameraPosition.target.longitude, distance)
        assertTrue(distance[0] < 300)

        val before = map.markers.associate { it.tag to it.position }
        val listed = (main.findViewById<ListView>(R.id.list_car).adapter as com.welvevo.naviafleet.adapter.AllUnitsAdapter)
        val firstList = listed.allDataUnits
        val truck = map.markers.single { it.tag == "863071011111111" }
        // Done once the truck's marker has moved and the list adapter holds a new list object.
        waitFor { truck.position != before[truck.tag] && listed.allDataUnits !== firstList }
        // This unit's marker must stay where it was across the poll.
        assertEquals(before["863071044444444"], map.markers.single { it.tag == "863071044444444" }.position)
        // The detail list adapter must hold a list equal to the current units.
        assertEquals(unitsShown(), (main.findViewById<RecyclerView>(R.id.list_units).adapter as com.welvevo.naviafleet.adapter.AllDetailUnitsAdapter).allDataUnits)
    }

    @Test
    fun clusteringUserSeesClusterItems() {
        val main = signIn("depot", "depot1234")
        val map = map(main, R.id.map)
        waitFor { unitsManager.allUnits != null }
        // the items are added in the background; a move of the map by the user groups them again
        fun grouped() = map.markers.size == 2 && map.markers.count { it.title == null } == 1
        waitFor {
            // Zooming only when not yet grouped lets the re-clustering that follows a camera move
            // run again.
            if (!grouped()) map.moveCamera(CameraUpdateFactory.zoomTo(12f))
            grouped()
        }
        val depot = map.markers.single { it.title == null }
        val single = map.markers.single { it.title != null }
        assertEquals("863071011111111", unitsShown()[single.title.toInt()].uid)
        assertTrue(single.icon.bitmap != null)
        // The cluster marker sits on the position of one of the units with speed 0.
        assertTrue(unitsShown().filter { it.s == 0 }.any { LatLng(it.la!!.toDouble(), it.lo!!.toDouble()) == depot.position })
        // the label follows obj_label_type: the plate for this user, without the speed
        map.performMarkerClick(single)
        assertEquals("123 TU 4567 ", main.findViewById<TextView>(R.id.txt_toolbar).text.toString())
        val listed = main.findViewById<ListView>(R.id.list_car).adapter as com.welvevo.naviafleet.adapter.AllUnitsAdapter
        val firstList = listed.allDataUnits
        // The poll keeps replacing the list while clustering is on.
        waitFor { listed.allDataUnits !== firstList }
    }

    @Test
    fun tappingAMarkerFillsThePanel() {
        val (main, map) = liveMap()
        val truck = unitsShown().indexOfFirst { it.l == "Camion 01" }
        // the poll replaces the list in the background: tapped again until the list the tap read is
        // still the one read around it
        var unit: units
        do {
            unit = unitsShown()[truck]
            map.performMarkerClick(map.markers.first { it.title == truck.toString() })
        } while (unitsShown()[truck] !== unit)
        fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
        // The toolbar reads "label ( speed km/h)".
        assertEquals("Camion 01 ( ${unit.s} km/h)", text(R.id.txt_toolbar))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.popup_info).visibility)
        assertEquals("123 TU 4567", text(R.id.matricule_car))
        assertEquals("Ben Salah Karim", text(R.id.name_user))
        assertEquals(unit.la, text(R.id.id_latitude))
        assertEquals(unit.lo, text(R.id.id_logitude))
        assertEquals(unit.s.toString(), text(R.id.txt_speed))
        // The odometer is shown in kilometres rounded half to even: 12500 gives 12.5, then 12.
        assertEquals(Math.rint(unit.odo / 1000.0).toInt().toString(), text(R.id.id_odo))
        assertEquals("12 m", text(R.id.txt_a))
        assertEquals("9", text(R.id.id_sattelite))
        assertEquals("4", text(R.id.id_sim))
        assertEquals("N( ${unit.h} °)", text(R.id.txt_orientation))
        // Uses the default locale, as the screen does.
        assertEquals("%.2f V".format(26.4), text(R.id.id_batterie))
        // The dot depends only on whether s is above 0.
        val dot = if (unit.s > 0) R.drawable.cercle_connect else R.drawable.cercle_disconnect
        assertEquals(dot, shadowOf(main.findViewById<View>(R.id.check_isconnected).background).createdFromResId)
        // The date is shown in the Africa/Tunis zone as dd-MM-yyyy HH:mm:ss.
        val date = SimpleDateFormat("dd-MM-yyyy HH:mm:ss").apply { timeZone = TimeZone.getTimeZone("Africa/Tunis") }
        assertEquals(date.format(Date(unit.ts)), text(R.id.show_date))
        waitFor { text(R.id.txt_adresse).isNotEmpty() }
        assertEquals(address(unit.la!!, unit.lo!!), text(R.id.txt_adresse))
        // The gauges expose their values as float text in contentDescription.
        assertEquals(unit.s.toFloat().toString(), main.findViewById<VelocimeterView>(R.id.counter_speed).contentDescription)
        assertEquals("1450.0", main.findViewById<View>(R.id.counter_rpm).contentDescription)
        assertEquals("88.0", main.findViewById<View>(R.id.counter_temp).contentDescription)
        assertEquals("320.0", main.findViewById<View>(R.id.counter_fuel).contentDescription)
        assertEquals(main.getString(R.string.fuel_level, "64 %"), text(R.id.fuel_level))
        assertEquals(main.getString(R.string.engine_speed, "1450 RPM"), text(R.id.engine_speed))
        val more = main.findViewById<View>(R.id.more_data)
        // Each tap on the section toggles the extra data.
        main.findViewById<View>(R.id.section).performClick()
        assertEquals(View.VISIBLE, more.visibility)
        main.findViewById<View>(R.id.section).performClick()
        assertEquals(View.GONE, more.visibility)

        val van = unitsShown().indexOfFirst { it.l == "Fourgon 02" }
        map.performMarkerClick(map.markers.first { it.title == van.toString() })
        // This unit has no driver name and no RPM gauge, while the speed gauge stays.
        assertEquals("N/A", text(R.id.name_user))
        assertEquals(View.GONE, main.findViewById<View>(R.id.counter_rpm).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.counter_speed).visibility)

        // A tap on the map itself closes the unit's title and brings back the logo.
        map.performMapClick(LatLng(36.8, 10.2))
        assertEquals(View.GONE, main.findViewById<View>(R.id.txt_toolbar).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.logo_toolbar).visibility)
    }

    @Test
    fun searchFiltersTheUnitsByPrefix() {
        val (main, _) = liveMap()
        main.findViewById<View>(R.id.btn_search).performClick()
        val list = main.findViewById<ListView>(R.id.list_car)
        val search = main.findViewById<EditText>(R.id.edt_search)
        assertEquals(View.VISIBLE, search.visibility)
        // Reads the labels shown, or nothing while the list has no adapter.
        fun shown() = (0 until (list.adapter?.count ?: 0)).map { (list.adapter.getItem(it) as units).l }
        // The search matches the start of the label or the plate, in any case. "c" picks the two
        // labels starting with C. "1" picks the three plates starting with 1, and "MOTO" picks one
        // label.
        search.setText("c")
        waitFor { shown().toSet() == setOf("Camion 01", "Citerne 04") }
        search.setText("1")
        waitFor { shown().toSet() == setOf("Camion 01", "Citerne 04", "Moto 05") }
        search.setText("MOTO")
        waitFor { shown() == listOf("Moto 05") }
        // Choosing a result opens the panel for that unit.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        assertEquals("12 TU 500", main.findViewById<TextView>(R.id.matricule_car).text.toString())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.popup_info).visibility)
    }

    @Test
    fun listButtonShowsEveryUnitWithItsAddress() {
        val (main, _) = liveMap()
        main.findViewById<View>(R.id.btn_find).performClick()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.layout_list_units).visibility)
        val rows = main.findViewById<RecyclerView>(R.id.list_units)
        // Laying out 4000 pixels high lets every unit get a row, so the child count equals the
        // list size.
        rows.measure(0, 0)
        rows.layout(0, 0, 480, 4000)
        assertEquals(unitsShown().size, rows.childCount)
        val depot = rows.getChildAt(unitsShown().indexOfFirst { it.l == "Citerne 04" })
        waitFor { depot.findViewById<TextView>(R.id.txt_adresse).text.isNotEmpty() }
        assertEquals("Dépôt El Ouardia, Tunis", depot.findViewById<TextView>(R.id.txt_adresse).text.toString())
        assertEquals("140 TU 8800", depot.findViewById<TextView>(R.id.matricule_car).text.toString())
        // Share starts a chooser whose wrapped intent's text starts with "label - plate" and ends
        // with the unit's coordinates as a map query.
        depot.findViewById<View>(R.id.btn_share).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.startsWith("Citerne 04 - 140 TU 8800 ") && text.endsWith("z=12&t=m&q=loc:36.7705+10.196"))

        // a row bound again before its first lookup answers shows the address of its new unit
        val adapter = rows.adapter as AllDetailUnitsAdapter
        // A fresh row is bound to one unit and then to another. Address lookups on the io
        // scheduler are queued instead of run.
        val row = adapter.onCreateViewHolder(rows, 0)
        val lookups = CopyOnWriteArrayList<Runnable>()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { lookups.add(it) } }
        try {
            adapter.onBindViewHolder(row, unitsShown().indexOfFirst { it.l == "Citerne 04" })
            adapter.onBindViewHolder(row, unitsShown().indexOfFirst { it.l == "Moto 05" })
        } finally {
            // Resetting in finally restores the schedulers even if a bind throws.
            RxJavaPlugins.reset()
        }
        // Running the queue in reverse lets the first unit's answer arrive last; the row must
        // still show the second unit's address.
        lookups.reversed().forEach { it.run() }
        shadowOf(Looper.getMainLooper()).idle()
        val moto = unitsShown().first { it.l == "Moto 05" }
        assertEquals(address(moto.la!!, moto.lo!!), row.itemView.findViewById<TextView>(R.id.txt_adresse).text.toString())
    }

    @Test
    fun locationRefusedIsNotAskedAgainOnResume() {
        // The first start asks for the location permission with request code 102.
        val screen = Robolectric.buildActivity(MainActivity::class.java, mainScreen()).setup()
        val asked = shadowOf(screen.get()).lastRequestedPermission
        assertEquals(102, asked.requestCode)
        screen.pause().resume()
        // After pause and resume, the last request is still the same object, so no new request was
        // made.
        assertSame(asked, shadowOf(screen.get()).lastRequestedPermission)
    }

    @Test
    fun mapButtonsSetStyleLocationAndTraffic() {
        val (main, map) = liveMap()
        val styles = mapOf(R.id.imageView11 to R.raw.map_black, R.id.imageView10 to R.raw.map_normal, R.id.imageView9 to R.raw.map_silver,
                R.id.imageView8 to R.raw.map_retro, R.id.imageView12 to R.raw.map_night, R.id.imageView7 to R.raw.map_aub)
        // Each button must close the picker and give the map exactly that raw resource's JSON as
        // its style.
        for ((button, style) in styles) {
            main.findViewById<View>(R.id.fab_maps).performClick()
            val picker = ShadowDialog.getLatestDialog()
            picker.findViewById<View>(button).performClick()
            assertTrue(!picker.isShowing)
            assertEquals(main.resources.openRawResource(style).reader().readText(), map.mapStyle.json)
        }

        // The traffic button toggles the layer on and off.
        main.findViewById<View>(R.id.fab_trafic).performClick()
        assertTrue(map.isTrafficEnabled)
        main.findViewById<View>(R.id.fab_trafic).performClick()
        assertTrue(!map.isTrafficEnabled)

        val locations = shadowOf(main.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // With both providers off, the location button shows gps_position_error; decline closes
        // it.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        main.findViewById<View>(R.id.fab_geoloc).performClick()
        assertEquals(main.getString(R.string.gps_position_error), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.content_msg).text.toString())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.decline).performClick()

        // With GPS on and a last known fix, the button places the user's own marker, titled "-1",
        // there and centres the camera on it.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 36.81
            longitude = 10.18
        })
        main.findViewById<View>(R.id.fab_geoloc).performClick()
        val own = map.markers.single { it.title == "-1" }
        assertEquals(LatLng(36.81, 10.18), own.position)
        assertEquals(LatLng(36.81, 10.18), map.cameraPosition.target)
        // The zoom reaches 20 only after a second of idle time.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        assertEquals(20f, map.cameraPosition.zoom)
        // The signed-in user is still saved after all these actions.
        assertNotEquals(null, SharePreferences(main).user)
    }
}
