/*
 * Drives the fleet map screen. It checks the app version, loads the user's units and draws them on
 * a Google map, either as plain markers or as cluster items. It then refreshes marker icons,
 * marker positions and the unit lists from polled data every two seconds. Tapping a marker or a
 * search-list row fills a detail panel with the address, gauges, date and CAN data of that unit.
 * Data is shared through mUnitsManager (allUnits and mUpdatedUnits), mAllMarkerInMap and the view
 * fields bound in onCreateView, so those views must be bound before settingsToolbar or any map
 * callback runs.
 */
package com.welvevo.naviafleet.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.location.Location
import android.location.LocationListener
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SlidingDrawer
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.github.glomadrian.velocimeterlibrary.VelocimeterSmallView
import com.github.glomadrian.velocimeterlibrary.VelocimeterView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.GsonBuilder
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.welvevo.naviafleet.R
import com.welvevo.naviafleet.activities.BaseActivity
import com.welvevo.naviafleet.adapter.AllDetailUnitsAdapter
import com.welvevo.naviafleet.adapter.AllUnitsAdapter
import com.welvevo.naviafleet.managers.UnitsManager
import com.welvevo.naviafleet.managers.VersionManager
import com.welvevo.naviafleet.models.AllUnits
import com.welvevo.naviafleet.models.ErrorResponse
import com.welvevo.naviafleet.models.Extra
import com.welvevo.naviafleet.models.MarkerType
import com.welvevo.naviafleet.models.UnitsCluster
import com.welvevo.naviafleet.models.Version
import com.welvevo.naviafleet.models.units
import com.welvevo.naviafleet.network.ParamsNetwork
import com.welvevo.naviafleet.utils.Constants
import com.welvevo.naviafleet.utils.DialogUtil
import com.welvevo.naviafleet.utils.SharePreferences
import com.welvevo.naviafleet.utils.createMarkerBitmap
import com.welvevo.naviafleet.utils.getLocation
import com.welvevo.naviafleet.utils.liveEvent
import com.welvevo.naviafleet.widget.arclayout.floatingMenu.FloatingActionButton
import com.welvevo.naviafleet.widget.arclayout.floatingMenu.FloatingActionMenu
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import java.net.URL
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Random
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class MainFragment : BaseFragment(), View.OnClickListener, GoogleMap.OnMarkerClickListener, AdapterView.OnItemClickListener, GoogleMap.OnMapClickListener, OnMapReadyCallback, LocationListener {


    /**
     * Created on first use through UnitsManagerFactory. Its allUnits and mUpdatedUnits are the
     * unit data that the adapters, marker drawing and detail panel all read.
     */
    private val mUnitsManager:UnitsManager by lazy { UnitsManagerFactory() }
    private val mVersionManager:VersionManager by lazy { VersionManagerFactory() }
    /**
     * Read lazily, once, from SharePreferences using the activity, so it must not be touched
     * before the fragment is attached. Its api_token drives loading, and its settings drive
     * labels, clustering, speed display and the date's time zone.
     */
    private val mUserInfo by lazy { SharePreferences(activity).getUser() }

    private var mTxtAddress : TextView?=null
    private var mNameUser : TextView? = null
    private var mRegisterCar : TextView? = null
    private var mTxtSpeed : TextView? = null
    private var mTxtOdo : TextView? = null
    private var mTxtA : TextView? = null
    private var mTxtSat : TextView? = null
    private var mTxtSim : TextView? = null
    private var mTxtOrientation : TextView? = null
    private var mTxtBattery : TextView? = null
    private var mLayoutInfo : RelativeLayout? = null
    private var mCheckIsConnected : LinearLayout? = null
    private var mMap : GoogleMap? = null
    private var mClusterManager : ClusterManager<UnitsCluster>? = null
    private var rootView : View? = null
    private var slidingDrawer : SlidingDrawer? = null
    private var mList: ListView? = null
    private var mLayoutAllUnits: LinearLayout?=null
    private var mImgCars : ImageView? = null
    private var mNameCar : TextView? = null
    private var mListUnits: RecyclerView? = null
    private var mCloseSlider: LinearLayout? = null
    private var mTxtUnits: TextView? = null
    private var mLatitude: TextView? = null
    private var mLongitude:TextView? = null
    private var mProgressMap: ProgressBar?=null
    /**
     * True while the all-units list layout is shown. The list toolbar action toggles it, and
     * closing the sliding drawer from this fragment resets it.
     */
    private var isAllUnitsSelected:Boolean=false
    private var mAllUnitsList: ArrayList<units>?=null
    /**
     * Set once the camera has made its first move to unit 0, so later redraws of the map leave the
     * camera where the user put it.
     */
    private var isFirstShow = false
    /**
     * Both adapters are built on first access from mUnitsManager.allUnits, which must already be
     * set by then. updateView is their first reader and runs right after getAllUnits stores the
     * list.
     */
    private val allUnitsAdapter:AllUnitsAdapter by lazy { AllUnitsAdapter(activity!!, mUnitsManager.allUnits!!.allUnits)}
    private val allDetailUnitsAdapter: AllDetailUnitsAdapter by lazy { AllDetailUnitsAdapter(activity!!, mUnitsManager.allUnits!!.allUnits)}
    /**
     * Markers added straight to the map in non-clustered mode. Each is tagged with its unit uid so
     * that polling can find the marker again and move it.
     */
    private val mAllMarkerInMap: ArrayList<Marker> = ArrayList()
    /**
     * Last full unit set shown. Its count picks the zoom of the detail view, and its list feeds
     * the search bar.
     */
    private var mAllUnitsData: AllUnits?=null
    private var mTxtCurrentDate: TextView?=null
    private var mBtnClosePopup: ImageView?=null
    /**
     * The GPS error dialog and whether it is showing. showPopupError builds at most one at a time,
     * and onProviderEnabled dismisses it.
     */
    private var popupError: AlertDialog?=null
    private var isPopupError: Boolean = false
    private var mSpeedometer: VelocimeterView?=null
    private var mFuelmeter: VelocimeterSmallView?=null
    private var mTempometer: VelocimeterSmallView?=null
    private var mRpm: VelocimeterView?=null
    private var mLayoutMoreInfo: ConstraintLayout?=null
    private var floatingActionsMenu: FloatingActionMenu?=null
    private var floatingGeoloc: FloatingActionButton?=null
    private var floatingMaps: FloatingActionButton?=null
    private var floatingTrafic:FloatingActionButton?=null
    /**
     * Marker for the device's own location, titled "-1" so onMarkerClick skips it. onPause drops
     * the reference because map.clear removes the marker too.
     */
    private var mLocalPosition: Marker?=null
    private var mSection: ImageView?=null
    /**
     * True while the extra CAN section is expanded. showSectionData flips it together with the
     * rotation of the arrow.
     */
    private var mSectionOpened = false
    private var mLayoutSelectMoreData: RelativeLayout?=null
    private var mTxtEngineHours: TextView?=null
    private var mTxtEngineSpeed: TextView?=null
    private var mTxtFuelEconomy: TextView?=null
    private var mTxtFuelLevel: TextView?=null
    private var mTxtOdometer:TextView?=null
    private var mTxtTemperature:TextView?=null
    private var mTxtUsedFuel:TextView?=null
    private var mTxtAvgConsum:TextView?=null

    /**
     * Asks for the current version on an io thread and handles the answer on the main thread. The
     * progress bar is shown on subscribe and hidden later by getAllUnits or by the polling tick.
     * AutoDispose ties the subscription to the fragment lifecycle, so the answer is dropped once
     * that scope ends.
     */
    private fun checkVersion(){
        mVersionManager.getVersion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe{mProgressMap!!.visibility = View.VISIBLE}
                .to(AutoDispose.with(AndroidLifecycleScopeProvider.from(this)).forObservable())
                .subscribe({ response ->
                    if (response != null) {
                        // A successful body is parsed as Version. A non-success body is parsed as
                        // ErrorResponse and shown as a message. A thrown error, such as a failed
                        // connection or a parse failure, brings up the internet problem dialog.
                        if (response.isSuccessful) {

                            val gson = GsonBuilder().create()
                            val version: Version = gson.fromJson(response.body()!!.charStream(), Version::class.java)
                            // Units load only when the version string equals "1.0", ignoring case,
                            // and a stored user exists. Any other value shows the update dialog; a
                            // null version becomes the text "null" and counts as another value.
                            if ("1.0".equals(version.android.toString(), true)){
                                if (mUserInfo != null){
                                    getAllUnits()
                                }  }else
                            showPopupVersion()

                        } else {
                            val gson = GsonBuilder().create()
                            val errorBody: ErrorResponse = gson.fromJson(response.errorBody()!!.charStream(), ErrorResponse::class.java)
                            ParamsNetwork.showErrorMessage(parentActivity, errorBody)
                        }
                    } },{ _ -> DialogUtil.showInternetProblemDialog(parentActivity)}
                )
    }

    /**
     * Registers the two toolbar actions on the host activity, plus the drawer close listener. The
     * handlers use slidingDrawer and other view fields, so this must run after onCreateView, which
     * is why onActivityCreated calls it. Each handler catches and prints exceptions instead of
     * letting them escape.
     */
    private fun settingsToolbar(){
        (activity as BaseActivity).startSearchAction(View.OnClickListener {
            try {
                // Search with the drawer closed: close the activity's navigation drawer, hide the
                // all-units list and the floating menu, then open the sliding drawer. The drawer
                // is locked so it ignores touches and closes only from code.
                if (!slidingDrawer!!.isOpened) {
                    (activity as BaseActivity).closeDrawer()
                    mLayoutAllUnits!!.visibility = View.GONE
                    (activity as BaseActivity).updatePictureToClose(false, false)
                    slidingDrawer!!.visibility = View.VISIBLE
                    floatingActionsMenu!!.visibility = View.GONE
                    slidingDrawer!!.animateOpen()
                    slidingDrawer!!.lock()

                    (activity as BaseActivity).initToolbarAction(true)
                    (activity as BaseActivity).updatePictureToClose(true, isAllUnitsSelected)
                    // The search bar gets the list view and the units only once data has loaded.
                    // With 12 units held, the count reads "12 " followed by the txt_units string.
                    if (mAllUnitsData != null) {
                        (activity as BaseActivity).initToolSearchBarAction(activity as Context,mList!!,mAllUnitsData!!.allUnits)
                        mTxtUnits!!.text = mAllUnitsData!!.allUnits.size.toString() + " " + activity!!.resources.getString(R.string.txt_units)
                    }
                } else {
                    (activity as BaseActivity).updatePictureToClose(false, isAllUnitsSelected)
                }

            } catch (er:Exception){
                er.printStackTrace()
            }
        })
        (activity as BaseActivity).showAllListUnitsAction(View.OnClickListener {

            try {
                // With the drawer open, this action closes it and returns to the map state:
                // floating menu back, detail panel and gauges hidden. With the drawer closed, it
                // toggles the all-units layout and the toolbar picture.
                if (slidingDrawer!!.isOpened) {
                    slidingDrawer!!.visibility = View.GONE
                    showPopupMore()
                    slidingDrawer!!.animateClose()
                    slidingDrawer!!.lock()
                    isAllUnitsSelected=false
                    (activity as BaseActivity).initToolbarAction(false)
                    (activity as BaseActivity).updatePictureToClose(false, isAllUnitsSelected)

                }else{
                    if(!isAllUnitsSelected){
                        isAllUnitsSelected = true
                        mLayoutAllUnits!!.visibility = View.VISIBLE
                        floatingActionsMenu!!.visibility = View.GONE
                        (activity as BaseActivity).updatePicture(true)
                    }else{
                        isAllUnitsSelected = false
                        mLayoutAllUnits!!.visibility = View.GONE
                        showPopupMore()
                        (activity as BaseActivity).updatePicture(false)
                    }
                }

            } catch (er:Exception){
                er.printStackTrace()
            }
        })

        // However the drawer closes, the toolbar leaves search mode and its picture is reset.
        slidingDrawer!!.setOnDrawerCloseListener( object :  SlidingDrawer.OnDrawerCloseListener{
            override fun onDrawerClosed() {
                (activity as BaseActivity).initToolbarAction(false)
                (activity as BaseActivity).updatePicture(false)
            }
        } )
    }

    /**
     * Ticks every 2 seconds on the main thread. Each tick hides the progress bar and, when the
     * manager holds polled data in mUpdatedUnits, redraws from it. The tick makes no request
     * itself; it only reads what the manager stores. AutoDispose ends it with the lifecycle scope,
     * and each call of getAllUnits starts a new one.
     */
    private fun updateResultFromPolling() {
        Observable
                .interval(2L, TimeUnit.SECONDS)
        .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .to(AutoDispose.with(AndroidLifecycleScopeProvider.from(this)).forObservable())
        .subscribe({
            mProgressMap!!.visibility = View.GONE
            if (mUnitsManager.mUpdatedUnits != null)
                pollingUnits(mUnitsManager.mUpdatedUnits!!)
        }, {
            it.printStackTrace()
        } )
    }


    /**
     * Loads all units for the stored api_token with the platform "android". On success, the list
     * is stored in the manager and the map and lists are rebuilt. Polling is then disposed and
     * started again, and the 2-second reader begins.
     */
    private fun getAllUnits(){
        mUnitsManager.getUnits(mUserInfo.api_token.toString(), "android")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.with(AndroidLifecycleScopeProvider.from(this)).forObservable())
                .subscribe({ response ->
                    mProgressMap!!.visibility = View.GONE
                    if (response != null) {
                        if (response.isSuccessful) {
                            val gson = GsonBuilder().create()
                            val allUnits: AllUnits? = gson.fromJson(response.body()!!.charStream(), AllUnits::class.java)
                            // Must be set before updateView, because the lazy adapters and
                            // setUpMap read mUnitsManager.allUnits, not this local value.
                            mUnitsManager.allUnits = allUnits
                            updateView(allUnits!!)
                            mUnitsManager.disposePolling()
                            mUnitsManager.runPolling(mUserInfo.api_token)
                            updateResultFromPolling()

                        } else {
                            // Same error handling as checkVersion. A non-success body becomes an
                            // ErrorResponse message, and a thrown error hides the progress bar and
                            // shows the internet dialog.
                            val gson = GsonBuilder().create()
                            val errorBody: ErrorResponse = gson.fromJson(response.errorBody()!!.charStream(), ErrorResponse::class.java)
                            ParamsNetwork.showErrorMessage(parentActivity, errorBody)
                        }
                    } },
                        { _ -> mProgressMap!!.visibility = View.GONE
                            DialogUtil.showInternetProblemDialog(parentActivity)}
                )
    }

    /**
     * Each resume checks the version again. When the check passes, units reload and polling
     * restarts; liveEvent is called right after.
     */
    override fun onResume() {
        super.onResume()
        checkVersion()
        liveEvent()
    }

    /**
     * Stops polling and clears all markers and cluster items so they are rebuilt on the next
     * resume. mLocalPosition is dropped because map.clear removes that marker as well, and
     * navigateToLocation adds it again later.
     */
    override fun onPause() {
        super.onPause()
        mLocalPosition=null
        mUnitsManager.disposePolling()
        if(mMap!=null) {
            mMap?.clear()
            if (mClusterManager != null) {
                mClusterManager?.clearItems()
            }
        }
        System.gc()
    }

    /**
     * Requests the map only while mMap is still null, since onMapReady sets it. If Play services
     * are unavailable, no map is requested and an error dialog appears instead.
     */
    private fun setUpMapIfNeeded() {
        if (mMap == null) {
          if (checkGooglePlayServices()){
              (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)}
        }
    }


    /**
     * Returns true only for ConnectionResult.SUCCESS. Any other code shows the Play services error
     * dialog with request code 1 and returns false.
     */
    private fun checkGooglePlayServices():Boolean {
     val errorCode=GooglePlayServicesUtil.isGooglePlayServicesAvailable(parentActivity)
            return if (errorCode!=ConnectionResult.SUCCESS){
                GooglePlayServicesUtil.getErrorDialog(errorCode, parentActivity, 1).show()
                false
            } else true
    }

    /**
     * For each unit, an io task draws a marker bitmap with the label and heading h. In clustered
     * mode the marker goes to the cluster manager. Otherwise it is emitted to the main thread,
     * added to the map and kept in mAllMarkerInMap. The marker title is the unit's index, which
     * onMarkerClick parses back into a list position.
     */
    private fun setUpMap(allUnits: AllUnits){
        for ((index, units) in allUnits.allUnits.withIndex()) {
            var isClusterSettings=false
            Observable.create(ObservableOnSubscribe<MarkerType> {
                if (mUserInfo.settings!=null)
                    isClusterSettings = mUserInfo.settings!!.clustering
                val unitsAtIndex = mUnitsManager.allUnits!!.allUnits[index]
                val point = LatLng(units.la!!.toDouble(), units.lo!!.toDouble())
                // When settings.obj_label_type is "label", the marker shows the unit's l; any
                // other value shows pl.
                val labelData = if (mUserInfo.settings.obj_label_type == "label") units.l.toString() else units.pl.toString()
                val marker = createMarkerBitmap(parentActivity, context!!, labelData, Constants.selectImgCarType(unitsAtIndex, activity!!, false), mUnitsManager.allUnits!!.allUnits[index].h.toFloat())
                val markerOptions = MarkerOptions().position(point)
                        .icon(BitmapDescriptorFactory.fromBitmap(marker)).anchor(0.5f, 0.5f).title(index.toString())
                // In clustered mode nothing is emitted, so the subscriber below only ever receives
                // non-clustered markers.
                if (isClusterSettings){
                    setupClusterInMap(markerOptions)
                } else{
                    it.onNext(MarkerType(markerOptions,unitsAtIndex.uid))
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(AutoDispose.with(AndroidLifecycleScopeProvider.from(this)).forObservable())
                    .subscribe({
                        if(!isClusterSettings){
                            // The tag holds the unit uid, which setUpMapFromPolling uses to match
                            // polled units to markers.
                            val addMarker=mMap!!.addMarker(it.markerOptions)
                            addMarker.tag = it.tag
                            mAllMarkerInMap.add(addMarker)
                        }
                    }, {

                    })
        }

        // Queued after the per-unit tasks have been started. On the main thread, it asks the
        // cluster manager to cluster its items. The first time only, it also animates over 2
        // seconds to unit 0 at a random zoom of 11 to 14.
        Single.just(Unit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.with(AndroidLifecycleScopeProvider.from(this)).forSingle())
                .subscribe({
                    mClusterManager!!.cluster()
                    if(!isFirstShow){
                        isFirstShow=true
                        val latlng = LatLng(mUnitsManager.allUnits!!.allUnits[0].la!!.toDouble(), mUnitsManager.allUnits!!.allUnits[0].lo!!.toDouble())
                        val cameraPosition = CameraPosition.builder().target(latlng)
                                .zoom(generateZoomValue()).build()
                        mMap!!.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null)}
                }, {

                })
    }

    /**
     * Wraps the options in a UnitsCluster that carries the position, the title (the unit index)
     * and the options, so RenderClusterInfoWindow can reuse the icon. Nothing is added before
     * onMapReady has created the cluster manager.
     */
    private fun setupClusterInMap(markerOptions: MarkerOptions){

        if (mClusterManager!=null) {
            mClusterManager?.addItem(UnitsCluster(markerOptions.position, markerOptions.title, markerOptions))
        }
    }

    /**
     * Only requests a garbage collection; no held data is released.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        System.gc()
    }

    /**
     * show_more_data and section both toggle the CAN section, and btn_close_descip hides the
     * detail panel and gauges. The drawer handle closes an open drawer and returns the toolbar to
     * its normal state.
     */
    override fun onClick(v: View) {
     when(v.id){
         R.id.show_more_data -> showSectionData()
         R.id.section -> showSectionData()
         R.id.btn_close_descip ->showPopupMore()
         R.id.drawerHandle ->

             try {
                 if(slidingDrawer!!.isOpened) {
                     slidingDrawer!!.visibility = View.GONE
                     showPopupMore()
                     slidingDrawer!!.animateClose()
                     isAllUnitsSelected = false
                     slidingDrawer!!.lock()
                     (activity as BaseActivity).initToolbarAction(false)
                 }
             } catch (er:Exception){
                 er.printStackTrace()
             }
     }
    }


    /**
     * The title is parsed as a unit index. A null or non-numeric title falls back to the last
     * shown unit, and the "-1" title of the own-location marker is skipped. Returning true
     * consumes the click, so the map does not run its default marker behaviour.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        try {
            if (mAllUnitsData != null && mAllUnitsData!!.allUnits.isNotEmpty()) {
                var position: Int
                try {
                    position = marker.title.toString().toInt()
                } catch (er: Exception) {
                    position = lastPosition
                }
                if (position != -1) {
                    floatingActionsMenu!!.visibility = View.GONE
                    lastPosition = position
                    initPopupInfoAndCounter(position)
                }
            }
        } catch (er:Exception){
            er.printStackTrace()
        }
        return true

    }
    /**
     * Index of the unit last shown in the detail panel. It starts at 0, so an unparsable title
     * before any earlier tap shows unit 0.
     */
    private var lastPosition = 0
    /**
     * Fills the detail panel for the unit at this index of mUnitsManager.allUnits: toolbar title,
     * picture, address, camera, gauges, date and text fields. onItemClick repeats the same steps
     * for a list row, so a change to the panel has to be made in both places.
     */
    @SuppressLint("SetTextI18n")
    private fun initPopupInfoAndCounter(position: Int) {

        lastPosition = position
        val unit = mUnitsManager.allUnits!!.allUnits[position]
        /*OPTION DE MAJ DE LA VITESSE DES VEHICULES EN LABEL*/
        var speed = ""
        // With obj_show_speed on, the toolbar reads like "Truck 7 ( 45 km/h)". Otherwise the label
        // or plate is followed by a single space.
        if (mUserInfo.settings!=null && mUserInfo.settings!!.obj_show_speed !=null && mUserInfo.settings!!.obj_show_speed!!)
            speed = "( " + unit.s + " km/h)"

        /*MODIF AJOUT DU LABEL OU DU PLATE NUM */
        if (mUserInfo.settings!=null && mUserInfo.settings!!.obj_label_type == "label")
           (activity as BaseActivity).changeTextToolbar(unit.l.toString()+ " " + speed,true)
        else
            (activity as BaseActivity).changeTextToolbar(unit.pl.toString() + " " + speed,true)

       /*MODIF DE L'IMAGE DES VEHICULES*/
       mImgCars!!.setImageDrawable(ContextCompat.getDrawable(activity!!,Constants.selectCarsImg(unit,activity!!)))

        // A null la or lo throws here, and the caller's catch stops the panel update at this
        // point.
        val latd = unit.la!!.toDouble()
        val logd = unit.lo!!.toDouble()
        /*MODIF DE L'ADRESSE DES VEHICULES*/
        loadAddress(mTxtAddress!!,latd,logd)
        val latlng = LatLng(latd,logd)
        /*MAJ DE LA POSITION SUR LA MAP*/
        val cameraPosition = CameraPosition.builder().target(latlng)
                .zoom(getMaxZoomValue(mAllUnitsData!!.count)).build()
        // The zoom depends on the number of units (see getMaxZoomValue): 30 units give 17, 75 give
        // 19 and 150 give 21.
        mMap!!.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null)

        mLayoutInfo!!.visibility = View.VISIBLE
        initCounter(unit)
        setDate(unit)
        mRegisterCar!!.text = unit.pl.toString()

        // The driver line shows when either part exists. A missing part is printed as "null".
        if (unit.drlast_name!=null ||  unit.drfirst_name!=null)
            mNameUser!!.text = unit.drlast_name.toString() + " "+ unit.drfirst_name
        else mNameUser!!.text = "N/A"
        mLatitude!!.text = unit.la.toString()
        mLongitude!!.text = unit.lo.toString()
        mTxtSpeed!!.text = unit.s.toString()
        mNameCar!!.text = unit.l.toString()

        // The odometer is divided by 1000 and rounded with rint, so 123456 shows 123. A tie such
        // as 2500 rounds to the even value, 2.
        mTxtOdo!!.text = (Math.rint(unit.odo/1000.0)).toInt().toString()
        mTxtA!!.text = unit.a.toString() + " m"
        mTxtSat!!.text = unit.gpsage.toString()
        mTxtSim!!.text = unit.gsmsig.toString()
        mTxtOrientation!!.text = "N( ${unit.h.toString()} °)"
        // Battery bv is divided by 1000 and formatted with two decimals in the default locale, so
        // 12480 shows "12.48 V".
        mTxtBattery!!.text = "%.2f".format(unit.bv/1000.0) + " V"

        // The status circle comes from Constants.checkMoving. stop, idle and move each have their
        // own drawable; any other result shows cercle_off.
        mCheckIsConnected!!.setBackgroundResource(when(Constants.checkMoving(unit,false)){
            "stop" -> R.drawable.cercle_disconnect
            "idle" -> R.drawable.cercle_idle
            "move" -> R.drawable.cercle_connect
            else -> R.drawable.cercle_off })
    }

    override fun onRefreshFragment() {
   //Do nothing
    }

    override fun updateToolbar() {
 //Do nothing
    }

    /**
     * Handles a row of the search list. It hides the keyboard and the floating menu and closes the
     * sliding drawer, then fills the detail panel the same way initPopupInfoAndCounter does.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        try {
            hideKeyboard()
            floatingActionsMenu!!.visibility = View.GONE
            try {
                if (slidingDrawer!!.isOpened) {
                    slidingDrawer!!.visibility = View.GONE
                    slidingDrawer!!.animateClose()
                    slidingDrawer!!.lock()
                }
            } catch (e:Exception){
                e.printStackTrace()
            }
            if (slidingDrawer!!.isOpened) {
                (activity as BaseActivity).initToolbarAction(false)
                (activity as BaseActivity).updatePicture(false)
            }
            // The row item is matched by uid against the manager's current list, so the panel
            // shows the latest data. With several matches the last one wins; with none, the
            // adapter's own item is used.
            val unit = (parent.adapter as AllUnitsAdapter).getItem(position)
           var currentUnit :units =unit
            for (units  in mUnitsManager.allUnits!!.allUnits){
                if (unit.uid == units.uid)
                    currentUnit = units
            }
            /*OPTION DE MAJ DE LA VITESSE DES VEHICULES EN LABEL*/
            var  speed = ""
            if (mUserInfo.settings!=null && mUserInfo.settings!!.obj_show_speed !=null && mUserInfo.settings!!.obj_show_speed!!)
                speed += "( " + currentUnit.s + " km/h)"


            /*MODIF AJOUT DU LABEL OU DU PLATE NUM */
            if (mUserInfo.settings!=null && mUserInfo.settings!!.obj_label_type !=null &&  mUserInfo.settings!!.obj_label_type == "label")
                (activity as BaseActivity).changeTextToolbar(currentUnit.l.toString()+ " " + speed,true)
            else
                (activity as BaseActivity).changeTextToolbar(currentUnit.pl.toString() + " " +speed,true)

            /*MODIF DE L'IMAGE DES VEHICULES*/
            mImgCars!!.setImageDrawable(ContextCompat.getDrawable(activity!!,Constants.selectCarsImg(currentUnit,activity!!)))

            val latd = currentUnit.la!!.toDouble()
            val logd = currentUnit.lo!!.toDouble()
            /*MODIF DE L'ADRESSE DES VEHICULES*/
            loadAddress(mTxtAddress!!,latd,logd)
            val latlng = LatLng(latd,logd)
            /*MAJ DE LA POSITION SUR LA MAP*/
            val cameraPosition = CameraPosition.builder().target(latlng)
                    .zoom(getMaxZoomValue(mAllUnitsData!!.count)).build()
            mMap!!.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null)

            mLayoutInfo!!.visibility = View.VISIBLE
            initCounter(currentUnit)
            setDate(currentUnit)
            mRegisterCar!!.text = currentUnit.pl.toString()

            if (currentUnit.drlast_name!=null ||  currentUnit.drfirst_name!=null)
                mNameUser!!.text = currentUnit.drlast_name.toString() + " "+ currentUnit.drfirst_name
            else mNameUser!!.text = "N/A"
            mLatitude!!.text = currentUnit.la.toString()
            mLongitude!!.text = currentUnit.lo.toString()
            mTxtSpeed!!.text = currentUnit.s.toString()
            mNameCar!!.text = currentUnit.l.toString()

            mTxtOdo!!.text = (Math.rint(currentUnit.odo/1000.0)).toInt().toString()
            mTxtA!!.text = currentUnit.a.toString() + " m"
            mTxtSat!!.text = currentUnit.gpsage.toString()
            mTxtSim!!.text = currentUnit.gsmsig.toString()
            mTxtOrientation!!.text = "N( ${currentUnit.h} °)"
            mTxtBattery!!.text = "%.2f".format(currentUnit.bv/1000.0) + " V"

            mCheckIsConnected!!.setBackgroundResource(when(Constants.checkMoving(currentUnit,false)){
                "stop" -> R.drawable.cercle_disconnect
                "idle" -> R.drawable.cercle_idle
                "move" -> R.drawable.cercle_connect
                else -> R.drawable.cercle_off })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /*HIDE KEYBOARD*/
    private fun hideKeyboard() {
        // Clears the activity's search text, then hides the soft keyboard using the focused view's
        // window token. If no view has focus, the !! throws and the catch skips hiding the
        // keyboard.
        try {
            (activity as BaseActivity).clearSearch()
            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(activity!!.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        } catch (e: Exception) {
            e.stackTrace
        }

    }

    /**
     * A tap on an empty part of the map clears the toolbar title.
     */
    override fun onMapClick(latLng: LatLng) {
    (activity as BaseActivity).changeTextToolbar("",false)
    }

    /**
     * Reverse-geocodes the coordinates on an io thread with a plain HTTP GET and parses the whole
     * body as JSON. On the main thread, display_name goes into the given view; a missing key sets
     * empty text. Network and parse errors are only printed.
     */
    private fun loadAddress(textView: TextView,lat:Double,lon:Double){
        try {
            val url = "http://reverse.example/reverse.php?format=json&zoom=24&lat=$lat&lon=$lon"
            Observable.create(ObservableOnSubscribe<JSONObject> {
                it.onNext(JSONObject(URL(url).readText()))
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
                    .to(AutoDispose.with(AndroidLifecycleScopeProvider.from(this)).forObservable())
                    .subscribe({ textView.text = it.optString("display_name") }, { it.printStackTrace() })

        } catch (e:Exception){
            e.printStackTrace()
        }
    }
    /**
     * Runs once the map requested by setUpMapIfNeeded is ready. Marker and map clicks come to this
     * fragment, and the compass and traffic start off. The cluster manager is created with
     * RenderClusterInfoWindow and set as the camera idle listener, so it reclusters whenever the
     * camera stops.
     */
    override fun onMapReady(googleMap: GoogleMap){
        mMap=googleMap
        mMap!!.uiSettings.isCompassEnabled = false
        mMap!!.setOnMarkerClickListener(this)
        mMap!!.setOnMapClickListener(this)
        mMap!!.isTrafficEnabled=false
        mClusterManager = ClusterManager(activity!!, mMap!!)
        mClusterManager!!.setRenderer(RenderClusterInfoWindow(activity!!, mMap!!, mClusterManager!!))
        mMap!!.setOnCameraIdleListener(mClusterManager)


    }

    /**
     * Stores the new data and, only when the map and cluster manager already exist, clears and
     * redraws all markers. It then copies the units into mAllUnitsList and attaches both adapters,
     * which are created on this first access.
     */
    private fun updateView(allUnits: AllUnits){
        mProgressMap!!.visibility = View.GONE
        mAllUnitsData = allUnits
        if (mMap!=null && mClusterManager!=null) {
            mMap?.clear()
            mClusterManager?.clearItems()
            setUpMap(allUnits)
        }
        mAllUnitsList= ArrayList()
        for ( i in 0 until allUnits.allUnits.size)
            mAllUnitsList!!.add(i, allUnits.allUnits[i])
        mList!!.adapter = allUnitsAdapter
        mListUnits!!.adapter = allDetailUnitsAdapter
    }

    /**
     * Requests a garbage collection before each redraw, and skips the redraw until the map exists.
     */
    private fun pollingUnits(allUnits: AllUnits){
        System.gc()
        if (mMap!=null) {
            setUpMapFromPolling(allUnits)}
        }

    /**
     * For each polled unit, every marker in mAllMarkerInMap whose tag equals the unit's uid gets a
     * new icon for its current heading and moves to the new position. In clustered mode the
     * redrawn options are also added as a cluster item. Afterwards both adapters point at the
     * manager's allUnits and refresh, and mAllUnitsData follows, so taps read the same list.
     */
    private fun setUpMapFromPolling(updateUnits: AllUnits) {
        for ((index, units) in updateUnits.allUnits.withIndex()) {
            // Clustering counts as off when the user has no settings.
            val isClusterSettings = if (mUserInfo.settings!=null){
                mUserInfo!!.settings!!.clustering
            }else false
            val unitsAtIndex = updateUnits.allUnits[index]
            val point = LatLng(units.la!!.toDouble(), units.lo!!.toDouble())
            val labelData = if (mUserInfo.settings.obj_label_type == "label") units.l.toString() else units.pl.toString()
            var markerOptions = MarkerOptions()

            if (mAllMarkerInMap.size >0){
                for ((i, markerInMap) in mAllMarkerInMap.withIndex())
                    if (markerInMap.tag == unitsAtIndex.uid){
                        /*MAJ DE L'ANGLE DU VEHICULE*/
                        val marker = createMarkerBitmap(parentActivity, context!!, labelData, Constants.selectImgCarType(unitsAtIndex, activity!!, false), updateUnits.allUnits[index].h.toFloat())
                        if(isClusterSettings) markerOptions = MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromBitmap(marker))
                                .anchor(0.5f, 0.5f).title(index.toString())
                        mAllMarkerInMap[i].setIcon(BitmapDescriptorFactory.fromBitmap(marker))
                        mAllMarkerInMap[i].position=point
                    }
            }
            // markerOptions has a position only when a marker of this unit was redrawn above.
            if(isClusterSettings && markerOptions.position != null) setupClusterInMap(markerOptions)
        }

        // The adapters and mAllUnitsData change only when the manager holds a non-empty list.
        if (mUnitsManager.allUnits!=null && mUnitsManager.allUnits!!.allUnits!=null && mUnitsManager.allUnits!!.allUnits.size>0){
            try {
                allUnitsAdapter.allDataUnits = mUnitsManager.allUnits!!.allUnits
                allUnitsAdapter.notifyDataSetChanged()
                allDetailUnitsAdapter.allDataUnits = mUnitsManager.allUnits!!.allUnits
                allDetailUnitsAdapter.notifyDataSetChanged()
            } catch (er:Exception){
                er.printStackTrace()
            }
            mAllUnitsData = mUnitsManager.allUnits!!}
    }

    companion object {
        private const val TEXT_FRAGMENT="TEXT_FRAGMENT"

        /**
         * Creates the fragment with the text stored under TEXT_FRAGMENT in its arguments. Nothing
         * in this class reads that argument back.
         */
        fun newInstance(text: String): MainFragment{
            val fragment = MainFragment()
            val args = Bundle()
            args.putString(TEXT_FRAGMENT, text)
            fragment.arguments=args
            return fragment
        }
    }


     /**
      * Runs after onCreateView, so the view fields that settingsToolbar uses are already bound.
      * setHasOptionsMenu lets the fragment take part in the options menu.
      */
     override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
        settingsToolbar()
    }

    /**
     * Inflates fragment_main, binds the view fields, wires the click listeners and sets the
     * RecyclerView layout, then requests the map. Later code reads these fields with !!, so they
     * must be bound here first.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_main, container, false)
        slidingDrawer = rootView!!.findViewById(R.id.SlidingDrawer_1)
        mSpeedometer = rootView!!.findViewById(R.id.counter_speed)
        mRpm = rootView!!.findViewById(R.id.counter_rpm)
        mTempometer = rootView!!.findViewById(R.id.counter_temp)
        mFuelmeter = rootView!!.findViewById(R.id.counter_fuel)
        mTxtBattery = rootView!!.findViewById(R.id.id_batterie)
        mTxtAddress = rootView!!.findViewById(R.id.txt_adresse)
        floatingGeoloc = rootView!!.findViewById(R.id.fab_geoloc)
        floatingMaps = rootView!!.findViewById(R.id.fab_maps)
        floatingTrafic = rootView!!.findViewById(R.id.fab_trafic)
        floatingActionsMenu = rootView!!.findViewById(R.id.multiple_actions)
        // The menu button uses one color for its normal, pressed and ripple states.
        floatingActionsMenu!!.setMenuButtonColorNormal(Color.parseColor("#eb6a5a"))
        floatingActionsMenu!!.setMenuButtonColorPressed(Color.parseColor("#eb6a5a"))
        floatingActionsMenu!!.setMenuButtonColorRipple(Color.parseColor("#eb6a5a"))
        mListUnits = rootView!!.findViewById(R.id.list_units)
        mTxtUnits = rootView!!.findViewById(R.id.txt_units)
        mTxtOrientation = rootView!!.findViewById(R.id.txt_orientation)
        mImgCars = rootView!!.findViewById(R.id.img_cars)
        mLayoutMoreInfo = rootView!!.findViewById(R.id.more_data)
        mTxtCurrentDate = rootView!!.findViewById(R.id.show_date)

        //TXT_MORE_INFO
        mTxtAvgConsum = rootView!!.findViewById(R.id.avg_consum)
        mTxtOdometer = rootView!!.findViewById(R.id.odometer)
        mTxtTemperature = rootView!!.findViewById(R.id.temperature)
        mTxtEngineHours = rootView!!.findViewById(R.id.engine_hours)
        mTxtEngineSpeed = rootView!!.findViewById(R.id.engine_speed)
        mTxtFuelEconomy = rootView!!.findViewById(R.id.fuel_economy)
        mTxtFuelLevel = rootView!!.findViewById(R.id.fuel_level)
        mTxtUsedFuel = rootView!!.findViewById(R.id.used_fuel)

        mTxtSat = rootView!!.findViewById(R.id.id_sattelite)
        mTxtSim = rootView!!.findViewById(R.id.id_sim)
        mLayoutSelectMoreData = rootView!!.findViewById(R.id.show_more_data)
        mLayoutAllUnits = rootView!!.findViewById(R.id.layout_list_units)
        mSection = rootView!!.findViewById(R.id.section)
        mList = rootView!!.findViewById(R.id.list_car)
        mProgressMap = rootView!!.findViewById(R.id.loading_map)
        mLayoutInfo = rootView!!.findViewById(R.id.popup_info)
        mBtnClosePopup = rootView!!.findViewById(R.id.btn_close_descip)
        mRegisterCar = rootView!!.findViewById(R.id.matricule_car)
        mNameUser = rootView!!.findViewById(R.id.name_user)
        mLatitude = rootView!!.findViewById(R.id.id_latitude)
        mLongitude = rootView!!.findViewById(R.id.id_logitude)
        mTxtSpeed = rootView!!.findViewById(R.id.txt_speed)
        mNameCar = rootView!!.findViewById(R.id.type_car)
        mTxtOdo = rootView!!.findViewById(R.id.id_odo)
        mTxtA = rootView!!.findViewById(R.id.txt_a)
        mCheckIsConnected = rootView!!.findViewById(R.id.check_isconnected)
        mCloseSlider = rootView!!.findViewById(R.id.drawerHandle)

        mBtnClosePopup!!.setOnClickListener(this)
        mCloseSlider!!.setOnClickListener(this)
        mLayoutSelectMoreData!!.setOnClickListener(this)
        mList!!.onItemClickListener = this
        mSection!!.setOnClickListener(this)

        // The map settings dialog needs mMap. Before onMapReady, the !! throws and the error is
        // printed, but the menu still closes.
        floatingMaps!!.setOnClickListener {
            try {
                DialogUtil.showMapSettingsDialog(parentActivity, mMap!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            floatingActionsMenu!!.toggle(true)
        }
        // navigateToLocation catches its own errors, so the menu closes after every tap.
        floatingGeoloc!!.setOnClickListener {
            try {
                navigateToLocation(true)
                floatingActionsMenu!!.toggle(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The traffic layer toggles only once the map exists; the menu closes either way.
        floatingTrafic!!.setOnClickListener {
            try {
                if (mMap != null)
                    mMap!!.isTrafficEnabled = !mMap!!.isTrafficEnabled
                floatingActionsMenu!!.toggle(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val manager = LinearLayoutManager(activity)
        mListUnits!!.layoutManager = manager
        mListUnits!!.setHasFixedSize(true)
        // The map fragment is a child inside this layout, so the map can only be requested after
        // inflation.
        setUpMapIfNeeded()
        return rootView
    }

    /**
     * Gets the device location through getLocation, with this fragment as the listener. With a
     * location, it can jump and zoom to 20, and it adds the own-location marker if none exists.
     * When no location can be had, it shows the GPS error popup.
     */
    private fun navigateToLocation(isMoveCamera: Boolean) {
        try {
            val geoLocation = getLocation(parentActivity, this)
            if (geoLocation.isCanGetLocation && geoLocation.location!=null) {
                val latitude = geoLocation.location!!.latitude
                val longitude = geoLocation.location!!.longitude
                val latlng = LatLng(latitude, longitude)
                if (isMoveCamera) {
                    mMap!!.moveCamera(CameraUpdateFactory.newLatLng(latlng))
                    mMap!!.animateCamera(CameraUpdateFactory.zoomTo(20f))
                }
                // Added only while no reference is held. onLocationChanged moves this marker
                // afterwards, and onPause clears the reference.
                if(mLocalPosition==null)
                    mLocalPosition = mMap!!.addMarker(MarkerOptions().position(latlng).title("-1").icon(BitmapDescriptorFactory
                            .fromBitmap(getBitmapFromVectorDrawable(parentActivity, R.drawable.ic_navigation))))
            } else showPopupError()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Moves the own-location marker. Updates that arrive before navigateToLocation has added the
     * marker are ignored.
     */
    override fun onLocationChanged(locationMap: Location?) {
        if (locationMap!=null && mLocalPosition!=null){
            val latitude = locationMap.latitude
            val longitude = locationMap.longitude
            val latlng = LatLng(latitude, longitude)
            mLocalPosition!!.position=latlng
        }
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        Log.e("onStatusChanged","passed")
    }

    /**
     * Enabling a provider closes the GPS error popup if it is showing.
     */
    override fun onProviderEnabled(provider: String?) {
        if(popupError!=null && isPopupError) {
            popupError!!.dismiss()
            isPopupError=false
        }
    }

    override fun onProviderDisabled(provider: String?) {
        showPopupError()
    }

    /**
     * The isPopupError flag stops a second dialog from being built while one is up. The first
     * button closes the dialog and opens the system location settings; the second only closes it.
     * Both buttons reset the flag.
     */
    private fun showPopupError() {
        try {

            if(!isPopupError) {
                popupError = DialogUtil.showCustomAlertDialog(
                        parentActivity,
                        getString(R.string.gps_position_error),
                        View.OnClickListener { isPopupError = false
                            popupError!!.dismiss()
                            startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                        },
                        View.OnClickListener { isPopupError = false
                                             popupError!!.dismiss()
                        })
            }
            isPopupError = true
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Draws the drawable at its intrinsic size onto a new ARGB_8888 bitmap. Below Lollipop, the
     * drawable is first wrapped and mutated through DrawableCompat. Returns null when the resource
     * is not found.
     */
    private fun getBitmapFromVectorDrawable(context: Context, drawableId: Int):Bitmap? {
        var drawable = ContextCompat.getDrawable(context, drawableId)
        if (drawable==null)
            return null

        drawable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
             drawable
        else {
            DrawableCompat.wrap(drawable).mutate()
        }
        val bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888)
        bitmap?: return  null

        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Returns 11, 12, 13 or 14 as a Float, using the ClosedRange random extension below: 11 plus a
     * random int from 0 to 3.
     */
    private fun generateZoomValue():Float{
        return (11..14).random()
    }

    /**
     * Renders cluster items with the icon, position, title and centered anchor of their stored
     * MarkerOptions. They therefore look like unclustered markers, and their title still holds the
     * unit index.
     */
    private class RenderClusterInfoWindow(context: Context?, map: GoogleMap?, clusterManager: ClusterManager<UnitsCluster>?) : DefaultClusterRenderer<UnitsCluster>(context, map, clusterManager) {
        override fun onBeforeClusterItemRendered(item: UnitsCluster?, markerOptions: MarkerOptions?) {
            markerOptions!!.icon(item!!.markerOptions.icon)
            markerOptions.position(item.position)
            markerOptions.title(item.title)
            markerOptions.anchor(0.5f, 0.5f)
        }

        /**
         * A group is drawn as a cluster only when it has more than 3 items. Groups of 3 or fewer
         * show as single markers.
         */
        override fun shouldRenderAsCluster(cluster: Cluster<UnitsCluster>?): Boolean {
            return cluster!!.size > 3
        }

    }

    /**
     * Update dialog. The positive button opens this app's page in the store app; if no app handles
     * the market scheme, it opens the store's web page instead.
     */
    private fun showPopupVersion() {
        DialogUtil.showVersionDialog(parentActivity,
                parentActivity.getString(R.string.version_name), object : MaterialDialog.ButtonCallback() {

            override fun onPositive(dialog: MaterialDialog?) {
                val appPackageName = parentActivity.packageName
                try {
                    parentActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)))
                } catch (anfe: android.content.ActivityNotFoundException) {
                    parentActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)))
                }
            }
        }
        )
    }

    /**
     * Returns to the plain map view: hides the detail panel and all gauges, and shows the floating
     * menu again.
     */
    private fun showPopupMore() {
        mLayoutInfo!!.visibility = View.GONE
        mSpeedometer!!.visibility=View.GONE
        mFuelmeter!!.visibility=View.GONE
        mRpm!!.visibility=View.GONE
        mTempometer!!.visibility=View.GONE
        floatingActionsMenu!!.visibility = View.VISIBLE
    }

    /**
     * Treats ts as epoch milliseconds and formats it as dd-MM-yyyy HH:mm:ss in the user's
     * time_zone. If ts or the zone is missing, the previous text stays. An unknown zone id falls
     * back to GMT through TimeZone.getTimeZone.
     */
    private fun setDate(unit: units?){
        if(unit!=null && unit.ts!=null && mUserInfo.settings!=null && mUserInfo.settings!!.time_zone!=null){
            val timeZone = mUserInfo.settings!!.time_zone
            val stamp = Timestamp(unit.ts!!)
            val date = Date(stamp.time)
            val dateFormat = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
            dateFormat.timeZone = TimeZone.getTimeZone(timeZone)
            mTxtCurrentDate!!.text = dateFormat.format(date).toString()
        }


    }

    /**
     * The speed gauge always shows the unit's speed. The other gauges and the section arrow appear
     * only when extra contains one of CAN, eh, ect or fcr as plain text. Otherwise they are
     * hidden, and the arrow is set INVISIBLE so it keeps its layout space.
     */
    private fun initCounter(unit: units){
        mSpeedometer!!.visibility=View.VISIBLE
        mSpeedometer!!.setValue(unit.s.toFloat(), true)
        val extra=unit.extra
        if (extra!=null && (extra.contains("CAN") ||extra.contains("eh")||extra.contains("ect") ||
                        extra.contains("fcr"))) {
            mTempometer!!.visibility=View.VISIBLE
            mFuelmeter!!.visibility=View.VISIBLE
            mRpm!!.visibility=View.VISIBLE
            mSection!!.visibility = View.VISIBLE
            initDataCounter(extra,unit)
        }else{
            mTempometer!!.visibility=View.GONE
            mFuelmeter!!.visibility=View.GONE
            mRpm!!.visibility=View.GONE
            mLayoutMoreInfo!!.visibility = View.GONE
            mSection!!.visibility = View.INVISIBLE
        }
    }

    /**
     * Removes every backslash so escaped JSON can be parsed into Extra, then fills the gauges and
     * text rows from its can part. A missing can, rpm or flev1 throws here, and the callers catch
     * it.
     */
    private fun initDataCounter(extra:String,unit: units){
        val extraJson = extra.replace("\\", "")
        val sample = GsonBuilder().create().fromJson(extraJson, Extra::class.java)
        mRpm!!.setValue(sample!!.can!!.rpm!!.toFloat(), true)
        mTempometer!!.setValue(sample.can!!.ect.toFloat(), true)
        // The fuel level is scaled by 5 for the gauge, so a flev1 of 40 gives 200.
        val value = sample.can!!.flev1!!.toFloat() * 500 / 100
        mFuelmeter!!.setValue(value, true)
        mTxtFuelEconomy!!.text = getString(R.string.fuel_economy,sample.can!!.feco + " KM/L")
        mTxtOdometer!!.text =  getString(R.string.odometer,sample.can!!.dist+ " KM")
        mTxtTemperature!!.text = getString(R.string.temperature,sample.can!!.ect.toString() +" °C")
        mTxtAvgConsum!!.text = getString(R.string.avg_consum,sample.can!!.fcr+ " L/100 km")
        mTxtEngineSpeed!!.text = getString(R.string.engine_speed,sample.can!!.rpm+" RPM")
        mTxtEngineHours!!.text = getString(R.string.engine_hours,sample.can!!.eh+" H")
        mTxtFuelLevel!!.text = getString(R.string.fuel_level,sample.can!!.flev1+" %")
        mTxtUsedFuel!!.text = getString(R.string.used_fuel,sample.can!!.tfusd+" L")

    }

    /**
     * Toggles the CAN section, rotating the arrow to 180 degrees while open and back to 0 when
     * closed.
     */
    private fun showSectionData(){
        if (!mSectionOpened) {
            mLayoutMoreInfo!!.visibility = View.VISIBLE
            mSection!!.rotation= 180f
            mSectionOpened=true
        } else {
            mLayoutMoreInfo!!.visibility = View.GONE
            mSectionOpened=false
            mSection!!.rotation= 0f
        }
    }

    /**
     * Picks the detail-view zoom from the unit count: more than 100 gives 21, 50 to 100 gives 19,
     * and fewer than 50 gives 17.
     */
    private fun getMaxZoomValue(count:Int):Float{
        if (count>100)
            return 21f
        else if (50 <= count && 100 >= count)
            return 19f
        else
            return 17f
    }
}

/* Random value within the range, both ends included */
fun ClosedRange<Int>.random(): Float = (start + Random().nextInt(endInclusive - start + 1)).toFloat()
