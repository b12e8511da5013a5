package com.welvevo.naviafleet

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.google.gson.Gson
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.IOException
import java.net.Socket

/**
 * Starts the fleet server stand-in of stubs/server once per test JVM and port. The build points
 * the app's proxy (http.proxyPort) and trust store at it.
 */
object StubServer {
    val port: Int get() = System.getProperty("http.proxyPort").toInt()
    val log: File get() = File("target/stub-server-$port.log")

    fun start(port: Int = this.port, data: String = "stubs/server/fleet-data.json") {
        val key = "stub.server.$port"
        if (System.getProperty(key) != null) return
        check(!listening(port)) { "port $port is taken" }
        val gson = Gson::class.java.getResource("Gson.class")!!.path.removePrefix("file:").substringBefore("!")
        val process = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "-cp", gson,
                "stubs/server/FleetServer.java", port.toString(), data, System.getProperty("javax.net.ssl.trustStore"))
                .redirectErrorStream(true).redirectOutput(File("target/stub-server-$port.log")).start()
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

/** Runs the main looper until the condition holds, as the device would while waiting. */
fun waitFor(timeoutMs: Long = 15000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** A finger put down on the view and lifted. */
fun tap(view: View) {
    val time = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
}
