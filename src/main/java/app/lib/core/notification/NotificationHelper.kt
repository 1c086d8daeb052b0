package app.lib.core.notification

/** Thin name for app.core.common.notification.NotificationHelper (a type alias cannot reach its nested config). */
object NotificationHelper {
    @JvmStatic
    fun getInstance() = app.core.common.notification.NotificationHelper.getInstance()

    class NotificationConfig : app.core.common.notification.NotificationHelper.NotificationConfig()
}
