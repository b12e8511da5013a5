package com.welvevo.naviafleet.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.welvevo.naviafleet.R
import com.welvevo.naviafleet.activities.BaseActivity

/**
 * The about page of the drawer: assets/about.html in a WebView.
 */
class AboutFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val webView = WebView(inflater.context)
        webView.loadUrl("file:///android_asset/about.html")
        return webView
    }

    // The toolbar shows this page's title, without the back button that History may have left.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as BaseActivity).hideToolbarAction(getString(R.string.about_txt))
    }

    override fun updateToolbar() {
    }

    override fun onRefreshFragment() {
    }

    companion object {
        fun newInstance() = AboutFragment()
    }
}
