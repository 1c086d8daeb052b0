// Stand-in for the push service SDK's Logger: writes debug lines to android.util.Log.
package cn.jpush.android.helper

import android.util.Log

object Logger {
    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
