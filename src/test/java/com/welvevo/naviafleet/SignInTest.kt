/*
 * Checks the splash, login and about screens end to end against the fleet server that
 * prepareDevice starts. Each test builds an activity with Robolectric, types into its fields or
 * taps its views, and reads the outcome from what the shadows record: the next started intent, the
 * latest dialog or popup, the stored SharePreferences and the server's log file. Tests that talk
 * to the server poll with waitFor, because the answer reaches the main looper only after real time
 * passes. setUp runs prepareDevice before each test, and connect runs it again; the second call
 * does no harm because StubServer.start returns at once when the server for that port is already
 * up.
 */
package com.welvevo.naviafleet

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.VideoView
import org.robolectric.RuntimeEnvironment
import com.afollestad.materialdialogs.MaterialDialog
import com.welvevo.naviafleet.activities.AboutActivity
import com.welvevo.naviafleet.activities.LoginActivity
import com.welvevo.naviafleet.activities.MainActivity
import com.welvevo.naviafleet.activities.SplashActivity
import com.welvevo.naviafleet.utils.SharePreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.Locale
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    /**
     * The Robolectric application, used by the tests for preferences and shadows.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Grants phone state, sets an ANDROID_ID and starts the server, all of which sign-in
        // needs.
        prepareDevice()
    }

    private fun nextScreenAfterIntro(): String {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash moves on only when its intro video ends, so the test fires the completion
        // listener by hand.
        shadowOf(splash.findViewById<VideoView>(R.id.videoView)).onCompletionListener.onCompletion(null)
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun introOpensLoginUnlessConnected() {
        assertEquals(LoginActivity::class.java.name, nextScreenAfterIntro())
        // The stored connected flag alone decides which screen follows the splash.
        SharePreferences(app).isconnected = true
        assertEquals(MainActivity::class.java.name, nextScreenAfterIntro())
    }

    @Test
    fun rightSignInStoresTheUserAndOpensMain() {
        val login = connect("demo", "demo1234")
        // Polls until a next activity is started and at that point checks that it is the main
        // screen.
        waitFor { shadowOf(login).nextStartedActivity?.also { assertEquals(MainActivity::class.java.name, it.component!!.className) } != null }
        val preferences = SharePreferences(app)
        assertTrue(preferences.isconnected)
        assertEquals("Transports Demo", preferences.user.display_name)
        // The login is stored upper-cased: "demo" becomes "DEMO", matching the user_name that the
        // server returns.
        assertEquals("DEMO", preferences.login)
        // the fleet API is reached through a TLS tunnel only
        assertTrue(StubServer.log().readText().contains("CONNECT fleet-portal.example:443"))
        // No plain request to the API host may appear in the server log, only the CONNECT tunnel.
        assertFalse(StubServer.log().readText().contains("http://fleet-portal.example"))
        assertFalse(login.isFinishing)
        // The login screen stays open after starting the main screen and finishes only once 2.5
        // seconds of looper time have passed.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS)
        assertTrue(login.isFinishing)
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val login = connect("demo", "wrong")
        // 1003 is the server's code for wrong credentials, and the dialog must show the app text
        // with the same number.
        waitFor { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.contentView?.text?.toString() == login.getString(R.string.MessageErrorWS_1003) }
        assertFalse(SharePreferences(app).isconnected)
    }

    @Test
    fun emptyFieldSendsNothing() {
        // A password made only of spaces is stopped before anything is sent: focus goes to a
        // field, and neither a dialog nor a next screen appears.
        val login = connect("demo", "  ")
        assertTrue(login.findViewById<View>(R.id.edit_login).isFocused || login.findViewById<View>(R.id.edit_password).isFocused)
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(shadowOf(login).nextStartedActivity)
        // Nothing was stored, so the saved login is still empty.
        assertEquals("", SharePreferences(app).login)
    }

    @Test
    fun signInWithoutNetworkShowsTheInternetDialog() {
        // With no active network, the screen treats the device as offline before making any
        // request.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val login = connect("demo", "demo1234")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(login.getString(R.string.connection_error_dialog_button1), dialog.findViewById<TextView>(R.id.btn_annuler).text)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun languageMenuRelabelsTheScreen() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val connect = login.findViewById<TextView>(R.id.txt_connexion)
        assertEquals("Connexion", connect.text)
        // Each triple holds the list position, the expected language label and the button text;
        // English comes first so that the loop ends back on French.
        for ((item, label, text) in listOf(Triple(1, "En", "Sign in"), Triple(0, "Fr", "Connexion"))) {
            tap(login.findViewById(R.id.check_lang))
            val list = shadowOf(app).latestPopupWindow.contentView.findViewById<ListView>(android.R.id.list)
                    ?: shadowOf(app).latestPopupWindow.contentView as ListView
            list.performItemClick(null, item, item.toLong())
            assertEquals(label, login.findViewById<TextView>(R.id.txt_lang).text)
            assertEquals(text, connect.text)
        }
        // The last choice is saved and also set as the default locale, so a new login screen
        // starts in French.
        assertEquals("fr_FR", SharePreferences(app).lang)
        assertEquals(Locale.FRANCE, Locale.getDefault())
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(Locale.FRANCE, again.resources.configuration.locales[0])
    }

    @Test
    fun rememberMeTogglesAndIsSent() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val check = login.findViewById<ImageView>(R.id.img_save_password)
        // Each tap on more flips the remember image; the third tap leaves it on for the sign-in
        // below.
        login.findViewById<View>(R.id.more).performClick()
        assertEquals(R.drawable.ic_check_on, shadowOf(check.drawable).createdFromResId)
        login.findViewById<View>(R.id.more).performClick()
        assertEquals(R.drawable.ic_check_off, shadowOf(check.drawable).createdFromResId)
        login.findViewById<View>(R.id.more).performClick()
        login.findViewById<EditText>(R.id.edit_login).setText("depot")
        login.findViewById<EditText>(R.id.edit_password).setText("depot1234")
        tap(login.findViewById(R.id.connexion))
        waitFor { shadowOf(login).nextStartedActivity != null }
        // The server logs each request with its body, so the /auth line shows the upper-cased
        // login and remember set to true.
        assertTrue(StubServer.log().readLines().any { it.contains("/auth") && it.contains("\"user_name\":\"DEPOT\"") && it.contains("\"remember\":true") })
    }

    @Test
    fun aboutShowsTheAboutPage() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        tap(login.findViewById(R.id.check_about))
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, intent.component!!.className)
        val about = Robolectric.buildActivity(AboutActivity::class.java, intent).setup().get()
        // The about page loads the bundled HTML file into its web view.
        assertEquals("file:///android_asset/about.html", shadowOf(about.findViewById<WebView>(R.id.about_view)).lastLoadedUrl)
        assertTrue(about.assets.open("about.html").reader().readText().contains("Version 1.0"))
        // The back button finishes the about screen.
        about.findViewById<View>(R.id.btn_back).performClick()
        assertTrue(about.isFinishing)
    }
}
