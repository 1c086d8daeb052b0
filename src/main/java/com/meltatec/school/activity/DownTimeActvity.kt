/*
 * Shows a blocking downtime notice built from times passed in the launch extras, and sends the
 * user back to login once it is acknowledged. initData copies the extras into the four string
 * fields. It then uses the Chinese pair (times, date) or the other pair (entimes, endate), chosen
 * by the stored language or, for an empty or "system" setting, by the device language. The back
 * key exits the whole app instead of closing the screen. The OK button posts a local notification
 * and stops push delivery. Unless LoginActivity is already on the stack, it also wipes the session
 * and restarts at login.
 */
package com.meltatec.school.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import app.network.api.ApiClient
import app.core.common.notification.NotificationHelper
import app.util.ActivityManages
import app.util.ActivityStackChecker
import app.util.ActivityUtils
import app.util.CommonVar
import app.util.LanguageUtils
import app.util.SpUtils
import cn.jpush.android.api.JPushInterface
import com.meltatec.school.R
import com.meltatec.school.base.BaseActivity
import com.tencent.smtt.sdk.WebStorage
import kotlinx.android.synthetic.main.activity_down_time.*
import java.util.Random

class DownTimeActvity : BaseActivity() {
    /**
     * times and date fill the Chinese text, and entimes and endate fill the other text. Each stays
     * empty unless its extra key is present.
     */
    var times = ""
    var date = ""
    var entimes = ""
    var endate = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.WHITE
        //设置状态栏字体颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Dark status bar icons, so they stay visible on the white bar set above.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        //屏蔽返回键按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the back key so the notice cannot be dismissed by going back; the app is
            // exited instead.
            ActivityManages.getInstance().exitApp()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_down_time
    }

    override fun initView() {

    }

    @SuppressLint("SetTextI18n")
    override fun initData() {


        if (intent != null) {
            if (intent.extras != null) {
                // Only keys that match a case are copied. A key present with a null value becomes
                // the text "null" through toString().
                intent.extras?.let { extras ->
                    extras.keySet().forEach { s ->
                        when (s) {
                            "error" -> {
                                extras.getString("error").toString()
                            }
                            "times" -> {
                                times = extras.getString("times").toString()
                            }
                            "date" -> {
                                date = extras.getString("date").toString()
                            }
                            "entimes" -> {
                                entimes = extras.getString("entimes").toString()
                            }
                            "endate" -> {
                                endate = extras.getString("endate").toString()
                            }
                            else -> {
                            }
                        }
                    }
                }
            }
        }

        findViewById<Button>(R.id.okBtn).setOnClickListener {

            // A fresh random id on each tap, so the notification does not reuse one fixed id.
            val notifyId = Random().nextInt()
            val config = NotificationHelper.NotificationConfig().apply {
                autoCancel = true
                builtInSoundRes = 3
                targetChannelName = SpUtils.getString(CommonVar.CHANNEL_NAME)
            }
            NotificationHelper.getInstance().show(this, notifyId, config)

            // Push is cleared and stopped on every tap, even when the session is kept below.
            JPushInterface.clearAllNotifications(this)
            JPushInterface.stopPush(this)
            // When LoginActivity is already on the stack, the session is left intact. Otherwise
            // the login flag, token, user and account data and web storage are all reset.
            if (!ActivityStackChecker.checkStack(this, "com.meltatec.school.activity.LoginActivity")) {
                SpUtils.putBoolean(CommonVar.IS_LOGIN, false)
                ApiClient.currentScreen = "home"
                SpUtils.putString(CommonVar.TOKEN, "")
                SpUtils.putString(CommonVar.USER_DATA, "")
                SpUtils.putString(CommonVar.ACCOUNT_DATA, "")
                WebStorage.getInstance().deleteAllData()
                // Clears the existing activities first and only then starts LoginActivity, so the
                // new login screen is not among those finished.
                ActivityManages.getInstance().finishAllActivity()
                ActivityUtils.startActivity(this, LoginActivity::class.java)
            }
        }
        // Any stored language other than these four values sets neither text, leaving the layout's
        // defaults.
        when (SpUtils.getString(CommonVar.LANGUAGE)) {
            "english" -> {
                // The English text wraps entimes in bold with a leading space. For example,
                // entimes "02:00" gives system_contentOne + "<b> 02:00 </b>" + system_contentTwo.
                contentTv.text = Html.fromHtml(
                    resources.getString(R.string.system_contentOne) + "<" + "b" + "> " + entimes + " " + "</" + "b" + ">" + resources.getString(
                        R.string.system_contentTwo
                    )
                )
                timeTv.text = endate
            }
            "" -> {
                // An empty setting follows the device locale: any language code containing "zh"
                // uses the Chinese pair.
                var lang = LanguageUtils.getLanguage(this)
                if (lang.contains("zh")) {
                    contentTv.text = Html.fromHtml(
                        resources.getString(R.string.system_contentOne) + "<" + "b" + ">" + times + " " + "</" + "b" + ">" + resources.getString(
                            R.string.system_contentTwo
                        )
                    )
                    timeTv.text = date
                } else {
                    contentTv.text = Html.fromHtml(
                        resources.getString(R.string.system_contentOne) + "<" + "b" + "> " + entimes + " " + "</" + "b" + ">" + resources.getString(
                            R.string.system_contentTwo
                        )
                    )
                    timeTv.text = endate
                }
            }
            "system" -> {
                // Same device-locale choice as the empty setting.
                var lang = LanguageUtils.getLanguage(this)
                if (lang.contains("zh")) {
                    contentTv.text = Html.fromHtml(
                        resources.getString(R.string.system_contentOne) + "<" + "b" + ">" + times + " " + "</" + "b" + ">" + resources.getString(
                            R.string.system_contentTwo
                        )
                    )
                    timeTv.text = date
                } else {
                    contentTv.text = Html.fromHtml(
                        resources.getString(R.string.system_contentOne) + "<" + "b" + "> " + entimes + " " + "</" + "b" + ">" + resources.getString(
                            R.string.system_contentTwo
                        )
                    )
                    timeTv.text = endate
                }

            }
            "chinese" -> {
                // The Chinese text has no space after the opening bold tag.
                contentTv.text = Html.fromHtml(
                    resources.getString(R.string.system_contentOne) + "<" + "b" + ">" + times + " " + "</" + "b" + ">" + resources.getString(
                        R.string.system_contentTwo
                    )
                )
                timeTv.text = date
            }
        }


    }


}
