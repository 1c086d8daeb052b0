package com.meltatec.school.fragment

import app.util.CommonVar
import app.util.SpUtils

class JSHomeFragment : WebTabFragment() {
    /** The saved business link on the home address (as StartActivity preloads it), else the page "openHomePage" saved. */
    override fun pageUrl(): String {
        val link = SpUtils.getString(CommonVar.SAVE_URL_CACHE_VALUE)
        return if (link != "") SpUtils.getString(CommonVar.HOME_WEB_URL) + link else SpUtils.getString(CommonVar.HOME_URL)
    }
}
