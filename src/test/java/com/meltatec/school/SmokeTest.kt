/*
 * Two quick checks: on a fresh install, StartActivity goes to GuideActivity once its start work
 * has run, and a page's getTimeZone call is answered through its callback with the device's
 * default time zone id.
 */
package com.meltatec.school

import com.meltatec.school.activity.StartActivity
import com.meltatec.school.activity.WebViewActivity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SmokeTest : AppTest() {
    @Test
    fun freshStartOpensGuide() {
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // Runs the looper for 500 ms so the delayed start can happen before the queue is read.
        idleUntil(500) { false }
        assertEquals("com.meltatec.school.activity.GuideActivity", shadowOf(activity).nextStartedActivity.target())
    }

    @Test
    fun pageAsksLanguage() {
        val intent = Intent().putExtra("webUrl", "https://wap.campus-app.example/#/x")
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        post(activity.webView, """{"func":"getTimeZone","params":{},"callback":"cb"}""")
        assertEquals("cb(\"" + java.util.TimeZone.getDefault().id + "\")", page(activity.webView).lastEvaluatedJavascript)
    }
}
