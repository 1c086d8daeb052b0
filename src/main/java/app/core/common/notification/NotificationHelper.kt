/*
 * Builds and posts one notification from a NotificationConfig through a single shared instance.
 * show resolves the channel id, creates that channel on API 26 and later, and posts under the
 * caller's id, so a later show with the same id replaces the earlier notice. The title is the
 * app's label, and the icon is the app icon, or a system chat icon when the app declares none.
 */
package app.core.common.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat

/**
 * Posts the app's notifications (a channel is created on API 26+).
 */
class NotificationHelper private constructor() {

    class NotificationConfig {
        /** The caller's kind of notice (2 signed in, 3 signed out). */
        var type = 0
        var content: String? = null
        /** Ongoing: the user cannot swipe it away. */
        var isSticky = false
        var autoCancel = false
        /** Notification.DEFAULT_* flags: 1 sound, 2 vibrate, 3 both. */
        var builtInSoundRes = 0
        /** The channel id; "default" when empty. */
        var targetChannelName: String? = null
        var cancelable = true
        var alias: String? = null
    }

    fun show(context: Context?, id: Int, config: NotificationConfig) {
        val ctx = context!!.applicationContext
        // The resolved string serves as both the channel id and its visible name.
        val channelId = if (config.targetChannelName.isNullOrEmpty()) "default" else config.targetChannelName!!
        val manager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Re-creating an existing channel keeps the user's settings for it, so this can run on
        // every show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT))
        }
        val notification = NotificationCompat.Builder(ctx, channelId)
            .setSmallIcon(if (ctx.applicationInfo.icon != 0) ctx.applicationInfo.icon else android.R.drawable.stat_notify_chat)
            .setContentTitle(ctx.applicationInfo.loadLabel(ctx.packageManager))
            .setContentText(config.content ?: config.alias)
            .setOngoing(config.isSticky || !config.cancelable)
            .setAutoCancel(config.autoCancel)
            .setDefaults(config.builtInSoundRes)
            .build()
        manager.notify(id, notification)
    }

    companion object {
        private val instance = NotificationHelper()

        @JvmStatic
        fun getInstance(): NotificationHelper = instance
    }
}
