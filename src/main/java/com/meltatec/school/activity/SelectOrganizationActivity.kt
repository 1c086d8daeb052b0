/*
 * Shows a title bar, a back control and an error panel around an X5WebView, which loads the URL
 * passed in the "webUrl" extra. initData wires the title view and callback, loads the page, and
 * then sets its own WebViewClient. That client shows the error panel with a no-network image when
 * a page starts while offline, shows it with a 404 image on an HTTP 404, and copies each finished
 * page's title into tv_title. The retry button reloads the page. The hardware back key always
 * opens LoginActivity.
 */
package com.meltatec.school.activity

import android.graphics.Bitmap
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.util.ActivityUtils
import com.meltatec.school.R
import com.meltatec.school.base.BaseActivity
import com.meltatec.school.utlis.NetworkUtils
import com.meltatec.school.view.CrowView
import com.meltatec.school.view.StateButton
import com.meltatec.school.view.X5WebView
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class SelectOrganizationActivity : BaseActivity(), X5WebView.TitleShowCallBack {
    var webUrl = ""
    override fun setLayoutId(): Int {
        return R.layout.activity_select_organization
    }
    override fun initView() {

    }

    /**
     * The visibility callback from X5WebView is ignored; tv_title is made visible in initData
     * instead.
     */
    override fun isShow(isShow: Boolean) {
    }

    override fun initData() {
        findViewById<X5WebView>(R.id.webView).setCallBack(this)
        findViewById<X5WebView>(R.id.webView).setTvTitle(findViewById(R.id.tv_title))
        val view: View = findViewById(R.id.tv_title)
        view.visibility = View.VISIBLE
        // If the extras or the key are missing, toString on the null gives the text "null", and
        // that text is loaded as the URL.
        webUrl = intent.extras?.getString("webUrl").toString()
        findViewById<X5WebView>(R.id.webView).loadUrl(webUrl)
        // The on-screen back control steps back through the web history first and opens
        // LoginActivity only when no history is left.
        findViewById<CrowView>(R.id.iv_back).setOnItemSelectListener {
            if (findViewById<X5WebView>(R.id.webView).canGoBack()) {
                findViewById<X5WebView>(R.id.webView).goBack()
            } else {
                ActivityUtils.startActivity(this, LoginActivity::class.java)
            }
        }
        // This client is assigned after loadUrl has been called, so any callbacks that arrive from
        // then on go through these handlers.
        findViewById<WebView>(R.id.webView).webViewClient =
            object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    if (view!!.title?.contains(view!!.url!!) == false) {
                        val textview: TextView = findViewById(R.id.tv_title)
                        textview.text = view!!.title
                    }
                }

                override fun onPageStarted(view: WebView?, url: String?, bitmap: Bitmap?) {
                    super.onPageStarted(view, url, bitmap)
                    // Connectivity is checked again at every page start, so a reload while online
                    // hides a panel left by an earlier error.
                    if (NetworkUtils.isConnected()) {
                        findViewById<LinearLayout>(R.id.ll_not_network).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.ll_not_network).visibility =
                            View.VISIBLE
                        findViewById<TextView>(R.id.tv_state).setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0,
                            R.drawable.image_nonet,
                            0,
                            0
                        )

                    }


                }

                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    // Load errors are only printed here and do not change the panel.
                    println("errorCode = $errorCode")
                }

                override fun onReceivedHttpError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    response: WebResourceResponse?
                ) {
                    super.onReceivedHttpError(view, request, response)
                    val statusCode = response!!.statusCode
                    // Only status 404 shows the panel; other HTTP errors leave the view as it is.
                    if (statusCode == 404) { //判断是否是404请求
                        findViewById<LinearLayout>(R.id.ll_not_network).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_state).setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0,
                            R.drawable.image_404,
                            0,
                            0
                        )
                    }
                }
            }

        findViewById<StateButton>(R.id.stb_retry).setOnClickListener {
            // The reload goes through onPageStarted again, so the panel is re-evaluated.
            findViewById<X5WebView>(R.id.webView).reload()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The hardware back key ignores the web history and always consumes the event; returning
        // true stops the default handling from also closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityUtils.startActivity(this, LoginActivity::class.java)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
