package com.welvevo.naviafleet

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.gson.Gson
import com.welvevo.naviafleet.activities.LoginActivity
import com.welvevo.naviafleet.activities.MainActivity
import com.welvevo.naviafleet.managers.HistoryManager
import com.welvevo.naviafleet.managers.UnitsManager
import com.welvevo.naviafleet.network.provides.history.HistoryProvider
import com.welvevo.naviafleet.network.provides.units.UnitsProvider
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.IOException
import java.net.Socket
import java.time.Duration

/**
 * Starts the fleet server stand-in of stubs/server once per test JVM and port. The build points
 * the app's proxy (http.proxyPort) and trust store at it.
 */
object StubServer {
    val port: Int get() = System.getProperty("http.proxyPort").toInt()
    fun log(port: Int = this.port) = File("target/stub-server-$port.log")

    fun start(port: Int = this.port, data: String = "stubs/server/fleet-data.json") {
        val key = "stub.server.$port"
        if (System.getProperty(key) != null) return
        check(!listening(port)) { "port $port is taken" }
        val gson = Gson::class.java.getResource("Gson.class")!!.path.removePrefix("file:").substringBefore("!")
        val process = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "-cp", gson,
                "stubs/server/FleetServer.java", port.toString(), data, System.getProperty("javax.net.ssl.trustStore"))
                .redirectErrorStream(true).redirectOutput(log(port)).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val end = System.currentTimeMillis() + 60000
        while (!listening(port)) {
            check(process.isAlive && System.currentTimeMillis() < end) { "the fleet server stand-in did not start" }
            Thread.sleep(100)
        }
        System.setProperty(key, "started")
    }

    private fun listening(port: Int) = try {
        Socket("127.0.0.1", port).close()
        true
    } catch (e: IOException) {
        false
    }
}

/** Forgets what the app's managers keep between screens, as a new start of the app does. */
abstract class AppTest {
    protected val unitsManager: UnitsManager get() = UnitsManager.getInstance(UnitsProvider())

    @After
    fun forgetManagers() {
        unitsManager.clearCache()
        HistoryManager.getInstance(HistoryProvider()).allHistory = null
    }
}

/** Runs the main looper, its clock going with real time, until the condition holds. */
fun waitFor(timeoutMs: Long = 30000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
}

/** The fragment on top of the main screen's current section. */
fun top(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.container)

/** Opens the drawer and taps its row [position]; the screen then draws as the device does. */
fun tapRow(main: MainActivity, position: Int) {
    main.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START, false)
    val list = main.findViewById<ListView>(R.id.lists)
    list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
    frames(main)
}

/** The map of the map fragment [id] in the main screen's current section, once it is ready. */
fun map(main: MainActivity, id: Int): GoogleMap {
    var map: GoogleMap? = null
    (top(main)!!.childFragmentManager.findFragmentById(id) as SupportMapFragment).getMapAsync { map = it }
    waitFor { map != null }
    return map!!
}

/** Draws the screen frame after frame for half a second, as the device does; slides run. */
fun frames(activity: Activity) {
    val canvas = Canvas(Bitmap.createBitmap(600, 1000, Bitmap.Config.ARGB_8888))
    repeat(30) {
        activity.window.decorView.draw(canvas)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
    }
}

/** A finger put down on the view and lifted. */
fun tap(view: View) {
    val time = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
}

/** The device as sign-in needs it, phone state granted and an ANDROID_ID, and the stand-in. */
fun prepareDevice() {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
    StubServer.start()
}

/** Types the login and password on a new login screen and touches "connexion". */
fun connect(login: String, password: String): LoginActivity {
    prepareDevice()
    val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    screen.findViewById<EditText>(R.id.edit_login).setText(login)
    screen.findViewById<EditText>(R.id.edit_password).setText(password)
    tap(screen.findViewById(R.id.connexion))
    return screen
}

/** Signs in on the login screen as the user would; the intent of the main screen it starts. */
fun mainScreen(login: String = "demo", password: String = "demo1234"): Intent {
    val screen = connect(login, password)
    var main: Intent? = null
    waitFor { shadowOf(screen).nextStartedActivity?.also { main = it } != null }
    return main!!
}

/** Signs in, location granted, and opens the main screen that sign-in starts. */
fun signIn(login: String = "demo", password: String = "demo1234"): MainActivity {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    return Robolectric.buildActivity(MainActivity::class.java, mainScreen(login, password)).setup().get()
}
