package app.util.calendar

import android.content.Context
import java.util.Calendar

object CalendarReminderUtils {
    /**
     * Writes a one-minute event at [hour]:[minute] today that repeats daily [count] times and
     * alerts at its start. [hour] is on the 12-hour field (Calendar.HOUR, as the caller reads it),
     * so the current half of the day stays. Returns CalendarUtils.addEvent's code.
     */
    @JvmStatic
    fun setReminder(context: Context?, title: String?, hour: Long, minute: Int, count: Int): Int {
        val cal = Calendar.getInstance()
        cal.set(Calendar.HOUR, hour.toInt())
        cal.set(Calendar.MINUTE, minute)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        val start = cal.timeInMillis
        return CalendarUtils.addEvent(context, CalendarEvent(title, null, null, start, start + 60_000, 0, "FREQ=DAILY;COUNT=$count"))
    }
}
