package com.welvevo.naviafleet

import android.content.Intent
import android.widget.VideoView
import com.welvevo.naviafleet.activities.LoginActivity
import com.welvevo.naviafleet.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    @Test
    fun introEndsOnLoginWhenNotConnected() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val video = splash.findViewById<VideoView>(R.id.videoView)
        shadowOf(video).onCompletionListener.onCompletion(null)
        val next: Intent = shadowOf(splash).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
