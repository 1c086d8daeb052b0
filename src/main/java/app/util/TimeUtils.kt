package app.util

import java.util.TimeZone

/**
 * Times are epoch milliseconds. [difference] is in minutes: StartActivity refreshes the token
 * when `difference(toMillis(exp), now())` is below 6, i.e. fewer than 6 minutes are left.
 */
object TimeUtils {
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()

    /** Epoch seconds (e.g. a token's exp) to milliseconds. */
    @JvmStatic
    fun toMillis(seconds: Number): Long = seconds.toLong() * 1000

    /** Whole minutes from [b] to [a] (negative when [a] is earlier). */
    @JvmStatic
    fun difference(a: Long, b: Long): Long = (a - b) / 60_000

    /** The device's time-zone id, e.g. "Asia/Shanghai". */
    @JvmStatic
    fun getTimeZone(): String = TimeZone.getDefault().id
}
