package com.meltatec.school.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.util.CommonVar
import app.util.SpUtils
import com.meltatec.school.R
import com.meltatec.school.activity.HomeActivity
import com.meltatec.school.view.X5WebView

/** One tab of HomeActivity: a page in the app's web view (which adds the bridge itself). */
abstract class WebTabFragment : Fragment(R.layout.fragment_web) {
    var homeActivity: HomeActivity? = null
    var webView: X5WebView? = null
    private var url: String? = null

    /** The page shown when no other URL was given through loadUrl. */
    abstract fun pageUrl(): String

    fun setHomeActivity(activity: HomeActivity): WebTabFragment {
        homeActivity = activity
        return this
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        webView = view.findViewById(R.id.webView)
        webView!!.loadUrl(url ?: pageUrl())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        webView = null
    }

    fun reload() {
        webView?.reload()
    }

    fun loadUrl(url: String) {
        this.url = url
        webView?.loadUrl(url)
    }

    /** Hands the network state (1 connected, 0 not) to the callback a page saved with "listenInternet". */
    fun setBadge(state: Int) {
        val callback = SpUtils.getString(CommonVar.INTERNET_CALLBACK)
        if (callback != "") webView?.evaluateJavascript("$callback(\"$state\")") { }
    }
}
