/*
 * Lets the user pick a unit, a date and a start and end time, then fetches that unit's history and
 * opens a history screen with the result. onCreateView binds the views and makes this fragment the
 * listener for clicks, touches and text changes. onActivityCreated fills the date with today and
 * builds the "l - pl" unit labels from the UnitsManager cache, or calls getUnits to fetch them
 * when the cache is empty. The labels in units, the adapter and filterData are shared state that
 * the touch and TextWatcher callbacks rebuild the dropdown from. The show button maps the typed
 * label back to a unit id, calls HistoryManager.getHistory, stores the parsed History and pushes
 * HistoryFragment, while the date field sits in a companion property so the nested date dialog can
 * write to it.
 */
package com.welvevo.naviafleet.fragment

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.SwitchCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.google.gson.GsonBuilder
import com.welvevo.naviafleet.R
import com.welvevo.naviafleet.activities.BaseActivity
import com.welvevo.naviafleet.activities.MainActivity
import com.welvevo.naviafleet.managers.HistoryManager
import com.welvevo.naviafleet.managers.UnitsManager
import com.welvevo.naviafleet.models.AllUnits
import com.welvevo.naviafleet.models.ErrorResponse
import com.welvevo.naviafleet.models.History
import com.welvevo.naviafleet.models.UserInfo
import com.welvevo.naviafleet.models.units
import com.welvevo.naviafleet.network.ParamsNetwork
import com.welvevo.naviafleet.network.provides.history.HistoryProvider
import com.welvevo.naviafleet.network.provides.units.UnitsProvider
import com.welvevo.naviafleet.ui.RippleView
import com.welvevo.naviafleet.utils.Constants
import com.welvevo.naviafleet.utils.DialogUtil
import com.welvevo.naviafleet.utils.GUIUtils
import com.welvevo.naviafleet.utils.SharePreferences
import com.welvevo.naviafleet.utils.playbackSettingsEvent
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

class ParamsFragment : BaseFragment(), View.OnClickListener, TextWatcher, View.OnTouchListener {

    /**
     * Obtained from UnitsManager.getInstance on first use; its allUnits cache is read by
     * onActivityCreated and the show button, and written by getUnits.
     */
    private val mUnitsManager: UnitsManager by lazy {
        UnitsManager.getInstance(UnitsProvider())
    }
    /**
     * Filled in the same index order as units, so index i in both refers to the same unit.
     */
    private var allUnitsList: ArrayList<units>? = null
    /**
     * Read lazily from SharePreferences on first access, so the fragment must be attached by then;
     * when it is null, getUnits does nothing and the history request is not sent.
     */
    private val mUserInfo: UserInfo?  by lazy {
        SharePreferences(activity).getUser()
    }
    private val mHistoryManager: HistoryManager by lazy {
        HistoryManager.getInstance(HistoryProvider())
    }

    private var mProgressBar: ProgressBar? = null
    private var mTxtStartHour: TextView? = null
    private var mTxtEndHour: TextView? = null
    /**
     * Stays null until labels exist; afterTextChanged and onTouch only rebuild the dropdown when
     * it is non-null.
     */
    private var adapter: ArrayAdapter<*>? = null

    /**
     * One "l - pl" label per unit, in server order; these strings are both what the dropdown shows
     * and what the show button compares the typed text against.
     */
    private var units: Array<String>? = null
    private var autoCompleteTextView: AutoCompleteTextView? = null
    private var mLayoutUnits: LinearLayout? = null

    private var mShouldAnimateSwitch: SwitchCompat? = null
    /**
     * Written only when a label matches the typed text, and the history request is sent only in
     * that case.
     */
    private var selectedUnitId: Int = 0
    private var mShowHistory: RippleView? = null

    private var isClickedSpinner: Boolean? = false


    /**
     * Default window covering the whole day; the time pickers replace these strings and getHistory
     * sends whatever they hold.
     */
    private var startTime: String = "00:00"
    private var endTime: String = "23:59"
    /**
     * Backing list for every adapter the callbacks build; it is cleared and refilled rather than
     * replaced.
     */
    private var filterData: ArrayList<String>? = ArrayList()

    /**
     * The date view is stored in the companion property, so it must be bound here before getDate
     * or populateSetDate run. Both the text field and the layout around it get the touch listener,
     * so touching either one reopens the full unit list.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.parametre_fragment, container, false)
        mTxtDate = view.findViewById(R.id.edt_date)
        mTxtEndHour = view.findViewById(R.id.edt_heure)
        mTxtStartHour = view.findViewById(R.id.start_heure)
        mProgressBar = view.findViewById(R.id.progress_history)
        mShouldAnimateSwitch = view.findViewById(R.id.should_animate)
        mShowHistory = view.findViewById(R.id.afficher)
        autoCompleteTextView = view.findViewById(R.id.edt_unity)
        mLayoutUnits = view.findViewById(R.id.layout_select_units)
        autoCompleteTextView!!.addTextChangedListener(this)
        // Picking a suggestion only hides the keyboard; the unit id is resolved later from the
        // text when the show button is pressed.
        autoCompleteTextView!!.onItemClickListener = AdapterView.OnItemClickListener { _, _, _, _ -> GUIUtils.hideKeyboard(activity!!) }
        autoCompleteTextView!!.setOnTouchListener(this)
        mLayoutUnits!!.setOnTouchListener(this)
        mTxtDate!!.setOnClickListener(this)
        mTxtEndHour!!.setOnClickListener(this)
        mTxtStartHour!!.setOnClickListener(this)
        mShowHistory!!.setOnClickListener(this)
        return view

    }


    /**
     * Passes the params-history title string to hideToolbarAction each time the fragment is
     * refreshed.
     */
    override fun onRefreshFragment() {
        (activity as BaseActivity).hideToolbarAction(activity!!.resources.getString(R.string.prams_history))
    }


    /**
     * Runs after onCreateView, so getDate can write into the already bound date view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
        getDate()

        (activity as BaseActivity).hideToolbarAction(activity!!.resources.getString(R.string.prams_history))

        val allUnits = mUnitsManager.allUnits
        if (allUnits != null) {
            // One empty slot per unit, then filled below; for example, three cached units give
            // three labels.
            units = Array(allUnits.allUnits.size) { "" }
            allUnitsList = ArrayList()

            for (i in allUnits.allUnits.indices) {
                units!![i] = allUnits.allUnits[i].l + " - " + allUnits.allUnits[i].pl
                allUnitsList!!.add(i, allUnits.allUnits[i])
            }
            if (units != null)
                if (units!!.size == 1)
                    // With exactly one unit it is prefilled; setText fires this fragment's
                    // TextWatcher methods, which already see the filled units array.
                    autoCompleteTextView!!.setText(units!![0])

            // This adapter is stored but not attached to the view here; the view gets an adapter
            // only from the touch or text callbacks.
            adapter = ArrayAdapter(activity!!, android.R.layout.simple_list_item_1, units!!)
        } else {
            // No cached list: offline shows the internet dialog, otherwise the list is fetched.
            if (!Constants.isNetworkAvailable(activity!!)) {
                DialogUtil.showInternetProblemDialog(parentActivity)
            } else {
                getUnits()
            }
        }
        // Shows the end time that the request sends until the end picker is confirmed.
        mTxtEndHour!!.text = endTime
    }

    // The current time as HH:mm, using 24-hour "HH", for example "14:07". The getter builds a new
    // formatter on each read.
    private val timeNow: String
        get() {
            val c = Calendar.getInstance()
            val df = SimpleDateFormat("HH:mm")
            return df.format(c.time)
        }

    /**
     * The request runs on the io scheduler and its result is handled on the main thread, and
     * AutoDispose ends the subscription with the fragment's lifecycle. A successful body is parsed
     * with Gson into AllUnits and cached in UnitsManager before the labels are built, so later
     * visits take the cache path in onActivityCreated. A non-successful response is parsed as
     * ErrorResponse and shown through ParamsNetwork; a stream error hides the progress bar and
     * shows the internet dialog.
     */
    private fun getUnits() {
        if (mUserInfo != null) {
            // The progress bar is shown on subscribe and hidden again at the start of both the
            // success and the error handler.
            mUnitsManager.getUnits(mUserInfo!!.api_token, "android")
                    .doOnSubscribe { mProgressBar!!.visibility = View.VISIBLE }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(AutoDispose.with(AndroidLifecycleScopeProvider.from(this)).forObservable())
                    .subscribe({ response ->
                        mProgressBar!!.visibility = View.GONE
                        if (response != null) {
                            if (response.isSuccessful) {
                                val gson = GsonBuilder().create()
                                val responseData = gson.fromJson(response.body()!!.charStream(), AllUnits::class.java)
                                mUnitsManager.allUnits = responseData
                                units = Array(responseData!!.allUnits.size) { "" }
                                allUnitsList = ArrayList()
                                if (responseData.allUnits != null)
                                    // Any exception while building the labels is only printed, and
                                    // the dropdown is still shown afterwards.
                                    try {
                                        for (i in responseData.allUnits.indices) {
                                            allUnitsList!!.add(i, responseData.allUnits[i])
                                            units!![i] = responseData.allUnits[i].l + " - " + responseData.allUnits[i].pl
                                        }
                                        if (units != null)
                                            if (units!!.size == 1)
                                                autoCompleteTextView!!.setText(units!![0])


                                        // This path uses the item_cars row layout, while the cache
                                        // path and the callbacks use simple_list_item_1; the
                                        // callbacks replace this adapter on the next touch or
                                        // edit.
                                        adapter = ArrayAdapter(activity!!, R.layout.item_cars, units!!)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                autoCompleteTextView!!.showDropDown()
                            } else {
                                val gson = GsonBuilder().create()
                                val errorResponse = gson.fromJson(response.errorBody()!!.charStream(), ErrorResponse::class.java)
                                ParamsNetwork.showErrorMessage(parentActivity, errorResponse)
                            }
                        }
                    }, {
                        mProgressBar!!.visibility = View.GONE
                        DialogUtil.showInternetProblemDialog(parentActivity)
                    })


        }

    }

    override fun onResumeFragment() {
        super.onResumeFragment()
        (activity as BaseActivity).hideToolbarAction(activity!!.resources.getString(R.string.prams_history))
    }

    override fun onResume() {
        super.onResume()
        playbackSettingsEvent()
    }

    /**
     * Handles the date field, both time fields and the show button, chosen by view id.
     */
    override fun onClick(v: View) {
        var hour: Int
        var minute: Int
        val newFragment: DialogFragment
        val apiVersion = android.os.Build.VERSION.SDK_INT
        val calendar = Calendar.getInstance()
        when (v.id) {
            R.id.edt_date -> {
                // The dialog writes its result through the companion populateSetDate, not through
                // this instance.
                newFragment = SelectDateFragment()
                newFragment.show(fragmentManager!!, "DatePicker")
            }

            // The field first shows the current startTime; the picker opens at the current clock
            // time in 24-hour mode rather than at the stored value.
            R.id.start_heure -> {
                mTxtStartHour!!.text = startTime
                hour = calendar.get(Calendar.HOUR_OF_DAY)
                minute = calendar.get(Calendar.MINUTE)
                val mTimePickerDialog = TimePickerDialog(v.context, R.style.TimePickerTheme, TimePickerDialog.OnTimeSetListener { view, hourOfDay, minuteOfHour ->
                    val minuteString: String
                    val hourString: String
                    // Both parts are zero-padded to two digits, so picking 9 and 5 gives "09:05".
                    minuteString = if (minuteOfHour < 10) "0$minuteOfHour" else "" + minuteOfHour
                    hourString = if (hourOfDay < 10) "0$hourOfDay" else "" + hourOfDay
                    startTime = hourString + ":" + minuteString
                    mTxtStartHour!!.text = hourString + ":" + minuteString
                }, hour, minute, true)
                // White dialog background from Lollipop on, transparent below it; the same choice
                // is made for the end picker and the date dialog.
                if (apiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    mTimePickerDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
                } else {
                    mTimePickerDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                }
                mTimePickerDialog.setTitle("")
                mTimePickerDialog.show()
            }
            // Same as the start picker but writes endTime and the end field.
            R.id.edt_heure -> {
                hour = calendar.get(Calendar.HOUR_OF_DAY)
                minute = calendar.get(Calendar.MINUTE)
                val mTimePickerDialog = TimePickerDialog(v.context, R.style.TimePickerTheme, TimePickerDialog.OnTimeSetListener { view, hourOfDay, minuteOfHour ->
                    val minuteString: String
                    val hourString: String
                    minuteString = if (minuteOfHour < 10) "0$minuteOfHour" else "" + minuteOfHour
                    hourString = if (hourOfDay < 10) "0$hourOfDay" else "" + hourOfDay
                    endTime = hourString + ":" + minuteString
                    mTxtEndHour!!.text = hourString + ":" + minuteString
                }, hour, minute, true)
                if (apiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    mTimePickerDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
                } else {
                    mTimePickerDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                }
                mTimePickerDialog.setTitle("")
                mTimePickerDialog.show()
            }
            // The typed text must be non-empty; a blank field shows the problem_select_unit alert
            // and sends nothing.
            R.id.afficher -> {
                if (autoCompleteTextView!!.text.toString() != null)
                    if (autoCompleteTextView!!.text.toString().length > 0) {
                        mProgressBar!!.visibility = View.VISIBLE
                        GUIUtils.hideKeyboard(activity!!)

                        // The unit list is cached by onActivityCreated or a successful getUnits
                        // response; offline it may never have been loaded.
                        val historyUnits = mUnitsManager.allUnits
                        var isUnitFound = false
                        if (historyUnits != null) for (i in historyUnits.allUnits.indices) {
                            // Rebuilds the "l - pl" label used in the dropdown. The typed text
                            // must match it exactly, including the " - " separator, to choose a
                            // unit id. If no label matches, no unit is chosen.
                            val unitLabel = historyUnits.allUnits[i].l + " - " + historyUnits.allUnits[i].pl
                            if (unitLabel == autoCompleteTextView!!.text.toString()) {
                                selectedUnitId = historyUnits.allUnits[i].id
                                isUnitFound = true
                            }
                        }

                        // The network is checked after matching: offline always gets the internet
                        // dialog, and online without a match gets the select-unit alert.
                        if (Constants.isNetworkAvailable(activity!!)) {
                            if (!isUnitFound) {
                                mProgressBar!!.visibility = View.GONE
                                DialogUtil.showCustomAlertDialog(parentActivity, getString(R.string.problem_select_unit))
                            } else if (mUserInfo != null) {
                                // The field holds dd/MM/yyyy, and the request gets the same value
                                // with dashes instead of slashes.
                                val date = stringToDate(mTxtDate!!.text.toString())

                                // Unlike getUnits, this chain adds no subscribeOn of its own; the
                                // results are still handled on the main thread and disposed with
                                // the lifecycle.
                                mHistoryManager.getHistory(date, startTime, endTime, selectedUnitId.toString(), mUserInfo!!.api_token)
                                        .doOnSubscribe { mProgressBar!!.visibility = View.VISIBLE }
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .to(AutoDispose.with(AndroidLifecycleScopeProvider.from(this)).forObservable())
                                        .subscribe({ response ->
                                            mProgressBar!!.visibility = View.GONE
                                            if (response != null) {
                                                if (response.isSuccessful) {
                                                    val gson = GsonBuilder().create()
                                                    val history = gson.fromJson(response.body()!!.charStream(), History::class.java)
                                                    // The History is cached in HistoryManager before
                                                    // HistoryFragment is pushed, and HistoryFragment
                                                    // gets the label, the two time texts, the date text
                                                    // and the animate switch state.
                                                    mHistoryManager.allHistory = history
                                                    (activity as MainActivity).pushFragments((activity as MainActivity).getmCurrentPosition(), HistoryFragment.newInstance(autoCompleteTextView!!.text.toString(), mTxtStartHour!!.text.toString(), mTxtEndHour!!.text.toString(), mTxtDate!!.text.toString(), mShouldAnimateSwitch!!.isChecked), true, true)
                                                } else {
                                                    val gson = GsonBuilder().create()
                                                    val errorResponse = gson.fromJson(response.errorBody()!!.charStream(), ErrorResponse::class.java)
                                                    ParamsNetwork.showErrorMessage(parentActivity, errorResponse)
                                                }
                                            }
                                        }, {
                                            mProgressBar!!.visibility = View.GONE
                                            DialogUtil.showInternetProblemDialog(parentActivity)
                                        })
                            } else
                                mProgressBar!!.visibility = View.GONE
                        } else {
                            mProgressBar!!.visibility = View.GONE
                            DialogUtil.showInternetProblemDialog(activity)
                        }
                    } else
                        DialogUtil.showCustomAlertDialog(parentActivity, getString(R.string.problem_select_unit))
                else
                    DialogUtil.showCustomAlertDialog(parentActivity, getString(R.string.problem_select_unit))
            }
        }
    }


    /**
     * Appends all labels to filterData without clearing it and attaches a new adapter with a
     * threshold of one character. afterTextChanged runs next, clears the list and keeps only the
     * matching labels, so the dropdown the user ends up seeing is filtered.
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        try {
            if (units != null) {
                for (i in units!!.indices) {
                    filterData!!.add(units!![i])
                }
                adapter = ArrayAdapter(activity!!, android.R.layout.simple_list_item_1, filterData!!)
                autoCompleteTextView!!.showDropDown()
                autoCompleteTextView!!.setAdapter<ArrayAdapter<*>>(adapter)
                autoCompleteTextView!!.threshold = 1
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(editable: Editable) {
        // The dropdown is closed first and reopened only after the new adapter is built, so it
        // never shows the stale list.
        autoCompleteTextView!!.dismissDropDown()
        if (filterData != null)
            filterData!!.clear()
        if (adapter != null) {

            if (units != null) {
                // Keep the units starting with the typed text, or all of them when the text is blank
                for (i in units!!.indices) {
                    val text = units!![i].toLowerCase()
                    // The match is case-insensitive and on the label's start; with labels "A - x"
                    // and "B - y", typing "b" keeps only "B - y", and blank or whitespace-only
                    // text keeps every label.
                    if (text.startsWith(editable.toString().toLowerCase()) || editable.toString().trim { it <= ' ' }.isEmpty()) {
                        filterData!!.add(units!![i])
                    }
                }
                adapter = ArrayAdapter(activity!!, android.R.layout.simple_list_item_1, filterData!!)
            } else
                adapter = ArrayAdapter(activity!!, android.R.layout.simple_list_item_1, filterData!!)
            autoCompleteTextView!!.showDropDown()
            autoCompleteTextView!!.setAdapter<ArrayAdapter<*>>(adapter)
            autoCompleteTextView!!.threshold = 1
        }
    }

    /**
     * Reloads filterData with every label and reopens the dropdown on each touch. Returning false
     * leaves the event unconsumed, so the view still handles the touch itself.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        isClickedSpinner = true
        if (filterData != null)
            filterData!!.clear()
        if (adapter != null) {

            if (units != null) {
                for (i in units!!.indices) {
                    filterData!!.add(units!![i])
                }
                adapter = ArrayAdapter(activity!!, android.R.layout.simple_list_item_1, filterData!!)
            } else
                adapter = ArrayAdapter(activity!!, android.R.layout.simple_list_item_1, filterData!!)
            autoCompleteTextView!!.showDropDown()
            autoCompleteTextView!!.setAdapter<ArrayAdapter<*>>(adapter)
            autoCompleteTextView!!.threshold = 1
        }

        return false
    }

    override fun updateToolbar() {

    }

    /**
     * Each "/" is treated as a literal regex and replaced, so dd/MM/yyyy becomes dd-MM-yyyy.
     */
    private fun stringToDate(date: String): String {
        return date.replace("/".toRegex(), "-")

    }

    /**
     * Opens a date picker at today's date and writes the chosen date into the shared date field.
     */
    class SelectDateFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

            val c = Calendar.getInstance()
            val year = c.get(Calendar.YEAR)
            val month = c.get(Calendar.MONTH)
            val day = c.get(Calendar.DATE)
            val dialog = DatePickerDialog(activity!!, R.style.TimePickerTheme, this, year, month, day)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))

            else
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            return dialog
        }

        override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
            // DatePickerDialog reports months from 0, so one is added before formatting; January
            // arrives as 0 and is written as "01".
            populateSetDate(year, month + 1, day)
        }

    }


    companion object {
        /**
         * Shared by every instance of this fragment; each onCreateView overwrites it with the
         * newest view, and getDate and populateSetDate both require it to be set.
         */
        private var mTxtDate: TextView? = null

        fun newInstance(text: String): ParamsFragment {

            return ParamsFragment()
        }


        /**
         * Expects a month from 1 to 12 and writes dd/MM/yyyy with two-digit day and month, so day
         * 7 and month 3 become "07" and "03".
         */
        fun populateSetDate(year: Int, month: Int, day: Int) {
            var monthString = month.toString()
            var dayString = day.toString()

            if (month < 10) {
                monthString = "0$month"
            }
            if (day < 10) {
                dayString = "0$day"
            }


            mTxtDate!!.text = "$dayString/$monthString/$year"

        }

        /**
         * Writes today in the same dd/MM/yyyy form; Calendar.MONTH starts at 0, so month + 1 is
         * used both for the text and for the padding test.
         */
        fun getDate() {

            val c = Calendar.getInstance()
            val year = c.get(Calendar.YEAR)
            val month = c.get(Calendar.MONTH)
            val day = c.get(Calendar.DATE)
            var monthString = (month + 1).toString()
            var dayString = day.toString()
            if (month + 1 < 10) {
                monthString = "0" + (month + 1)
            }
            if (day < 10) {
                dayString = "0$day"
            }


            mTxtDate!!.text = "$dayString/$monthString/$year"
        }
    }

}
