/*
 * Every overload ends in the two-argument showToast, which posts to the main looper, so it can be
 * called from any thread. The string-resource form resolves its text on the calling thread first.
 */
package app.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes
import com.meltatec.school.MyApplication

/** Toasts on the main thread from any thread. */
object ToastUtils {
    @JvmStatic
    fun show(msg: String?) = showToast(msg, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showToast(msg: String?) = showToast(msg, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showToast(@StringRes id: Int) = showToast(MyApplication.getContext()!!.getString(id))

    @JvmStatic
    fun showToast(msg: String?, duration: Int) {
        Handler(Looper.getMainLooper()).post { Toast.makeText(MyApplication.getContext(), msg, duration).show() }
    }
}
