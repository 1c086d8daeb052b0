package com.meltatec.school.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import app.jsbridge.NativeApis
import app.jsbridge.WifiLocationBridge
import app.util.WebviewSavePictureUtils
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * The app's web view: JavaScript on, the page bridges "NativeApis" and "WifiLocationBridge", the
 * page title shown in the TextView given to setTvTitle, and a long press on a picture saves it.
 */
class X5WebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    interface TitleShowCallBack {
        fun isShow(isShow: Boolean)
    }

    private var callBack: TitleShowCallBack? = null
    private var tvTitle: TextView? = null

    fun setCallBack(cb: TitleShowCallBack) {
        callBack = cb
    }

    fun setTvTitle(tv: TextView) {
        tvTitle = tv
    }

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        addJavascriptInterface(NativeApis(this), "NativeApis")
        addJavascriptInterface(WifiLocationBridge(context), "WifiLocationBridge")
        setWebViewClient(WebViewClient())
        setWebChromeClient(object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // A page without a title reports its address instead; that is not shown.
                val show = !title.isNullOrEmpty() && !(view?.url ?: "").contains(title)
                if (show) tvTitle?.text = title
                callBack?.isShow(show)
            }
        })
        setOnLongClickListener {
            val result = hitTestResult
            if (result != null && (result.type == HitTestResult.IMAGE_TYPE || result.type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                val url = result.extra
                Thread { WebviewSavePictureUtils.saveImageFromUrl(url) }.start()
                true
            } else {
                false
            }
        }
    }
}
