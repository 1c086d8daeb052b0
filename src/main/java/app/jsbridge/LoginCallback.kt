/*
 * Handles the result of a token request made on behalf of a web page. On success it saves the
 * access token with SpUtils under CommonVar.accessToken and calls the page's JavaScript function,
 * whose name comes from the WebModel's callback field. On error it asks RequestWorksUtils to
 * refresh the token. A refreshed token goes to the same JavaScript function. If the refresh fails,
 * LoginActivity is opened and the hosting activity is finished.
 */
package app.jsbridge

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import app.util.CommonVar
import app.util.SpUtils
import com.meltatec.school.activity.LoginActivity
import com.meltatec.school.model.LoginModel
import com.meltatec.school.model.WebModel
import com.meltatec.school.utlis.RequestWorksUtils

class LoginCallback(
    private val context: Context,
    private val nativeApis: NativeApis,
    private val model: WebModel
) : RequestWorksUtils.RequestWorksListener<LoginModel> {
    override fun onSuccess(data: LoginModel) {
        val callback = model.callback
        SpUtils.put(
            CommonVar.accessToken,
            data.access_token
        )
        // Builds a call with one string argument, so a callback "onToken" and token abc give
        // onToken("abc").
        val res = "$callback(\"" + data.access_token + "\")"
        nativeApis.webView!!.evaluateJavascript(res, NoopCallback.instance)
    }

    override fun onError(error: String?) {
        RequestWorksUtils.refreshToken(
            context,
            true,
            object : RequestWorksUtils.RequestWorksListener<LoginModel> {
                override fun onSuccess(data: LoginModel) {
                    val res = model.callback + "(\"" + data.access_token + "\")"
                    nativeApis.webView!!.evaluateJavascript(res, NoopCallback.instance)
                }

                override fun onError(error: String?) {
                    // The bridge's context must be the hosting AppCompatActivity, because it is
                    // cast here and finished after the login screen starts.
                    val intent = Intent(nativeApis.context, LoginActivity::class.java)
                    nativeApis.context!!.startActivity(intent)
                    (nativeApis.context as AppCompatActivity).finish()
                }
            })
    }

}
