/*
 * Drives MainActivity's drawer end to end under Robolectric, with StubServer answering the
 * network. It covers the row titles and the signed-in user's header, avatar loading with and
 * without an avatar, the share and about rows, and logout. It also covers the order in which back
 * closes, pops and asks to leave, and the internet dialog shown while offline. Tests start from
 * AppTest's signIn() and use waitFor to wait on asynchronous work.
 */
package com.welvevo.naviafleet

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import com.welvevo.naviafleet.activities.LoginActivity
import com.welvevo.naviafleet.activities.MainActivity
import com.welvevo.naviafleet.fragment.AboutFragment
import com.welvevo.naviafleet.fragment.MainFragment
import com.welvevo.naviafleet.fragment.ParamsFragment
import com.welvevo.naviafleet.ui.CircleImageView
import com.welvevo.naviafleet.utils.SharePreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DrawerTest : AppTest() {

    private fun rows(main: MainActivity): ListView {
        val list = main.findViewById<ListView>(R.id.lists)
        // A fixed 600×3000 px layout gives the list a size before its rows are built.
        list.measure(0, 0)
        list.layout(0, 0, 600, 3000)
        return list
    }

    /**
     * A missing title and a hidden title both give null, so rows without a shown title compare as
     * null.
     */
    private fun rowTitle(list: ListView, position: Int): String? =
            list.adapter.getView(position, null, list).findViewById<TextView>(R.id.title)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    private fun drawer(main: MainActivity) = main.findViewById<DrawerLayout>(R.id.drawerLayout)

    @Test
    fun drawerRowsHeaderAndLogout() {
        val main = signIn()
        val list = rows(main)
        val titles = (0 until list.adapter.count).map { rowTitle(list, it) }
        // Nine rows are expected: three sections, four untitled rows at 3–6, then share and about.
        assertEquals(listOf(main.getString(R.string.live), main.getString(R.string.history), main.getString(R.string.realty), null, null,
                null, null, main.getString(R.string.share), main.getString(R.string.about_txt)), titles)
        // Row 0 starts checked, so its title is white.
        assertEquals(main.getColor(R.color.white), list.adapter.getView(0, null, list).findViewById<TextView>(R.id.title).currentTextColor)

        assertEquals("Transports Demo", main.findViewById<TextView>(R.id.userName).text.toString())
        assertEquals("Premium", main.findViewById<TextView>(R.id.userInfo).text.toString())
        assertEquals("DEMO", main.findViewById<TextView>(R.id.userRef).text.toString())
        val photo = main.findViewById<CircleImageView>(R.id.userPhotos)
        // Passes only once the avatar has been requested from the stub server and the image view
        // holds a drawable.
        waitFor { StubServer.log().readText().contains("GET http://my.tracking.example/avatars/demo.png") && photo.drawable != null }

        tapRow(main, 1)
        assertFalse(drawer(main).isDrawerOpen(GravityCompat.START))
        waitFor { top(main) is ParamsFragment }
        assertEquals(main.getColor(R.color.white), rows(main).adapter.getView(1, null, rows(main)).findViewById<TextView>(R.id.title).currentTextColor)

        drawer(main).openDrawer(GravityCompat.START, false)
        // The footer logs out: LoginActivity starts, this activity finishes, the stored connected
        // flag is cleared and the loaded units are dropped.
        main.findViewById<View>(R.id.footer_layout).performClick()
        waitFor { shadowOf(main).nextStartedActivity?.component?.className == LoginActivity::class.java.name }
        assertTrue(main.isFinishing)
        assertFalse(SharePreferences(main).isconnected)
        assertNull(unitsManager.allUnits)
    }

    @Test
    fun placeholderWhenTheUserHasNoAvatar() {


        // This account has no avatar, so the view must still get a placeholder drawable.
        val main = signIn("depot", "depot1234")
        val photo = main.findViewById<CircleImageView>(R.id.userPhotos)
        waitFor { photo.drawable != null }
        // A request for the bare base URL would mean an empty avatar path was fetched.
        assertFalse(StubServer.log().readText().contains("GET http://my.tracking.example/ "))
    }

    @Test
    fun shareAndAbout() {
        val main = signIn()
        tapRow(main, 7)
        // Share opens a chooser wrapping an intent whose text is the share message with the store
        // link.
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(main.getString(R.string.share_txt_application, "https://play.google.com/store/apps/details?id=com.welvevo.naviafleet"),
                chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        tapRow(main, 8)
        waitFor { top(main) is AboutFragment }
        assertEquals("file:///android_asset/about.html", shadowOf(top(main)!!.view as WebView).lastLoadedUrl)
    }

    @Test
    fun backClosesTheDrawerThenPopsThenAsksToLeave() {
        val main = signIn()
        // Kept to prove that closing the drawer shows no new dialog.
        val before = ShadowDialog.getLatestDialog()
        drawer(main).openDrawer(GravityCompat.START, false)
        // With the drawer open, back only closes it.
        main.onBackPressed()
        frames(main)
        assertFalse(drawer(main).isDrawerOpen(GravityCompat.START))
        assertTrue(ShadowDialog.getLatestDialog() === before)

        main.pushFragments(0, AboutFragment.newInstance(), false, true)
        waitFor { top(main) is AboutFragment }
        main.onBackPressed()
        waitFor { top(main) is MainFragment }

        // At the section root, back asks to leave: cancel keeps the activity running, and leave
        // finishes it.
        main.onBackPressed()
        val exit = ShadowDialog.getLatestDialog()
        exit.findViewById<View>(R.id.btn_annuler).performClick()
        assertFalse(exit.isShowing || main.isFinishing)
        main.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_leave).performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun resumingOfflineShowsTheInternetDialogUntilTheNetworkIsBack() {
        val main = signIn()
        val connectivity = shadowOf(main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val network = (main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // A null active network makes the device look offline; the saved network is put back
        // later.
        connectivity.setActiveNetworkInfo(null)
        tapRow(main, 1)
        // The offline dialog appears once the tapped section is shown.
        waitFor { top(main) is ParamsFragment && ShadowDialog.getLatestDialog()?.isShowing == true }
        val offline = ShadowDialog.getLatestDialog()
        // Cancelling while still offline brings up a fresh dialog.
        offline.findViewById<View>(R.id.btn_annuler).performClick()
        val again = ShadowDialog.getLatestDialog()
        assertTrue(again !== offline && again.isShowing)
        connectivity.setActiveNetworkInfo(network)
        // Once the network is back, cancel closes the dialog and no other follows.
        again.findViewById<View>(R.id.btn_annuler).performClick()
        assertFalse(again.isShowing)
        assertTrue(ShadowDialog.getLatestDialog() === again)
    }
}
