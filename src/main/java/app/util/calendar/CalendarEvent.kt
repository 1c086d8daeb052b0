package app.util.calendar

/** An event for the device calendar; times are epoch millis, [rrule] an RFC 5545 rule or null. */
class CalendarEvent(
    val title: String?,
    val description: String?,
    val location: String?,
    val start: Long,
    val end: Long,
    val remindMinutes: Int,
    val rrule: String?
)
