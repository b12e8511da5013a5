/*
 * Shows a static about page from a bundled asset in a WebView, with JavaScript enabled, and a back
 * image that closes the screen. The context handed to the base class is the one that
 * LocaleHelper.onAttach returns.
 */
package com.welvevo.naviafleet.activities

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import com.welvevo.naviafleet.R
import com.welvevo.naviafleet.utils.LocaleHelper

class AboutActivity : Activity(), View.OnClickListener {
    private var mBtnBack: ImageView? = null
    public override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.about_activity)
        mBtnBack = this.findViewById(R.id.btn_back)
        // The activity is its own listener, and onClick ignores which view was clicked, so any
        // registered click closes the screen.
        mBtnBack!!.setOnClickListener(this)
        val mWebView = this.findViewById<WebView>(R.id.about_view)
        mWebView.loadUrl("file:///android_asset/about.html")
        val webSettings = mWebView.settings
        webSettings.javaScriptEnabled = true
    }

    override fun onClick(v: View) {
        finish()
    }


    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
