package com.meltatec.school

import android.os.Looper
import com.meltatec.school.activity.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun freshStartOpensGuide() {
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals("com.meltatec.school.activity.GuideActivity", next.component!!.className)
    }
}
