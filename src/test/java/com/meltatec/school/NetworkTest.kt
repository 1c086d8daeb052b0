/*
 * Checks the networking layer. It covers ApiClient's host constants for the active profile and
 * LoggingAuthInterceptor's header and logging rules against a MockWebServer. It also covers how
 * BaseObserver maps each error type to a message and a toast, and how tokens are refreshed.
 * observe() turns one error or one live call into the pair (message passed to handleErrorMessage,
 * latest toast text). pageRefreshes() opens a web page, asks it to refresh the token and waits
 * until either the callback ran or the page closed. Apart from interceptorHeaderRules, the calls
 * go through ApiClient, and the refresh tests depend on the tokens and password savedLocalUser()
 * leaves in SpUtils.
 */
package com.meltatec.school

import android.content.Intent
import android.net.ConnectivityManager
import app.network.api.ApiClient
import app.network.api.LoggingAuthInterceptor
import app.util.CommonVar
import app.util.SpUtils
import com.google.gson.JsonParseException
import com.meltatec.school.activity.WebViewActivity
import com.meltatec.school.base.BaseObserver
import com.meltatec.school.networks.ServerResponseException
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import retrofit2.Response
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class NetworkTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun clientUsesProfileHosts() {
        assertEquals("prod", ApiClient.profileName)
        // The shared Retrofit instance is rooted at the auth host, which the token() call at the
        // end also reaches.
        assertEquals(ApiClient.authUrl, ApiClient.getInstance().retrofit.baseUrl().toString())
        assertEquals("https://auth.campus-app.example/", ApiClient.authUrl)
        assertEquals("https://wap.campus-app.example/#/home", ApiClient.homeUrl)
        assertEquals("https://wap.campus-app.example/#/chooseOrg/none", ApiClient.chooseOrgUrl)
        assertEquals("https://uc.campus-app.example/bindPhone.html", ApiClient.bindPhoneUrl)
        assertEquals("https://uc.campus-app.example/firstLogin.html", ApiClient.firstLoginUrl)
        assertEquals("https://uc.campus-app.example/forgetPassword.html?belongto=2&source=mpmMobile&hideHeader=1", ApiClient.forgetPasswordUrl)
        assertEquals("https://uc.campus-app.example/verifyPhone.html?source=mpmMobile&hideHeader=1", ApiClient.verifyPhoneUrl)
        assertEquals("local", token().login_type) // the auth host answers through this client
    }

    @Test
    fun interceptorHeaderRules() {
        val server = MockWebServer()
        val client = OkHttpClient.Builder().addInterceptor(LoggingAuthInterceptor()).build()
        // Queues one response and makes one GET carrying a single header of the caller's choice;
        // returning the body string proves the interceptor's logging left the body readable.
        fun call(name: String, value: String, body: Buffer = Buffer().writeUtf8("""{"ok":1}""")): String {
            server.enqueue(MockResponse().setBody(body))
            return client.newCall(Request.Builder().url(server.url("/")).header(name, value).build()).execute().body()!!.string()
        }
        assertEquals("""{"ok":1}""", call("Content-Type", "text/plain")) // logged and still readable
        val plain = server.takeRequest()
        // A request without Authorization gets a Basic header added, and any Content-Type is
        // replaced by a single form-urlencoded value.
        assertTrue(plain.getHeader("Authorization")!!.startsWith("Basic "))
        assertEquals(listOf("application/x-www-form-urlencoded"), plain.headers.values("Content-Type"))
        // The plain-text response body is logged in full under the "https" tag.
        assertTrue(ShadowLog.getLogsForTag("https").any { it.msg == """{"ok":1}""" })
        // A caller's own Authorization, in either letter case, stays the only Authorization value;
        // no Basic header is added next to it.
        for (spelling in listOf("Authorization", "authorization")) {
            call(spelling, "Bearer t")
            assertEquals(listOf("Bearer t"), server.takeRequest().headers.values("Authorization"))
        }
        // A body with zero and control bytes is not logged; the log line gives its size instead (4
        // bytes here).
        call("X", "y", Buffer().write(byteArrayOf(0, 1, 2, 3)))
        assertTrue(ShadowLog.getLogsForTag("https").last().msg.contains("binary 4-byte body omitted"))
        // Tabs, newlines and multi-byte characters count as text; an escape byte (0x1b) does not.
        assertTrue(LoggingAuthInterceptor.isPlaintext(Buffer().writeUtf8("a\tb\n中")))
        assertFalse(LoggingAuthInterceptor.isPlaintext(Buffer().writeUtf8("ab").writeByte(0x1b)))
        server.shutdown()
    }

    /** What the observer's handleErrorMessage got and the toast shown, for an error [e] ([live] a real call). */
    private fun observe(e: Throwable?, live: Observable<*>? = null): Pair<String?, String?> {
        // Toasts are cleared so a null toast text below means this call showed none; msg starts at
        // "none" so a missing handleErrorMessage call is visible.
        ShadowToast.reset()
        var msg: String? = "none"
        var completed = false
        (live ?: Observable.error<Any>(e)).blockingSubscribe(object : BaseObserver<Any>() {
            override fun handleResult(t: Any) {}
            override fun handleErrorMessage(m: String?) { msg = m }
            override fun onComplete() { completed = true }
        })
        // Toasts are posted to the main looper, so it is run before the latest toast is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The "completed:" prefix records that onComplete also ran after the error was handled.
        if (completed) msg = "completed:$msg"
        return msg to ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun observerBranches() {
        fun s(id: Int) = app.getString(id)
        // A live call with an unknown token: the server's JSON error body is passed through as the
        // message, with no toast.
        val rejected = ApiClient.getInstance().service.checkToken("en", "unknown")
        assertEquals("""{"error":"invalid_token","error_description":"Token was not recognised or has expired"}""" to null, observe(null, rejected))
        // A 401 hands over the response body text and shows no toast; a 500 hands over the
        // exception message and toasts bad_network.
        assertEquals("denied" to null, observe(HttpException(Response.error<Any>(401, ResponseBody.create(null, "denied")))))
        assertEquals("HTTP 500 Response.error()" to s(R.string.bad_network), observe(HttpException(Response.error<Any>(500, ResponseBody.create(null, "")))))
        // Connection, timeout and JSON errors each pass their own message and show their own
        // toast; a ServerResponseException shows none, and any other type toasts unknown_error.
        assertEquals("refused" to s(R.string.connect_error), observe(ConnectException("refused")))
        assertEquals("slow" to s(R.string.connect_timeout), observe(SocketTimeoutException("slow")))
        assertEquals("bad json" to s(R.string.parse_error), observe(JsonParseException("bad json")))
        assertEquals("server says no" to null, observe(ServerResponseException("server says no")))
        assertEquals("odd" to s(R.string.unknown_error), observe(IllegalStateException("odd")))
        // With no active network, an unknown-host error is handled and then onComplete runs, as
        // the prefix in the expected message shows.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // offline: the subscribe toast only, no connect_error after it
        assertEquals("completed:nohost" to s(R.string.please_open_the_network), observe(UnknownHostException("nohost")))
    }

    /** The page's "refreshToken" call on a web page; returns the page, after the answer arrived. */
    private fun pageRefreshes(): WebViewActivity {
        // The wait also ends when the page is finishing, because a failed refresh closes it
        // instead of calling back.
        val web = Robolectric.buildActivity(WebViewActivity::class.java, Intent().putExtra("webUrl", "https://wap.campus-app.example/#/x")).setup().get()
        post(web.webView, """{"func":"refreshToken","params":{},"callback":"cb"}""")
        idleUntil { page(web.webView).lastEvaluatedJavascript?.startsWith("cb(") == true || web.isFinishing }
        return web
    }

    @Test
    fun pageRefreshTokenGetsNewToken() {
        val old = savedLocalUser()
        val web = pageRefreshes()
        // The new access token is both stored and handed to the page callback as a quoted string,
        // and both stored tokens change.
        val access = SpUtils.getString(CommonVar.ACCESS_TOKEN)
        assertEquals("cb(\"$access\")", page(web.webView).lastEvaluatedJavascript)
        assertNotEquals(old.access_token, access)
        assertNotEquals(old.refresh_token, SpUtils.getString(CommonVar.REFRESH_TOKEN))
        // A silent refresh passes no listener.
        val errors = ArrayList<Throwable>(); RxJavaPlugins.setErrorHandler { errors.add(it) }
        // The handler collects errors RxJava cannot deliver, so an empty list shows the null
        // listener caused no failure; it is reset in finally so later tests keep the default
        // handler.
        try {
            com.meltatec.school.utlis.RequestWorksUtils.refreshToken(web, false, null)
            assertTrue(idleUntil { SpUtils.getString(CommonVar.ACCESS_TOKEN) != access })
            assertEquals(emptyList<Throwable>(), errors)
        } finally { RxJavaPlugins.setErrorHandler(null) }
    }

    @Test
    fun refreshFallsBackToPasswordThenLogin() {
        savedLocalUser()
        // A refresh token the server rejects makes the refresh fall back to the saved password,
        // which still yields a token for the page and replaces the stale refresh token.
        SpUtils.putString(CommonVar.REFRESH_TOKEN, "stale")
        val web = pageRefreshes()
        assertEquals("cb(\"${SpUtils.getString(CommonVar.ACCESS_TOKEN)}\")", page(web.webView).lastEvaluatedJavascript)
        assertNotEquals("stale", SpUtils.getString(CommonVar.REFRESH_TOKEN))

        // With both the refresh token and the password rejected, the page closes and LoginActivity
        // is started.
        SpUtils.putString(CommonVar.REFRESH_TOKEN, "stale")
        SpUtils.putString(CommonVar.LOCAL_PASSWORD, "wrong")
        val refused = pageRefreshes()
        assertEquals("com.meltatec.school.activity.LoginActivity", shadowOf(refused).nextStartedActivity.target())
        assertTrue(refused.isFinishing)
    }
}
