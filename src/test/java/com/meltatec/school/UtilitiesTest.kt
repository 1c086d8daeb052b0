/*
 * Drives the app under Robolectric to check four behaviors. Messages posted to the web screen's
 * WebView write stored values that a fresh launch then reads to pick its next screen. Active
 * network info maps to a NetworkUtils type. CalendarUtils.addEvent returns its result codes
 * against the fake Calendars provider. The launch path handles a token differently by its
 * remaining lifetime. launch builds StartActivity each time, so every check sees which screen
 * follows the state stored just before it.
 */
package com.meltatec.school

import android.Manifest.permission.WRITE_CALENDAR
import android.content.*
import android.database.MatrixCursor
import android.net.*
import android.net.ConnectivityManager.*
import android.net.NetworkInfo.DetailedState
import android.provider.CalendarContract
import android.telephony.TelephonyManager.*
import app.util.*
import app.util.calendar.*
import com.meltatec.school.activity.*
import com.meltatec.school.utlis.NetworkUtils
import com.meltatec.school.utlis.NetworkUtils.NetworkType.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import servers.StandInServers

class UtilitiesTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Starts the app as the launcher does; returns the screen it opens next. */
    private fun launch(): Intent? {
        // setup() takes the activity through create, start and resume. The next screen may start
        // only after queued work runs, so the predicate keeps the first started intent it finds.
        // Reading nextStartedActivity also removes that intent from the shadow's queue.
        val a = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        var next: Intent? = null
        idleUntil { shadowOf(a).nextStartedActivity?.also { next = it } != null }
        return next
    }

    @Test
    fun pageValuesReachTheirReaders() {
        // One web screen instance receives all three posted messages, so each assertion sees the
        // stored state left by the messages before it.
        val web = Robolectric.buildActivity(WebViewActivity::class.java, Intent().putExtra("webUrl", "https://wap.campus-app.example/#/x")).setup().get()
        post(web.webView, """{"func":"getImages","params":{"orgId":"o7","imgCount":"2","memberId":"m","appCode":"c","uploadImgUrl":"u"},"callback":"cb"}""")
        assertEquals("o7", SpUtils.getString("orgId")) // PhotoSelectActivity.photoselect's read
        savedLocalUser()
        // The value is a percent-encoded query fragment holding userInfo JSON. A later launch goes
        // to HomeActivity only once this is stored after savedLocalUser.
        post(web.webView, """{"func":"saveCache","params":{"value":"&userInfo=%7B%22orgId%22%3A%2212%22%2C%22memberId%22%3A%2234%22%7D"},"callback":"cb"}""")
        assertEquals("com.meltatec.school.activity.HomeActivity", launch().target()) // saved business link found
        // logout must clear the saved cache value, and the next launch must go to LoginActivity,
        // the test's sign that the login flag was cleared.
        post(web.webView, """{"func":"logout","params":{},"callback":"cb"}""")
        assertEquals("", SpUtils.getString(CommonVar.SAVE_URL_CACHE_VALUE))
        assertEquals("com.meltatec.school.activity.LoginActivity", launch().target()) // IS_LOGIN now false
    }

    @Test
    fun networkTypeMapping() {
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        fun type(t: Int, sub: Int, on: Boolean = true): NetworkUtils.NetworkType {
            // Each call replaces the active network. With on set to false, the same helper builds
            // a disconnected network, so one list covers both connected and missing networks.
            cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(if (on) DetailedState.CONNECTED else DetailedState.DISCONNECTED,
                t, sub, true, if (on) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED))
            return NetworkUtils.getNetworkType()
        }
        // A mobile network of type NETWORK_TYPE_NR is expected to map to NETWORK_4G, as LTE does.
        // A disconnected Wi-Fi network is expected to map to NETWORK_NO.
        assertEquals(listOf(NETWORK_WIFI, NETWORK_4G, NETWORK_3G, NETWORK_2G, NETWORK_4G, NETWORK_NO),
            listOf(type(TYPE_WIFI, 0), type(TYPE_MOBILE, NETWORK_TYPE_LTE), type(TYPE_MOBILE, NETWORK_TYPE_HSPA),
                type(TYPE_MOBILE, NETWORK_TYPE_EDGE), type(TYPE_MOBILE, NETWORK_TYPE_NR), type(TYPE_WIFI, 0, false)))
        // The last type() call left a disconnected network active, so the network must count as
        // unavailable here.
        assertFalse(NetworkUtils.isNetworkAvailable())
        // With no active network info at all, the type must still come out as NETWORK_NO.
        cm.setActiveNetworkInfo(null)
        assertEquals(NETWORK_NO, NetworkUtils.getNetworkType())
    }

    class Calendars : ContentProvider() {
        /**
         * Holds each inserted set of values in insert order, so the test can read the calendar,
         * event and reminder rows by index.
         */
        val rows = mutableListOf<ContentValues>()
        var fail = false
        override fun onCreate() = true
        /**
         * Every query gives an empty cursor with only an _id column, so a lookup for an existing
         * calendar finds none.
         */
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = MatrixCursor(arrayOf("_id"))
        /**
         * The returned Uri ends with the row's 1-based position, so the second insert gets id 2.
         * When fail is set, insert returns null and stores nothing.
         */
        override fun insert(u: Uri, v: ContentValues?): Uri? = if (fail) null else { rows += v!!; ContentUris.withAppendedId(u, rows.size.toLong()) }
        override fun getType(u: Uri): String? = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun calendarResultCodes() {
        val event = CalendarEvent("Exam", null, null, 0, 60_000, 5, "FREQ=DAILY;COUNT=2")
        shadowOf(app).denyPermissions(WRITE_CALENDAR)
        // Asserts -2 when WRITE_CALENDAR is denied.
        assertEquals(-2, CalendarUtils.addEvent(app, event))
        shadowOf(app).grantPermissions(WRITE_CALENDAR)
        // The permission is granted first so that addEvent gets past its check. Registering the
        // fake under CalendarContract.AUTHORITY makes the inserts land in cal.rows.
        val cal = Robolectric.setupContentProvider(Calendars::class.java, CalendarContract.AUTHORITY)
        assertEquals(0, CalendarUtils.addEvent(app, event))
        // a new local calendar, then the event, then its reminder
        assertEquals("Exam", cal.rows[1].getAsString(CalendarContract.Events.TITLE))
        // The event is built with a recurrence rule, and its 0 and 60_000 values are expected to
        // produce a DURATION of P60S.
        assertEquals("P60S", cal.rows[1].getAsString(CalendarContract.Events.DURATION))
        assertEquals(5, cal.rows[2].getAsInteger(CalendarContract.Reminders.MINUTES))
        // With fail set, insert returns null, and addEvent must report that as -1.
        cal.fail = true
        assertEquals(-1, CalendarUtils.addEvent(app, event))
    }

    @Test
    fun tokenRefreshedBelowSixMinutesLeft() {
        fun webUrl(lifetime: Long): String? {
            // The lifetime is set before the user is saved and the app launched, so the launch's
            // token check sees the new value.
            StandInServers.setTokenLifetime(lifetime)
            savedLocalUser()
            return launch()?.getStringExtra("webUrl")
        }
        // 420 seconds is above the six minutes (360 s) in the test's name, and 300 seconds is
        // below it.
        assertEquals("", webUrl(420)) // kept: straight to organization choice
        assertTrue(webUrl(300)!!.contains("access_token=")) // refreshed first
    }
}
