package app.util

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View

object BarUtils {
    /** Lays the page under a transparent status bar. */
    @JvmStatic
    fun setTransparentStatusBar(activity: Activity) {
        val window = activity.window
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    /** Dark status-bar text on a light background, light text otherwise; translucent lays the page under the bar. */
    @JvmStatic
    fun setStatusBar(activity: Activity, lightBackground: Boolean, translucent: Boolean) {
        if (translucent) setTransparentStatusBar(activity)
        val decor = activity.window.decorView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            decor.systemUiVisibility = if (lightBackground) decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            else decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
