/*
 * Tests JPush handling: MyReceiver's broadcast actions for badge counts and notification opens,
 * and OpenClickActivity for clicks that arrive as an intent. started() empties the app's
 * started-activity queue, so each assertion sees only what was started since the previous call.
 * appRunning() sets the task list the code inspects. Without it the app counts as not running, and
 * an open also starts HomeActivity. URLs on the app's own domain get the saved access_token and
 * user_id appended, and every opened page URL gets closeWb=1 and hideHeader=1.
 */
package com.meltatec.school

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import app.util.BadgeUtils
import cn.jpush.android.api.JPushInterface
import com.meltatec.school.activity.OpenClickActivity
import com.meltatec.school.service.MyReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

class PushTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val pkg = "com.meltatec.school.activity."

    /**
     * Takes intents until the queue returns null, in the order they were started.
     */
    private fun started() = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /**
     * A single task whose base and top are the named screen of this app.
     */
    private fun appRunning(base: String = "HomeActivity") = shadowOf(app.getSystemService(ActivityManager::class.java)).setTasks(listOf(
        ActivityManager.RunningTaskInfo().apply { baseActivity = ComponentName(app, pkg + base); topActivity = baseActivity }))

    /**
     * Calls the receiver directly with an opened action, the JSON in the JPush extra and optional
     * intent data.
     */
    private fun opened(json: String?, data: String? = null) = MyReceiver().onReceive(app,
        Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, json).setData(data?.let(Uri::parse)))

    @Test
    fun receivedRaisesBadgeOpenedLowersIt() {
        // Each received message or notification raises the count by one and an open lowers it; the
        // looper runs 300 ms so the broadcasts are delivered.
        MyReceiver.setNotificationCount(0)
        for (a in listOf(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.ACTION_NOTIFICATION_RECEIVED)) app.sendBroadcast(Intent(a))
        idleUntil(300) { false }
        assertEquals(2, BadgeUtils.count)
        app.sendBroadcast(Intent(JPushInterface.ACTION_NOTIFICATION_OPENED))
        idleUntil(300) { false }
        assertEquals(1, BadgeUtils.count)
    }

    @Test
    fun openedWithUrlOpensPageOverHomeElseBringsAppForward() {
        val login = savedLocalUser()
        opened("""{"click2url":"https://wap.campus-app.example/#/n?id=1"}""")
        // With the app not running, the page intent is started first and HomeActivity after it.
        val (web, home) = started()
        assertEquals(pkg + "HomeActivity", home.target())
        assertEquals("https://wap.campus-app.example/#/n?id=1&access_token=${login.access_token}&user_id=${login.user_id}&closeWb=1&hideHeader=1",
            web.getStringExtra("webUrl"))
        // Another site's page opens without the user's token and id.
        opened("""{"click2url":"https://news.example/p?x=1"}""")
        assertEquals("https://news.example/p?x=1&closeWb=1&hideHeader=1", started()[0].getStringExtra("webUrl"))
        // A non-HTTP URL opens no page, only home.
        opened("""{"click2url":"ftp://x"}""")
        assertEquals(listOf(pkg + "HomeActivity"), started().map { it.target() })
        appRunning()
        // With the app running, an open without JSON starts NoLayoutActivity, and an HTTP URL
        // opens the page with no home screen.
        opened(null)
        assertEquals(listOf(pkg + "NoLayoutActivity"), started().map { it.target() })
        opened("""{"click2url":"http://a.example/p?x=1"}""")
        assertEquals(listOf(pkg + "WebViewActivity"), started().map { it.target() })
    }

    @Test
    fun huaweiReadsIntentData() {
        // With this brand value, the click URL is read from the intent data rather than the extra,
        // as the "d" URL in the result shows.
        ReflectionHelpers.setStaticField(Build::class.java, "BRAND", "HUAWEI")
        appRunning()
        opened("""{"click2url":"https://wap.campus-app.example/e?a=1"}""", """{"click2url":"https://wap.campus-app.example/d?a=1"}""")
        assertTrue(started().single().getStringExtra("webUrl")!!.startsWith("https://wap.campus-app.example/d?a=1&access_token="))
    }

    private fun click(intent: Intent): OpenClickActivity = Robolectric.buildActivity(OpenClickActivity::class.java, intent).setup().get()

    @Test
    fun clickScreenShowsReportsAndOpens() {
        val login = savedLocalUser()
        // Only this screen's own task runs: the app is not running, so home opens first.
        appRunning("OpenClickActivity")
        // The JSON's fields are shown on screen in the expected form, including how rom_type 2 is
        // labelled, and the open is reported to JPush with the message id and rom type.
        val a = click(Intent().putExtra("JMessageExtra", """{"msg_id":"m1","rom_type":2,"n_title":"T","n_content":"C","n_extras":"https://wap.campus-app.example/?k=v"}"""))
        assertEquals("msgId:m1\ntitle:T\ncontent:C\nextras:https://wap.campus-app.example/?k=v\nplatform:huawei", a.textView!!.text.toString())
        assertEquals("reportNotificationOpened msgId=m1 romType=2", ShadowLog.getLogsForTag("JPushInterface").last().msg)
        val (web, home) = started()
        assertEquals(pkg + "HomeActivity" to "https://wap.campus-app.example/?k=v&access_token=${login.access_token}&user_id=${login.user_id}&closeWb=1&hideHeader=1",
            home.target() to web.getStringExtra("webUrl"))
        // After opening the page the click screen closes.
        assertTrue(a.isFinishing)
        // The JSON may also come as the intent data; an n_extras value that is not a URL opens
        // only home.
        click(Intent().setData(Uri.parse("""{"msg_id":"m2","n_extras":"none"}""")))
        assertEquals(listOf(pkg + "HomeActivity"), started().map { it.target() })
        appRunning()
        click(Intent().putExtra("JMessageExtra", """{"msg_id":"m3"}"""))
        assertEquals(listOf(pkg + "NoLayoutActivity"), started().map { it.target() })
        click(Intent().putExtra("JMessageExtra", """{"msg_id":"m4","n_extras":"https://news.example/p?x=1"}"""))
        assertEquals("https://news.example/p?x=1&closeWb=1&hideHeader=1", started().single().getStringExtra("webUrl"))
    }

    @Test
    fun emptyOrBadClickDoesNothingMore() {
        // Empty or malformed JSON leaves the screen open, logs a parse error and starts nothing.
        for (json in listOf("", "{bad")) assertTrue(!click(Intent().putExtra("JMessageExtra", json)).isFinishing)
        assertEquals("parse notification error", ShadowLog.getLogsForTag("OpenClickActivity").last().msg)
        assertEquals(emptyList<Intent>(), started())
    }

    @Test
    fun registrationAndUnknownOnlyLogged() {
        app.sendBroadcast(Intent(JPushInterface.ACTION_REGISTRATION_ID))
        MyReceiver().onReceive(app, Intent("x.unknown"))
        idleUntil(300) { false }
        // Registration and unknown actions only write log lines; the per-call "onReceive" lines
        // are filtered out.
        assertEquals(setOf("JPush 用户注册成功", "Unhandled intent - x.unknown"),
            ShadowLog.getLogsForTag("MyReceiver").map { it.msg }.filter { !it.startsWith("onReceive") }.toSet())
        assertEquals(emptyList<Intent>(), started())
    }
}
