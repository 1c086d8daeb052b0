package app.util

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View

object ToastUtils {
    /** Dark status-bar text on a light background, light text otherwise; translucent lays the page under the bar. */
    @JvmStatic
    fun setStatusBar(activity: Activity, lightBackground: Boolean, translucent: Boolean) {
        val decor = activity.window.decorView
        var flags = decor.systemUiVisibility
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = if (lightBackground) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        if (translucent) {
            flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            activity.window.statusBarColor = Color.TRANSPARENT
        }
        decor.systemUiVisibility = flags
    }
}
