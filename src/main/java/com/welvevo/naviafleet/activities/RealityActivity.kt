/*
 * Feeds the augmented-reality overlay. onCreate turns each loaded unit into a POIMarker and wraps
 * the markers in a DataView, which a MixView draws over a camera preview surface. Between onResume
 * and onPause the activity holds the camera and listens to the orientation sensor and to location
 * updates. Each heading reading sets the DataView's azimuth, each fix repositions every marker,
 * and both redraw the overlay. onPause gives back what onResume took.
 */
package com.welvevo.naviafleet.activities

import android.app.Activity
import android.content.Context
import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.view.SurfaceView
import android.widget.FrameLayout
import com.welvevo.naviafleet.managers.UnitsManager
import com.welvevo.naviafleet.network.provides.units.UnitsProvider
import com.welvevo.naviafleet.reality.DataView
import com.welvevo.naviafleet.reality.LocalMarker
import com.welvevo.naviafleet.reality.MixView
import com.welvevo.naviafleet.reality.POIMarker
import com.welvevo.naviafleet.utils.getLocation
import com.welvevo.naviafleet.utils.realityEvent

/**
 * Augmented reality: the camera preview with an overlay that shows one POIMarker per loaded
 * unit, placed from the device's position and heading (the orientation sensor).
 */
class RealityActivity : Activity(), SensorEventListener, LocationListener {

    private val mUnitsManager: UnitsManager by lazy { UnitsManager.getInstance(UnitsProvider()) }
    private val mSensorManager by lazy { getSystemService(Context.SENSOR_SERVICE) as SensorManager }
    private lateinit var mPreview: SurfaceView
    private lateinit var mMixView: MixView
    private lateinit var mDataView: DataView
    private var mCamera: Camera? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val markers = ArrayList<LocalMarker>()
        // When no units are loaded yet, allUnits is null and the overlay starts with no markers.
        mUnitsManager.allUnits?.allUnits?.forEachIndexed { index, unit ->
            markers.add(POIMarker(unit.l, "", unit.la!!.toDouble(), unit.lo!!.toDouble(), 0.0, unit.ts.toString(), 0, 0, this, index))
        }
        // calcPaint compares distances in metres with this radius times 1000, so units farther
        // than 20 km stay hidden.
        mDataView = DataView(markers, RADIUS_KM)
        mPreview = SurfaceView(this)
        mMixView = MixView(this, mDataView)
        // Because of the order in which they are added, the overlay draws above the camera
        // preview.
        setContentView(FrameLayout(this).apply {
            addView(mPreview)
            addView(mMixView)
        })
    }

    override fun onResume() {
        super.onResume()
        realityEvent()
        mCamera = Camera.open().apply {
            setPreviewDisplay(mPreview.holder)
            startPreview()
        }
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME)
        // The last fix, when there is one, places the markers at once instead of waiting for the
        // first update.
        getLocation(this, this).location?.let { onLocationChanged(it) }
    }

    override fun onPause() {
        super.onPause()
        mSensorManager.unregisterListener(this)
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        mCamera?.stopPreview()
        mCamera?.release()
        // Clearing the field leaves nothing to release twice; onResume opens a new camera.
        mCamera = null
    }

    override fun onSensorChanged(event: SensorEvent) {
        // For the orientation sensor, values[0] is the azimuth in degrees from north, which is
        // what calcPaint expects.
        mDataView.setAzimuth(event.values[0])
        mMixView.invalidate()
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    override fun onLocationChanged(location: Location) {
        mDataView.setLocation(location)
        mMixView.invalidate()
    }

    companion object {
        private const val RADIUS_KM = 20f
    }
}
