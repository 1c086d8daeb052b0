package com.meltatec.school

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import androidx.core.content.FileProvider
import app.jsbridge.NativeApis
import app.network.api.ApiClient
import app.util.ActivityManages
import app.util.CommonVar
import app.util.SpUtils
import com.meltatec.school.model.LoginModel
import com.meltatec.school.networks.HashMapNull
import com.meltatec.school.view.X5WebView
import org.greenrobot.eventbus.EventBus
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import servers.StandInServers

/** Base of the app's tests: the stand-in servers run, and helpers play the host's and the page's part. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun startServers() {
        // After the Application exists (Robolectric has its TLS provider in place by then).
        StandInServers.start()
        StandInServers.reset()
        StandInServers.addUser("local:student", "secret")
        StandInServers.addUser("enterprise:ACME:bob", "pw")
        // Process-wide state a real process would not carry from one start to the next.
        ActivityManages.getOrCreateInstance().activityStack?.clear()
        EventBus.getDefault().removeAllStickyEvents()
        // FileProvider keeps the folder roots of the first test's data folder.
        FileProvider::class.java.getDeclaredField("sCache").run { isAccessible = true; (get(null) as HashMap<*, *>).clear() }
    }

    /** Runs the main looper until [done] holds (network answers arrive on other threads). */
    fun idleUntil(timeoutMs: Long = 8000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** A password grant through the app's own client, as the login screen sends it. */
    fun token(username: String = "local:student", password: String = "secret"): LoginModel {
        val fields = object : HashMapNull() {}
        fields["grant_type"] = "password"; fields["username"] = username; fields["password"] = password
        return ApiClient.getInstance().service.getToken("en", fields).blockingFirst()
    }

    /** Saves what a past login of the local user left, with a token the auth stand-in issued. */
    fun savedLocalUser(): LoginModel {
        val login = token()
        SpUtils.putBoolean(CommonVar.IS_FIRST_RUN, false)
        SpUtils.putBoolean(CommonVar.IS_LOGIN, true)
        SpUtils.putString(CommonVar.LOGIN_TYPE, "local")
        SpUtils.putString(CommonVar.LOCAL_USERNAME, "student")
        SpUtils.putString(CommonVar.LOCAL_PASSWORD, "secret")
        SpUtils.putString(CommonVar.ACCESS_TOKEN, login.access_token)
        SpUtils.putString(CommonVar.REFRESH_TOKEN, login.refresh_token)
        SpUtils.putString(CommonVar.USER_ID, login.user_id)
        return login
    }

    /** The system web view the X5 view falls back to, and Robolectric's record of it. */
    fun page(x5: X5WebView): ShadowWebView = shadowOf(x5.view as WebView)

    /** The page's part: a `NativeApis.postMessage(json)` call, then the app's answer settles. */
    fun post(x5: X5WebView, json: String) {
        (page(x5).getJavascriptInterface("NativeApis") as NativeApis).postMessage(json)
        idleUntil(300) { false }
    }

    fun Intent?.target(): String? = this?.component?.className
}
