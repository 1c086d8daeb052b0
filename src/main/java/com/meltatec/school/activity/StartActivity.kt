/*
 * Decides where the app goes at launch and refreshes the session tokens if needed. initView clears
 * the cache when the stored version mark changes, may show a warning on old Android, and then
 * calls checkIsFirstLogin, which sends the user to the guide, to login, or on to checkToken.
 * checkToken first handles the downtime flag, then checks the stored access token with the server.
 * A token close to expiry or a failed check leads to refreshToken, which tries the refresh_token
 * grant and then the password grant. Each successful path stores tokens and URLs in SpUtils and
 * opens HomeActivity, MainActivity or SelectOrganizationActivity, depending on the login type and
 * whether a business link is cached. The language values set in onResume go into the requests and
 * the built URL.
 */
package com.meltatec.school.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.meltatec.school.MainActivity
import com.meltatec.school.R
import com.meltatec.school.base.BaseActivity
import com.meltatec.school.base.BaseObserver
import com.meltatec.school.model.ChackTokenModel
import com.meltatec.school.model.LoginModel
import com.meltatec.school.networks.HashMapNull
import com.meltatec.school.utlis.NetworkUtils
import app.core.common.notification.NotificationHelper
import app.network.api.ApiClient
import app.network.api.SchedulerTransformers
import app.util.ActivityManages
import app.util.ActivityUtils
import app.util.BarUtils
import app.util.CacheUtils
import app.util.CommonVar
import app.util.LanguageUtils
import app.util.SpUtils
import app.util.TimeUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_start.*
import java.net.URLDecoder
import java.util.Random

class StartActivity : BaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_start
    }

    /**
     * Filled by HomeActivity.Static.checkDowmTime and passed on to DownTimeActvity when a downtime
     * redirect happens.
     */
    val bundle = Bundle()
    /**
     * Once set, this stays true for the life of the activity, so any later refreshToken call here
     * goes straight to the password grant.
     */
    var usePasswordGrant = false
    /**
     * Set just before the password request is built, so a failure of that request is told apart
     * from a failure of the refresh_token request.
     */
    var passwordGrantTried = false
    /**
     * Read once when the activity is created; it defaults to true, so a fresh install with no
     * stored flag goes to GuideActivity.
     */
    var isFirst = SpUtils.getBoolean(CommonVar.IS_FIRST_RUN, true)
    var loginModel: LoginModel = LoginModel()
    /**
     * lang goes into the web URL as &lang=, and langlast goes with each API call; langlast only
     * ever becomes zh_CN or en.
     */
    var lang = ""
    var langlast = ""

    override fun initData() {}

    @SuppressLint("CheckResult")
    override fun initView() {
        /**
         * 清理3.8.1版本之前的缓存
         */
        if ("3.8.1" != SpUtils.getString(CommonVar.APP_VERSION) || SpUtils.getString(CommonVar.APP_VERSION) == "") {
            CacheUtils.clearCache(this)
        }
        SpUtils.putString(CommonVar.APP_VERSION, "3.8.1")
        // Below Android M (API 23) the routing waits until the user taps the non-cancelable
        // dialog's button; on newer versions it runs at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val dialog: AlertDialog.Builder = AlertDialog.Builder(this)
            dialog.setMessage(resources.getString(R.string.string_Low_version));
            dialog.setCancelable(false);
            dialog.setPositiveButton(resources.getString(R.string.string_I_know)) { dialog, which ->
                checkIsFirstLogin()
            };
            dialog.create().show();
        }
        else {
            checkIsFirstLogin()
        }

        // The retry button does nothing while offline. Otherwise it hides the banner and re-runs
        // only checkToken, skipping the first-run and login checks.
        stb_retry.setOnClickListener {
            if (NetworkUtils.isNetworkAvailable()) {
                ll_not_network.visibility = View.GONE
                checkToken()
            }
        }
    }

    /**
     * 判断是否首次进入或已登录, 跳转下一步
     */
    @SuppressLint("CheckResult", "MissingPermission")
    private fun checkIsFirstLogin() {
        // The first-run check comes before the login flag, so the guide is shown even when
        // IS_LOGIN is already true.
        if (isFirst) {
            startActivity(Intent(this, GuideActivity::class.java))
            this.finish()
        } else if (!SpUtils.getBoolean(CommonVar.IS_LOGIN, false)) {
            startActivity(Intent(this, LoginActivity::class.java))
            this.finish()
        } else {
            checkToken()
        }
    }

    /**
     * 检查 token 是否失效，进入主页
     */
    @SuppressLint("CheckResult", "MissingPermission")
    private fun checkToken(){
        // The status bar, background and progress bar are set before the network work starts; the
        // progress bar is only hidden again in onDestroy.
        BarUtils.setTransparentStatusBar(this)
        val decorView = window.decorView
        decorView.background = resources.getDrawable(R.mipmap.back)
        val progress = findViewById<ProgressBar>(R.id.startProgressBar)
        progress.visibility = View.VISIBLE

        HomeActivity.Static.checkDowmTime(bundle)
        // inDowntime is reset to 0 before redirecting, so the redirect happens once. Every open
        // activity is closed and the token check is skipped.
        if (ApiClient.inDowntime == 1) {
            ApiClient.inDowntime = 0
            ActivityUtils.startActivity(this, DownTimeActvity::class.java,bundle)
            ActivityManages.getInstance().finishAllActivity();
            return;
        }

        //调用查看token验证接口
        Observable.just(SpUtils.getString(CommonVar.ACCESS_TOKEN))
                .concatMap {
                    ApiClient.getInstance().service.checkToken(langlast, it)
                }
                .compose(SchedulerTransformers.applySchedulers(this))
                .subscribe(object : BaseObserver<ChackTokenModel>(compositeDisposable) {
                    // Only shows the no-network banner when the device is offline at subscribe
                    // time; the request still goes ahead, and the retry button hides the banner.
                    override fun onSubscribe(d: Disposable) {
                        if (!NetworkUtils.isNetworkAvailable()) {
                            findViewById<LinearLayout>(R.id.ll_not_network).visibility = View.VISIBLE
                        }
                    }

                    override fun handleResult(data: ChackTokenModel) {
                        //如果Token剩余有效期不足, 刷新token
                        if (TimeUtils.difference(TimeUtils.toMillis(data.exp), TimeUtils.now()) < 6) {
                            refreshToken()
                        } else {
                            val config: NotificationHelper.NotificationConfig = NotificationHelper.NotificationConfig()
                            // A random id gives each call its own sticky type-2 notification
                            // holding the stored user id, instead of replacing an earlier one
                            // (unless the ids happen to match).
                            val notifyId = Random().nextInt()
                            config.type = 2
                            config.content = SpUtils.getString(CommonVar.USER_ID)
                            config.isSticky = true
                            NotificationHelper.getInstance().show(applicationContext, notifyId, config)

                            // Local logins open HomeActivity only when a business link is cached
                            // and otherwise go to organization selection with WEB_URL; all other
                            // login types open MainActivity.
                            if ("local" == SpUtils.getString(CommonVar.LOGIN_TYPE)) {
                                if (!TextUtils.isEmpty(SpUtils.getString(CommonVar.SAVE_URL_CACHE_VALUE))) { //已配置业务链接
                                    putMemberIdAndOrgId(SpUtils.getString(CommonVar.SAVE_URL_CACHE_VALUE)) // 存储userInfo的param信息
                                    val url = SpUtils.getString(CommonVar.SAVE_URL_CACHE_VALUE)
                                    // HOME_WEB_URL, as stored by refreshToken, is joined with the
                                    // cached link and preloaded in pre_web before HomeActivity
                                    // starts.
                                    val builder = SpUtils.getString(CommonVar.HOME_WEB_URL) + url
                                    pre_web.loadUrl(builder)
                                    ActivityUtils.startActivity(this@StartActivity, HomeActivity::class.java)
                                } else {
                                    val bundle = Bundle()
                                    bundle.putString("webUrl", SpUtils.getString(CommonVar.WEB_URL))
                                    ActivityUtils.startActivity(this@StartActivity, SelectOrganizationActivity::class.java, bundle)
                                }
                            } else {
                                ActivityUtils.startActivity(this@StartActivity, MainActivity::class.java)
                            }
                            // Finishing after any of the three destinations keeps this screen out
                            // of the back stack.
                            this@StartActivity.finish()
                        }
                    }

                    // Any failure of the check, network errors included, is treated as an expired
                    // token and sent to refreshToken.
                    override fun handleErrorMessage(msg: String?) {
                        refreshToken()
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the disposables drops pending token requests, so their callbacks do not open
        // activities after the screen is gone.
        compositeDisposable.clear()
        val progress = findViewById<ProgressBar>(R.id.startProgressBar)
        progress.visibility = View.GONE
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back closes this screen directly and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    public override fun onResume() {
        super.onResume()
        val getlang = SpUtils.getString(CommonVar.LANGUAGE)
        // An empty value or "system" follows the device: a system language containing "zh" gives
        // zh_CN, and anything else gives en. Unknown stored values leave lang and langlast
        // unchanged.
        when (getlang) {
            "", "system" -> {
                lang = "system"
                val systemLanguage = LanguageUtils.getSystemLanguage(this)
                langlast = if (systemLanguage.contains("zh")) { "zh_CN" } else { "en" }
            }
            "chinese" -> {
                lang = "zh_CN"
                langlast = "zh_CN"
            }
            "english" -> {
                lang = "en"
                langlast = "en"
            }
        }
    }

    /**
     * 刷新token
     */
    @SuppressLint("CheckResult")
    private fun refreshToken() {
        // A new anonymous HashMapNull is made on every call, so form fields from the refresh_token
        // attempt are not carried into the password attempt.
        Observable.just(object: HashMapNull() {})
            .concatMap {
                // Two stages: the refresh_token grant is tried first; usePasswordGrant switches to the
                // password grant, with local users as "local:<name>" and enterprise users as
                // "enterprise:<company>:<name>".
                if (usePasswordGrant) {
                    passwordGrantTried = true
                    it.put("grant_type", "password")
                    // 本地用户和企业用户,键值对匹配
                    if (SpUtils.getString(CommonVar.LOGIN_TYPE) == "local") {
                        it["password"] = SpUtils.getString(CommonVar.LOCAL_PASSWORD)
                        it["username"] = "local:" + SpUtils.getString(CommonVar.LOCAL_USERNAME)
                    } else {
                        it["password"] = SpUtils.getString(CommonVar.ENTERPRISE_PASSWORD)
                        it["username"] = "enterprise:" + SpUtils.getString(CommonVar.COMPANY_CODE) + ":" + SpUtils.getString(CommonVar.ENTERPRISE_USERNAME)
                    }
                } else {
                    it.put("grant_type", "refresh_token")
                    it.put("refresh_token", SpUtils.getString(CommonVar.REFRESH_TOKEN))
                }
                // The form map is posted with langlast; the result or error goes to the observer
                // below.
                ApiClient.getInstance().service.getToken(langlast, it)
            }
            .compose(SchedulerTransformers.applySchedulers(this))
            .subscribe(object : BaseObserver<LoginModel>(compositeDisposable){
                override fun handleResult(data: LoginModel) {
                    val config: NotificationHelper.NotificationConfig = NotificationHelper.NotificationConfig()
                    val notifyId = Random().nextInt()
                    config.type = 2
                    config.content = data.user_id
                    config.isSticky = true
                    NotificationHelper.getInstance().show(applicationContext, notifyId, config)

                    // login_name and name are URI-encoded and the other values are appended as
                    // they are. An empty name still leaves "&name=" in the URL.
                    val builder = SpannableStringBuilder()
                    builder.append(ApiClient.homeUrl)                               //主页地址
                    builder.append("?access_token=").append(data.access_token)      //获取access_token成功返回的token内容
                    builder.append("&refresh_token=").append(data.refresh_token)    //获取access_token成功返回的刷新token,用于刷新token操作时传入的参数
                    builder.append("&login_name=").append(Uri.encode(data.login_name))          //当前登录用户的登录帐号
                    builder.append("&login_type=").append(data.login_type)          //当前登录用户的类型
                    builder.append("&name=")                                        //当前登录用户的显示名称
                    if (!TextUtils.isEmpty(data.name)) {
                        builder.append(Uri.encode(data.name))
                    }
                    builder.append("&user_id=").append(data.user_id)                //当前登录用户的ID
                    builder.append("&app_id=").append("app_mpm_android")            //客户端应用ID
                    builder.append("&hideHeader=1")                                 //隐藏主页头部
                    builder.append("&lang=$lang")                                     //APP语言
                    // Non-local users also get company_code. The URL is saved as WEB_URL together
                    // with both tokens before MainActivity opens.
                    if (data.login_type != "local") {
                        builder.append("&company_code=").append(data.company_code)      //租户代码
                        SpUtils.putString(CommonVar.WEB_URL, builder.toString())
                        SpUtils.putString(CommonVar.ACCESS_TOKEN, data.access_token)
                        SpUtils.putString(CommonVar.REFRESH_TOKEN, data.refresh_token)
                        ActivityUtils.startActivity(this@StartActivity, MainActivity::class.java)
                    } else {
                        if (!TextUtils.isEmpty(SpUtils.getString(CommonVar.SAVE_URL_CACHE_VALUE))) { //已配置业务链接
                            putMemberIdAndOrgId(SpUtils.getString(CommonVar.SAVE_URL_CACHE_VALUE)) // 存储userInfo的param信息
                            // Stored as HOME_WEB_URL, which checkToken later reads on its own
                            // local path, and joined here with the cached link in the same way.
                            SpUtils.putString(CommonVar.HOME_WEB_URL, builder.toString())
                            SpUtils.putString(CommonVar.ACCESS_TOKEN, data.access_token)
                            SpUtils.putString(CommonVar.REFRESH_TOKEN, data.refresh_token)
                            val url = SpUtils.getString(CommonVar.SAVE_URL_CACHE_VALUE)
                            val httpUrl = SpUtils.getString(CommonVar.HOME_WEB_URL)
                            val builder = httpUrl + url
                            pre_web.loadUrl(builder)
                            ActivityUtils.startActivity(this@StartActivity, HomeActivity::class.java)
                        } else { //切换组织
                            val bundle = Bundle()
                            // Only the homeUrl part is swapped. For example, homeUrl +
                            // "?access_token=a&…" becomes chooseOrgUrl + "?access_token=a&…". In
                            // this branch the new tokens are not written to SpUtils.
                            val optionActivity: String = builder.toString().replace(ApiClient.homeUrl, ApiClient.chooseOrgUrl)
                            bundle.putString("webUrl", optionActivity)
                            SpUtils.putString(CommonVar.WEB_URL, optionActivity)
                            ActivityUtils.startActivity(this@StartActivity, SelectOrganizationActivity::class.java, bundle)
                        }
                    }
                    // Reached after every success branch, so the splash screen closes once a
                    // destination is started.
                    finish()
                }

                override fun handleErrorMessage(msg: String?) {
                    // The flag is reset and LoginActivity opens, but this activity is not finished
                    // here, and usePasswordGrant stays true.
                    if (passwordGrantTried){
                        passwordGrantTried = false
                        ActivityUtils.startActivity(this@StartActivity, LoginActivity::class.java)
                    } else {
                        // The first failure came from the refresh_token grant, so the call is
                        // retried once with the stored password; passwordGrantTried, set true before that
                        // second request, sends a further failure to the login screen instead of
                        // retrying again.
                        usePasswordGrant = true
                        refreshToken()
                    }
                }
            })
    }

    /**
     * 保存主页URL中的userInfo信息
     */
    private fun putMemberIdAndOrgId(cacheValue: String) {
        // The cached value is decoded and put behind apiUrl + "?param=x" so Uri can parse it as a
        // query. For example, a decoded "&userInfo={…}" yields that JSON as userInfo.
        val decodeUrl = URLDecoder.decode(cacheValue, "UTF-8")
        val builder = ApiClient.apiUrl + "?param=x" + decodeUrl
        val uri = Uri.parse(builder)
        val userInfo = uri.getQueryParameter("userInfo")
        // Without a userInfo parameter nothing is written, and any MEMBER_ID and ORG_ID stored
        // earlier stay as they were.
        if (userInfo != null) {
            // Text is cut out of userInfo rather than parsed. For
            // {"orgId":"12","memberId":"34","a":"b"}, the text after orgId":" is
            // 12","memberId":... and the part before the next quote is 12, also when the key
            // comes last. If the key is missing, split returns the whole string, and its part
            // before the first quote ("{") is what gets stored.
            val first : String = userInfo.split("orgId\":\"").last()
            val organizationId = first.split("\"").first()

            // memberId is cut out the same way as orgId, so the same missing-key behaviour applies
            // to it.
            val firstMemberId : String = userInfo.split("memberId\":\"").last()
            val memberId = firstMemberId.split("\"").first()
            SpUtils.putString(CommonVar.MEMBER_ID, memberId)
            SpUtils.putString(CommonVar.ORG_ID, organizationId)
        }
    }
}
