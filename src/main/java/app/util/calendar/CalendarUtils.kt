/*
 * Writes one event with one alert reminder into the device calendar through CalendarContract.
 * addEvent checks write permission, picks a calendar through calendarId, inserts the event row,
 * and then inserts a reminder row keyed by the new event's id. Each step's failure becomes a
 * return code instead of an exception. calendarId uses the first calendar the provider lists and
 * creates a local calendar named ACCOUNT_NAME only when none exists.
 */
package app.util.calendar

import android.Manifest
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.provider.CalendarContract
import androidx.core.content.ContextCompat
import java.util.TimeZone

/** Writes events into the device calendar through CalendarContract. */
object CalendarUtils {
    private const val ACCOUNT_NAME = "school"

    /** Returns 0 when written, -1 when writing failed, -2 without calendar permission. */
    @JvmStatic
    fun addEvent(context: Context?, event: CalendarEvent): Int {
        val ctx = context!!
        // Checked before any provider call, so a missing permission gives -2 rather than the -1 a
        // SecurityException would turn into in the catch.
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) return -2
        return try {
            // A null id, with no calendar found and none created, ends with -1 before anything is
            // written.
            val calendarId = calendarId(ctx) ?: return -1
            val values = ContentValues()
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId)
            values.put(CalendarContract.Events.TITLE, event.title)
            values.put(CalendarContract.Events.DESCRIPTION, event.description)
            values.put(CalendarContract.Events.EVENT_LOCATION, event.location)
            values.put(CalendarContract.Events.DTSTART, event.start)
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
            if (event.rrule == null) {
                values.put(CalendarContract.Events.DTEND, event.end)
            } else { // a recurring event takes a duration instead of an end
                values.put(CalendarContract.Events.RRULE, event.rrule)
                // Example: a start of 1,000,000 and an end of 1,060,000 give "P60S"; integer
                // division drops any part of a second, and the rule's COUNT bounds the repeats.
                values.put(CalendarContract.Events.DURATION, "P" + (event.end - event.start) / 1000 + "S")
            }
            // A null row URI counts as failure; the reminder needs the event id parsed from this
            // URI.
            val eventUri = ctx.contentResolver.insert(CalendarContract.Events.CONTENT_URI, values) ?: return -1
            val reminder = ContentValues()
            reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri))
            reminder.put(CalendarContract.Reminders.MINUTES, event.remindMinutes)
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
            // Here -1 means the event row was written but its reminder was not.
            if (ctx.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder) == null) -1 else 0
        } catch (e: Exception) {
            -1
        }
    }

    /** The first calendar on the device, or a new local one. */
    private fun calendarId(ctx: Context): Long? {
        // Takes the provider's first row in its default order; use closes the cursor before the
        // code falls through to creating a calendar.
        ctx.contentResolver.query(CalendarContract.Calendars.CONTENT_URI, arrayOf(CalendarContract.Calendars._ID), null, null, null)?.use {
            if (it.moveToFirst()) return it.getLong(0)
        }
        val values = ContentValues()
        values.put(CalendarContract.Calendars.NAME, ACCOUNT_NAME)
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT_NAME)
        values.put(CalendarContract.Calendars.VISIBLE, 1)
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME)
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1)
        // The provider accepts a new calendar only from a sync adapter, so the URI carries
        // CALLER_IS_SYNCADAPTER with the local account name and type.
        val uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            .build()
        // Null when the provider refuses the insert, which addEvent turns into -1.
        return ctx.contentResolver.insert(uri, values)?.let { ContentUris.parseId(it) }
    }
}
