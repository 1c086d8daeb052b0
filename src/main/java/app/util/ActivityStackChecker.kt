package app.util

import android.content.Context
import android.content.pm.PackageManager
import com.meltatec.school.MyApplication

object ActivityStackChecker {
    /** True when a live activity of that class is in the app's tracked stack (ActivityManages). */
    @JvmStatic
    fun isActivityInStack(context: Context?, className: String): Boolean =
        ActivityManages.getInstance().activityStack?.any { it.javaClass.name == className && !it.isFinishing && !it.isDestroyed } == true

    @JvmStatic
    fun checkStack(context: Context?, className: String): Boolean = isActivityInStack(context, className)

    @JvmStatic
    fun isPackageInstalled(packageName: String): Boolean = try {
        MyApplication.getContext()!!.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    @JvmStatic
    fun getVersionName(): String {
        val ctx = MyApplication.getContext()!!
        return ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""
    }

    /** Opens the app's details page in system settings. */
    @JvmStatic
    fun goToSetting() = NotificationUtils.openAppSettings(MyApplication.getContext())
}
