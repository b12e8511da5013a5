package com.welvevo.naviafleet

import android.app.Activity
import android.content.Intent
import android.widget.VideoView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start of the README (mvn -q test -Dtest=Start): the fleet server stand-in, then the
 * manifest's launcher activity, whose intro video ends as on the device; prints the screens shown.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        StubServer.start()
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(screen, intent).setup().get()
            println("Screen shown: ${activity.javaClass.simpleName}")
            activity.findViewById<VideoView>(R.id.videoView)?.let { shadowOf(it).onCompletionListener.onCompletion(null) }
            intent = shadowOf(activity).nextStartedActivity
        }
    }
}
