/*
 * Bridges a web page running in an X5WebView to native Android features: page script calls
 * postMessage with a message string, which is mapped into a WebModel and dispatched by
 * workWebModel on its func name. Most handlers read webModel.params, act on the hosting activity
 * held in context, and reply by evaluating the page's own function named in webModel.callback with
 * an argument list appended, such as cb("1") or cb({...}). State is shared through SPStaticUtils
 * preferences, static fields on ApiClient, and EventBus posts, so other screens pick up values
 * left here. Several handlers cast context to a specific activity and only work when the bridge is
 * hosted there.
 */
package app.jsbridge

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import app.event.MessageEvent
import app.event.OpenThirdPartyAppEvent
import app.network.api.ApiClient
import app.network.api.SchedulerTransformers
import app.core.common.notification.NotificationHelper
import app.util.ActivityManages
import app.util.ActivityStackChecker
import app.util.ActivityUtils
import app.util.BarUtils
import app.util.BadgeUtils
import app.util.CacheUtils
import app.util.CommonVar
import app.util.JsonUtils
import app.util.LanguageUtils
import app.util.NotificationUtils
import app.util.SPStaticUtils
import app.util.StringUtils
import app.util.TimeUtils
import app.util.ToastUtils
import app.util.VibrateUtils
import app.util.calendar.CalendarEvent
import app.util.calendar.CalendarReminderUtils
import app.util.calendar.CalendarUtils
import cn.jpush.android.api.JPushInterface
import com.amap.api.location.AMapLocationClient
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.meltatec.school.FaceCertification.FaceCertificateActivity
import com.meltatec.school.MainActivity
import com.meltatec.school.R
import com.meltatec.school.activity.HomeActivity
import com.meltatec.school.activity.LoginActivity
import com.meltatec.school.activity.MapViewActivity
import com.meltatec.school.activity.MyUCropActivity
import com.meltatec.school.activity.PhotoSelectActivity
import com.meltatec.school.activity.SelectOrganizationActivity
import com.meltatec.school.activity.WebViewActivity
import com.meltatec.school.base.BaseObserver
import com.meltatec.school.model.GlideEngineModel
import com.meltatec.school.model.JSOrgListModel
import com.meltatec.school.model.LocationModel
import com.meltatec.school.model.WebModel
import com.meltatec.school.model.WifiBssidModel
import com.meltatec.school.service.MyReceiver
import com.meltatec.school.utlis.NetworkUtils
import com.meltatec.school.utlis.RequestWorksUtils
import com.meltatec.school.view.CrowView
import com.meltatec.school.view.RightCornerView
import com.meltatec.school.view.X5WebView
import com.meltatec.school.zxing.CaptureActivity
import com.m7.imkfsdk.KfStartHelper
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.smtt.sdk.WebStorage
import com.yalantis.ucrop.UCrop
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.net.URLDecoder
import java.util.Calendar
import java.util.Random

/**
 * Holds the hosting context and web view taken from the one X5WebView passed in, plus
 * lastOpenTime, a timestamp from TimeUtils.now() divided by 1000 that the consultation handler
 * uses to drop repeated opens; because it starts at construction time, a consultation arriving
 * within the same window right after the bridge is created is also dropped.
 */
class NativeApis(webView: X5WebView) {
    /**
     * Declared nullable but assigned from the web view in init, so it is set from construction;
     * handlers that need a particular activity cast it.
     */
    var context: Context?
    var webView: X5WebView?
    var lastOpenTime: Long = TimeUtils.now() / 1000

    /**
     * Context comes from the web view itself, so the bridge always talks to the activity or
     * context that owns the page.
     */
    init {
        context = webView.context
        this.webView = webView
    }


    /**
     * Entry point exposed to page script. The raw string goes through ModelMapper.instance into a
     * WebModel and through the scheduler transformer before handleResult runs; mapping or stream
     * errors reach handleErrorMessage, which drops them without any reply to the page.
     */
    @JavascriptInterface
    fun postMessage(msg: String) {
        Observable.just(msg)
            .map(ModelMapper.instance)
            .compose(SchedulerTransformers.applySchedulers<WebModel>(context))
            .subscribe(object : BaseObserver<WebModel>() {
                // Left empty, so a malformed message produces no callback and no visible error.
                override fun handleErrorMessage(message: String) {
                }

                // workWebModel runs first; the two preference writes below still happen after it
                // even when a handler returns early, as consultation does.
                override fun handleResult(data: WebModel) {
                    workWebModel(data)
                    // Stored for every message: navBarHidden equal to 1 gives true, and any other
                    // value, a missing params or a missing field gives false, so a message that
                    // omits it clears an earlier hidden state.
                    if (data.params?.navBarHidden == 1) {
                        SPStaticUtils.put(CommonVar.NAV_BAR_HIDDEN, true)
                    } else {
                        SPStaticUtils.put(CommonVar.NAV_BAR_HIDDEN, false)
                    }

                    // 记录网络监听的回调
                    if (data.func == "listenInternet") {
                        // The callback name is kept so a later network change can be reported to
                        // the same page function; workWebModel has already sent the current state
                        // once.
                        SPStaticUtils.put(CommonVar.INTERNET_CALLBACK, data.callback)
                    }

                }
            })
    }

    /**
     * Dispatches one decoded message. setNavRightBtn is handled before the when because it depends
     * on the host being a WebViewActivity; the when has no case for it, so it falls through. Each
     * other func maps to one branch, and unknown names do nothing.
     */
    @SuppressLint("ObsoleteSdkInt")
    fun workWebModel(webModel: WebModel) {
        // A message without a func name is ignored entirely, including the setNavRightBtn block.
        if (StringUtils.isEmpty(webModel.func)) {
            return
        }
        // Rebuilds the right-corner menu, which keeps three parallel lists on the activity:
        // titles, navKeys and webStrings.
        if (webModel.func == "setNavRightBtn" && context is WebViewActivity) {
            // show is parsed with toInt, so it has to be numeric text; 1 shows and fills the menu,
            // and any other number hides it.
            if (webModel.params.show.toInt() == 1) {
                val wt = this@NativeApis.context as WebViewActivity
                var aw_tv_right = wt.findViewById<RightCornerView>(R.id.aw_tv_right)
                aw_tv_right.visibility = View.VISIBLE
                // The lists are cleared and refilled on each call, so a page's latest menu
                // replaces the previous one rather than appending to it. The two fixed entries
                // always come first, keyed nav_exit and nav_refresh.
                wt.getTitles().clear()
                wt.getNavKeys().clear()
                wt.getWebStrings().clear()
                wt.getTitles().add("关闭")
                wt.getNavKeys().add("nav_exit")
                wt.getTitles().add("刷新")
                wt.getNavKeys().add("nav_refresh")
                // A comma in titles means several entries. Example: titles "A,B" and images "x,y"
                // give titles [close, refresh, A, B], navKeys [nav_exit, nav_refresh, x, y] and
                // webStrings [webString1, webString2], so webStrings index i pairs with titles
                // index i+2.
                if (webModel.params.titles.contains(",")) {
                    // The numbered webString fields are read from the raw JSON kept in
                    // WebModel.paramsString, because the typed params only expose webString1
                    // directly.
                    val json = JsonUtils.toJsonObject(JsonUtils.toJsonObject(WebModel.paramsString).getString("params"))
                    val titlesList = webModel.params.titles.split(",")
                    val imagesList = webModel.params.images.split(",")
                    for (i in titlesList) {
                        wt.getTitles().add(i)
                    }
                    for (i in imagesList) {
                        wt.getNavKeys().add(i)
                    }
                    // 每个标题对应 webString1、webString2 ……
                    val size = titlesList.size
                    // Indexing runs from 0 to the number of titles, reading webString1 for the
                    // first title, webString2 for the second, and so on.
                    for (numbers in 0 until size) {
                        val columnWebString = json.getString("webString" + "${numbers + 1}")
                        wt.getWebStrings().add(columnWebString)
                    }
                } else {
                    // Single entry: its title and webString1 are added, and the nav key is chosen
                    // below.
                    wt.getTitles().add(webModel.params.titles)
                    wt.getWebStrings().add(webModel.params.webString1)
                    // && binds tighter than ||, so a fixed key is used when images is empty and
                    // the title is the rules title, or whenever the title is one of the two batch
                    // titles whatever images holds; otherwise images itself becomes the key.
                    if (webModel.params.images == "" && webModel.params.titles == "考勤规则" || webModel.params.titles == "批量通过" || webModel.params.titles.toLowerCase() == "batch passed"
                    ) {
                        if (webModel.params.titles == "考勤规则") {
                            wt.getNavKeys().add("nav_rule")
                        } else wt.getNavKeys().add("nav_partagree")
                    } else {
                        wt.getNavKeys().add(webModel.params.images)
                    }
                }

            } else {
                // Hiding the menu also resets ApiClient.password to an empty string.
                val wt = this@NativeApis.context as WebViewActivity
                var aw_tv_right = wt.findViewById<RightCornerView>(R.id.aw_tv_right)
                aw_tv_right.visibility = View.GONE
                ApiClient.password = ""
            }
        }
        when (webModel.func) {
            "webGuidanceShow" -> {
                // show "1" hides the host's chrome and "0" restores it; any other value changes
                // nothing. On HomeActivity that chrome is the bottom navigation, on
                // WebViewActivity the back view and title.
                if (webModel.params.show.equals("1")){
                    if (this@NativeApis.context is HomeActivity){
                        val  bottomNaView =  (this@NativeApis.context as HomeActivity).findViewById<BottomNavigationView>(R.id.bottomNaView)
                        bottomNaView.visibility= View.GONE
                    }else if (this@NativeApis.context is WebViewActivity) {
                       val iv_back= (this@NativeApis.context as WebViewActivity).findViewById<CrowView>(R.id.iv_back)
                        iv_back.visibility= View.GONE
                        val tv_title= (this@NativeApis.context as WebViewActivity).findViewById<TextView>(R.id.tv_title)
                        tv_title.visibility= View.GONE
                    }
                }else if (webModel.params.show=="0"){
                    if (this@NativeApis.context is HomeActivity){
                        val  bottomNaView =  (this@NativeApis.context as HomeActivity).findViewById<BottomNavigationView>(R.id.bottomNaView)
                        bottomNaView.visibility= View.VISIBLE
                    }else if (this@NativeApis.context is WebViewActivity) {
                       val iv_back= (this@NativeApis.context as WebViewActivity).findViewById<CrowView>(R.id.iv_back)
                        iv_back.visibility= View.VISIBLE
                        val tv_title= (this@NativeApis.context as WebViewActivity).findViewById<TextView>(R.id.tv_title)
                        tv_title.visibility= View.VISIBLE
                    }
                }
            }
            "getNotificationOpenState" -> {
                // Replies "1" or "0" depending on whether notifications are enabled for the app,
                // for example cb("1").
                val callback = webModel.callback + if (NotificationUtils.isNotificationOpen(context)) "(\"1\")" else "(\"0\")"
                webView!!.evaluateJavascript(callback) { }
            }
            "setStatusBarColor" -> {
                // All three channels must be present or nothing changes. The host is cast to
                // WebViewActivity, so this func requires that screen.
                if (webModel.params.rValue != null && webModel.params.gValue != null && webModel.params.bValue != null) {
                    val red = webModel.params.rValue!!
                    val green = webModel.params.gValue!!
                    val blue = webModel.params.bValue!!
                    // 白色背景时使用深色文字
                    if (webModel.params.rValue == 255 && webModel.params.gValue == 255 && webModel.params.bValue == 255) {
                        // Exactly 255,255,255 counts as white: the Switch flags are cleared and
                        // title and back text turn black with a light status bar. Any other
                        // colour, for example 0,122,255, sets the Switch flags and uses white
                        // text.
                        CrowView.Switch = ""
                        RightCornerView.Switch = ""
                        val wt = this@NativeApis.context as WebViewActivity
                        val tvTitle = wt.findViewById<TextView>(R.id.tv_title)
                        val btnBack = wt.findViewById<TextView>(R.id.btn_back)
                        tvTitle.setTextColor(Color.BLACK)
                        btnBack.setTextColor(Color.BLACK)
                        BarUtils.setStatusBar(wt, true, false)
                    } else {
                        CrowView.Switch = "change"
                        RightCornerView.Switch = "changeRightCorner"
                        val wt = this@NativeApis.context as WebViewActivity
                        val tvTitle = wt.findViewById<TextView>(R.id.tv_title)
                        val btnBack = wt.findViewById<TextView>(R.id.btn_back)
                        tvTitle.setTextColor(Color.WHITE)
                        btnBack.setTextColor(Color.WHITE)
                        BarUtils.setStatusBar(wt, false, false)
                    }
                    // Whichever branch ran, the same rgb colour is then painted on the status bar
                    // and on each header view so the bar and header match.
                    val wt = this@NativeApis.context as WebViewActivity
                    val tvTitle = wt.findViewById<TextView>(R.id.tv_title)
                    val view3 = wt.findViewById<View>(R.id.view3)
                    val window = wt.window
                    window.statusBarColor = Color.rgb(red, green, blue)
                    val verticalBanner = wt.findViewById<CrowView>(R.id.iv_back)
                    verticalBanner.setBackgroundColor(Color.rgb(red, green, blue))
                    val mTvRight = wt.findViewById<RightCornerView>(R.id.aw_tv_right)
                    mTvRight.setBackgroundColor(Color.rgb(red, green, blue))
                    val btnBack = wt.findViewById<TextView>(R.id.btn_back)
                    btnBack.setBackgroundColor(Color.rgb(red, green, blue))
                    tvTitle.setBackgroundColor(Color.rgb(red, green, blue))

                    view3.setBackgroundColor(Color.rgb(red, green, blue))
                }
            }
            "noNetwork" -> {
                // The bundle's webUrl is chosen from the stored language: "chinese" and "english"
                // pick a fixed asset, and "system" or empty follow the device language, with any
                // code containing zh taking the Chinese page.
                val bundle = Bundle()
                // A stored language outside these four values leaves the bundle without webUrl
                // before the activity starts.
                when (SPStaticUtils.getString(CommonVar.LANGUAGE)) {
                    "chinese" -> {
                        bundle.putString("webUrl", "file:///android_asset/NoNetwork.html")
                    }
                    "english" -> {
                        bundle.putString("webUrl", "file:///android_asset/NoNetwork_EN.html")
                    }
                    "system", "" -> {
                        val systemLanguage = LanguageUtils.getLanguage(context)
                        if (systemLanguage.contains("zh")) {
                            bundle.putString("webUrl", "file:///android_asset/NoNetwork.html")
                        } else {
                            bundle.putString("webUrl", "file:///android_asset/NoNetwork_EN.html")
                        }
                    }
                }
                // Requires the host to be HomeActivity because of the cast.
                ActivityUtils.startActivity(context as HomeActivity, WebViewActivity::class.java, bundle)
            }
            "changeNavBarHidden" -> {
                // Only a WebViewActivity host reacts; 1 hides the title and any other value shows
                // it.
                if (context is WebViewActivity) {
                    if (webModel.params.navBarHidden == 1) {
                        val title = (context as WebViewActivity).findViewById<TextView>(R.id.tv_title)
                        title.visibility = View.GONE
                    } else {
                        val title = (context as WebViewActivity).findViewById<TextView>(R.id.tv_title)
                        title.visibility = View.VISIBLE
                    }
                }
            }
            // mode 为 get 时读取本地存储，否则写入
            // Pages' keys live apart from the app's own preferences.
            "handleMemory" -> {
                // mode is compared case-insensitively, so "GET" reads too; every other mode,
                // including an empty one, writes value under the key.
                when (webModel.params.mode.toLowerCase()) {
                    "get"->{
                        // Example: key "token" is read from and written to "page:token".
                        val userInfoString = SPStaticUtils.getString("page:" + webModel.params.key)
                        val callback: String
                        // A missing or empty stored value is reported as the text 'null' in single
                        // quotes, so the page cannot tell an empty string apart from an absent
                        // key.
                        if (userInfoString == null || "" == userInfoString) {
                            callback = webModel.callback + "('null')"
                        } else {
                            callback = webModel.callback + "('" + userInfoString + "')"
                        }
                        webView!!.evaluateJavascript(callback) { }
                    }
                    else->{
                       // Writes never reply to the page, even when a callback is given.
                       SPStaticUtils.put("page:" + webModel.params.key, webModel.params.value)
                    }
                }
            }
            "passPramToLastView" -> {
                // The script text is always posted on EventBus for any live subscriber.
                EventBus.getDefault().post(webModel.params.callLastViewJS)
                if (context is WebViewActivity) {
                    // On a WebViewActivity the script is also parked on ApiClient with the pending
                    // flag set to 1, so it is still available after this screen closes.
                    ApiClient.lastViewJSPending = 1
                    ApiClient.lastViewJS = webModel.params.callLastViewJS
                }
            }
            "passPramToNowView" -> {
                // Runs the given script in this same page through a javascript: URL rather than
                // evaluateJavascript, so no result comes back.
                webView!!.loadUrl("javascript:" + webModel.params.callNowViewJS)
            }
            "openHomePage" -> {
                // Tab names and URLs for the home screen are stored first; the name writes pass an
                // extra true argument that the URL writes do not.
                SPStaticUtils.put(CommonVar.HOME_NAME, webModel.params.homeName, true)
                SPStaticUtils.put(CommonVar.MESSAGE_NAME, webModel.params.messageName, true)
                SPStaticUtils.put(CommonVar.MY_NAME, webModel.params.myName, true)
                SPStaticUtils.put(CommonVar.HOME_URL, webModel.params.homeURL)
                SPStaticUtils.put(CommonVar.MESSAGE_URL, webModel.params.messageURL)
                SPStaticUtils.put(CommonVar.MY_URL, webModel.params.myURL)
                // 从首页地址中取出机构与成员信息
                val uri: Uri = Uri.parse(webModel.params.homeURL.replace("#/", ""))
                // Removing "#/" first moves a hash-route query into the real query. Example:
                // ".../#/home?orgId=5" becomes ".../home?orgId=5", so orgId reads as "5"; without
                // it the query would sit in the fragment and read as null.
                val orgId: String? = uri.getQueryParameter("orgId")
                val memberId: String? = uri.getQueryParameter("memberId")
                val code: String? = uri.getQueryParameter("code")
                // Each value is saved only when present, so an absent parameter keeps the earlier
                // stored one.
                if (orgId != null) {
                    SPStaticUtils.put(CommonVar.ORG_ID, orgId)
                }
                if (memberId != null) {
                    SPStaticUtils.put(CommonVar.MEMBER_ID, memberId)
                }
                // code is kept on the JSOrgListModel object as the org code that saveCache also
                // sets.
                if (code != null) {
                    val instance = JSOrgListModel
                    instance.setMCode(code)
                }
                // From the organization picker, every other activity is closed and HomeActivity
                // opens.
                if (context is SelectOrganizationActivity) {
                    ActivityManages.getOrCreateInstance().finishAllActivitiesExceptNewest()
                    // The home page URL is derived from the stored WEB_URL by swapping the
                    // choose-org path for the home path; WEB_URL has to be stored already because
                    // of the !! on it.
                    SPStaticUtils.put(CommonVar.HOME_WEB_URL, SPStaticUtils.getString(CommonVar.WEB_URL)!!.replace(ApiClient.chooseOrgUrl, ApiClient.homeUrl))
                    ActivityUtils.startActivity(context, HomeActivity::class.java)
                } else {
                    if (context is WebViewActivity) {
                        // From a web screen nothing opens here: a language switch is flagged on
                        // ApiClient and the screen finishes, leaving the switch to be applied
                        // later.
                        ApiClient.pendingLanguageSwitch = 1
                        // zh_CN maps to "zh" and en to "en"; system, null and any other value all
                        // map to "system".
                        when (webModel.params.lang) {
                            "zh_CN" -> ApiClient.pendingLanguage = "zh"
                            "en" -> ApiClient.pendingLanguage = "en"
                            "system" -> ApiClient.pendingLanguage = "system"
                            null -> ApiClient.pendingLanguage = "system"
                            else -> {
                                ApiClient.pendingLanguage = "system"
                            }
                        }
                        (context as WebViewActivity).finish()
                    }
                }
            }
            "openNativeH5View" -> {
                // type_a opens the service agreement and type_b the privacy policy, with the same
                // language rule as noNetwork; other types do nothing.
                when (webModel.params.type) {
                    "type_a" -> {
                        // The language choice repeats noNetwork's rule, and here too a stored
                        // language outside the four values gives no webUrl.
                        val bundle = Bundle()
                        when (SPStaticUtils.getString(CommonVar.LANGUAGE)) {
                            "chinese" -> {
                                bundle.putString("webUrl", "file:///android_asset/ServiceAgreement.html")
                            }
                            "english" -> {
                                bundle.putString("webUrl", "file:///android_asset/ServiceAgreement_EN.html")
                            }
                            "system", "" -> {
                                val systemLanguage = LanguageUtils.getLanguage(context)
                                if (systemLanguage.contains("zh")) {
                                    bundle.putString("webUrl", "file:///android_asset/ServiceAgreement.html")
                                } else {
                                    bundle.putString("webUrl", "file:///android_asset/ServiceAgreement_EN.html")
                                }
                            }
                        }
                        // Both branches cast the host to HomeActivity.
                        ActivityUtils.startActivity(context as HomeActivity, WebViewActivity::class.java, bundle)
                    }
                    "type_b" -> {
                        val bundle = Bundle()
                        when (SPStaticUtils.getString(CommonVar.LANGUAGE)) {
                            "chinese" -> {
                                bundle.putString("webUrl", "file:///android_asset/PrivacyPolicy.html")
                            }
                            "english" -> {
                                bundle.putString("webUrl", "file:///android_asset/PrivacyPolicy_EN.html")
                            }
                            "system", "" -> {
                                val systemLanguage = LanguageUtils.getLanguage(context)
                                if (systemLanguage.contains("zh")) {
                                    bundle.putString("webUrl", "file:///android_asset/PrivacyPolicy.html")
                                } else {
                                    bundle.putString("webUrl", "file:///android_asset/PrivacyPolicy_EN.html")
                                }
                            }
                        }
                        ActivityUtils.startActivity(context as HomeActivity, WebViewActivity::class.java, bundle)
                    }
                }
            }
            "recgFaceCamera" -> {
                // Upload settings for the face capture are stored in preferences and on ApiClient
                // before the permission prompt, so they are in place whatever the user answers.
                ApiClient.flag = false
                SPStaticUtils.put("imgCount", webModel.params.imgCount)
                SPStaticUtils.put("orgId", webModel.params.orgId)
                SPStaticUtils.put("memberId", webModel.params.memberId)
                SPStaticUtils.put("appCode", webModel.params.appCode)
                SPStaticUtils.put("uploadImgUrl", webModel.params.uploadImgUrl)
                ApiClient.uploadImgUrl = webModel.params.uploadImgUrl
                (context as AppCompatActivity).run {
                    // requestEach emits one Permission result for the camera permission, handled
                    // in three cases.
                    RxPermissions(this).requestEach(Manifest.permission.CAMERA).subscribe { permission ->
                        when {
                            permission.granted -> {

                                // The callback is stored on ApiClient because the reply is sent
                                // after the face screen returns, not from here.
                                ApiClient.faceCallback = webModel.callback
                                val intent = Intent(context, FaceCertificateActivity::class.java)
                                (context as AppCompatActivity).run {
                                    // Request code 777 identifies this result to the host
                                    // activity's result handling.
                                    startActivityForResult(intent, 777)
                                }
                            }
                            // Denied but still askable only shows a toast; the request is not
                            // retried.
                            permission.shouldShowRequestPermissionRationale -> {
                                ToastUtils.showToast("拒绝权限申请")
                            }
                            else -> {

                                // Denied with no further prompt possible sends the user to the
                                // app's settings page.
                                NotificationUtils.openAppSettings(context)
                            }
                        }
                    }
                }
            }
            "logout" -> {
                // A cancelable notification of type 3 is shown for the stored push alias, under a
                // random id so it never replaces an earlier notification.
                val builder = NotificationHelper.NotificationConfig()
                builder.cancelable = true
                val uuid = Random().nextInt()
                builder.type = 3
                builder.alias = SPStaticUtils.getString(CommonVar.PUSH_ALIAS)
                NotificationHelper.getInstance().show(context, uuid, builder)
                // Pending push notifications are cleared and push delivery stops for this device.
                JPushInterface.clearAllNotifications(context)
                JPushInterface.stopPush(context)
                // When no login screen is in the stack, the session is torn down: login flag,
                // stored URLs, user info and web storage are cleared, other activities close and
                // LoginActivity starts.
                if (!ActivityStackChecker.isActivityInStack(context, "com.meltatec.school.activity.LoginActivity")) {
                    SPStaticUtils.put(CommonVar.IS_LOGGED_IN, false)
                    ApiClient.currentScreen = "home"
                    SPStaticUtils.put(CommonVar.WEB_URL, "")
                    SPStaticUtils.put(CommonVar.HOME_WEB_URL, "")
                    SPStaticUtils.put(CommonVar.USER_INFO, "")
                    // Deleting all WebStorage data wipes the pages' own local storage, not only
                    // the native preferences.
                    val storage: WebStorage = WebStorage.getInstance()
                    storage.deleteAllData()
                    ActivityManages.getOrCreateInstance().finishAllActivitiesExceptNewest()
                    ActivityUtils.startActivity(context, LoginActivity::class.java)
                } else {
                    // 登录页已在栈中时直接关闭当前页
                    if (!StringUtils.isEmpty(webModel.params.password)) {
                        // MessageEvent(200) is posted only when the message carries a password,
                        // before this screen closes.
                        EventBus.getDefault().post(MessageEvent(200))
                    }
                    (context as AppCompatActivity).finish()
                }
            }
            "getWiFi" -> {
                // Reply codes: "0" for no network or an unknown type, "1" for 2G, 3G or 4G, and on
                // Wi-Fi a JSON object with SSID and BSSID, for example
                // cb({"SSID":...,"BSSID":...}).
                val result = when (NetworkUtils.getNetworkType()) {
                    NetworkUtils.NetworkType.NETWORK_NO -> webModel.callback + "(\"0\")"
                    NetworkUtils.NetworkType.NETWORK_4G, NetworkUtils.NetworkType.NETWORK_3G, NetworkUtils.NetworkType.NETWORK_2G -> webModel.callback + "(\"1\")"
                    NetworkUtils.NetworkType.NETWORK_WIFI -> {
                        val wifiName = NetworkUtils.getWifiName(context)
                        val wifiBssid = NetworkUtils.getWifiBssid(context)
                        val wbModel = WifiBssidModel()
                        wbModel.SSID = wifiName
                        wbModel.BSSID = wifiBssid
                        val json = JsonUtils.toJson(wbModel)
                        webModel.callback + "($json)"
                    }
                    else -> webModel.callback + "(\"0\")"
                }
                webView!!.evaluateJavascript(result) { }
            }
            "openApp" -> try {
                // Opens the app store page for this app's own package.
                val uri = Uri.parse("market://details?id=" + context!!.packageName)
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                // NEW_TASK lets the start work even when context is not an activity.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context!!.startActivity(goToMarket)
            } catch (e: Exception) {
                // Any failure, such as no app able to handle market links, is caught and shown as
                // a toast instead of crashing.
                e.printStackTrace()
                ToastUtils.showToast("您尚未安装任何市场", Toast.LENGTH_SHORT)
            }
            // 根据 SIM 卡国家代码查出对应的区号
            "getSIMCountryCode" -> {
                // Stays empty when no entry matches, so the page then receives cb("").
                var countryCode = ""
                val telephonyManager = context!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val simCountryIso = telephonyManager.simCountryIso
                // The SIM ISO is upper-cased so a lower-case value like "gb" can match an
                // upper-case entry.
                val iso = simCountryIso.toUpperCase()
                val countryCodes: Array<String> = context!!.resources.getStringArray(R.array.CountryCodes)
                for (i in countryCodes.indices) {
                    // Each resource entry is split on its comma: field 0 is returned and field 1
                    // is compared. Example: entry "44,GB" with SIM ISO "gb" yields "44".
                    val fields: Array<String> = countryCodes[i].split(",").toTypedArray()
                    // Both sides are trimmed of spaces and control characters, so "44, GB" still
                    // matches; the first match wins.
                    if (fields[1].trim { it <= ' ' } == iso.trim { it <= ' ' }) {
                        countryCode = fields[0]
                        break
                    }
                }
                val getSIMCountryCode = webModel.callback + "(\"" + countryCode + "\")"
                webView!!.evaluateJavascript(getSIMCountryCode) { }
            }
            "getLanguage" -> {
                val language = LanguageUtils.getLanguage(context)
                val callback = webModel.callback + "(\"" + language + "\")"
                webView!!.evaluateJavascript(callback) { }
            }
            "saveCache" -> {
                // The value is URL-decoded and put after a dummy "param=x" query on apiUrl, so any
                // "&userInfo=" or "&ORGINFO=" segments inside it parse as separate query
                // parameters.
                val url = URLDecoder.decode(webModel.params.value, "UTF-8")
                val uri = Uri.parse("${ApiClient.apiUrl}?param=x${url}")
                val userInfo: String? = uri.getQueryParameter("userInfo")
                val orgInfo: String? = uri.getQueryParameter("ORGINFO")
                if (userInfo != null) {
                    // Fields are cut out of the JSON text, not parsed. Example: userInfo
                    // {"orgId":"12","memberId":"34","x":1} gives orgId "12" and memberId "34".
                    // When a key is absent, last() is the whole string, and the text before its
                    // first "," separator is stored instead.
                    val orgId: String = userInfo.split("orgId\":\"").last().split("\",\"").first()
                    val memberId: String = userInfo.split("memberId\":\"").last().split("\",\"").first()
                    SPStaticUtils.put(CommonVar.MEMBER_ID, memberId)
                    SPStaticUtils.put(CommonVar.ORG_ID, orgId)
                }
                if (orgInfo != null) {
                    // The same text split pulls organizationTypeValue out of ORGINFO and stores it
                    // as the org code.
                    val mCode: String = orgInfo.split("organizationTypeValue\":\"").last().split("\",\"").first()
                    JSOrgListModel.setMCode(mCode)
                }
                // The undecoded original value is stored as USER_INFO, whatever was found above.
                SPStaticUtils.put(CommonVar.USER_INFO, webModel.params.value)
            }
            "cleanCaches" -> {
                // The reply is prepared first and sent only after both caches are cleared.
                val callback = webModel.callback + "(\"1\")"
                // Clears both the app cache through CacheUtils and the web view's cache, including
                // files on disk because of the true argument.
                CacheUtils.clearCache(context)
                webView!!.clearCache(true)
                webView!!.evaluateJavascript(callback) { }
            }
            "getCacheSize" -> {
                val cacheSize = CacheUtils.getCacheSize(context)
                val callback = webModel.callback + "(\"" + cacheSize + "\")"
                webView!!.evaluateJavascript(callback) { }
            }
            "vibrate" -> {
                // The -1 is passed straight through to VibrateUtils.
                VibrateUtils.vibrate(context, -1)
            }
            "getTimeZone" -> {
                val timeZone = webModel.callback + "(\"" + TimeUtils.getTimeZone() + "\")"
                webView!!.evaluateJavascript(timeZone) { }
            }
            "setMsgBadgeNum" -> {
                (context as HomeActivity).setVisiBadge(webModel.params.num)
            }
            "setBadgeNum" -> {
                // badgeNum has to be numeric text because of toInt; the same count goes to the
                // receiver's notification counter and the launcher badge.
                MyReceiver.setNotificationCount(webModel.params.badgeNum.toInt())
                BadgeUtils.setBadgeNum(webModel.params.badgeNum.toInt(), context)
            }
            "setAlarmClock" -> {
                (context as WebViewActivity).run {
                    // requestEachCombined merges the two calendar permissions into one result, so
                    // the branches below run once; granted means both were granted.
                    RxPermissions(this)
                        .requestEachCombined(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
                        .subscribe { permission ->
                            when {
                                permission.granted -> {
                                    // 写入一条一分钟的日程并设置提醒
                                    val calendarEvent = CalendarEvent(
                                        webModel.params.taskTheme,
                                        webModel.params.taskRemark,
                                        webModel.params.taskPlace,
                                        System.currentTimeMillis(),
                                        System.currentTimeMillis() + 60 * 1000,
                                        0, null
                                    )
                                    // The event starts now and lasts 60 * 1000 ms, one minute. A
                                    // return of 0 means success, -1 a write failure and -2 missing
                                    // permission; other values show no toast.
                                    val addCalendarEvent = CalendarUtils.addEvent(context, calendarEvent)
                                    if (addCalendarEvent == 0) {
                                        val currentTimeMillis = System.currentTimeMillis()
                                        val cal = Calendar.getInstance()
                                        cal.timeInMillis = currentTimeMillis
                                        // Calendar.HOUR is the 12-hour field, 0 to 11. Example: at
                                        // 14:30 the reminder receives hour 2 and minute 30.
                                        val hour: Long = cal.get(Calendar.HOUR).toLong()
                                        val minute: Int = cal.get(Calendar.MINUTE)
                                        CalendarReminderUtils.setReminder(
                                            context,
                                            webModel.params.taskTheme, hour, minute, 1
                                        )
                                        ToastUtils.showToast("日程写入成功")
                                    } else if (addCalendarEvent == -1) {
                                        ToastUtils.showToast("写入失败")
                                    } else if (addCalendarEvent == -2) {
                                        ToastUtils.showToast("没有权限")
                                    }
                                }
                                permission.shouldShowRequestPermissionRationale -> {
                                    ToastUtils.showToast("拒绝权限申请")
                                }
                                else -> {

                                    // Permanent denial opens app settings, as in the other
                                    // permission flows.
                                    NotificationUtils.openAppSettings(context)
                                }
                            }
                        }
                }
            }
            "TextToSpeech" -> {
                if (context is WebViewActivity) {
                    val webViewActivity = context as WebViewActivity
                    webViewActivity.speak(webModel.params.gender, webModel.params.text)
                }
            }
            "systemShare" -> {
                val title = webModel.params.title
                val desc = webModel.params.desc
                val icon = webModel.params.icon
                val url = webModel.params.url
                if (context is WebViewActivity) {
                    val wt = context as WebViewActivity
                    wt.share(title, desc, url, icon)
                }
            }
            "openSystemMap" -> {
                val intent = Intent(context, MapViewActivity::class.java)
                intent.putExtra("callback", webModel.callback)
                // Request code 666 identifies the map result, and the callback travels as an
                // intent extra; the host has to be a WebViewActivity.
                ActivityCompat.startActivityForResult(context as WebViewActivity, intent, 666, Bundle())
            }
            "getLocation" -> {
                (context as AppCompatActivity).run {
                    // requestEach emits one result per permission, so when both location
                    // permissions are granted the granted branch, and the reply, can run twice.
                    RxPermissions(this).requestEach(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                        .subscribe { permission ->
                            when {
                                permission.granted -> {
                                    // The location client is borrowed from the host, which has to
                                    // be MainActivity for this cast.
                                    val mMapActivity = this@NativeApis.context as MainActivity

                                    val mLocationClient: AMapLocationClient = mMapActivity.mLocationClient
                                    // Location is started, but the reply uses
                                    // getLastKnownLocation, the last cached fix, read straight
                                    // away.
                                    mLocationClient.startLocation()

                                    val locationResult: String
                                    // A null cached fix gets an empty cb() after stopping the
                                    // client.
                                    val aMapLocation = mLocationClient.getLastKnownLocation()
                                    if (aMapLocation != null) {
                                        if (aMapLocation.errorCode == 0) {
                                            val address = aMapLocation.address
                                            val latitude = aMapLocation.latitude
                                            val longitude = aMapLocation.longitude
                                            val model = LocationModel()
                                            model.locationName = address
                                            model.latitude = latitude
                                            model.longitude = longitude
                                            val json = JsonUtils.toJson(model)
                                            locationResult = webModel.callback + "($json)"
                                        } else {
                                            // errorCode 0 sends the address with latitude and
                                            // longitude as JSON. Code 4 shows a network toast and
                                            // evaluates an empty script, so the page gets no call;
                                            // any other code sends an empty cb().
                                            if (aMapLocation.errorCode == 4) {
                                                ToastUtils.showToast("请检查是否网络是否正常")
                                                locationResult = ""
                                            } else {
                                                // 定位失败时重新定位
                                                mLocationClient.startLocation()
                                                // The restart just above is stopped again by
                                                // stopLocation before the reply, so this path also
                                                // ends with the client stopped.
                                                val errorFn = webModel.callback + "()"
                                                locationResult = errorFn
                                            }
                                        }
                                        mLocationClient.stopLocation()
                                        webView!!.evaluateJavascript(locationResult) { }
                                    } else {
                                        mLocationClient.stopLocation()
                                        webView!!.evaluateJavascript(webModel.callback + "()") { }
                                    }
                                }
                                permission.shouldShowRequestPermissionRationale -> {
                                    ToastUtils.showToast("拒绝权限申请")
                                }
                                else -> {

                                    NotificationUtils.openAppSettings(context)
                                }
                            }
                        }
                }
            }
            "openCamera" -> {
                // Upload settings are stored as in recgFaceCamera; the host has to be a
                // WebViewActivity.
                SPStaticUtils.put("imgCount", webModel.params.imgCount)
                SPStaticUtils.put("orgId", webModel.params.orgId)
                SPStaticUtils.put("memberId", webModel.params.memberId)
                SPStaticUtils.put("appCode", webModel.params.appCode)
                SPStaticUtils.put("uploadImgUrl", webModel.params.uploadImgUrl)
                ApiClient.uploadImgUrl = webModel.params.uploadImgUrl
                val wt = this@NativeApis.context as WebViewActivity
                // Opens the camera through EasyPhotos with the app's file provider authority so
                // the photo can be shared with the cropper.
                val builder = EasyPhotos.createCamera(wt)
                builder.setFileProviderAuthority("com.meltatec.school.file.provider")
                builder.start(object : SelectCallback() {
                        override fun onResult(result: java.util.ArrayList<Photo>, isOriginal: Boolean) {
                            var imagePath = ""
                            // Only the last result's uri is kept; for a camera capture that is the
                            // single photo.
                            for (photo in result) {
                                imagePath = photo.uri.toString()
                            }
                            ApiClient.cropCallback = webModel.callback
                            val wv = this@NativeApis.context as WebViewActivity
                            // The crop output always goes to uCrop.jpg in the cache directory,
                            // overwriting any earlier crop.
                            val cacheFile = File(wv.getCacheDir(), "uCrop.jpg")
                            val dest = Uri.fromFile(cacheFile)
                            val options = UCrop.Options()
                            var uCrop = UCrop.of(Uri.parse(imagePath), dest)
                            options.setToolbarTitle("星河社区")
                            options.setHideBottomControls(true)
                            options.setToolbarWidgetColor(Color.parseColor("#ffffff"))
                            options.setToolbarColor(Color.parseColor("#ff282828"))
                            options.setStatusBarColor(Color.parseColor("#ff282828"))
                            uCrop.withOptions(options)
                            //跳转裁剪页
                            val bundle = Bundle()
                            val intent = uCrop.getIntent(wv)
                            // The crop intent built by UCrop is redirected to MyUCropActivity and
                            // started with UCrop.REQUEST_CROP; cropCallback on ApiClient carries
                            // the page callback to that result.
                            intent.setClass(wv, MyUCropActivity::class.java)
                            ActivityCompat.startActivityForResult(wv, intent, UCrop.REQUEST_CROP, bundle)
                        }
                    })
            }
            "back" -> {
                // Moves back only inside the page history; with no history this does nothing and
                // the screen stays open.
                if (webView!!.canGoBack()) {
                    webView!!.goBack()
                }
            }
            "refreshToken" -> {
                context?.let {
                    // Refreshes the token with this bridge and the original message passed to
                    // LoginCallback, so the response can be routed back to this page.
                    RequestWorksUtils.refreshToken(it, false, LoginCallback(it, this, webModel))
                }
            }
            "openMessage" -> {
                // Only shows a toast when message notifications are already on; nothing happens
                // otherwise.
                if (NotificationUtils.isMessageNotificationOn(context)) {
                    ToastUtils.showToast("消息通知权限已开启")
                }
            }
            "QRCode" -> {
                // 把 params 中的键值对拼成查询串保存
                if (WebModel.paramsString != "") {
                    // The params object is flattened into a query string by text replacement and
                    // saved as QR_PARAMS. Example: {"a":"1","b":"2"} gives pairs a:1 and b:2,
                    // built as "&a=1&b=2" and stored as "a=1&b=2".
                    val params: String = JsonUtils.toJsonObject(WebModel.paramsString).getString("params")
                    var http: String? = ""
                    // Braces and quotes are removed and the text is split on commas, so a comma
                    // inside a value makes a new pair.
                    val pairs = params.replace("{", "").replace("}", "").replace("\"", "").split(",")
                    for (pair in pairs) {
                        val keyValue = pair.split(":").toTypedArray()
                        for (i in keyValue.indices) {
                            http = if (i == 0) {
                                "${http}&${keyValue[i]}="
                            } else {
                                http + keyValue[i]
                            }
                        }
                    }
                    // substring(1) drops the leading "&" that every pair adds.
                    val substring: String = http!!.substring(1)
                    SPStaticUtils.put(CommonVar.QR_PARAMS, substring)
                }
                val wt = (this@NativeApis.context as AppCompatActivity)
                // The camera permission is requested whether or not params were present.
                RxPermissions(wt).requestEach(Manifest.permission.CAMERA).subscribe(object : Consumer<Permission> {
                    override fun accept(permission: Permission) {
                        when {
                            permission.granted -> {
                                // Request code 1 identifies the scan result to the host activity.
                                wt.startActivityForResult(Intent(this@NativeApis.context, CaptureActivity::class.java), 1)
                            }
                            permission.shouldShowRequestPermissionRationale -> {
                                ToastUtils.showToast("拒绝权限申请")
                            }
                            else -> {
                                NotificationUtils.openAppSettings(context)
                            }
                        }
                    }
                })
            }
            "openGaodMap" -> {
                // Acts only when the map app is missing: a toast, then its store page if some app
                // can open market links. When it is installed, nothing opens here.
                if (!ActivityStackChecker.isPackageInstalled("com.autonavi.minimap")) {
                    ToastUtils.showToast("您尚未安装高德地图")
                    val uri = Uri.parse("market://details?id=com.autonavi.minimap")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    if (intent.resolveActivity(context!!.packageManager) != null) {
                        context!!.startActivity(intent)
                    }
                }
            }
            // 两次打开间隔过短时忽略
            "consultation" -> {
                // Example: with lastOpenTime 100, a call at 101 differs by 1 and returns, a call
                // at 102 proceeds and moves lastOpenTime to 102.
                val currentTime = TimeUtils.now() / 1000
                if (currentTime - lastOpenTime < 2) {
                    return
                }
                // Updated only after the check passes, so dropped calls do not extend the wait.
                lastOpenTime = currentTime
                // The refresh identifier is handed to whichever host type is present before any
                // navigation.
                if (context is WebViewActivity) {
                    val activity = context as WebViewActivity
                    activity.setRefreshIdentifier(webModel.params.refreshIdentifier)
                } else if (context is HomeActivity) {
                    val activity = context as HomeActivity
                    activity.refreshIdentifier = webModel.params.refreshIdentifier
                }
                val params = webModel.params
                // navBarHidden 0 opens a new screen; any other value loads the URL in the current
                // page.
                if (params.navBarHidden == 0) {
                    val bundle = Bundle()
                    // Both colours present means a themed screen carrying only url and the two
                    // colours; otherwise the title and exit-button settings are passed.
                    if (webModel.params.titleRGB != null && webModel.params.bgRGB != null) {
                        bundle.putString("webUrl", webModel.params.url)
                        bundle.putString("titleRGB", webModel.params.titleRGB)
                        bundle.putString("bgRGB", webModel.params.bgRGB)
                        ActivityUtils.startActivity(context, WebViewActivity::class.java, bundle)
                    } else {
                        bundle.putString("webUrl", webModel.params.url)
                        // needExitBtn is passed as its string form.
                        bundle.putString("needExitBtn", webModel.params.needExitBtn.toString())
                        bundle.putString("title", webModel.params.title)
                        // 在线客服链接改用客服 SDK 打开
                        if (webModel.params.url.startsWith("https://webchat.7moor.com")) {
                            val uri = Uri.parse(webModel.params.url)
                            val queryParameterNames = uri.queryParameterNames
                            // accessId and clientId use toString, so a missing parameter becomes
                            // the text "null" rather than failing.
                            val accessId = uri.getQueryParameter("accessId").toString()
                            val clientId = uri.getQueryParameter("clientId").toString()
                            val otherParams = uri.getQueryParameter("otherParams")
                                ?.replace("{", "")
                                ?.replace("}", "")
                                ?.replace("\"", "")
                                ?.replace(Regex("\\s"), "")
                                ?.trim()
                            // otherParams stripped of braces, quotes and whitespace is split on
                            // colons, and the second piece is used. Example: {"name":"abc"}
                            // becomes name:abc, giving "abc"; a value without a colon leaves no
                            // second piece to read.
                            val otherParamsList = otherParams?.split(":")
                            // Links to this chat host open the chat SDK screen instead of a web
                            // screen, and the bundle prepared above is not used.
                            KfStartHelper(context as AppCompatActivity).initSdkChat(accessId, otherParamsList?.get(1), clientId)
                        } else {
                            ActivityUtils.startActivity(context, WebViewActivity::class.java, bundle)
                        }
                    }
                } else {
                    // Loads the URL in place, keeping the current header state.
                    webView!!.loadUrl(params.url)
                }
            }

            "getImages" -> {
                // Only a WebViewActivity host picks images; elsewhere the message is ignored.
                if (context is WebViewActivity) {
                    SPStaticUtils.put("imgCount", webModel.params.imgCount)
                    // The trimmed count is kept on ApiClient and later decides between cropping
                    // and compressing.
                    ApiClient.imgCount = webModel.params.imgCount.trim()
                    ApiClient.uploadImgUrl = webModel.params.uploadImgUrl
                    SPStaticUtils.put("orgId", webModel.params.orgId)
                    SPStaticUtils.put("memberId", webModel.params.memberId)
                    SPStaticUtils.put("appCode", webModel.params.appCode)
                    SPStaticUtils.put("uploadImgUrl", webModel.params.uploadImgUrl)
                    val wt = this@NativeApis.context as WebViewActivity
                    val builder = EasyPhotos.createAlbum(wt, false, GlideEngineModel.getInstance())
                    builder.setFileProviderAuthority("com.meltatec.school.file.provider")
                    // The album allows up to imgCount selections.
                    builder.setCount(webModel.params.imgCount.toInt())
                    builder.setPuzzleMenu(false)
                    builder.setOriginalMenu(true, true, null)
                    builder.start(object : SelectCallback() {
                            override fun onResult(result: ArrayList<Photo>, isOriginal: Boolean) {
                                var imagePath = ""
                                val imgList = ArrayList<String>()
                                // Paths of every picked photo are collected for upload, while
                                // imagePath keeps only the last uri, used for the crop path.
                                for (photo in result) {
                                    imagePath = photo.uri.toString()
                                    imgList.add(photo.path)
                                }
                                Log.i("file开始传的值", "" + imgList)
                                // 单张图片先裁剪，多张图片直接压缩上传
                                if (ApiClient.imgCount == "1") {
                                    // With a count of exactly "1" the single photo is cropped as
                                    // in openCamera, into the same uCrop.jpg, and cropCallback
                                    // carries the page callback.
                                    ApiClient.cropCallback = webModel.callback
                                    val cacheFile = File(wt.getCacheDir(), "uCrop.jpg")
                                    val dest = Uri.fromFile(cacheFile)
                                    val options = UCrop.Options()
                                    var uCrop = UCrop.of(Uri.parse(imagePath), dest)
                                    options.setToolbarTitle("星河社区")
                                    // 设置隐藏底部容器，默认显示
                                    options.setHideBottomControls(true)
                                    // 设置toolbar 颜色
                                    options.setToolbarWidgetColor(Color.parseColor("#ffffff"))
                                    //修改裁剪的toolbar 颜色
                                    options.setToolbarColor(Color.parseColor("#ff282828"))
                                    //状态栏
                                    options.setStatusBarColor(Color.parseColor("#ff282828"))
                                    uCrop.withOptions(options)
                                    //跳转裁剪页
                                    val bundle = Bundle()
                                    val intent = uCrop.getIntent(wt)
                                    intent.setClass(wt, MyUCropActivity::class.java)
                                    ActivityCompat.startActivityForResult(wt, intent, UCrop.REQUEST_CROP, bundle)
                                } else {
                                    // Multiple images are handed to the photo compressor with this
                                    // web view and the original message, so it can reply to the
                                    // page itself.
                                    PhotoSelectActivity.photoselect.compressImages(
                                        this@NativeApis.context as WebViewActivity,
                                        imgList,
                                        this@NativeApis.webView,
                                        webModel
                                    )
                                }

                            }
                        })
                }
            }
            "getVersion" -> {
                // Replies with the app's version name as a quoted string.
                val versionName = ActivityStackChecker.getVersionName()
                val callback = webModel.callback + "(\"" + versionName + "\")"
                webView!!.evaluateJavascript(callback) { }
            }
            "goToWifi" -> {
                // Opens the system Wi-Fi settings screen without waiting for a result.
                val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                context!!.startActivity(intent)
            }
            "goToSetting" -> {
                ActivityStackChecker.goToSetting()
            }
            "listenInternet" -> {
                // Sends the current connection state once as "1" or "0"; postMessage also keeps
                // this callback for later changes.
                val listenInternet = webModel.callback + if (NetworkUtils.isNetworkConnected()) "(\"1\")" else "(\"0\")"
                webView!!.evaluateJavascript(listenInternet) { }
            }
            "openThirdPartyApp" -> {
                // The package name is kept on ApiClient and the URL is posted on EventBus for a
                // subscriber to do the actual launch.
                ApiClient.packageName = webModel.params.packageName
                EventBus.getDefault().post(OpenThirdPartyAppEvent(webModel.params.url))
            }
            "webviewClosed" -> {
                (context as AppCompatActivity).finish()
            }
            "webLogin" -> {
                // The whole message is posted on EventBus before any screen change.
                EventBus.getDefault().post(webModel)
                // currentScreen acts as a guard: only from "home" is a login screen opened, and it
                // becomes "login", so repeat calls post the event without opening another screen;
                // logout resets it to "home".
                if (ApiClient.currentScreen == "home") {
                    ApiClient.currentScreen = "login"
                    // Handed to the login screen, not stored where a page could read it.
                    val intent = Intent(context, LoginActivity::class.java)
                    // The username is sent with a "local:" prefix; both values go only as intent
                    // extras.
                    intent.putExtra("name", "local:" + webModel.params.username)
                    intent.putExtra("passw", webModel.params.password)
                    context!!.startActivity(intent)
                }
            }
        }
    }

}
