package app.util

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

object VibrateUtils {
    /** Vibrates for [ms] milliseconds; a value <= 0 (the bridge passes -1) means the default 500 ms. */
    @JvmStatic
    fun vibrate(context: Context?, ms: Long) {
        val vibrator = context!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        val length = if (ms > 0) ms else 500L
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(length, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator.vibrate(length)
        }
    }
}
