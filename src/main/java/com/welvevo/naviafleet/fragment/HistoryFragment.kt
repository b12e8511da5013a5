/*
 * Plays back a vehicle's recorded route on a Google map and shows details for the point being
 * played. onResume loads the history and requests the map; onMapReady then places one marker per
 * route point, draws the route line and places the moving vehicle marker. Playback keeps its state
 * in currentIndex, start, beginLatLng/endLatLng, isStartAnimation and animator. The play button
 * builds an Animator, initialize() moves the camera, and the camera's onFinish posts that
 * Animator, which slides the vehicle from markers[currentIndex] to the next marker in frames about
 * 16 ms apart. Route points must be loaded before play or the first zoom can do anything, because
 * both need at least two markers.
 */
package com.welvevo.naviafleet.fragment

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.welvevo.naviafleet.R
import com.welvevo.naviafleet.activities.BaseActivity
import com.welvevo.naviafleet.activities.MainActivity
import com.welvevo.naviafleet.managers.HistoryManager
import com.welvevo.naviafleet.managers.UnitsManager
import com.welvevo.naviafleet.models.ColoredPoint
import com.welvevo.naviafleet.models.History
import com.welvevo.naviafleet.models.MyMarker
import com.welvevo.naviafleet.models.Profile
import com.welvevo.naviafleet.models.units
import com.welvevo.naviafleet.network.provides.history.HistoryProvider
import com.welvevo.naviafleet.network.provides.units.UnitsProvider
import com.welvevo.naviafleet.utils.Constants
import com.welvevo.naviafleet.utils.JsonParser
import com.welvevo.naviafleet.utils.playbackEvent
import com.welvevo.naviafleet.widget.croutonAlert.AppMsg
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.nio.charset.Charset

class HistoryFragment : BaseFragment(), View.OnClickListener, OnMapReadyCallback {

    private var rootView: View? = null
    private var mPlayButton: ImageView? = null
    private var mPauseButton: ImageView? = null
    private var mTxtDate: TextView? = null
    private var mTxtEndTime: TextView? = null
    private var mTxtStartTime: TextView? = null
    private var mCurrentAddress: TextView? = null
    private var mCurrentDate: TextView? = null
    private var mCurrentPosition: TextView? = null
    private var mBtnChangeMap: ImageView? = null
    private var mMap: GoogleMap? = null
    /**
     * One map marker per route point, in route order. Index i matches mMyMarkersArray[i] and route
     * row i, and segment i runs from markers[i] to markers[i + 1].
     */
    private val markers = ArrayList<Marker>()
    /**
     * Index of the point where the segment being played starts. It is kept equal to the SeekBar
     * progress.
     */
    private var currentIndex: Int = 0
    /**
     * Animator.run returns without reposting while this is false, so clearing it ends the frame
     * loop at the next frame.
     */
    private var isStartAnimation: Boolean = false
    private var isVisiblePopup: Boolean = false
    /**
     * The vehicle icon that moves during playback. Each placement adds a new marker, and stop()
     * removes only the one held here.
     */
    private var trackingMarker: Marker? = null
    private var mImgShowPopup: ImageView? = null
    private var mPopupLayout: RelativeLayout? = null
    private var mClosePopup: Button? = null
    private var mTxtSpeedM: TextView? = null
    private var mTxtSpeedMax: TextView? = null
    private var mTxtSpeed: TextView? = null
    private var mTxtDistance: TextView? = null
    private var mTxtAltitude: TextView? = null
    private var mTxtLatitude: TextView? = null
    private var mTxtLong: TextView? = null
    private var mLayoutProgress: RelativeLayout? = null
    private var mProgress: SeekBar? = null
    private var distance: Float = 0f

    /**
     * Runs the animation frames and is the handler that the removals target. Handler() binds to
     * the looper of the thread that constructs the fragment.
     */
    private val mHandler = Handler()
    /**
     * Used only to post the first frame once the camera move before a segment has finished.
     */
    private val mHandlerAnimator = Handler()
    /**
     * Segment endpoints that Animator interpolates between. reset() sets them, and Animator sets
     * them again when it moves to the next segment.
     */
    internal var endLatLng: LatLng? = null
    internal var beginLatLng: LatLng? = null

    /**
     * The playback runnable now in charge. Null means no playback. Only the instance still stored
     * here reposts itself at a segment boundary.
     */
    internal var animator: Animator? = null
    /**
     * Read once from HistoryManager on the first onResume. Drawing, playback and the detail texts
     * all read from it.
     */
    private var allHistory: History? = null


    private val mHistoryManager: HistoryManager by lazy { HistoryManager.getInstance(HistoryProvider()) }
    private val mUnitsManager: UnitsManager by lazy { UnitsManager.getInstance(UnitsProvider()) }
    /**
     * Used only by the single-colour branch of addPolyLine.
     */
    val polylineOptions = PolylineOptions()
    /**
     * Details for each route point, shown by updatePopText. An entry is appended before its map
     * marker is created, because addMarkerToMap reads mMyMarkersArray[index].
     */
    private val mMyMarkersArray = ArrayList<MyMarker>()
    /**
     * Links each map marker to the details of its route point.
     */
    private val mMarkersHashMap = HashMap<Marker, MyMarker>()
    private val interpolator = LinearInterpolator()
    /**
     * Set from the "shouldAnimate" argument and left true when there are no arguments. It selects
     * the speed-coloured line and shows the progress layout.
     */
    private var mShouldColoration =  true

    override fun updateToolbar() {
    }

    /**
     * Inflates the layout and binds every view into a nullable field. Later methods dereference
     * these fields with !!, so they must only run after this.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.historique_fragment, container, false)
        mPlayButton = rootView!!.findViewById(R.id.btn_play)
        mPauseButton = rootView!!.findViewById(R.id.btn_stop)
        mTxtDate = rootView!!.findViewById(R.id.txt_date)
        mTxtStartTime = rootView!!.findViewById(R.id.txt_time_start)
        mTxtEndTime = rootView!!.findViewById(R.id.txt_time_end)

        mLayoutProgress = rootView!!.findViewById(R.id.layout_progress)
        mCurrentAddress = rootView!!.findViewById(R.id.current_adresse)
        mCurrentDate = rootView!!.findViewById(R.id.current_date)
        mCurrentPosition = rootView!!.findViewById(R.id.current_position)
        mBtnChangeMap = rootView!!.findViewById(R.id.btn_map)
        mImgShowPopup = rootView!!.findViewById(R.id.btn_adresse)
        mPopupLayout = rootView!!.findViewById(R.id.layout_popup)
        mClosePopup = rootView!!.findViewById(R.id.btn_popop)
        mProgress = rootView!!.findViewById(R.id.btn_progress)
        mTxtSpeedM = rootView!!.findViewById(R.id.txt_vitesse)
        mTxtSpeedMax = rootView!!.findViewById(R.id.txt_vitesse_max)
        mTxtSpeed = rootView!!.findViewById(R.id.txt_vitesse_spped)
        mTxtDistance = rootView!!.findViewById(R.id.txt_distance)
        mTxtAltitude = rootView!!.findViewById(R.id.txt_altitude)
        mTxtLatitude = rootView!!.findViewById(R.id.txt_latitude)
        mTxtLong = rootView!!.findViewById(R.id.txt_logitude)

        // All five clickable views share onClick, which tells them apart by view id.
        mImgShowPopup!!.setOnClickListener(this)
        mPauseButton!!.setOnClickListener(this)
        mBtnChangeMap!!.setOnClickListener(this)
        mClosePopup!!.setOnClickListener(this)
        mPlayButton!!.setOnClickListener(this)
        mProgress!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // fromUser is not checked, so this also runs when the Animator writes mProgress after
            // each segment, not only when the user drags: the next segment then starts here, with
            // a new Animator, and the old one stops.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // While no Animator exists (before play, after stop or pause), moving the bar only
                // changes its value. currentIndex stays as it was, so the next play starts from
                // the old segment.
                if (animator != null) {
                    // The last point has no segment to play, so playback resets there instead
                    // of seeking. With 10 markers, a progress of 9 rewinds to 0.
                    if(progress >= markers.size - 1){
                        mPlayButton!!.background = ContextCompat.getDrawable(parentActivity, R.drawable.ic_play)
                        currentIndex = 0
                        mProgress!!.progress = currentIndex
                        stop()
                        animator = null
                        mHandler.removeMessages(0)
                        mHandler.removeCallbacks(animator)
                        isStartAnimation = false
                    }else{
                        // Restarts playback at the segment chosen on the bar. For example,
                        // progress 3 plays from markers[3] to markers[4].
                        currentIndex = progress
                        stop()
                        animator = null
                        animator = Animator()
                        mHandler.removeMessages(0)
                        mHandler.removeCallbacks(animator)
                        startAnimation()
                    }

                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
        return rootView
    }


    /**
     * Fills the header texts from the arguments that newInstance puts in. With no arguments, a
     * default toolbar title is shown instead.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val b = arguments

        if (b != null) {
            if (b.get("Titre") != null) {
                (activity as BaseActivity).hideToolbarAction(b.getString("Titre")!!, View.OnClickListener { (activity as MainActivity).popFragments(true) })
            }

            mTxtDate!!.text = b.getString("Date")
            mTxtStartTime!!.text = b.getString("startTime")
            mTxtEndTime!!.text = b.getString("endTime")
            // A missing key reads as false, which hides the progress layout in onResume.
            mShouldColoration = b.getBoolean("shouldAnimate", false)

        } else {
            (activity as BaseActivity).hideToolbarAction(activity!!.resources.getString(R.string.prams_history), View.OnClickListener { (activity as MainActivity).popFragments(true) })
        }
        mPlayButton!!.background = ContextCompat.getDrawable(parentActivity, R.drawable.ic_play)

        // This only acts if markers were already filled by an earlier map setup, because it needs
        // at least two markers.
        firstZoomCameraToPosition()

    }

    override fun onResume() {
        super.onResume()
        if (mShouldColoration) {
            mLayoutProgress!!.visibility = View.VISIBLE
        } else {
            mLayoutProgress!!.visibility = View.GONE
        }

        // Kept for the life of the fragment, so later resumes reuse the same history.
        if(allHistory == null){
            allHistory = mHistoryManager.allHistory
        }
        allHistory?.let {history ->
            if(history.getRoute() != null){
                (activity as BaseActivity).hideToolbarAction("${history.getLabel()} - ${history.getPlate()}", View.OnClickListener { (activity as MainActivity).popFragments(true) })
                // The slices need values of at least 16 characters. Characters 0–9 become the date
                // text and 10–15 the time text. Shorter values throw
                // StringIndexOutOfBoundsException.
                mTxtDate!!.text =  history.getDtf().substring(0, 10)
                mTxtStartTime!!.text = history.getDtf().substring(10, 16)
                mTxtEndTime!!.text = history.getDtt().substring(10, 16)
                mTxtSpeedM!!.text = getSpeedAverage(history)
                mTxtSpeedMax!!.text = getSpeedMax(history)
            }
        }


        // The map is requested again only while mMap is still null.
        setUpMapIfNeeded()
        playbackEvent()
    }

    private fun setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            val mapFrag = childFragmentManager.findFragmentById(R.id.history_map) as SupportMapFragment
            mapFrag.getMapAsync(this)
        }
    }

    /**
     * The delays order the setup: markers at 200 ms, the line at 350 ms, then the vehicle marker
     * and camera at 450 ms. firstZoomCameraToPosition does nothing if fewer than two markers exist
     * by then.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        if (mMap != null) {
            // A new local handler, separate from the field, so removals on the field do not cancel
            // these posts.
            val mHandler = Handler()
            mHandler.postDelayed({ addDefaultLocations() }, 200)
            mHandler.postDelayed({ addPolyLine() }, 350)
            mHandler.postDelayed({ firstZoomCameraToPosition() }, 450)
        }
    }


    private fun addPolyLine() {
        val history = allHistory
        // Each route row holds the longitude in column 1, the latitude in column 2 and the speed
        // used for colouring in column 4.
        val allPositionsArrayList = history!!.getRoute()

        val colorLine = ArrayList<ColoredPoint>()

        // A route with fewer than two points draws no line.
        if (allPositionsArrayList != null && allPositionsArrayList.size > 1) {

            if (mShouldColoration) {
                for (i in 0 until allPositionsArrayList.size) {
                    colorLine.add(ColoredPoint(LatLng(allPositionsArrayList[i][2].toDouble(), allPositionsArrayList[i][1].toDouble()), getColorPoly(allPositionsArrayList[i][4].toDouble())))
                }

                if (colorLine.size < 2) {
                    return
                }

                // Consecutive points with the same colour are joined into one polyline. When the
                // colour changes, the new point closes the old run and also opens the next one, so
                // the pieces share endpoints and leave no gap. Colours G,G,Y,Y,R give [p0,p1,p2]
                // in G, [p2,p3,p4] in Y and [p4] in R.
                var currentColor = colorLine[0].color
                var segment = ArrayList<LatLng>()
                segment.add(colorLine[0].coords)

                for (i in 1 until colorLine.size) {
                    val point = colorLine[i]

                    if (point.color == currentColor) {
                        segment.add(point.coords)
                    } else {
                        segment.add(point.coords)
                        mMap!!.addPolyline(
                                PolylineOptions()
                                        .addAll(segment)
                                        .color(currentColor)
                                        .width(8f)
                                        .geodesic(true)
                        )
                        currentColor = point.color

                        segment.clear()
                        segment.add(point.coords)
                    }
                }
                // Draws the last run, which the loop never closes. It can be a single point.
                mMap!!.addPolyline(
                        PolylineOptions()
                                .addAll(segment)
                                .color(currentColor)
                                .width(8f)
                                .geodesic(true)
                )
            } else {
                // Every point goes into one polyline of one fixed colour.
                for (i in 0 until allPositionsArrayList.size) {
                    polylineOptions.add(LatLng(allPositionsArrayList[i][2].toDouble(), allPositionsArrayList[i][1].toDouble()))
                            .color(Color.parseColor("#E06324")).width(7f)
                            .geodesic(true)
                }
                mMap!!.addPolyline(polylineOptions)
            }

        }
    }

    /**
     * Maps a speed to a band colour: from 0 up to 40 green, from 40 up to 80 yellow, 80–120
     * orange. Everything else, negatives and speeds over 120, is red.
     */
    private fun getColorPoly(speed: Double): Int {
        var color = 0
        try {
            // The bounds work like this: 40.0 gives yellow, 120.0 gives orange and 120.1 gives
            // red. NaN matches no range and falls to red. Color.parseColor throws only on a
            // malformed string, and the catch returns the first colour.
            color = when {
                speed in 0.0..<40.0 -> { // green
                    Color.parseColor("#7BCA0D")
                }
                speed in 40.0..<80.0 -> { // yellow
                    Color.parseColor("#EED420")
                }
                speed in 80.0..120.0 -> { // orange
                    Color.parseColor("#EC8211")
                }
                else -> { // red
                    Color.parseColor("#DF1C16")
                }
            }
        } catch (e: Exception) {
            color = Color.parseColor("#7BCA0D")
        }

        return color
    }

    private fun addDefaultLocations() {

        if (allHistory != null && allHistory!!.getRoute() != null) {
            if (allHistory!!.getRoute()!!.size > 0) {
                // fromArray here emits the whole route list as one item. observeOn moves the loop
                // to the main thread, which the GoogleMap calls need. AutoDispose ends the
                // subscription with the fragment's lifecycle.
                Observable.fromArray(allHistory!!.getRoute())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .to(AutoDispose.with(AndroidLifecycleScopeProvider.from(this)).forObservable())
                        .subscribe({ allPositionsArrayList ->
                            for (i in allPositionsArrayList.indices) {
                                // A null status column is shown as "--".
                                var status = "--"
                                if (allPositionsArrayList[i][3] != null) {
                                    status = allPositionsArrayList[i][3].toString()
                                }

                                // The details are appended before addMarkerToMap runs, so index i
                                // is already present in mMyMarkersArray when it is read.
                                mMyMarkersArray.add(MyMarker(allPositionsArrayList[i][0],
                                        LatLng(allPositionsArrayList[i][2].toDouble(), allPositionsArrayList[i][1].toDouble()),
                                        allPositionsArrayList[i][4].toString(),
                                        allPositionsArrayList[i][5].toString(),
                                        status));

                                // Column 7 is read with String.toBoolean, so only "true", in any
                                // letter case, counts as stopped.
                                if (i != 0) {
                                    addMarkerToMap(LatLng(allPositionsArrayList[i][2].toDouble(),
                                            allPositionsArrayList[i][1].toDouble()),
                                            allPositionsArrayList[i][7].toBoolean(),
                                            i)
                                } else {
                                    // The first point is always passed as stopped and always gets
                                    // the start icon.
                                    addMarkerToMap(LatLng(allPositionsArrayList[0][2].toDouble(),
                                            allPositionsArrayList[0][1].toDouble()),
                                            true,
                                            i)
                                }
                            }
                        }) { throwable -> throwable.printStackTrace() }
            } else {
                // With an empty route, markers stays empty, so playback and the first zoom do
                // nothing.
                val msg = AppMsg.makeText(activity!!, activity!!.resources.getString(R.string.popup_no_route), AppMsg.STYLE_INFO)
                msg.setLayoutGravity(Gravity.BOTTOM)
                msg.show()
            }
        } else {
            val msg = AppMsg.makeText(activity!!, activity!!.resources.getString(R.string.popup_no_route), AppMsg.STYLE_INFO)
            msg.setLayoutGravity(Gravity.BOTTOM)
            msg.show()
        }

    }

    /**
     * Counts moving points since the last stopped point. The first point does not change it.
     */
    private var movingPointsSinceStop = 0

    /**
     * Picks the icon for one route point and records the new marker. Trace: start, M, M, M, S, M,
     * M gives the start icon, blank, the stop icon, blank, blank, blank, the stop icon. The stop
     * icon goes on the second moving point after the start or after a stop.
     */
    private fun addMarkerToMap(latLng: LatLng, isStopped: Boolean, index: Int) {
        val marker = if (index != 0) {
            if (!isStopped) {
                if (movingPointsSinceStop == 1) {
                    movingPointsSinceStop += 1
                    mMap!!.addMarker(MarkerOptions()
                            .position(latLng)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_stop_history)))
                } else {
                    movingPointsSinceStop += 1
                    // The blank icons are fully transparent, so those points are invisible but
                    // still provide positions for playback.
                    mMap!!.addMarker(MarkerOptions()
                            .position(latLng)
                            .icon(BitmapDescriptorFactory.fromBitmap(createEmptyMarkerBitmap())))
                }

            } else {
                movingPointsSinceStop = 0
                mMap!!.addMarker(MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(createEmptyMarkerBitmap())))
            }
        } else {
            // marker for the first position
            mMap!!.addMarker(MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_actif)))
        }

        // index must be below mMyMarkersArray.size. addDefaultLocations ensures this by appending
        // first.
        val myMarker = mMyMarkersArray[index]
        mMarkersHashMap[marker] = myMarker

        markers.add(marker)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_adresse -> if (!isVisiblePopup) {
                mPopupLayout!!.visibility = View.VISIBLE
                isVisiblePopup = true
            } else {
                isVisiblePopup = false
                mPopupLayout!!.visibility = View.INVISIBLE
            }
            R.id.btn_map -> toggleStyle()
            // The old vehicle marker is removed and a new Animator is made. Then initialize places
            // the marker and moves the camera, and the Animator starts only when that camera move
            // finishes. isStartAnimation is set before then, so the first frame does not return
            // early.
            R.id.btn_play -> {
                if (!isStartAnimation) {
                    mPlayButton!!.background = ContextCompat.getDrawable(parentActivity, R.drawable.ic_pause)
                    stop()
                    animator = null
                    animator = Animator()
                    mHandler.removeMessages(0)
                    mHandler.removeCallbacks(animator)

                    startAnimation()
                    isStartAnimation = true
                } else {
                    mPlayButton!!.background = ContextCompat.getDrawable(parentActivity, R.drawable.ic_play)
                    animator = null
                    mHandler.removeMessages(0)
                    mHandler.removeCallbacks(animator)
                    isStartAnimation = false
                }
            }
            // The progress reset comes after animator is set to null, so the seek listener ignores
            // it and does not restart playback.
            R.id.btn_stop -> {
                if (isStartAnimation) {
                    mPlayButton!!.background = ContextCompat.getDrawable(parentActivity, R.drawable.ic_play)
                    currentIndex = 0
                    stop()
                    animator = null
                    mHandler.removeMessages(0)
                    mHandler.removeCallbacks(animator)
                    isStartAnimation = false
                    mProgress!!.progress = 0
                }
            }
            R.id.btn_popop -> {
                isVisiblePopup = false
                mPopupLayout!!.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Chooses the vehicle icon state. If column 7 of the row is false, the state is "stop".
     * Otherwise the history's overall average speed decides. With min_mov_speed 10, an average of
     * 5 gives "idle", 15 gives "move", and 10 or 0 gives "stop". A null profile throws.
     */
    private fun getStateIdleStop(position: Int, profile: Profile?): String {
        var statusMarker = "stop"
        if (allHistory!!.getRoute()!![position][7].toBoolean()) {
            statusMarker = if (java.lang.Float.parseFloat(allHistory!!.avg_speed!!) > 0 && java.lang.Float.parseFloat(allHistory!!.avg_speed!!) < profile!!.getMin_mov_speed()) {
                "idle"
            } else if (java.lang.Float.parseFloat(allHistory!!.avg_speed!!) > 0 && java.lang.Float.parseFloat(allHistory!!.avg_speed!!) > profile!!.getMin_mov_speed()) {
                "move"
            } else {
                "stop"
            }
        }

        return statusMarker
    }

    /**
     * Uptime in milliseconds when the current segment began. Animator measures elapsed time from
     * it.
     */
    internal var start = SystemClock.uptimeMillis()

    /**
     * The exception is caught and printed, so a failed lookup leaves the previous endpoints in
     * place.
     */
    private fun reset() {
        start = SystemClock.uptimeMillis()

        try{
            endLatLng = getEndLatLng(currentIndex)
            beginLatLng = getBeginLatLng(currentIndex)
        }catch (e: Exception){
            e.printStackTrace()
        }

    }

    /**
     * The bar's max is the point count minus one. For 10 points the max is 9, and the listener
     * treats 9, the last point, as the end.
     */
    @SuppressLint("NewApi")
    fun startAnimation() {
        if (markers.size > 1) {
            initialize()
        }
        if (mMyMarkersArray.size > 1) {
            mProgress!!.max = mMyMarkersArray.size - 1
        }

    }

    fun stop() {
        if (trackingMarker != null) {
            trackingMarker!!.remove()
            // Removes pending frames of the Animator stored in the field at this moment.
            mHandler.removeCallbacks(animator)
        }
    }

    private fun initialize() {

        // Requires a next point, so that segment currentIndex exists.
        if (currentIndex < markers.size - 1) {
            reset()
            val beginLatLong = markers[currentIndex].position
            val endLatLong = markers[currentIndex + 1].position

            val startPosition = Location("starting point")
            startPosition.latitude = beginLatLong.latitude
            startPosition.longitude = beginLatLong.longitude

            val endPosition = Location("end point")
            endPosition.latitude = endLatLong.latitude
            endPosition.longitude = endLatLong.longitude

            // A new Location has bearing 0, so the rotation is the bearing to the next point moved
            // into 0–360. A bearing of −90 gives 270.
            setupCameraPositionForMovement(beginLatLong, computeRotation(1.0f, startPosition.bearing, startPosition.bearingTo(endPosition)))
            // The detail popup is refreshed only here, once each time a segment is started through
            // initialize.
            updatePopText(mMyMarkersArray, currentIndex)
        }
    }

    /**
     * Places the first vehicle marker at markers[0], turned toward markers[1], and zooms there. No
     * callback is passed, so this never starts playback.
     */
    private fun firstZoomCameraToPosition() {
        if (markers.size > 1) {
            val beginLatLong = markers[0].position
            val endLatLong = markers[1].position

            val startPosition = Location("starting point")
            startPosition.latitude = beginLatLong.latitude
            startPosition.longitude = beginLatLong.longitude

            val endPosition = Location("end point")
            endPosition.latitude = endLatLong.latitude
            endPosition.longitude = endLatLong.longitude

            if (allHistory != null) {
                val profile = mUnitsManager.getProfile(allHistory!!.plate)
                val units = units(true, allHistory!!.marker_color, allHistory!!.marker, profile!!)

                trackingMarker = mMap!!.addMarker(MarkerOptions()
                        .position(beginLatLong)
                        .rotation(computeRotation(1.0f, startPosition.bearing, startPosition.bearingTo(endPosition)))
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromResource(
                                Constants.selectImgCarTypeHisto(units, activity!!, getStateIdleStop(currentIndex, profile)))))
            }
            // This camera move uses ANIMATE_SPEED_TURN as its duration.
            val newCameraPosition = CameraPosition.builder().target(beginLatLong).zoom(14f).build()
            mMap!!.animateCamera(CameraUpdateFactory.newCameraPosition(newCameraPosition), ANIMATE_SPEED_TURN, null)
        }
    }

    /**
     * Adds a new vehicle marker on each call, so callers remove the old one with stop() first.
     */
    private fun setupCameraPositionForMovement(markerPos: LatLng, bearing: Float) {

        if (allHistory != null) {
            val profile = mUnitsManager.getProfile(allHistory!!.plate)
            val units = units(true, allHistory!!.marker_color, allHistory!!.marker, profile!!)
            trackingMarker = mMap!!.addMarker(MarkerOptions()
                    .position(markerPos)
                    .rotation(bearing)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(
                            Constants.selectImgCarTypeHisto(units, activity!!, getStateIdleStop(currentIndex, profile))))
            )
            val cameraPosition = CameraPosition.Builder().target(markerPos).zoom(14f).build()

            mMap!!.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), ANIMATE_CAMERA_DURATION, object : GoogleMap.CancelableCallback{
                override fun onFinish() {
                    // Reads animator when the camera finishes, not when the move was requested, so
                    // whichever Animator is current then gets posted.
                    mHandlerAnimator.post(animator)
                }

                override fun onCancel() {

                }

            })
        }

    }

    /**
     * Turns from start toward end by the shorter way and returns fraction of that turn, kept in
     * 0–360. Start 350 and end 10: the difference −340 becomes 20, so it turns clockwise and gives
     * 370, which is 10.
     */
    private fun computeRotation(fraction: Float, start: Float, end: Float): Float {
        val normalizeEnd = end - start // rotate start to 0
        val normalizedEndAbs = (normalizeEnd + 360) % 360

        val direction = (if (normalizedEndAbs > 180) -1 else 1).toFloat() // -1 = anticlockwise, 1 = clockwise
        val rotation: Float = if (direction > 0) {
            normalizedEndAbs
        } else {
            normalizedEndAbs - 360
        }

        val result = fraction * rotation + start
        return (result + 360) % 360
    }

    /**
     * Each run draws one frame of the current segment and then reposts itself, moves to the next
     * segment, or ends playback.
     */
    inner class Animator : Runnable {
        override fun run() {
            try {
                // This early return is how pause and stop end the loop: the frame is never
                // reposted.
                if (currentIndex >= markers.size || !isStartAnimation) return

                val elapsed = SystemClock.uptimeMillis() - start

                // LinearInterpolator passes the value through unchanged, so t is elapsed / 2000.
                // At 500 ms, t = 0.25 and the marker is a quarter of the way along, measured on
                // raw latitude and longitude.
                val t = interpolator.getInterpolation(elapsed.toFloat() / ANIMATE_SPEED_TURN).toDouble()
                val lat = t * endLatLng!!.latitude + (1 - t) * beginLatLng!!.latitude
                val lng = t * endLatLng!!.longitude + (1 - t) * beginLatLng!!.longitude

                val startPosition = Location("starting point")
                startPosition.latitude = trackingMarker!!.position.latitude
                startPosition.longitude = trackingMarker!!.position.longitude

                val endPosition = Location("end point")
                endPosition.latitude = lat
                endPosition.longitude = lng

                if (currentIndex < markers.size) {
                    // Turns the icon toward the direction from its last drawn position to the new
                    // one.
                    trackingMarker!!.rotation = computeRotation(1f, trackingMarker!!.rotation, startPosition.bearingTo(endPosition))
                    trackingMarker!!.position = LatLng(lat, lng)
                    trackingMarker!!.setAnchor(0.5f, 0.5f)
                    System.gc()
                }
                // The icon is rebuilt on every frame from the profile and the state of the current
                // row.
                val profile = mUnitsManager.getProfile(allHistory!!.plate)
                val units = units(true, allHistory!!.marker_color, allHistory!!.marker, profile!!)
                trackingMarker!!.setIcon(BitmapDescriptorFactory.fromResource(
                        Constants.selectImgCarTypeHisto(units, activity!!, getStateIdleStop(currentIndex, profile))
                ))

                // Repeat till progress is complete.
                if (t < 1) {
                    // Post again 16ms later.
                    mHandler.removeMessages(0)
                    // Clears any other pending frame of the current Animator before posting the
                    // next one, so only one frame is queued.
                    mHandler.removeCallbacks(animator)
                    mHandler.postDelayed(this, 16)
                } else {
                    // Advances while another segment remains. With 10 markers the segments are 0
                    // to 8: finishing 7 moves to 8, and finishing 8 ends playback.
                    if (currentIndex < markers.size - 2) {
                        currentIndex = currentIndex + 1
                        endLatLng = getEndLatLng(currentIndex)
                        beginLatLng = getBeginLatLng(currentIndex)
                        start = SystemClock.uptimeMillis()
                        // Setting the progress runs the seek listener, which starts a fresh
                        // Animator at this index through initialize. That also moves the camera
                        // and refreshes the popup.
                        mProgress!!.progress = currentIndex
                        // Column 0 of the new row supplies the time text, from characters 10–15.
                        mTxtStartTime!!.text = allHistory!!.getRoute()!![currentIndex][0].toString().substring(10, 16)
                        // Goes on only when the progress listener has not started a new Animator.
                        if (animator === this) mHandler.postDelayed(this, 17)
                    } else {
                        // The last segment is done: the button, the index, the bar and the vehicle
                        // marker are all reset.
                        mPlayButton!!.background = ContextCompat.getDrawable(parentActivity, R.drawable.ic_play)
                        currentIndex = 0
                        mProgress!!.progress = currentIndex
                        stop()
                        animator = null
                        mHandler.removeMessages(0)
                        mHandler.removeCallbacks(animator)
                        isStartAnimation = false
                    }
                }
            } catch (e: Exception) {
                // Any exception ends playback, because nothing is reposted: it is logged and the
                // button shows play again.
                e.printStackTrace()
                mPlayButton!!.background = ContextCompat.getDrawable(parentActivity, R.drawable.ic_play)
                isStartAnimation = false
            }

        }
    }


    /**
     * Indexes currentIndex + 1, so it throws when currentIndex is the last index.
     */
    private fun getEndLatLng(currentIndex: Int): LatLng? {

        val currentMarker = markers[currentIndex + 1]
        return currentMarker?.position
    }

    private fun getBeginLatLng(currentIndex: Int): LatLng {
        return markers[currentIndex]!!.position
    }

    private fun toggleStyle() {
        // Any map type other than normal switches back to normal.
        if (GoogleMap.MAP_TYPE_NORMAL == mMap!!.mapType) {
            mMap!!.mapType = GoogleMap.MAP_TYPE_SATELLITE
        } else {
            mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
        }
    }

    private fun createEmptyMarkerBitmap(): Bitmap {
        // A new, fully transparent 50×50 bitmap on each call.
        return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)
    }

    /**
     * index must be a valid position in the list. The distance shown is the whole trip's
     * total_distance, not a distance up to this point.
     */
    private fun updatePopText(mMyMarkersArrayList: ArrayList<MyMarker>, index: Int) {

        if (mMyMarkersArrayList.size > 0) {
            mTxtSpeed!!.text = mMyMarkersArrayList[index].getSpeed().toString() + " Km/h"
            if (mMyMarkersArrayList[index] != null) {
                if (mMyMarkersArrayList.size > 0 && mMyMarkersArrayList[index].getDistance() != null) {
                    distance = 10f
                }
            }

            val areaPathLength = getDistance(allHistory)

            mTxtDistance!!.text = areaPathLength
            mTxtAltitude!!.text = mMyMarkersArrayList[index].getAltitude()
            mTxtLatitude!!.text = mMyMarkersArrayList[index].getLatLng().latitude.toString()
            mTxtLong!!.text = mMyMarkersArrayList[index].getLatLng().longitude.toString()

            val lengthSubString: Int

            // set global position
            if (mMyMarkersArray[index].getLatLng().latitude.toString().length < 7) {
                lengthSubString = mMyMarkersArray[index].getLatLng().latitude.toString().length
            } else {
                lengthSubString = 7
            }

            try {
                mCurrentPosition!!.text = mMyMarkersArray[index].getLatLng().latitude.toString().substring(0, lengthSubString) +
                        " , " + mMyMarkersArray[index].getLatLng().longitude.toString().substring(0, lengthSubString)
            }catch (e: Exception){
                e.printStackTrace()
            }

            // set date
            mCurrentDate!!.text = mMyMarkersArray[index].getDate()

            try {
                loadAddress(mCurrentAddress, mMyMarkersArray[index].getLatLng().latitude, mMyMarkersArray[index].getLatLng().longitude)
            }catch (e: Exception){
                e.printStackTrace()
            }

        }

    }

    private fun getSpeedAverage(history: History?): String {
        // String.format uses the default locale, so the decimal separator follows the device. For
        // 12.3 it gives "12.30 Km/h".
        return ("" + String.format("%.2f", history!!.avg_speed!!.toFloat()) + " Km/h")
    }

    private fun getSpeedMax(history: History?): String {
        return ("" + String.format("%.2f", history!!.top_speed!!.toFloat()) + " Km/h")
    }

    /**
     * Values of 1000 or more are divided by 1000 and shown in Km. 1530 gives "1.53 Km" and 950
     * gives "950.00 m".
     */
    private fun getDistance(history: History?): String {
        val areaPathLength: String
        val distanceTrajet = history!!.total_distance!!.toFloat()
        if (distanceTrajet >= 1000) {
            areaPathLength = (String.format("%.2f", distanceTrajet / 1000) + " Km")
        } else {
            areaPathLength = (String.format("%.2f", distanceTrajet) + " m")
        }

        return areaPathLength
    }

    private fun loadAddress(textView: TextView?, lat: Double, lon: Double) {

        try {
            // The latitude and longitude go into the query as Double.toString text.
            val directionsURLApiGeoCodage = "http://geo.example/reverse.php?format=json&zoom=24&lat=$lat&lon=$lon"

            // The request runs on an io thread and the result is applied on the main thread. The
            // subscription is disposed with the fragment's lifecycle.
            Observable.fromCallable{ JsonParser().getJSONFromUrl(directionsURLApiGeoCodage)}
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(AutoDispose.with(AndroidLifecycleScopeProvider.from(this)).forObservable())
                    .subscribe({ json ->
                        if (json != null) {
                            var address =json.getString("display_name").toString()
                            // Turns the text back into bytes as ISO-8859-1 and decodes those bytes
                            // as UTF-8. This restores UTF-8 text that was read as Latin-1.
                            address = String(address.toByteArray(Charset.forName("ISO-8859-1")), Charsets.UTF_8)
                            textView!!.text = address
                        }
                    }) { throwable -> throwable.printStackTrace() }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onRefreshFragment() {
        // Empty function
    }

    /**
     * Ends the frame loop as pause does. currentIndex and the vehicle marker stay, so the next
     * play restarts the current segment.
     */
    override fun onPause() {
        super.onPause()
        if (animator != null) {
            mPlayButton!!.background = ContextCompat.getDrawable(parentActivity, R.drawable.ic_play)
            animator = null
            mHandler.removeMessages(0)
            mHandler.removeCallbacks(animator)
            isStartAnimation = false
        }
    }

    companion object {
        /**
         * Duration in ms of the camera move before each segment starts.
         */
        private const val ANIMATE_CAMERA_DURATION = 1500
        /**
         * Duration in ms of one segment of playback, and of the first zoom's camera move.
         */
        private const val ANIMATE_SPEED_TURN = 2000

        /**
         * Stores the texts and the colouring flag under the keys that onActivityCreated reads.
         */
        fun newInstance(text: String, startTime: String, endTime: String, date: String, shouldAnimate: Boolean): HistoryFragment {
            val historyFragment = HistoryFragment()
            val args = Bundle()
            args.putString("Titre", text)
            args.putString("Date", date)
            args.putString("startTime", startTime)
            args.putString("endTime", endTime)
            args.putBoolean("shouldAnimate", shouldAnimate)
            historyFragment.arguments = args
            return historyFragment
        }
    }
}
