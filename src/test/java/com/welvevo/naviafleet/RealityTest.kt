/*
 * Drives the camera overlay screen under Robolectric, from sign-in through drawing. The main test
 * fakes a camera, an orientation sensor and a GPS fix, then signs in. It opens drawer row 2 with
 * the camera already granted and builds the activity from the intent that row starts. It then
 * alternates turn and draw: turn posts an orientation event with the wanted azimuth, and draw lays
 * the overlay out on an 800x480 bitmap and reads back the circles and words that the shadow canvas
 * recorded. The other tests cover the camera permission request and the error dialog shown when no
 * units are held. AppTest clears the units and history caches after each test, so every test loads
 * its units anew.
 */
package com.welvevo.naviafleet

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import com.afollestad.materialdialogs.MaterialDialog
import com.welvevo.naviafleet.activities.MainActivity
import com.welvevo.naviafleet.activities.RealityActivity
import com.welvevo.naviafleet.fragment.MainFragment
import com.welvevo.naviafleet.reality.MixView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class RealityTest : AppTest() {

    /**
     * Depth-first search of the view tree for the first MixView, checking the view itself before
     * its children; null when none is found.
     */
    private fun mixView(view: View): MixView? = view as? MixView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { mixView(group.getChildAt(it)) } }

    /** Draws the overlay on a 800x480 screen and gives the centres of the rings and the label words. */
    private fun draw(reality: RealityActivity): Pair<List<Float>, String> {
        val overlay = mixView(reality.window.decorView)!!
        // Layout before draw gives the overlay its 800x480 size, and the expected x positions
        // below are derived from these numbers.
        overlay.layout(0, 0, 800, 480)
        val canvas = Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888))
        overlay.draw(canvas)
        val drawn = shadowOf(canvas)
        // Keeps the circles at even indexes, one of each pair, since POIMarkerRulesTest shows a
        // marker painting a ring and then a disc; the remaining ring centres then count markers.
        val rings = (0 until drawn.circlePaintHistoryCount).map { drawn.getDrawnCircle(it) }.filterIndexed { i, _ -> i % 2 == 0 }
        // Joins every drawn text with spaces, so a plate that itself contains spaces can still be
        // found with contains.
        return rings.map { it.centerX } to (0 until drawn.textHistoryCount).joinToString(" ") { drawn.getDrawnTextEvent(it).text }
    }

    private fun turn(reality: RealityActivity, azimuth: Float) {
        val sensors = shadowOf(reality.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        // The event carries the azimuth in values[0], with pitch and roll at zero;
        // getSensorList(...)[0] throws unless an orientation sensor was added first, as the test
        // does.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getSensorList(Sensor.TYPE_ORIENTATION)[0]).setValues(floatArrayOf(azimuth, 0f, 0f)).build())
    }

    @Test
    fun realityShowsTheUnitsInFrontOfTheDevice() {
        val app = RuntimeEnvironment.getApplication()
        // Registers camera 0 so that the activity has a camera to open and preview.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION))
        val here = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 36.8065
            longitude = 10.1815
        }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).apply {
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            setLastKnownLocation(LocationManager.GPS_PROVIDER, here)
        }
        val main = signIn()
        waitFor { unitsManager.allUnits != null }
        // Granting the camera before the tap takes the direct path to the overlay;
        // cameraIsAskedForFirst covers the request path.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        tapRow(main, 2)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(RealityActivity::class.java.name, intent.component!!.className)
        // Cleared here so that the log check below sees only lines written while the overlay
        // screen starts.
        ShadowLog.clear()
        val controller = Robolectric.buildActivity(RealityActivity::class.java, intent).setup()
        val reality = controller.get()
        assertTrue(ShadowLog.getLogsForTag("Answers").any { it.msg.contains("contentName=AR") })
        // Reads the activity's private mCamera field by reflection so that its preview and release
        // state can be checked on the shadow camera.
        val camera = RealityActivity::class.java.getDeclaredField("mCamera").apply { isAccessible = true }.get(reality) as Camera
        assertTrue(shadowOf(camera).isPreviewing)

        val depot = unitsManager.allUnits!!.allUnits.first { it.pl == "140 TU 8800" }
        val bearing = here.bearingTo(Location("").apply {
            latitude = depot.la!!.toDouble()
            longitude = depot.lo!!.toDouble()
        })
        fun inView(azimuth: Float) = unitsManager.allUnits!!.allUnits.count {
            val to = Location("").apply {
                latitude = it.la!!.toDouble()
                longitude = it.lo!!.toDouble()
            }
            // Wraps the bearing difference into -180..180. Example: a unit at bearing 350 seen
            // with azimuth 10 gives (350 - 10 + 540) % 360 = 160, and 160 - 180 = -20, so the unit
            // is 20 degrees to the left.
            val off = ((here.bearingTo(to) - azimuth + 540) % 360) - 180
            // A unit counts as in view within 30 degrees either side and within 20000 metres; the
            // number of rings drawn must equal this count.
            Math.abs(off) <= 30 && here.distanceTo(to) <= 20000
        }
        turn(reality, bearing)
        val (rings, labels) = draw(reality)
        assertEquals(inView(bearing), rings.size)
        // Facing the depot straight on, one ring centre must lie within a pixel of x 424, that is
        // 400 + 480 / 20.
        assertTrue(rings.any { Math.abs(it - (400 + 480 / 20)) < 1 })
        assertTrue(labels.contains("140 TU 8800"))
        turn(reality, bearing + 15)
        val (turned, _) = draw(reality)
        // After a turn 15 degrees to the right, some ring must sit more than 100 pixels left of x
        // 424.
        assertTrue(turned.any { it < 400 + 480 / 20 - 100 })
        turn(reality, bearing + 180)
        // Facing the other way, the ring count must again match the units in that direction's
        // 60-degree view.
        assertEquals(inView(bearing + 180), draw(reality).first.size)

        // Pausing must both unregister the activity as a sensor listener and release the camera.
        controller.pause()
        assertFalse(shadowOf(reality.getSystemService(Context.SENSOR_SERVICE) as SensorManager).hasListener(reality))
        assertTrue(shadowOf(camera).isReleased)
    }

    @Test
    fun cameraIsAskedForFirst() {
        val main = signIn()
        waitFor { unitsManager.allUnits != null }
        tapRow(main, 2)
        // With the camera not granted, the tap asks for it with request code 101; the simulated
        // grant below must then start the overlay screen.
        assertEquals(101, shadowOf(main).lastRequestedPermission.requestCode)
        main.onRequestPermissionsResult(101, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(RealityActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun withoutUnitsTheErrorShowsAndLiveReloads() {
        val main = signIn()
        waitFor { unitsManager.allUnits != null }
        // Emptying the units cache before the tap makes the overlay unavailable, so the connection
        // error dialog shows; the test then waits until the main fragment is on top and the units
        // are loaded again.
        unitsManager.clearCache()
        tapRow(main, 2)
        assertEquals(main.getString(R.string.connection_error_dialog), (ShadowDialog.getLatestDialog() as MaterialDialog).contentView!!.text.toString())
        waitFor { top(main) is MainFragment && unitsManager.allUnits != null }
    }
}
