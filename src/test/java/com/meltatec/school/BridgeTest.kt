/*
 * Robolectric tests for the JavaScript bridge of the app's web screens. Each test posts a JSON
 * message naming a func, its params and a callback into a screen's web view. It then checks what
 * the bridge changed: views, window colours, preferences, started intents, shadowed system
 * services, or the script evaluated back through the callback. The helpers build a WebViewActivity
 * on a fixed URL, wrap messages so answers come back as cb(...), and set up network and Wi-Fi
 * state before device queries. Tests share static state (SpUtils preferences, ApiClient fields,
 * the last-open time on NativeApis), so some tests reset it before or after use.
 */
package com.meltatec.school

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Color
import android.location.*
import android.net.*
import android.net.wifi.WifiManager
import android.os.Vibrator
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.jsbridge.NativeApis
import app.jsbridge.WifiLocationBridge
import app.network.api.ApiClient
import app.util.ActivityManages
import app.util.BadgeUtils
import app.util.CommonVar
import app.util.SpUtils
import com.meltatec.school.activity.HomeActivity
import com.meltatec.school.activity.LoginActivity
import com.meltatec.school.activity.SelectOrganizationActivity
import com.meltatec.school.activity.WebViewActivity
import com.meltatec.school.model.JSOrgListModel
import com.meltatec.school.view.X5WebView
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.*
import java.io.File
import java.net.URLEncoder
import java.util.Locale

class BridgeTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * putExtra changes and returns the given intent, so an intent passed in keeps its other extras
     * but has its webUrl overwritten with the fixed test URL, as happens when a started
     * consultation intent is replayed.
     */
    private fun web(i: Intent = Intent()) =
        Robolectric.buildActivity(WebViewActivity::class.java, i.putExtra("webUrl", "https://w.example/a")).setup()
    /**
     * Looks up a system service by the reified class, so sys<WifiManager>() needs no Class
     * argument.
     */
    private inline fun <reified T> sys(): T = app.getSystemService(T::class.java)
    private val Activity.x5: X5WebView get() = findViewById(R.id.webView)
    /**
     * Holds the last script the page evaluated, which is where callback answers such as cb("1")
     * appear; it is null until the page evaluates one.
     */
    private fun js(a: Activity) = page(a.x5).lastEvaluatedJavascript
    /**
     * params is spliced into the envelope as raw JSON, so it must already be a valid object. The
     * callback is always cb, which every expected answer below starts with.
     */
    private fun call(a: Activity, func: String, params: String = "{}") =
        post(a.x5, """{"func":"$func","params":$params,"callback":"cb"}""")
    private fun vis(a: Activity, id: Int) = a.findViewById<View>(id).visibility
    private fun next(a: Activity) = shadowOf(a).nextStartedActivity
    /**
     * Replaces the active network with a connected one of the given type and subtype; sub defaults
     * to 0 for types that have no subtype.
     */
    private fun net(type: Int, sub: Int = 0) = shadowOf(sys<ConnectivityManager>())
        .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, sub, true, NetworkInfo.State.CONNECTED))
    /**
     * Gives the Wi-Fi connection the SSID campus and BSSID b1 and sets only the enabled flag, so
     * getWiFi and the Wi-Fi bridge can be checked both on and off against the same names.
     */
    private fun wifi(on: Boolean) {
        val wm = sys<WifiManager>()
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID("campus"); shadowOf(info).setBSSID("b1")
        shadowOf(wm).setConnectionInfo(info); wm.isWifiEnabled = on
    }

    @Test
    fun rightCornerMenu() {
        val a = web().get()
        // The single title, image key and script are appended after the two fixed menu entries
        // that the assertions below always expect first.
        call(a, "setNavRightBtn", """{"show":"1","titles":"Share","images":"ic_share","webString1":"share()"}""")
        assertEquals(View.VISIBLE, vis(a, R.id.aw_tv_right))
        assertEquals(listOf("关闭", "刷新", "Share"), a.getTitles())
        assertEquals(listOf("nav_exit", "nav_refresh", "ic_share"), a.getNavKeys())
        // Comma-separated titles and images pair by position with webString1, webString2, and the
        // second call replaces the first menu rather than adding to it.
        call(a, "setNavRightBtn", """{"show":"1","titles":"A,B","images":"ia,ib","webString1":"a()","webString2":"b()"}""")
        assertEquals(listOf("关闭", "刷新", "A", "B"), a.getTitles())
        assertEquals(listOf("nav_exit", "nav_refresh", "ia", "ib"), a.getNavKeys())
        assertEquals(listOf("a()", "b()"), a.getWebStrings())
        a.findViewById<View>(R.id.aw_tv_right).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 3, 3)
        assertEquals("b()", js(a))
        call(a, "setNavRightBtn", """{"show":"0"}""")
        assertEquals(View.GONE, vis(a, R.id.aw_tv_right))
    }

    @Test
    fun pageScreenBarAndNavigation() {
        val a = web().get()
        val title = a.findViewById<TextView>(R.id.tv_title)
        call(a, "webGuidanceShow", """{"show":"1"}""")
        // Visibility values are 0, 4 or 8, so the bitwise and equals GONE (8) only when both views
        // are GONE; one VISIBLE view (0) would make it 0.
        assertEquals(View.GONE, vis(a, R.id.iv_back) and vis(a, R.id.tv_title))
        call(a, "webGuidanceShow", """{"show":"0"}""")
        // The bitwise or equals VISIBLE (0) only when both views are 0, so this proves both came
        // back.
        assertEquals(View.VISIBLE, vis(a, R.id.iv_back) or vis(a, R.id.tv_title))
        // With an all-255 bar the title text must turn black, and with rgb(0,128,255) it must turn
        // white, while the bar takes exactly the colour sent.
        call(a, "setStatusBarColor", """{"rValue":255,"gValue":255,"bValue":255}""")
        assertEquals(Color.BLACK, title.currentTextColor)
        call(a, "setStatusBarColor", """{"rValue":0,"gValue":128,"bValue":255}""")
        assertEquals(Color.WHITE, title.currentTextColor)
        assertEquals(Color.rgb(0, 128, 255), a.window.statusBarColor)
        call(a, "changeNavBarHidden", """{"navBarHidden":1}""")
        assertEquals(View.GONE, title.visibility)
        call(a, "changeNavBarHidden", """{"navBarHidden":0}""")
        assertEquals(View.VISIBLE, title.visibility)
        // The script is loaded as a javascript: URL in the same page, not evaluated through the
        // callback.
        call(a, "passPramToNowView", """{"callNowViewJS":"now(1)"}""")
        assertEquals("javascript:now(1)", page(a.x5).lastLoadedUrl)
        // back goes back in the page history only when the page can go back, so this is set first
        // and one goBack call is counted.
        page(a.x5).setCanGoBack(true)
        call(a, "back")
        assertEquals(1, page(a.x5).goBackInvocations)
        // A message without func, then one with an unknown func, must be ignored: no script is
        // evaluated and no screen is started.
        post(a.x5, """{"params":{}}""")
        call(a, "noSuchCall")
        assertNull(js(a)); assertNull(next(a))
        call(a, "webviewClosed")
        assertTrue(a.isFinishing)
    }

    @Test
    fun lastViewRunsScriptWhenShownAgain() {
        // The lower screen is paused before the upper one opens. Its pending script, sent by the
        // upper screen before it closes, must run only when the lower screen resumes.
        val under = web()
        under.pause()
        val top = web().get()
        call(top, "passPramToLastView", """{"callLastViewJS":"refresh()"}""")
        call(top, "webviewClosed")
        under.resume()
        assertEquals("refresh()", js(under.get()))
    }

    @Test
    fun homeScreenCalls() {
        val h = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        call(h, "webGuidanceShow", """{"show":"1"}""")
        assertEquals(View.GONE, vis(h, R.id.bottomNaView))
        call(h, "webGuidanceShow", """{"show":"0"}""")
        assertEquals(View.VISIBLE, vis(h, R.id.bottomNaView))
        // Clears screens queued during setup so that next(h) returns only the page started by each
        // asset call.
        shadowOf(h).clearNextStartedActivities()
        // Stores the language, makes the call, and returns only the file name of the asset URL
        // that the started screen would load.
        val asset = { func: String, lang: String, p: String ->
            SpUtils.putString(CommonVar.LANGUAGE, lang); call(h, func, p); next(h).getStringExtra("webUrl")!!.substringAfterLast('/')
        }
        // Under english the asset names carry _EN. Under chinese they carry no suffix, and an
        // empty language falls back to _EN.
        assertEquals("NoNetwork_EN.html", asset("noNetwork", "english", "{}"))
        assertEquals("ServiceAgreement.html", asset("openNativeH5View", "chinese", """{"type":"type_a"}"""))
        assertEquals("PrivacyPolicy_EN.html", asset("openNativeH5View", "", """{"type":"type_b"}"""))
    }

    @Test
    fun consultationOpensPageScreenOnce() {
        val a = web().get()
        val apis = page(a.x5).getJavascriptInterface("NativeApis") as NativeApis
        apis.lastOpenTime = 0
        call(a, "consultation", """{"url":"https://c.example/1","title":"Help","needExitBtn":1}""")
        val i = next(a)
        // Extras arrive as strings, so needExitBtn 1 comes back as "1".
        assertEquals(listOf("https://c.example/1", "Help", "1"), listOf("webUrl", "title", "needExitBtn").map { i.getStringExtra(it) })
        call(a, "consultation", """{"url":"https://c.example/2"}""")
        assertNull(next(a))
        apis.lastOpenTime = 0
        // RGB strings of the form r,g,b colour the new screen's title text and status bar.
        call(a, "consultation", """{"url":"https://c.example/3","titleRGB":"1,2,3","bgRGB":"4,5,6"}""")
        val c = web(next(a)).get()
        assertEquals(Color.rgb(1, 2, 3), c.findViewById<TextView>(R.id.tv_title).currentTextColor)
        assertEquals(Color.rgb(4, 5, 6), c.window.statusBarColor)
        apis.lastOpenTime = 0
        // With navBarHidden 1 the URL loads in the current page instead of starting a screen.
        call(a, "consultation", """{"url":"https://c.example/4","navBarHidden":1}""")
        assertEquals("https://c.example/4", page(a.x5).lastLoadedUrl)
        apis.lastOpenTime = 0
        // For this chat URL the bridge reads accessId, clientId and the nickName inside the JSON
        // in otherParams, and reports them in one log line under KfStartHelper.
        call(a, "consultation", """{"url":"https://webchat.7moor.com/wapchat.html?accessId=A1&clientId=C1&otherParams={\"nickName\":\"Ann\"}"}""")
        assertEquals("initSdkChat accessId=A1 name=Ann clientId=C1", ShadowLog.getLogsForTag("KfStartHelper").last().msg)
    }

    @Test
    fun openHomePage() {
        val p = """{"homeName":"Home","homeURL":"https://w.example/#/home?orgId=O1&memberId=M1&code=C1","lang":"en"}"""
        // The saved query suffix ?t=1 must be carried over, so the home URL is saved as homeUrl +
        // ?t=1.
        SpUtils.putString(CommonVar.WEB_URL, ApiClient.chooseOrgUrl + "?t=1")
        val org = Robolectric.buildActivity(SelectOrganizationActivity::class.java, Intent().putExtra("webUrl", "x")).setup().get()
        call(org, "openHomePage", p)
        assertEquals(listOf("Home", "O1", "M1", ApiClient.homeUrl + "?t=1"),
            listOf(CommonVar.HOME_NAME, CommonVar.ORG_ID, CommonVar.MEMBER_ID, CommonVar.HOME_WEB_URL).map { SpUtils.getString(it) })
        // The code query parameter of homeURL ends up in JSOrgListModel.code.
        assertEquals("C1", JSOrgListModel.code)
        assertEquals(HomeActivity::class.java.name, next(org).target())
        // From an ordinary web screen the same call does not open home. It sets a pending language
        // switch with the lang given and closes the screen.
        val a = web().get()
        call(a, "openHomePage", p)
        assertEquals(listOf(1, "en"), listOf(ApiClient.pendingLanguageSwitch, ApiClient.pendingLanguage))
        // ApiClient fields are static, so the flag is cleared to keep it from leaking into other
        // tests.
        ApiClient.pendingLanguageSwitch = 0
        assertTrue(a.isFinishing)
    }

    @Test
    fun storageCalls() {
        val a = web().get()
        // The mode is compared without case (GET works like get), and a missing key answers the
        // string 'null' in single quotes.
        call(a, "handleMemory", """{"mode":"get","key":"k"}""")
        assertEquals("cb('null')", js(a))
        call(a, "handleMemory", """{"mode":"set","key":"k","value":"v"}""")
        call(a, "handleMemory", """{"mode":"GET","key":"k"}""")
        assertEquals("cb('v')", js(a))
        // The app's own preferences are out of a page's reach.
        SpUtils.putString(CommonVar.LOCAL_PASSWORD, "secret")
        call(a, "handleMemory", """{"mode":"get","key":"${CommonVar.LOCAL_PASSWORD}"}""")
        assertEquals("cb('null')", js(a))
        // The value is URL-encoded. saveCache stores it as received under USER_INFO, but reads
        // orgId and memberId from userInfo and organizationTypeValue from ORGINFO.
        val v = URLEncoder.encode("""&userInfo={"orgId":"O2","memberId":"M2","n":"x"}&ORGINFO={"organizationTypeValue":"T2","n":"x"}""", "UTF-8")
        call(a, "saveCache", """{"value":"$v"}""")
        assertEquals(listOf(v, "O2", "M2"), listOf(CommonVar.USER_INFO, CommonVar.ORG_ID, CommonVar.MEMBER_ID).map { SpUtils.getString(it) })
        assertEquals("T2", JSOrgListModel.code)
        val f = File(a.cacheDir, "c.bin").apply { writeBytes(ByteArray(2048)) }
        call(a, "getCacheSize")
        // 2048 bytes on their own give 2.00KB. The pattern accepts any two-decimal size from 2.00
        // to 2.99KB, so other small cache files still pass.
        assertTrue(js(a).matches(Regex("""cb\("2\.\d\dKB"\)""")))
        call(a, "cleanCaches")
        assertEquals("cb(\"1\")", js(a))
        // cleanCaches answers "1" and deletes files in the cache directory.
        assertTrue(!f.exists())
    }

    @Test
    fun logoutAndWebLogin() {
        // Clears the screen list first so that only the two screens below take part in logout.
        ActivityManages.getOrCreateInstance().finishAllActivity()
        val below = web().get()
        val a = web().get()
        SpUtils.putString(CommonVar.USER_INFO, "u")
        call(a, "logout")
        // Logout blanks both preferences to empty strings, finishes every screen including the one
        // underneath, posts one notification and starts the login screen.
        assertEquals(listOf("", ""), listOf(CommonVar.USER_INFO, CommonVar.WEB_URL).map { SpUtils.getString(it) })
        assertTrue(below.isFinishing)
        assertEquals(1, shadowOf(sys<NotificationManager>()).allNotifications.size)
        assertEquals(LoginActivity::class.java.name, next(a).target())
        // With a login screen already open, logout clears the local password and closes only the
        // calling screen, starting nothing new.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        SpUtils.putString(CommonVar.LOCAL_PASSWORD, "secret")
        val b = web().get()
        call(b, "logout", """{"password":"x"}""")
        assertEquals("", SpUtils.getString(CommonVar.LOCAL_PASSWORD))
        assertTrue(b.isFinishing && !login.isFinishing)
        assertNull(next(b))
        ApiClient.currentScreen = "home"
        call(b, "webLogin", """{"username":"student","password":"secret"}""")
        // The open login screen also logs in with it, so its next screen may be started as well.
        val i = generateSequence { next(b) }.first { it.target() == LoginActivity::class.java.name }
        // The saved passw preference stays empty, while the intent carries the name with a local:
        // prefix and the password as given.
        assertEquals("" to listOf("local:student", "secret"), SpUtils.getString("passw") to listOf("name", "passw").map { i.getStringExtra(it) })
        val l = Robolectric.buildActivity(LoginActivity::class.java, i).setup().get()
        // A login screen started with that intent must go on to start another screen.
        assertTrue(idleUntil { shadowOf(l).peekNextStartedActivity() != null })
    }

    @Test
    fun deviceFacts() {
        val a = web().get()
        // Makes a call with no params and returns the script it answered with.
        val answer = { func: String -> call(a, func); js(a) }
        assertEquals("cb(\"1\")", answer("getNotificationOpenState"))
        shadowOf(sys<NotificationManager>()).setNotificationsEnabled(false)
        assertEquals("cb(\"0\")", answer("getNotificationOpenState"))
        // With no active network, getWiFi and listenInternet both answer "0", and listenInternet
        // saves the callback name for later change reports.
        shadowOf(sys<ConnectivityManager>()).setActiveNetworkInfo(null)
        assertEquals("cb(\"0\")", answer("getWiFi"))
        assertEquals("cb(\"0\")", answer("listenInternet"))
        assertEquals("cb", SpUtils.getString(CommonVar.INTERNET_CALLBACK))
        // A mobile LTE network makes getWiFi answer "1" instead of the Wi-Fi details.
        net(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE)
        assertEquals("cb(\"1\")", answer("getWiFi"))
        net(ConnectivityManager.TYPE_WIFI); wifi(true)
        assertEquals("""cb({"SSID":"campus","BSSID":"b1"})""", answer("getWiFi"))
        shadowOf(sys<TelephonyManager>()).setSimCountryIso("cn")
        // A SIM country of cn answers the calling code "86".
        assertEquals("cb(\"86\")", answer("getSIMCountryCode"))
        assertEquals("cb(\"en-US\")", answer("getLanguage"))
        // getVersion answers the installed package's versionName.
        assertEquals("cb(\"${app.packageManager.getPackageInfo(app.packageName, 0).versionName}\")", answer("getVersion"))
        call(a, "vibrate")
        assertEquals(500L, shadowOf(sys<Vibrator>()).milliseconds)
        call(a, "setBadgeNum", """{"badgeNum":"3"}""")
        assertEquals(3, BadgeUtils.count)
        call(a, "openGaodMap")
        // Opening the map app with no such app installed shows a toast.
        assertEquals("您尚未安装高德地图", ShadowToast.getTextOfLatestToast())
        // Clears earlier starts so each next(a) below reads the screen that call started.
        shadowOf(a).clearNextStartedActivities()
        call(a, "openApp")
        assertEquals("market://details?id=" + app.packageName, next(a).dataString)
        call(a, "goToWifi")
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next(a).action)
        call(a, "goToSetting")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next(a).action)
    }

    /**
     * Shadow Geocoder that returns the same single address for any coordinates, so the location
     * answer has a fixed country and address.
     */
    @Implements(Geocoder::class)
    class Places {
        @Implementation
        fun getFromLocation(la: Double, lo: Double, n: Int) = listOf(Address(Locale.CHINA).apply { countryName = "China"; setAddressLine(0, "Campus Rd 1") })
    }

    @Test
    @Config(shadows = [Places::class])
    fun wifiLocationBridge() {
        val m = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val bridge = page(m.x5).getJavascriptInterface("WifiLocationBridge") as WifiLocationBridge
        // androidGotoSetting opens the Wi-Fi settings screen.
        bridge.androidGotoSetting()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next(m).action)
        wifi(true)
        assertEquals(WifiManager.WIFI_STATE_ENABLED, bridge.androidNetworkStatus())
        assertEquals("""{"SSID":"campus","BSSID":"b1"}""", bridge.androidGetConnectedWifi())
        wifi(false)
        // With Wi-Fi disabled, androidGetConnectedWifi answers null, not an empty object.
        assertNull(bridge.androidGetConnectedWifi())
        assertEquals("true", bridge.myAndroid())
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = sys<LocationManager>()
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 23.1; longitude = 113.3; time = 1 })
        // The first call, made off the main thread, starts the lookup. After the wait on the next
        // line, the assertion reads the finished answer from a second call.
        Thread { bridge.myLocation() }.apply { start(); join() } // as a page calls it
        // The condition never holds, so this only waits out its limit to let queued main-thread
        // work run.
        idleUntil(300) { false }
        assertEquals("""{"success":true,"longitude":113.3,"latitude":23.1,"country":"China","address":"Campus Rd 1"}""", bridge.myLocation())
    }
}
