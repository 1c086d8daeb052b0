package com.meltatec.school.fragment

import app.util.CommonVar
import app.util.SpUtils

class MessageFragment : WebTabFragment() {
    override fun pageUrl(): String = SpUtils.getString(CommonVar.MESSAGE_URL)

    /** Runs the script a page passed with "passPramToLastView". */
    fun setMessage(js: String) {
        webView?.evaluateJavascript(js) { }
    }
}
