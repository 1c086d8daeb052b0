/*
 * A tab page whose address is the saved MY_URL value.
 */
package com.meltatec.school.fragment

import app.util.CommonVar
import app.util.SpUtils

class MineFragment : WebTabFragment() {
    override fun pageUrl(): String = SpUtils.getString(CommonVar.MY_URL)
}
