/*
 * Hosts the app's drawer-driven screens: onInit fills the drawer entries, builds the drawer and
 * shows the first MainFragment, and onItemClick swaps the fragment in the container for each
 * drawer choice, after a short delay that lets the drawer close. Each section keeps its own
 * fragment stack in mStacks, keyed by mCurrentPosition. pushFragments, popFragments and
 * clearAndPushFragments keep that stack and the container in step, so back handling, activity
 * results and the exit dialog all read the top of the current section's stack. onResume reapplies
 * the saved language, fills the user header, wires logout and asks once for fine location. The
 * camera permission is requested before the reality screen opens, and onRequestPermissionsResult
 * opens that screen once it is granted.
 */
package com.welvevo.naviafleet.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.View
import com.welvevo.naviafleet.R
import com.welvevo.naviafleet.fragment.AboutFragment
import com.welvevo.naviafleet.fragment.BaseFragment
import com.welvevo.naviafleet.fragment.MainFragment
import com.welvevo.naviafleet.fragment.ParamsFragment
import com.welvevo.naviafleet.interfaces.OnItemClickListener
import com.welvevo.naviafleet.managers.UnitsManager
import com.welvevo.naviafleet.models.Help
import com.welvevo.naviafleet.network.provides.units.UnitsProvider
import com.welvevo.naviafleet.utils.DialogUtil
import com.welvevo.naviafleet.utils.InternalStorage
import com.welvevo.naviafleet.utils.LocaleHelper
import com.welvevo.naviafleet.utils.SharePreferences
import java.io.IOException
import java.util.HashMap
import java.util.Locale
import java.util.Stack

class MainActivity : BaseActivity(), OnItemClickListener {

    /**
     * Passed to setOnClickUser in onInit as the handler for clicks on the drawer's user area.
     */
    private val onClickPhoto: () -> Unit = {
    }
    private lateinit var fragmentManager: FragmentManager
    /**
     * Key of the section whose stack is on screen, starting at 0. Position 2 resets it to 0 and
     * position 7 leaves it unchanged, so it only ever holds 0, 1 or 8. onActivityResult and
     * popFragments look it up in mStacks with !!, so it must stay a key of that map.
     */
    private var mCurrentPosition: Int = 0
    /**
     * Drawer entries built in onInit. If the separator counts as one entry, share falls at index 7
     * and about at 8, the positions onItemClick handles for them.
     */
    private var mHelp: Help? = null
    // Set once location has been asked for, so a refusal is not asked again on the next resume.
    private var mLocationAsked: Boolean = false
    /**
     * One back stack per section, keyed 0 to 5 and 8. onItemClick pushes into keys 0, 1 and 8.
     */
    private lateinit var mStacks: HashMap<Int, Stack<Fragment>>

    /**
     * Shared instance, fetched through getInstance with a new UnitsProvider on first access.
     * onItemClick reads its allUnits before opening the reality screen, and logout clears its
     * cache.
     */
    internal val mUnitsManager: UnitsManager
            by lazy { UnitsManager.getInstance(UnitsProvider()) }

    /**
     * Lazy, so applicationContext is read only on first use, after the activity is attached.
     */
    internal val mSharePreferences: SharePreferences by lazy { SharePreferences(applicationContext) }

    fun getmCurrentPosition(): Int = mCurrentPosition

    /**
     * Creates mStacks and mHelp, which every other method reaches through lateinit or !!, so it
     * has to run before any of them.
     */
    override fun onInit(savedInstanceState: Bundle?) {
        mStacks = HashMap()
        mStacks[0] = Stack()
        mStacks[1] = Stack()
        mStacks[2] = Stack()
        mStacks[3] = Stack()
        mStacks[4] = Stack()
        mStacks[5] = Stack()
        mStacks[8] = Stack()

        mHelp = Help()
        mHelp!!.add(getString(R.string.live), R.drawable.ic_menu_live, 7)
        mHelp!!.add(getString(R.string.history), R.drawable.ic_menu_history)
        mHelp!!.add(getString(R.string.realty), R.drawable.ic_menu_augmented)
        mHelp!!.add(getString(R.string.alerts), R.drawable.ic_menu_share)
        mHelp!!.add(getString(R.string.notification), R.drawable.ic_menu_share)
        mHelp!!.addSeparator()
        mHelp!!.add(getString(R.string.my_settings), R.drawable.ic_menu_share)
        mHelp!!.add(getString(R.string.share), R.drawable.ic_menu_share)
        mHelp!!.add(getString(R.string.about_txt), R.drawable.ic_menu_info)

        // The drawer starts at position 2, which the elevation check below reads back through
        // currentPosition.
        with(this)
                .startingPosition(2)
                .addAllHelpItem(mHelp!!.help)
                .selectorCheck(R.drawable.selector_check)
                .colorItemSelected(R.color.orange_color)
                .colorItemSelected(R.color.transparent)
                .setOnClickUser(View.OnClickListener { onClickPhoto() })
                .build()

        // Example: with a start of 2 the toolbar gets elevation 0, and any other start would give
        // 15.
        this.setElevationToolBar(if (this.currentPosition == 2) 0f else 15f)

        fragmentManager = supportFragmentManager
        mCurrentPosition = 0
        // The tag comes from the entry at the drawer's currentPosition, not from mCurrentPosition.
        // The fragment still goes on section 0's stack, and with shouldAnimate false the first
        // screen appears without a slide.
        val tag = mHelp!!.get(currentPosition).name
        pushFragments(0, MainFragment.newInstance(tag), false, true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the section key is saved here; onInit rebuilds the stacks empty.
        outState.putInt(CURRENT_POSITION, mCurrentPosition)
    }

    override fun onResume() {
        super.onResume()
        //Set language
        val lang = mSharePreferences.lang
        // The language is reapplied on every resume, so a language saved elsewhere takes effect on
        // return. The update goes to the application context's resources, so strings read through
        // them follow the saved locale.
        val locale = LocaleHelper.toLocale(lang)
        Locale.setDefault(locale)
        val config = Configuration()
        config.locale = locale
        applicationContext.resources.updateConfiguration(config,
                applicationContext.resources.displayMetrics)
        //Get connected user info
        if (mSharePreferences.user != null) {
            userName!!.text = mSharePreferences.user!!.display_name.toString()
            userInfo!!.text = mSharePreferences.user!!.plan.toString()
            userRef!!.text = mSharePreferences.user!!.user_name.toString()
        }

        //Get connected user photo url
        if (mSharePreferences.user != null)
            initDataHeader(mSharePreferences.user!!.avatar)
        else
            try {
                // Without a stored user, the avatar comes from the object saved under
                // USER_INFO_KEY. A read or class-lookup failure only prints a stack trace, and the
                // header photo is left as it was.
                initDataHeader(InternalStorage.readObject(applicationContext, "USER_INFO_KEY") as String)
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            }

        //Log out from the app
        mBtnLogout!!.setOnClickListener {
            closeDrawer()
            mSharePreferences.isconnected = false
            mUnitsManager.clearCache()

            Handler().postDelayed({
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }, 200)
        }

        if (!mLocationAsked && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // This runs on the first resume while location is not granted: the dialog's answer
            // resumes the activity again. Code 102 has no branch in onRequestPermissionsResult, so
            // its result is not acted on.
            mLocationAsked = true
            ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION
                    ),
                    102
            )
        }
    }

    /**
     * Positions 0, 1 and 8 act only when a different section is chosen; choosing the current one
     * just closes the drawer. The swap is posted 270 to 360 ms later, so it runs while the drawer
     * slides shut. Position 2 never becomes a section of its own: it falls back to section 0.
     * Positions with no branch, such as 3 to 6, do nothing.
     */
    override fun onItemClick(position: Int) {
        when (position) {
            0 -> if (mCurrentPosition != 0) {
                this.initToolbarAction(false)
                mCurrentPosition = position
                closeDrawer()
                Handler().postDelayed({
                    val tag = mHelp!!.get(position).name
                    clearAndPushFragments(0,
                            MainFragment.newInstance(tag), true, true)
                }, 300)
            } else closeDrawer()

            1 -> if (mCurrentPosition != 1) {
                mCurrentPosition = position
                closeDrawer()
                //Replace fragment with animations in While the slide is closing
                Handler().postDelayed({
                    val tag = mHelp!!.get(position).name
                    clearAndPushFragments(1,
                            ParamsFragment.newInstance(tag), true, true)
                }, 300)
            } else closeDrawer()

            // A null allUnits sends the user back to section 0 with the connection error dialog
            // instead of opening the reality screen.
            2 -> if (mUnitsManager.allUnits != null) {
                closeDrawer()
                this.initToolbarAction(false)
                mCurrentPosition = 0
                // Section 0 is rebuilt after 360 ms without animation. The reality check below
                // runs after 200 ms, so that activity is started before the home fragment is put
                // back.
                Handler().postDelayed({
                    val tag = mHelp!!.get(0).name
                    clearAndPushFragments(0,
                            MainFragment.newInstance(tag), false, true)
                }, 360)

                //Open reality activity
                try {
                    Handler().postDelayed({
                        // If the camera is already granted, the reality screen opens at once.
                        // Otherwise the request uses code 101, and onRequestPermissionsResult
                        // opens the screen if the camera, the first permission asked for, is
                        // granted.
                        if (ContextCompat.checkSelfPermission(
                                        this@MainActivity,
                                        Manifest.permission.CAMERA
                                )
                                == PackageManager.PERMISSION_GRANTED) {
                            val intent = Intent(applicationContext, RealityActivity::class.java)
                            startActivity(intent)
                        } else {
                            ActivityCompat.requestPermissions(
                                    this@MainActivity,
                                    arrayOf(
                                            Manifest.permission.CAMERA,
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.ACCESS_FINE_LOCATION
                                    ),
                                    101
                            )
                        }
                    }, 200)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                // This branch closes no drawer and uses no delay; the fragment swap happens right
                // away, behind the dialog.
                mCurrentPosition = 0
                DialogUtil.showLoadingDialog(this,
                        resources.getString(R.string.connection_error_dialog))
                val tag = mHelp!!.get(0).name
                clearAndPushFragments(0,
                        MainFragment.newInstance(tag), false, true)
            }

            // Share opens no section, so the current one and its stack stay.
            7 -> {
                // The text is the share_txt_application string with the store address filled in.
                // createChooser makes the user pick the target app each time.
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "" + getString(R.string.share_txt_application,
                                "https://play.google.com/store/apps/details?id=com.welvevo.naviafleet"))
                shareIntent.type = "text/plain"
                startActivity(Intent.createChooser(shareIntent,
                        resources.getText(R.string.send)))
            }

            8 -> {
                if (mCurrentPosition != 8) {
                    mCurrentPosition = position
                    closeDrawer()
                    Handler().postDelayed({
                        // About uses the stack of its drawer position, 8.
                        clearAndPushFragments(8,
                                AboutFragment.newInstance(), true, true)
                    }, 270)
                } else
                    closeDrawer()
            }
        }
    }

    override fun onBackPressed() {
        // An open drawer is closed first, as BaseActivity does.
        if (isDrawerOpen) return closeDrawer()
        try {
            // Any failure here falls to the catch and shows the exit dialog. Examples are an empty
            // stack, where lastElement throws, or a top fragment that is not a BaseFragment.
            val fragment = mStacks[mCurrentPosition]!!.lastElement() as BaseFragment
            // A fragment that returns false has not handled back, so the stack decides: its last
            // entry asks to exit, otherwise one level is popped. One that returns true has handled
            // it, and nothing more is done.
            if (!fragment.onBackPressed())
                if (mStacks[mCurrentPosition]!!.size == 1)
                    DialogUtil.showExitDialog(this)
                else
                    popFragments(true)
        } catch (e: Exception) {
            DialogUtil.showExitDialog(this)
        }

    }

    /**
     * Shows the entry below the top of the current section's stack, then pops the top. The stack
     * must hold at least two entries, which onBackPressed ensures by checking for size 1 first.
     * Example: stack [Main, Detail] shows Main and leaves [Main]. shouldAnimate must be non-null.
     */
    fun popFragments(shouldAnimate: Boolean?) {

        //We have to remove top fragment from the stack and show next fragment in the stack
        val fragment = mStacks[mCurrentPosition]!!.elementAt(mStacks[mCurrentPosition]!!.size - 2)
        Log.i("reppp", "popFragments: " + fragment.javaClass.name)
        mStacks[mCurrentPosition]!!.pop()

        val manager = supportFragmentManager
        val ft = manager.beginTransaction()
        if (shouldAnimate!!) {
            // These slides run opposite to the ones in pushFragments, so a pop reads as moving
            // back.
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
        }
        ft.replace(R.id.container, fragment)
        ft.commit()
    }

    /**
     * With shouldAdd false the fragment is shown but not recorded. Back handling and activity
     * results then still go to the previous top of the stack.
     */
    fun pushFragments(fragmentIdentifier: Int, fragment: Fragment, shouldAnimate: Boolean, shouldAdd: Boolean) {
        Log.i("reppp", "pushFragments: " + fragment.javaClass.name)
        if (shouldAdd)
            mStacks[fragmentIdentifier]!!.push(fragment)
        val ft = supportFragmentManager.beginTransaction()
        if (shouldAnimate) {
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
        }
        // replace leaves only this fragment in the container; the fragments below it live on only
        // as instances in the stack.
        ft.replace(R.id.container, fragment)
        ft.commit()
    }

    /**
     * Every result goes to the top fragment of the current section first. With an empty stack, the
     * method returns before both that forwarding and the photo handling. After that, a
     * SELECT_PHOTO result with extras puts the returned data bitmap into the drawer photo.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (mStacks[mCurrentPosition]!!.size == 0) return
        mStacks[mCurrentPosition]!!.lastElement().onActivityResult(requestCode, resultCode, data)
        if (requestCode == SELECT_PHOTO && resultCode == RESULT_OK) {
            val extras = data?.extras
            if (extras != null) {
                val bitmap = extras.getParcelable<Bitmap>("data")
                userPhotos!!.setImageBitmap(bitmap)
            }
        }
    }

    /**
     * Unlike pushFragments, this empties the section's stack first, so the new fragment becomes
     * its only entry and back from it shows the exit dialog. Any failure, such as a key missing
     * from mStacks, is printed and skips the rest of the steps.
     */
    private fun clearAndPushFragments(tag: Int, fragment: Fragment, shouldAnimate: Boolean, shouldAdd: Boolean) {
        try {
            mStacks[tag]!!.clear()
            if (shouldAdd)
                mStacks[tag]!!.push(fragment)
            val ft = supportFragmentManager.beginTransaction()
            if (shouldAnimate) {
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
            }
            ft.replace(R.id.container, fragment)
            ft.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        when (requestCode) {
            // Only code 101 is handled, and only the first grant, the camera, is checked; the
            // location entries in the same request do not affect the outcome.
            101 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val intent = Intent(applicationContext, RealityActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {}

    companion object {
        //Key of the current position in the saved instance state
        const val CURRENT_POSITION = "CURRENT_POSITION"

        //Request code of the user photo result
        private const val SELECT_PHOTO = 100
    }
}
