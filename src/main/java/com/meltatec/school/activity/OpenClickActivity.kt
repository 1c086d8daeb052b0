/*
 * Handles a tap on a push notification: the message JSON comes from the launching intent, its
 * fields are shown in a plain TextView, the open is reported to JPush, and the user is routed to
 * another screen. onCreate creates the TextView before calling handleOpenClick, which writes to it
 * through a non-null assertion. An extras value starting with "http" opens WebViewActivity; any
 * other value opens NoLayoutActivity or HomeActivity. isAppRunning decides whether HomeActivity is
 * started first, so that it sits under the target screen.
 */
package com.meltatec.school.activity

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.network.api.ApiClient
import app.util.CommonVar
import app.util.SpUtils
import cn.jpush.android.api.JPushInterface
import org.json.JSONException
import org.json.JSONObject

class OpenClickActivity : AppCompatActivity() {
    private val logTag = "OpenClickActivity"
    var textView: TextView? = null

    //msgId
    private val keyMsgId = "msg_id"

    //厂商通道类型
    private val keyRomType = "rom_type"

    //标题
    private val keyTitle = "n_title"

    //内容
    private val keyContent = "n_content"

    //sdk透传的消息内容
    private val keyExtras = "n_extras"

    /**
     * 判断应用是否正在运行
     */
    fun isAppRunning(context: Context): Boolean {
        val am = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // Checks at most 50 tasks and returns true as soon as one has this package as its base or
        // top activity.
        for (task in am.getRunningTasks(50)) {
            // The task this screen opened in on its own does not count as the app running.
            if (task.baseActivity?.className == javaClass.name) continue
            if (task.baseActivity?.getPackageName() == context.getPackageName() || task.topActivity?.getPackageName() ==
                context.getPackageName()
            ) {
                return true
            }
        }
        return false
    }

    private fun handleOpenClick() {
        Log.d(logTag, "用户点击打开了通知")
        //从 intent 的 data 或 JMessageExtra 中获取消息内容
        var data: String? = null
        // The data URI takes priority; the "JMessageExtra" extra is read only when the URI is
        // absent or empty.
        if (intent.data != null) {
            data = intent.data!!.toString()
        }
        if (TextUtils.isEmpty(data)) {
            val bundle = intent.extras
            if (bundle != null) {
                data = bundle.getString("JMessageExtra")
            }
        }
        Log.w(logTag, "msg content is $data")
        // Returns without calling finish, so this screen stays open with an empty TextView.
        if (TextUtils.isEmpty(data)) {
            return
        }

        //解析msg content
        try {
            val contentJson = JSONObject(data)
            val msgId = contentJson.optString(keyMsgId)
            // optInt returns 0 when "rom_type" is missing or not numeric, and 0 maps to "jpush" in
            // getPushSDKName.
            val romType = contentJson.optInt(keyRomType).toByte()
            val title = contentJson.optString(keyTitle)
            val content = contentJson.optString(keyContent)
            val extras = contentJson.optString(keyExtras)
            val stringBuilder = StringBuilder()
            stringBuilder.append("msgId:").append(msgId).append("\n")
                .append("title:").append(title).append("\n")
                .append("content:").append(content).append("\n")
                .append("extras:").append(extras).append("\n")
                .append("platform:").append(
                    getPushSDKName(romType)
                )

            textView!!.text = stringBuilder.toString()

            //上报点击事件
            JPushInterface.reportNotificationOpened(this, msgId, romType)

            if (extras.startsWith("http")) {
                val it = Intent(this, WebViewActivity::class.java)
                val webUrl = StringBuilder(extras)
                // Only the app's own pages get the user's token and id.
                if (Uri.parse(extras).host == Uri.parse(ApiClient.wapUrl).host) webUrl.append("&access_token=")
                    .append(SpUtils.getString(CommonVar.ACCESS_TOKEN))
                    .append("&user_id=")
                    .append(SpUtils.getString(CommonVar.USER_ID))
                webUrl.append("&closeWb=1")
                    .append("&hideHeader=1")
                it.putExtra("webUrl", webUrl.toString())
                //判断应用是否在运行，在运行则直接打开网页，不在运行则先打开首页再打开网页
                if (isAppRunning(this)) {
                    it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(it)
                } else {
                    // When the app is not running, HomeActivity and then the web page are started
                    // together, so Back from the page lands on the home screen.
                    val intent = Intent(this, HomeActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivities(arrayOf(intent, it))
                }
            } else {
                if (isAppRunning(this)) {
                    val intent = Intent(this, NoLayoutActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                } else {
                    val intent = Intent(this, HomeActivity::class.java)
                    // RESET_TASK_IF_NEEDED together with NEW_TASK brings up the app's task in a
                    // reset state with HomeActivity on top.
                    intent.flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivities(arrayOf(intent))
                }
            }
            // finish runs only after the JSON parses; a JSONException skips it and leaves this
            // screen showing whatever text was set.
            finish()
        } catch (ex: JSONException) {
            Log.w(logTag, "parse notification error")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        textView = TextView(this)
        setContentView(textView)
        handleOpenClick()
    }

    //获取华为 or 小米 or 魅族 or Oppo or Vivo 等离线厂商的通道
    private fun getPushSDKName(whichPushSDK: Byte): String {
        // Codes not listed, such as 6, 7 or anything above 8, keep the default "jpush".
        var pushSDKName = "jpush"
        when (whichPushSDK.toInt()) {
            0 -> {
                pushSDKName = "jpush"
            }
            1 -> pushSDKName = "xiaomi"
            2 -> pushSDKName = "huawei"
            3 -> pushSDKName = "meizu"
            4 -> pushSDKName = "oppo"
            5 -> pushSDKName = "vivo"
            8 -> pushSDKName = "fcm"
        }
        return pushSDKName
    }
}
