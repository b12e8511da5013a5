/*
 * Plays a bundled intro video, then routes the user once playback ends. The destination is the
 * main screen when the stored isconnected flag is true, and the login screen otherwise. The splash
 * closes itself after routing. mSharePreferences is lazy, so it is built on first use in
 * startIntent, when applicationContext is already available.
 */
package com.welvevo.naviafleet.activities

import android.content.Intent
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.VideoView
import com.welvevo.naviafleet.R
import com.welvevo.naviafleet.utils.LocaleHelper
import com.welvevo.naviafleet.utils.SharePreferences

class SplashActivity : AppCompatActivity() {
    private val mSharePreferences by lazy {
        SharePreferences(applicationContext)
    }
    private var mVideoView: VideoView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }

    /**
     * Setup happens in onResume rather than onCreate, so the URI is set again and playback starts
     * from the beginning each time the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()

        //set the VideoView
        mVideoView = this.findViewById<VideoView>(R.id.videoView).apply {

            //set the VideoView on the Video URI
            setVideoURI(Uri.parse("android.resource://$packageName/${R.raw.intro}"))

            //set the completion listener -> will be invoked when the video reach the end
            setOnCompletionListener { startIntent() }

            // This draws the video surface above the window's own content.
            setZOrderOnTop(true)
            requestFocus()
            start()
        }
    }

    private fun startIntent() {
        startActivity(
            when (mSharePreferences.isconnected!!) {
                true -> {
                    Intent(this, MainActivity::class.java)
                }
                else -> {
                    Intent(this, LoginActivity::class.java)
                }
            }
        )
        // finish removes the splash from the back stack, so pressing back from the next screen
        // does not replay the intro.
        finish()
    }
}
