/*
 * Checks whether the user allows this app's notifications and opens the app's details page in
 * system settings. Both pairs of methods are thin aliases. openAppSettings adds
 * FLAG_ACTIVITY_NEW_TASK for a non-Activity context, because starting an activity from an
 * application context requires it.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

object NotificationUtils {
    @JvmStatic
    fun isNotificationOpen(context: Context?): Boolean = NotificationManagerCompat.from(context!!).areNotificationsEnabled()

    @JvmStatic
    fun isMessageNotificationOn(context: Context?): Boolean = isNotificationOpen(context)

    /** Opens the app's details page in system settings. */
    @JvmStatic
    fun openAppSettings(context: Context?) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context!!.packageName))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    @JvmStatic
    fun openSettings(context: Context?) = openAppSettings(context)
}
