/*
 * Walks the launch flow. StartActivity picks the guide, login, organization choice, home or main
 * screen. GuideActivity covers consent dialogs, links and pages, and LoginActivity a local or
 * enterprise form. Token fallbacks, an offline retry, the maintenance notice and
 * SelectOrganizationActivity's web page handling are also checked. open() builds a set-up
 * activity, and next() waits up to ms for it to start another and returns that screen's class
 * name. dialog(), message() and press() act on the latest AlertDialog. online() swaps the active
 * network, and sticky() looks for an ongoing notification. Results are read from Robolectric
 * shadows and SpUtils.
 */
package com.meltatec.school

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceResponse
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import app.util.CommonVar
import app.util.SpUtils
import com.meltatec.school.activity.*
import com.meltatec.school.view.X5WebView
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import servers.StandInServers

class StartTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private inline fun <reified T : Activity> open(i: Intent? = null): T = Robolectric.buildActivity(T::class.java, i).setup().get()
    private fun next(a: Activity, ms: Long = 8000): String? {
        // The queue is only peeked while waiting, so the intent is still there to be taken and
        // returned.
        idleUntil(ms) { shadowOf(a).peekNextStartedActivity() != null }
        return shadowOf(a).nextStartedActivity.target()
    }
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text
    /**
     * Runs the looper 100 ms after the click so the next dialog or toast is in place.
     */
    private fun press(which: Int) { dialog().getButton(which).performClick(); idleUntil(100) { false } }
    /**
     * Either a connected Wi-Fi network or none at all.
     */
    private fun online(on: Boolean) = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
        if (on) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) else null)
    private fun sticky() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .any { it.flags and Notification.FLAG_ONGOING_EVENT != 0 }

    @Test
    fun guideDialogsAgreeAndDecline() {
        assertEquals(GuideActivity::class.java.name, next(open<StartActivity>()))
        val guide = open<GuideActivity>()
        // The first dialog's text is Spanned because it carries the two links tested below.
        assertTrue(message() is Spanned)
        // Declining shows the not-agree text; agreeing there returns to the consent text, and
        // agreeing again ends with the agree toast.
        press(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(guide.getString(R.string.dialog_notAgree), message().toString())
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(guide.getString(R.string.dialog_message), message().toString())
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(guide.getString(R.string.dialog_agreetext), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun guideLinksLandOnNamesInBothLanguages() {
        for ((q, lang) in listOf("zh-rCN" to "zh_CN", "en-rUS" to "en_US")) {
            // Each locale qualifier must turn into the matching lang value in the link URLs, for
            // example zh-rCN into zh_CN.
            RuntimeEnvironment.setQualifiers(q)
            val guide = open<GuideActivity>()
            val text = message() as Spanned
            val spans = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
            assertEquals(2, spans.size)
            for ((span, page) in spans.zip(listOf("agreement", "privacyPolicy"))) {
                // Each link covers a name wrapped in 《》 marks, the first opening the agreement
                // page and the second the privacy policy, both in WebViewActivity.
                assertTrue(text.substring(text.getSpanStart(span), text.getSpanEnd(span)).matches(Regex("《[^《》]+》")))
                span.onClick(guide.findViewById(android.R.id.content))
                val url = shadowOf(guide).nextStartedActivity.also { assertEquals(WebViewActivity::class.java.name, it.target()) }.getStringExtra("webUrl")!!
                assertTrue(url, url.contains("$page.html?lang=$lang"))
            }
        }
    }

    @Test
    fun guidePagesSwipeAndEnd() {
        val guide = open<GuideActivity>()
        val pager = guide.findViewById<ViewPager>(R.id.viewPager)
        // Jumping to the last page makes the pager attach that page's view.
        pager.currentItem = 3
        idleUntil(100) { false }
        assertSame(pager, guide.views[3].parent)
        // Skipping from page 1 opens login and closes the guide; StartActivity then goes straight
        // to login, so the guide counts as done.
        guide.views[1].findViewById<View>(R.id.stb_skip2).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(guide).nextStartedActivity.target())
        assertTrue(guide.isFinishing)
        assertEquals(LoginActivity::class.java.name, next(open<StartActivity>()))
        val skip = open<GuideActivity>().apply { findViewById<View>(R.id.stb_skip).performClick() }
        assertEquals(LoginActivity::class.java.name to true, shadowOf(skip).nextStartedActivity.target() to skip.isFinishing)
        // Once logged in, the button on the last page leads to MainActivity instead.
        SpUtils.putBoolean(CommonVar.IS_LOGIN, true)
        val again = open<GuideActivity>()
        again.views[3].findViewById<View>(R.id.stb_now).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.target())
    }

    private fun login(user: String, pw: String, company: String? = null): LoginActivity {
        val a = open<LoginActivity>()
        a.findViewById<EditText>(R.id.et_username).setText(user)
        a.findViewById<EditText>(R.id.et_password).setText(pw)
        // The enterprise box is ticked only when a company code is given.
        a.findViewById<android.widget.CheckBox>(R.id.cb_enterprise).isChecked = company != null
        a.findViewById<EditText>(R.id.et_company_code).setText(company ?: "")
        a.findViewById<Button>(R.id.btn_login).performClick()
        return a
    }

    @Test
    fun loginReachesNextScreen() {
        SpUtils.putBoolean(CommonVar.IS_FIRST_RUN, false)
        assertEquals(LoginActivity::class.java.name, next(open<StartActivity>()))
        // A local login leads to organization choice and stores IS_LOGIN; an enterprise login
        // leads to MainActivity, with its company code in WEB_URL.
        assertEquals(SelectOrganizationActivity::class.java.name, next(login("student", "secret")))
        assertTrue(SpUtils.getBoolean(CommonVar.IS_LOGIN, false))
        assertEquals(MainActivity::class.java.name, next(login("bob", "pw", "ACME")))
        assertTrue(SpUtils.getString(CommonVar.WEB_URL).contains("company_code=ACME"))
    }

    @Test
    fun loginRefusals() {
        // An empty password is refused locally with the login_empty toast and nothing started.
        val empty = login("student", "")
        idleUntil(1000) { false }
        assertEquals(empty.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(empty).nextStartedActivity)
        val wrong = login("student", "nope")
        // A wrong password is refused by the server; its message is shown as the toast and the
        // screen stays open.
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "Bad credentials" })
        assertNull(shadowOf(wrong).nextStartedActivity)
        assertFalse(wrong.isFinishing)
    }

    @Test
    fun validTokenGoesHome() {
        savedLocalUser()
        // A saved user with no cached URL goes to organization choice, and an ongoing notification
        // is posted.
        assertEquals(SelectOrganizationActivity::class.java.name, next(open<StartActivity>()))
        assertTrue(sticky())
        // The start flow takes the org id from this encoded cached value; the assertion below
        // expects 12.
        SpUtils.putString(CommonVar.SAVE_URL_CACHE_VALUE, "%26userInfo%3D%7B%22orgId%22%3A%2212%22%2C%22memberId%22%3A%2234%22%7D")
        assertEquals(HomeActivity::class.java.name, next(open<StartActivity>()))
        assertEquals("12", SpUtils.getString(CommonVar.ORG_ID))
        // An enterprise login type with a valid enterprise token leads to MainActivity.
        val bob = token("enterprise:ACME:bob", "pw")
        SpUtils.putString(CommonVar.LOGIN_TYPE, "enterprise")
        SpUtils.putString(CommonVar.ACCESS_TOKEN, bob.access_token)
        assertEquals(MainActivity::class.java.name, next(open<StartActivity>()))
    }

    @Test
    fun expiringTokenFallsBackToRefreshThenPasswordThenLogin() {
        // With setTokenLifetime(120) the saved token counts as expiring, so start tries the
        // refresh grant and then the password grant.
        StandInServers.setTokenLifetime(120)
        savedLocalUser()
        SpUtils.putString(CommonVar.LOCAL_PASSWORD, "wrong") // only the refresh grant can pass
        assertEquals(SelectOrganizationActivity::class.java.name, next(open<StartActivity>()))
        SpUtils.putString(CommonVar.LOCAL_PASSWORD, "secret")
        SpUtils.putString(CommonVar.REFRESH_TOKEN, "revoked") // only the password grant can pass
        assertEquals(SelectOrganizationActivity::class.java.name, next(open<StartActivity>()))
        // With the refresh token and the password both rejected, start falls back to login.
        SpUtils.putString(CommonVar.LOCAL_PASSWORD, "wrong")
        assertEquals(LoginActivity::class.java.name, next(open<StartActivity>()))
    }

    @Test
    fun offlineStartWaitsForNetwork() {
        savedLocalUser()
        online(false)
        // Offline, the no-network panel is shown, and retrying while still offline keeps it.
        val start = open<StartActivity>()
        val panel = start.findViewById<View>(R.id.ll_not_network)
        assertEquals(View.VISIBLE, panel.visibility)
        start.findViewById<View>(R.id.stb_retry).performClick()
        assertEquals(View.VISIBLE, panel.visibility)
        // Lets pending start work run while offline; its result is not checked.
        next(start)
        online(true)
        // Once online, retry hides the panel and the flow goes on to organization choice.
        start.findViewById<View>(R.id.stb_retry).performClick()
        assertEquals(View.GONE, panel.visibility)
        assertEquals(SelectOrganizationActivity::class.java.name, next(start))
    }

    @Test
    fun maintenanceNotice() {
        savedLocalUser()
        // The cached URL would lead home, so the maintenance notice is what diverts start to
        // DownTimeActvity.
        SpUtils.putString(CommonVar.SAVE_URL_CACHE_VALUE, "x")
        StandInServers.setMaintenance(true, "3小时", "2030-01-01", "3 hours", "Jan 1, 2030")
        val start = open<StartActivity>()
        idleUntil(2000) { shadowOf(start).peekNextStartedActivity() != null }
        val intent = shadowOf(start).nextStartedActivity
        assertEquals(DownTimeActvity::class.java.name, intent.target())
        // The same intent shows the Chinese or the English duration and date, depending on the
        // stored language.
        SpUtils.putString(CommonVar.LANGUAGE, "chinese")
        val zh = open<DownTimeActvity>(intent)
        assertTrue(zh.findViewById<TextView>(R.id.contentTv).text.contains("3小时"))
        assertEquals("2030-01-01", zh.findViewById<TextView>(R.id.timeTv).text.toString())
        // Back closes the notice.
        zh.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(zh.isFinishing)
        SpUtils.putString(CommonVar.LANGUAGE, "english")
        val en = open<DownTimeActvity>(intent)
        assertTrue(en.findViewById<TextView>(R.id.contentTv).text.contains("3 hours"))
        assertEquals("Jan 1, 2030", en.findViewById<TextView>(R.id.timeTv).text.toString())
        // OK sends the user to login and clears IS_LOGIN, the access token and the user data.
        en.findViewById<View>(R.id.okBtn).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(en).nextStartedActivity.target())
        assertFalse(SpUtils.getBoolean(CommonVar.IS_LOGIN, true))
        assertEquals("", SpUtils.getString(CommonVar.ACCESS_TOKEN) + SpUtils.getString(CommonVar.USER_DATA))
    }

    @Test
    fun selectOrganizationPage() {
        val url = "https://wap.campus-app.example/#/chooseOrg/none"
        val a = open<SelectOrganizationActivity>(Intent().putExtra("webUrl", url))
        val x5 = a.findViewById<X5WebView>(R.id.webView)
        val web = x5.view as android.webkit.WebView
        val p = page(x5)
        assertEquals(url, p.lastLoadedUrl)
        // The page title received from the web view becomes the screen title, and it stays when a
        // finished page reports no title.
        p.webChromeClient.onReceivedTitle(web, "Choose organization")
        assertEquals("Choose organization", a.findViewById<TextView>(R.id.tv_title).text.toString())
        org.robolectric.util.ReflectionHelpers.setField(p, "originalUrl", null) // a page without a title
        p.webViewClient.onPageFinished(web, url)
        assertEquals("Choose organization", a.findViewById<TextView>(R.id.tv_title).text.toString())
        val back = a.findViewById<View>(R.id.iv_back)
        // Back steps back in the page's history while there is one, and opens login once there is
        // none.
        p.setCanGoBack(true)
        back.performClick()
        assertEquals(1, p.goBackInvocations)
        p.setCanGoBack(false)
        back.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.target())
        val panel = a.findViewById<View>(R.id.ll_not_network)
        val state = a.findViewById<TextView>(R.id.tv_state)
        online(false)
        // Starting a page while offline shows the panel with image_nonet as the top drawable
        // (index 1), and retry reloads the page.
        p.webViewClient.onPageStarted(web, url, null)
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(R.drawable.image_nonet, shadowOf(state.compoundDrawablesRelative[1]).createdFromResId)
        a.findViewById<View>(R.id.stb_retry).performClick()
        assertEquals(1, p.reloadInvocations)
        online(true)
        p.webViewClient.onPageStarted(web, url, null)
        assertEquals(View.GONE, panel.visibility)
        // An HTTP error such as 404 shows the panel again, now with image_404.
        p.webViewClient.onReceivedHttpError(web, null, WebResourceResponse("text/html", "utf-8", 404, "Not Found", emptyMap(), null))
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(R.drawable.image_404, shadowOf(state.compoundDrawablesRelative[1]).createdFromResId)
    }
}
