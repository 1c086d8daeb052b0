/*
 * Signs a user in with the OAuth password grant, then routes on to the next screen. A login can
 * start from the button, from a name and password in the intent, or from a webLogin event on
 * EventBus. All three go through login, which validates the input, builds the username, requests a
 * token, saves tokens and credentials under CommonVar keys and calls goOn. goOn posts a sticky
 * notification, builds the home link and starts MainActivity, HomeActivity or
 * SelectOrganizationActivity. initView registers with EventBus and onDestroy unregisters.
 */
package com.meltatec.school.activity

import android.net.Uri
import android.os.Bundle
import android.widget.CheckBox
import android.widget.EditText
import app.core.common.notification.NotificationHelper
import app.event.MessageEvent
import app.network.api.ApiClient
import app.network.api.SchedulerTransformers
import app.util.ActivityUtils
import app.util.CommonVar
import app.util.LanguageUtils
import app.util.SpUtils
import app.util.ToastUtils
import com.meltatec.school.MainActivity
import com.meltatec.school.R
import com.meltatec.school.base.BaseActivity
import com.meltatec.school.base.BaseObserver
import com.meltatec.school.model.LoginModel
import com.meltatec.school.model.WebModel
import com.meltatec.school.networks.HashMapNull
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.util.Random

/**
 * Password login of a local user ("local:<name>") or an enterprise user
 * ("enterprise:<company>:<name>"); on success it goes on as StartActivity.refreshToken's success.
 */
class LoginActivity : BaseActivity() {
    /**
     * Looked up on first use, which comes after the layout is set.
     */
    private val etUsername by lazy { findViewById<EditText>(R.id.et_username) }
    private val etPassword by lazy { findViewById<EditText>(R.id.et_password) }
    private val etCompanyCode by lazy { findViewById<EditText>(R.id.et_company_code) }
    private val cbEnterprise by lazy { findViewById<CheckBox>(R.id.cb_enterprise) }

    // The same language choice as StartActivity.onResume: langlast for the request, lang for the page.
    private val langlast
        get() = when (SpUtils.getString(CommonVar.LANGUAGE)) {
            "chinese" -> "zh_CN"
            "english" -> "en"
            else -> if (LanguageUtils.getSystemLanguage(this).contains("zh")) "zh_CN" else "en"
        }
    /**
     * An empty or "system" choice sends "system" to the page; otherwise the page gets the
     * request's code, so "english" gives "en" for both.
     */
    private val lang get() = if (SpUtils.getString(CommonVar.LANGUAGE) in listOf("", "system")) "system" else langlast

    override fun setLayoutId() = R.layout.activity_login

    override fun initView() {
        // Registered here so onWebLogin and onMessageEvent receive events for as long as the
        // screen exists.
        EventBus.getDefault().register(this)
        // Any saved login type other than empty or "local" preselects the enterprise form and
        // fills its saved fields; a fresh install starts as local.
        val enterprise = SpUtils.getString(CommonVar.LOGIN_TYPE).let { it != "" && it != "local" }
        cbEnterprise.isChecked = enterprise
        etCompanyCode.setText(SpUtils.getString(CommonVar.COMPANY_CODE))
        etUsername.setText(SpUtils.getString(if (enterprise) CommonVar.ENTERPRISE_USERNAME else CommonVar.LOCAL_USERNAME))
        etPassword.setText(SpUtils.getString(if (enterprise) CommonVar.ENTERPRISE_PASSWORD else CommonVar.LOCAL_PASSWORD))
        findViewById<android.view.View>(R.id.btn_login).setOnClickListener {
            login(etUsername.text.toString().trim(), etPassword.text.toString(),
                if (cbEnterprise.isChecked) etCompanyCode.text.toString().trim() else null)
        }
    }

    override fun initData() {
        // A login a page handed over ("webLogin") before this screen opened.
        val name = intent.getStringExtra("name") ?: ""
        // Only a non-empty name starts a login; a leading "local:" is stripped because login adds
        // it back, so "local:user1" is sent as "local:user1".
        if (name != "") {
            val password = intent.getStringExtra("passw") ?: ""
            login(name.removePrefix("local:"), password, null)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWebLogin(model: WebModel) {
        // Only func "webLogin" acts; a null or empty company code means a local user.
        if (model.func == "webLogin") {
            val company = model.params.companyCode
            login(model.params.username ?: "", model.params.password ?: "", if (company.isNullOrEmpty()) null else company)
        }
    }

    /** A page logged out with a password: the saved password is forgotten. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        // Clearing both saved passwords also keeps the field empty the next time initView fills
        // the form.
        if (event.code == 200) {
            SpUtils.putString(CommonVar.LOCAL_PASSWORD, "")
            SpUtils.putString(CommonVar.ENTERPRISE_PASSWORD, "")
            etPassword.setText("")
        }
    }

    /** company is null for a local user. */
    private fun login(name: String, password: String, company: String?) {
        // A company that is given but empty fails too; a null company skips that check.
        if (name.isEmpty() || password.isEmpty() || company?.isEmpty() == true) {
            ToastUtils.showToast(R.string.login_empty)
            return
        }
        val fields = object : HashMapNull() {}
        fields["grant_type"] = "password"
        // Example: name "user1" with company "C1" sends "enterprise:C1:user1"; without a company
        // it sends "local:user1".
        fields["username"] = if (company == null) "local:$name" else "enterprise:$company:$name"
        fields["password"] = password
        // The lang header is langlast, so it is always "zh_CN" or "en".
        ApiClient.getInstance().service.getToken(langlast, fields)
            .compose(SchedulerTransformers.applySchedulers(this))
            .subscribe(object : BaseObserver<LoginModel>(compositeDisposable) {
                override fun handleResult(data: LoginModel) {
                    // Tokens, login type, user id and the credentials of the chosen kind are saved
                    // before goOn, so a later visit can prefill the form.
                    SpUtils.putBoolean(CommonVar.IS_LOGIN, true)
                    SpUtils.putString(CommonVar.ACCESS_TOKEN, data.access_token)
                    SpUtils.putString(CommonVar.REFRESH_TOKEN, data.refresh_token)
                    SpUtils.putString(CommonVar.LOGIN_TYPE, if (company == null) "local" else "enterprise")
                    if (company == null) {
                        SpUtils.putString(CommonVar.LOCAL_USERNAME, name)
                        SpUtils.putString(CommonVar.LOCAL_PASSWORD, password)
                    } else {
                        SpUtils.putString(CommonVar.ENTERPRISE_USERNAME, name)
                        SpUtils.putString(CommonVar.ENTERPRISE_PASSWORD, password)
                        SpUtils.putString(CommonVar.COMPANY_CODE, company)
                    }
                    SpUtils.putString(CommonVar.USER_ID, data.user_id)
                    goOn(data)
                }

                override fun handleErrorMessage(msg: String?) {
                    // A refused login carries the server's JSON error body.
                    val text = try {
                        // Prefers error_description, then message, then the raw text; a body that
                        // is not JSON throws, and the raw text is shown.
                        JSONObject(msg ?: "").run { optString("error_description").ifEmpty { optString("message").ifEmpty { msg } } }
                    } catch (e: Exception) {
                        msg
                    }
                    ToastUtils.showToast(text)
                }
            })
    }

    /** As StartActivity.refreshToken's success: the sticky notification, then the next screen. */
    private fun goOn(data: LoginModel) {
        val config = NotificationHelper.NotificationConfig()
        // Type 2 is the signed-in kind in NotificationConfig; the content is the user id.
        config.type = 2
        config.content = data.user_id
        config.isSticky = true
        // A random id posts a new notice for each login rather than replacing the previous one.
        NotificationHelper.getInstance().show(applicationContext, Random().nextInt(), config)

        // Names are URI-encoded, so "a b" becomes "a%20b"; tokens, ids and the login type are
        // appended as they are.
        val builder = StringBuilder(ApiClient.homeUrl)
            .append("?access_token=").append(data.access_token)
            .append("&refresh_token=").append(data.refresh_token)
            .append("&login_name=").append(Uri.encode(data.login_name))
            .append("&login_type=").append(data.login_type)
            .append("&name=").append(Uri.encode(data.name ?: ""))
            .append("&user_id=").append(data.user_id)
            .append("&app_id=app_mpm_android&hideHeader=1&lang=").append(lang)
        // Goes by the server's login_type, not the form's choice: anything but "local" adds
        // company_code, saves the link as WEB_URL and opens MainActivity.
        if (data.login_type != "local") {
            builder.append("&company_code=").append(data.company_code)
            SpUtils.putString(CommonVar.WEB_URL, builder.toString())
            ActivityUtils.startActivity(this, MainActivity::class.java)
        } else if (SpUtils.getString(CommonVar.SAVE_URL_CACHE_VALUE) != "") {
            SpUtils.putString(CommonVar.HOME_WEB_URL, builder.toString())
            ActivityUtils.startActivity(this, HomeActivity::class.java)
        } else {
            // Without a saved link, the home prefix is replaced by chooseOrgUrl, and the result is
            // saved as WEB_URL and passed as the "webUrl" extra.
            val optionActivity = builder.toString().replace(ApiClient.homeUrl, ApiClient.chooseOrgUrl)
            SpUtils.putString(CommonVar.WEB_URL, optionActivity)
            ActivityUtils.startActivity(this, SelectOrganizationActivity::class.java, Bundle().apply { putString("webUrl", optionActivity) })
        }
        // Finishing removes the login screen, so Back from the next screen does not return to it.
        finish()
    }

    override fun onDestroy() {
        // Matches the register in initView, so no event reaches this screen after it is destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
