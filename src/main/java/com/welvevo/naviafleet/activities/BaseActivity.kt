/*
 * Provides an abstract activity with a navigation drawer and a toolbar, which subclasses set up
 * through a fluent chain inside onInit. with() inflates the drawer layout, stores the item
 * listener and binds every view. Optional setters collect the selector, color, help items and
 * starting position, and build() then creates the NavigationAdapter for the drawer list. onCreate
 * applies the stored language before onInit runs, then restores or initialises the selected
 * position. The toolbar switches between logo, title text, back button and a search field that
 * filters a unit list by prefix, while drawer events, back presses and menu preparation all go
 * through the shared DrawerLayout and currentPosition.
 */
package com.welvevo.naviafleet.activities

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.support.design.internal.ScrimInsetsFrameLayout
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.welvevo.naviafleet.R
import com.welvevo.naviafleet.adapter.NavigationAdapter
import com.welvevo.naviafleet.adapter.AllUnitsAdapter
import com.welvevo.naviafleet.interfaces.OnItemClickListener
import com.welvevo.naviafleet.interfaces.OnPrepareOptionsMenu
import com.welvevo.naviafleet.models.HelpItem
import com.welvevo.naviafleet.models.Navigation
import com.welvevo.naviafleet.models.units
import com.welvevo.naviafleet.ui.CircleImageView
import com.welvevo.naviafleet.ui.RippleView
import com.welvevo.naviafleet.utils.DialogUtil
import com.welvevo.naviafleet.utils.GUIUtils
import com.welvevo.naviafleet.utils.LocaleHelper
import com.welvevo.naviafleet.utils.SharePreferences

import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.toSingle
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Locale

/**
 * Every view field starts null and is assigned only in configureFindView, and most methods
 * dereference them with !!, so with() must run before any toolbar, search or drawer method.
 */
abstract class BaseActivity : AppCompatActivity() {

    private var mBtnSearch: RippleView? = null
    private var mBtnFindList: RippleView? = null
    private var mEdtSearchTxt: EditText? = null
    private var mLogoToolBar: ImageView? = null
    private var mImgAllUnits: ImageView? = null
    /**
     * Created lazily on first use, which happens in onCreate after super.onCreate, when
     * applicationContext is available.
     */
    private val mSharePreferences by lazy { SharePreferences(applicationContext) }
    /**
     * Applied to the toolbar during configureFindView on API 21 and above; setElevationToolBar
     * replaces it.
     */
    private var mElevationToolBar = 15f
    /**
     * Becomes true once onCreate has restored saved state; after that, startingPosition no longer
     * changes currentPosition.
     */
    private var isSaveInstance: Boolean = false
    private var mTxtLogo: TextView? = null

    private var mList: ListView? = null

    /**
     * Index of the last drawer row chosen; it is saved under CURRENT_POSITION and passed to the
     * menu callback, and a value of 0 makes opening the drawer leave search mode.
     */
    var currentPosition: Int = 0
        private set

    /**
     * While true, a tap on drawer row 0 is forwarded like any other row; while false, row 0 only
     * closes the drawer.
     */
    private var mRemoveHeader: Boolean = true

    private var mHelpItem: List<HelpItem>? = null
    private val mNavigation = Navigation()
    private var mOnItemClick: OnItemClickListener? = null
    /**
     * Selector resource set by selectorCheck; build() passes it at index 0 of the attribute list.
     */
    private var mNewSelector: Int = 0
    private var mNavigationAdapter: NavigationAdapter? = null
    /**
     * These colors go into build()'s attribute list at fixed indexes 1 to 5, and that position is
     * the only thing linking each value to its meaning in NavigationAdapter.
     */
    private var mColorDefault: Int = 0
    private var mColorIcon: Int = 0
    private var mColorName: Int = 0
    private var mColorSeparator: Int = 0
    private var mColorCounter: Int = 0
    private var mOnPrepareOptionsMenu: OnPrepareOptionsMenu? = null
    private var mRemoveAlpha: Boolean = false

    private var mColorSubHeader: Int = 0
    private var mSelectorDefault: Int = 0

    private var mDrawerLayout: DrawerLayout? = null
    private var mDrawerToggle: ActionBarDrawerToggleCompat? = null

    private var mRelativeDrawer: ScrimInsetsFrameLayout? = null
    var mBtnLogout: RelativeLayout? = null
    private var mBtnBack: RippleView? = null

    var toolbar: Toolbar? = null
        private set
    protected var userPhotos: CircleImageView? = null
    protected var userName: TextView? = null
    protected var userInfo: TextView? = null
    protected var userRef: TextView? = null

    /**
     * Replaces any listener set earlier on the search button.
     */
    fun startSearchAction(onClickListener: View.OnClickListener) {
        this.mBtnSearch!!.setOnClickListener(onClickListener)
    }

    fun showAllListUnitsAction(onClickListener: View.OnClickListener) {
        this.mBtnFindList!!.setOnClickListener(onClickListener)
    }

    /**
     * Makes the same two-way icon choice as the non-find branch of updatePictureToClose.
     */
    fun updatePicture(isSelectedList: Boolean) {
        if (!isSelectedList) {
            mImgAllUnits!!.setImageDrawable(resources.getDrawable(R.drawable.ic_list))
        } else {
            mImgAllUnits!!.setImageDrawable(resources.getDrawable(R.drawable.ic_map_1))
        }
    }

    /**
     * find takes priority: when it is true the close icon is shown whatever isSelectedList is.
     */
    fun updatePictureToClose(find: Boolean, isSelectedList: Boolean) {

        if (!find) {

            if (!isSelectedList) {
                mImgAllUnits!!.setImageDrawable(resources.getDrawable(R.drawable.ic_list))
            } else {
                mImgAllUnits!!.setImageDrawable(resources.getDrawable(R.drawable.ic_map_1))
            }
        } else {
            mImgAllUnits!!.setImageDrawable(resources.getDrawable(R.drawable.btn_close_map))
        }
    }

    /**
     * Each call attaches one more TextWatcher to the same field, and earlier watchers stay
     * attached.
     */
    fun initToolSearchBarAction(context: Context, list: ListView, allUnits: List<units>?) {
        mEdtSearchTxt!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // A new list is built on every change, so each keystroke filters the full allUnits
                // again rather than the previous result.
                val filteredUnits: MutableList<units> = ArrayList()
                filteredUnits.clear()
                val query = s.toString()

                // When allUnits is null or empty, the list's adapter is left as it was.
                if (allUnits != null && allUnits.size > 0) {
                    for (unit in allUnits) {
                        // Both fields are lowercased and stripped of leading and trailing
                        // characters at or below space, and a unit whose l or pl is null throws.
                        // For example, the query " Tr" becomes "tr" and matches an l of "Truck
                        // 12".
                        val l = unit.l!!.toLowerCase().trim { it <= ' ' }
                        val pl = unit.pl!!.toLowerCase().trim { it <= ' ' }

                        if (l.startsWith(query.toLowerCase().trim { it <= ' ' }) || pl.startsWith(query.toLowerCase().trim { it <= ' ' })) {
                            filteredUnits.add(unit)
                        }
                    }



                    // The filtering has already run on the thread that delivered the text change.
                    // This Single only carries the adapter update onto the main thread, and
                    // AutoDispose drops the subscription if this activity's lifecycle ends first.
                    Unit.toSingle()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .to(AutoDispose.with(AndroidLifecycleScopeProvider.from(this@BaseActivity)).forSingle<Any>())
                            .subscribe({
                                if (filteredUnits != null && filteredUnits.size > 0) {

                                    // Builds a fresh adapter over the matches on every keystroke.
                                    val adapter = AllUnitsAdapter(context, filteredUnits)
                                    list.adapter = null
                                    list.adapter = adapter
                                    adapter.notifyDataSetChanged()
                                } else {
                                    // When nothing matches, the list is cleared instead of being
                                    // given an empty adapter.
                                    list.adapter = null

                                }
                            }) { t -> t.printStackTrace() }

                }

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    /**
     * Setting empty text fires the watchers, and every unit starts with "", so the list is
     * refilled with all units.
     */
    fun clearSearch() {
        mEdtSearchTxt!!.setText("")
    }

    /**
     * In both modes the title text is hidden and the find button stays visible. Search mode also
     * closes an open drawer and swaps the logo and search button for the edit field.
     */
    fun initToolbarAction(isModeSearch: Boolean) {
        mTxtLogo!!.visibility = View.GONE

        if (isModeSearch) {

            if (isDrawerOpen) {
                closeDrawer()
            }
            mLogoToolBar!!.visibility = View.GONE
            mBtnSearch!!.visibility = View.GONE
            mBtnBack!!.visibility = View.GONE
            mEdtSearchTxt!!.visibility = View.VISIBLE
            mBtnFindList!!.visibility = View.VISIBLE

        } else {

            mLogoToolBar!!.visibility = View.VISIBLE
            mBtnSearch!!.visibility = View.VISIBLE
            mBtnBack!!.visibility = View.GONE
            mEdtSearchTxt!!.requestFocus()
            mEdtSearchTxt!!.visibility = View.GONE
            mBtnFindList!!.visibility = View.VISIBLE

        }
    }

    /**
     * showTxt is nullable but dereferenced with !!, so null throws. The title text and the logo
     * are shown one at a time, never together.
     */
    fun changeTextToolbar(textToShow: String, showTxt: Boolean?) {
        if (showTxt!!) {
            mTxtLogo!!.visibility = View.VISIBLE
            mTxtLogo!!.text = textToShow
            mLogoToolBar!!.visibility = View.GONE
        } else {
            mTxtLogo!!.visibility = View.GONE
            mLogoToolBar!!.visibility = View.VISIBLE
        }
    }

    /**
     * Builds a title-only toolbar with every control hidden; the overload below differs only in
     * showing the back button with a listener.
     */
    fun hideToolbarAction(txt: String) {
        mBtnBack!!.visibility = View.GONE
        mLogoToolBar!!.visibility = View.GONE
        mBtnSearch!!.visibility = View.GONE
        mEdtSearchTxt!!.visibility = View.GONE
        mBtnFindList!!.visibility = View.GONE
        mTxtLogo!!.visibility = View.VISIBLE
        mTxtLogo!!.text = txt

    }

    fun hideToolbarAction(txt: String, onClickBack: View.OnClickListener) {
        mBtnBack!!.visibility = View.VISIBLE
        mBtnBack!!.setOnClickListener(onClickBack)
        mLogoToolBar!!.visibility = View.GONE
        mBtnSearch!!.visibility = View.GONE
        mEdtSearchTxt!!.visibility = View.GONE
        mBtnFindList!!.visibility = View.GONE
        mTxtLogo!!.visibility = View.VISIBLE
        mTxtLogo!!.text = txt

    }

    /**
     * Receives the same bundle onCreate got and runs before any position handling.
     */
    abstract fun onInit(savedInstanceState: Bundle?)

    /**
     * Uses app_name as both the open and close description. Invalidating the menu on both events
     * makes onPrepareOptionsMenu run again with the new isDrawerOpen.
     */
    private inner class ActionBarDrawerToggleCompat internal constructor(activity: Activity, drawerLayout: DrawerLayout, toolbar: Toolbar) : ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.app_name, R.string.app_name) {

        override fun onDrawerClosed(drawerView: View) {
            supportInvalidateOptionsMenu()
        }

        // Hides the keyboard, and when row 0 is current it leaves search mode, so an open drawer
        // never sits over the search field.
        override fun onDrawerOpened(drawerView: View) {
            GUIUtils.hideKeyboard(this@BaseActivity)
            supportInvalidateOptionsMenu()
            if (currentPosition == 0) {
                this@BaseActivity.initToolbarAction(false)
            }
        }
    }

    /**
     * A tap on row 2 is forwarded and stored as 2, but row 0 is the one highlighted. For example,
     * tapping row 2 calls the listener with 2 and sets currentPosition to 2, then checks row 0.
     * The drawer closes after every tap, including an ignored row 0.
     */
    private inner class DrawerItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            var position = position

            if (position != 0 || mRemoveHeader) {
                mOnItemClick!!.onItemClick(position)
                currentPosition = position
                if (position == 2) {
                    position = 0
                }
                setCheckedItemNavigation(position, true)
            }
            mDrawerLayout!!.closeDrawer(mRelativeDrawer!!)
        }
    }

    /**
     * Order matters: onInit must call with() (which inflates the layout and finds the views) and
     * then build(). Otherwise mOnItemClick is null at the fresh-start call below, and
     * setCheckedItemNavigation throws because no adapter exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The stored language is applied to the default locale and the application resources
        // before onInit, so layouts inflated by with() use it.
        val lang = mSharePreferences.lang
        val myLocale = LocaleHelper.toLocale(lang)
        Locale.setDefault(myLocale)
        val config = Configuration()
        config.locale = myLocale

        applicationContext.resources.updateConfiguration(config, applicationContext.resources.displayMetrics)

        mountListNavigation(savedInstanceState)

        // isSaveInstance is set only after onInit has run, so startingPosition called inside onInit
        // still assigns; the restored value then overwrites it here.
        if (savedInstanceState != null) {
            isSaveInstance = true
            currentPosition = savedInstanceState.getInt(CURRENT_POSITION)
        }
        if (savedInstanceState == null) {
            // On a fresh start, the listener is called for row 0 so the first screen loads; after
            // a restore it is not called again.
            mOnItemClick!!.onItemClick(0)
        }
        // Row 0 is highlighted even when a different currentPosition was restored, for example 3.
        setCheckedItemNavigation(0, true)

    }

    /**
     * Needs the navigation_main content view already set, which is why only with() calls it, right
     * after setContentView.
     */
    private fun configureFindView() {
        mList = findViewById(R.id.lists)
        mList!!.onItemClickListener = DrawerItemClickListener()

        toolbar = findViewById(R.id.toolbar)
        mBtnSearch = findViewById(R.id.btn_search)
        mLogoToolBar = findViewById(R.id.logo_toolbar)
        mTxtLogo = findViewById(R.id.txt_toolbar)
        mEdtSearchTxt = findViewById(R.id.edt_search)
        mBtnLogout = findViewById(R.id.footer_layout)
        mBtnFindList = findViewById(R.id.btn_find)
        mImgAllUnits = findViewById(R.id.img_all_units)

        mImgAllUnits!!.setVisibility(View.VISIBLE)

        mDrawerLayout = findViewById(R.id.drawerLayout)

        mBtnBack = findViewById(R.id.btn_back)


        // The toggle needs both the drawer and the toolbar, so it is created only after both are
        // found.
        mDrawerToggle = ActionBarDrawerToggleCompat(this, mDrawerLayout!!, toolbar!!)
        mDrawerLayout!!.setDrawerListener(mDrawerToggle)

        mRelativeDrawer = findViewById(R.id.relativeDrawer)

        userPhotos = findViewById(R.id.userPhotos)
        userName = findViewById(R.id.userName)
        userInfo = findViewById(R.id.userInfo)
        userRef = findViewById(R.id.userRef)

        setSupportActionBar(toolbar)
        val actionBar = supportActionBar

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
        }

        // Sets the status bar background from the theme's colorPrimary on API 21 and above; any
        // exception from that lookup is caught so setup continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                val typedValue = theme.obtainStyledAttributes(intArrayOf(android.R.attr.colorPrimary))
                mDrawerLayout!!.setStatusBarBackground(typedValue.getResourceId(0, 0))
            } catch (exception: Exception) {
                exception.message
            }

            setElevationToolBar(mElevationToolBar)
        }
    }

    /**
     * onCreate reads this value back under the same key.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(CURRENT_POSITION, currentPosition)
    }

    /**
     * The drawer toggle gets the first chance at the home button, which opens or closes the
     * drawer.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (mDrawerToggle != null) {
            if (mDrawerToggle!!.onOptionsItemSelected(item)) {
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }


    /**
     * Passes the position and drawer state so the callback can change the menu; the drawer events
     * above trigger this again.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if (mOnPrepareOptionsMenu != null) {
            mOnPrepareOptionsMenu!!.onPrepareOptionsMenu(menu, currentPosition, isDrawerOpen)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Syncing after restore makes the toggle icon match whether the drawer is open.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (mDrawerToggle != null) {
            mDrawerToggle!!.syncState()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (mDrawerToggle != null) {
            mDrawerToggle!!.onConfigurationChanged(newConfig)
        }
    }

    /**
     * onInit runs only while no listener is stored, and with() stores one, so a second call on the
     * same instance skips onInit.
     */
    private fun mountListNavigation(savedInstanceState: Bundle?) {
        if (mOnItemClick == null) {
            onInit(savedInstanceState)
        }
    }

    /**
     * Throws unless with() has run. Help items, when set, take precedence over mNavigation for the
     * drawer contents, and the list's adapter is replaced on every call.
     */
    fun build() {
        if (mOnItemClick == null) {
            throw RuntimeException("Probleme item=null ")
        }

        val atributoList = ArrayList<Int>()
        atributoList.add(0, mNewSelector)
        atributoList.add(1, mColorDefault)
        atributoList.add(2, mColorIcon)
        atributoList.add(3, mColorName)
        atributoList.add(4, mColorSeparator)
        atributoList.add(5, mColorCounter)
        atributoList.add(6, mSelectorDefault)
        atributoList.add(7, mColorSubHeader)


        mNavigationAdapter = if (mHelpItem != null)
            NavigationAdapter(this, NavigationList.getNavigationAdapter(this, mHelpItem!!, mNavigation.colorSelected, mNavigation.removeSelector), mRemoveAlpha, atributoList)
        else
            NavigationAdapter(this, NavigationList.getNavigationAdapter(this, mNavigation), mRemoveAlpha, atributoList)

        mList!!.adapter = mNavigationAdapter

    }

    /**
     * Sets the content view, stores the listener and binds all views, returning this so setters
     * and build() can be chained after it.
     */
    fun with(listener: OnItemClickListener): BaseActivity {
        this.setContentView(R.layout.navigation_main)
        this.mOnItemClick = listener
        configureFindView()
        return this
    }

    /**
     * An empty url falls back to the local placeholder drawable; otherwise the url is appended to
     * a fixed base address. SOURCE caches the downloaded original, and userPhotos must already be
     * bound.
     */
    fun initDataHeader(url: String) {
        Log.e("url",url)
        Glide.with(applicationContext).load(if (!TextUtils.isEmpty(url)) "http://my.tracking.example/" + url else R.drawable.ellipse_img).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(userPhotos)
    }

    /**
     * Checks connectivity each time the activity comes back from being stopped.
     */
    override fun onRestart() {
        super.onRestart()

        if (!isNetworkAvailable)
            DialogUtil.showInternetProblemDialog(this)
    }

    fun addAllHelpItem(listHelpItem: List<HelpItem>): BaseActivity {
        mHelpItem = listHelpItem
        return this
    }

    /**
     * After a restore, later calls leave currentPosition unchanged.
     */
    fun startingPosition(position: Int): BaseActivity {
        if (!isSaveInstance) {
            this.currentPosition = position
        }
        return this
    }


    /**
     * Throws until build() has created the adapter. Checks are reset before one position is
     * marked.
     */
    fun setCheckedItemNavigation(position: Int, checked: Boolean) {
        if (mNavigationAdapter == null) {
            throw RuntimeException("Probleme start navigation")
        }
        mNavigationAdapter!!.resetarCheck()
        mNavigationAdapter!!.setChecked(position, checked)

    }


    fun colorItemSelected(colorId: Int): BaseActivity {
        mNavigation.colorSelected = colorId
        return this
    }

    /**
     * Throws when the Navigation's removeSelector is set, so a custom selector and removeSelector
     * cannot both be used.
     */
    fun selectorCheck(resourceSelector: Int): BaseActivity {
        if (mNavigation.removeSelector) {
            throw RuntimeException("remove selector")
        }
        this.mNewSelector = resourceSelector
        return this
    }




    /**
     * Below API 21 this does nothing, not even storing the value.
     */
    fun setElevationToolBar(elevation: Float) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mElevationToolBar = elevation
            toolbar!!.elevation = elevation
        }
    }

    fun closeDrawer() {
        mDrawerLayout!!.closeDrawer(mRelativeDrawer!!)
    }

    /**
     * Throws if read before with() has bound the drawer views.
     */
    val isDrawerOpen: Boolean
        get() = mDrawerLayout!!.isDrawerOpen(mRelativeDrawer!!)

    /**
     * A null activeNetworkInfo means there is no default network and gives false.
     */
    private val isNetworkAvailable: Boolean
        get() {
            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnected

        }

    fun setOnClickUser(listener: View.OnClickListener): BaseActivity {
        userPhotos!!.setOnClickListener(listener)
        return this
    }



    /**
     * Back closes an open drawer first and only otherwise leaves the activity.
     */
    override fun onBackPressed() {
        if (isDrawerOpen) {
            mDrawerLayout!!.closeDrawer(mRelativeDrawer!!)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Wraps the base context so this activity's resources use the stored language, alongside
     * onCreate's update of the application resources.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(base))
    }

    /**
     * Bundle key shared by onSaveInstanceState and onCreate.
     */
    companion object {
        const val CURRENT_POSITION = "CURRENT_POSITION"
    }
}
