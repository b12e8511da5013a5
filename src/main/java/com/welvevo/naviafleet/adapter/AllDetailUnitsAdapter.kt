/*
 * Shows a list of units as item_units rows in a RecyclerView. onBindViewHolder hands each row to
 * ViewHolder.bindView. bindView fills the text fields from the unit at that position and picks the
 * icon and status circle through Constants. It then starts a background reverse-geocode through
 * loadAddress and writes the formatted timestamp through setDate. The user's settings are read
 * from SharePreferences once, on first use, and shared by every row's date.
 */
package com.welvevo.naviafleet.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.welvevo.naviafleet.R
import com.welvevo.naviafleet.models.units
import com.welvevo.naviafleet.utils.Constants
import com.welvevo.naviafleet.utils.JsonParser
import com.welvevo.naviafleet.utils.SharePreferences

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import org.json.JSONException

class AllDetailUnitsAdapter(internal var mContext: Context, internal var allDataUnits: List<units>?) : RecyclerView.Adapter<AllDetailUnitsAdapter.ViewHolder>() {

    /**
     * Read lazily on the first setDate call and then cached, so changes to the stored user made
     * later are not seen by this adapter instance.
     */
    private val mUserInfo by lazy {
        SharePreferences(mContext).user
    }


    /**
     * Formats the current moment in the device's default time zone each time it is read.
     */
    private val dateTime: String
        get() {
            val dateFormat = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
            val date = Date()
            return dateFormat.format(date)
        }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_units, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(position)
    }

    override fun getItemCount(): Int {
        // A null or empty list counts as zero rows, so bindView is never reached for it.
        return if (allDataUnits != null && !allDataUnits!!.isEmpty()) {
            allDataUnits!!.size
        } else 0
    }

    /**
     * Item ids are the positions themselves, so an id follows the slot and not the unit shown in
     * it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    /**
     * Inner so that bindView can read the adapter's allDataUnits and mContext directly.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var nameCar: TextView
        var matriculeCar: TextView
        var nameUser: TextView
        var icon: ImageView
        private val mTxtSpeed: TextView


        var mTxtLatitude: TextView
        var mTxtLongitude: TextView
        var mTxtSattelite: TextView
        private var mTxtAddress: TextView

        var mTxtSim: TextView
        var mTxtBattrie: TextView

        var mTxtAngle: TextView
        var mTxtA: TextView
        var mTxtOdO: TextView
        var mCurrentDate: TextView


        var layoutImg: LinearLayout

        var mBtnShareUnits: ImageView


        /**
         * Views are looked up once per holder and reused on every later bind of this recycled row.
         */
        init {
            nameCar = itemView.findViewById(R.id.type_car)
            matriculeCar = itemView.findViewById(R.id.matricule_car)
            nameUser = itemView.findViewById(R.id.name_user)

            icon = itemView.findViewById(R.id.img_cars)
            mTxtSpeed = itemView.findViewById(R.id.txt_speed)

            mTxtLatitude = itemView.findViewById(R.id.id_latitude)
            mTxtLongitude = itemView.findViewById(R.id.id_logitude)
            mTxtSattelite = itemView.findViewById(R.id.id_sattelite)
            mTxtAddress = itemView.findViewById(R.id.txt_adresse)


            mTxtSim = itemView.findViewById(R.id.id_sim)
            mTxtBattrie = itemView.findViewById(R.id.id_batterie)


            mTxtAngle = itemView.findViewById(R.id.txt_rotation)
            mTxtA = itemView.findViewById(R.id.txt_a)
            mTxtOdO = itemView.findViewById(R.id.id_odo)
            mCurrentDate = itemView.findViewById(R.id.show_date)


            layoutImg = itemView.findViewById(R.id.check_isconnected)

            mBtnShareUnits = itemView.findViewById(R.id.btn_share)


        }

        fun bindView(position: Int) {

            if (allDataUnits != null && !allDataUnits!!.isEmpty()) {
                mTxtSpeed.text = "${ allDataUnits!![position].s}"
                nameCar.text = "${ allDataUnits!![position].l}"
                matriculeCar.text = "${ allDataUnits!![position].pl}"

                // Either name part is enough to show the driver; a missing part is interpolated by
                // the string template as the text null.
                if (allDataUnits!![position].drlast_name != null || allDataUnits!![position].drfirst_name != null) {
                    nameUser.text = "${ allDataUnits!![position].drlast_name} ${allDataUnits!![position].drfirst_name}"
                } else {
                    nameUser.text = "N/A"
                }


                mTxtLatitude.text = "${ allDataUnits!![position].la}"
                mTxtLongitude.text = "${ allDataUnits!![position].lo}"
                mTxtAngle.text = "N(${ allDataUnits!![position].h}°)"
                mTxtA.text = "${ allDataUnits!![position].a} m"
                // bv is divided by 1000 and shown with two decimals in the default locale, e.g.
                // 12340 gives "12.34 V".
                mTxtBattrie.text = String.format("%.2f", allDataUnits!![position].bv / 1000.00) + " V"
                mTxtSim.text = "${ allDataUnits!![position].gsmsig}"
                mTxtSattelite.text = "${ allDataUnits!![position].gpsage}"
                // odo is divided by 1000 and rounded with rint, which sends halves to the even
                // neighbour: 12500 gives 12 and 12600 gives 13.
                mTxtOdO.text = "${Math.rint(allDataUnits!![position].odo / 1000.0).toInt()}"
                icon.setImageDrawable(ContextCompat.getDrawable(mContext, Constants.selectCarsImg(allDataUnits!![position], mContext)))
                try {

                    // Any status string other than the three listed falls to the off circle. If
                    // checkMoving throws, the background stays as it was, which on a recycled row
                    // is the previous unit's circle.
                    when (Constants.checkMoving(allDataUnits!![position], false)) {
                        "stop" -> layoutImg.setBackgroundResource(R.drawable.cercle_disconnect)
                        "move" -> layoutImg.setBackgroundResource(R.drawable.cercle_connect)
                        "idle" -> layoutImg.setBackgroundResource(R.drawable.cercle_idle)
                        else -> layoutImg.setBackgroundResource(R.drawable.cercle_off)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Only starts the lookup; the address text is written later on the main thread, if
                // at all.
                loadAddress(allDataUnits!![position].la!!.toDouble(), allDataUnits!![position].lo!!.toDouble(), mTxtAddress)
            }
            // The time is written only when ts and the user's time_zone are both set. Otherwise
            // the row's date is left empty.
            setDate(allDataUnits!![position], mCurrentDate)

            // The listener is replaced on every bind and captures this bind's position. It shares
            // the label, plate and a map query built from lat and lon through the system chooser.
            mBtnShareUnits.setOnClickListener { v ->
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_TEXT, "${allDataUnits!![position].l} - ${ allDataUnits!![position].pl} ${mContext.getString(R.string.test_to_sahre)}z=12&t=m&q=loc:${allDataUnits!![position].la}+${ allDataUnits!![position].lo}")
                sendIntent.type = "text/plain"
                mContext.startActivity(Intent.createChooser(sendIntent, mContext.resources.getText(R.string.send)))
            }


        }
    }


    /**
     * The field is cleared first so a recycled row never keeps the previous unit's date. ts goes
     * to Timestamp as milliseconds since the epoch. An unrecognised time_zone id makes
     * TimeZone.getTimeZone fall back to GMT.
     */
    private fun setDate(unit: units?, mTxtCurrentDate: TextView) {

        mTxtCurrentDate.text = ""
        if (unit?.ts != null) {
            if (mUserInfo?.settings != null){
                if (mUserInfo?.settings?.time_zone != null) {
                    val stamp = Timestamp(unit.ts!!)
                    val dateCurrent = Date(stamp.time)
                    val sdfCurrent = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")

                    sdfCurrent.timeZone = TimeZone.getTimeZone(mUserInfo?.settings?.time_zone)

                    mTxtCurrentDate.text = "" + sdfCurrent.format(dateCurrent)
                }
            }

        }

    }


    /**
     * The returned Disposable is not kept, so the request always runs to completion. It writes
     * into the TextView it was given only while that view still waits for this URL: a row bound
     * again to another unit meanwhile keeps the newer address.
     */
    @SuppressLint("CheckResult")
    fun loadAddress(lat: Double, lon: Double, textAdresse: TextView) {
        // The coordinates are appended with Double's default toString, so no rounding or locale
        // formatting is applied.
        val URL: String = "https://ra.geo-lookup.example/reverse.php?format=json&zoom=24&lat=" + lat + "&lon=" + lon
        // The tag records the newest request for this view, and the result handler compares
        // against it.
        textAdresse.tag = URL

                // The fetch runs on the io scheduler and the result is delivered on the main
                // thread, where touching the TextView is allowed.
                Observable.fromCallable { JsonParser().getJSONFromUrl(URL) }.observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({

                            // A null response or a tag that now holds another URL is ignored. The
                            // view then keeps its current text, which on a reused row may still be
                            // the earlier address.
                            if (it != null && textAdresse.tag == URL) {
                                try {
                                    val address = it.getString("display_name").toString()
                                    if (address != null) {
                                        // Re-decode the address bytes as UTF-8
                                        val byteString = address.toByteArray(Charset.forName("ISO-8859-1"))
                                        // String(ByteArray) decodes with the platform default
                                        // charset, which is UTF-8 on Android.
                                        val utf8Address = String(byteString)
                                        // fromHtml turns HTML entities in the name into
                                        // characters, and toString drops any styling spans.
                                        val result = android.text.Html.fromHtml(utf8Address)
                                        textAdresse.text = result.toString()
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                } catch (e: UnsupportedEncodingException) {
                                    e.printStackTrace()
                                }

                            }
                        },{

                            // Network or parsing failures thrown by the callable end here; they
                            // are only logged, and the address text stays unchanged.
                            it.printStackTrace()
                        })


    }


}
