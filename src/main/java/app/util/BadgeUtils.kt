package app.util

import android.content.Context
import android.content.Intent

/** Keeps the launcher badge count and tells launchers that listen for the badge broadcast. */
object BadgeUtils {
    @JvmStatic
    var count = 0
        private set

    @JvmStatic
    fun setBadgeNum(num: Int, context: Context?) {
        count = num.coerceAtLeast(0)
        val ctx = context ?: return
        val launcher = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)?.component?.className
        // Best effort: launchers without badge support ignore this broadcast.
        ctx.sendBroadcast(Intent("android.intent.action.BADGE_COUNT_UPDATE")
            .putExtra("badge_count", count)
            .putExtra("badge_count_package_name", ctx.packageName)
            .putExtra("badge_count_class_name", launcher))
    }

    @JvmStatic
    fun updateBadge(num: Int, context: Context?) = setBadgeNum(num, context)
}
