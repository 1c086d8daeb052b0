/*
 * Handles JPush broadcasts: it keeps one badge counter for the process and routes the user when a
 * notification is opened. The counter goes up for each received message or notification and down
 * for each opened one, and BadgeUtils is updated after every change. An opened notification's
 * payload is parsed into MessageModel. An http link opens WebViewActivity, with the token and user
 * id added only for the app's own host; any other payload opens NoLayoutActivity or HomeActivity.
 * getCurrentTask chooses whether HomeActivity is started beneath the page. The companion's setter
 * lets other code overwrite the counter.
 */
package com.meltatec.school.service

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import app.network.api.ApiClient
import app.util.BadgeUtils
import app.util.CommonVar
import app.core.common.util.GsonUtils
import app.util.SpUtils
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.helper.Logger
import com.meltatec.school.activity.HomeActivity
import com.meltatec.school.activity.NoLayoutActivity
import com.meltatec.school.activity.WebViewActivity
import com.meltatec.school.model.MessageModel

class MyReceiver : BroadcastReceiver() {
    private val TAG = "MyReceiver"

    @SuppressLint("DefaultLocale")
    override fun onReceive(context: Context, intent: Intent) {
        val uri = intent.data
        val bundle = intent.extras
        Logger.d(TAG, "onReceive - " + intent.action + ", extras: ")
        if (JPushInterface.ACTION_REGISTRATION_ID == intent.action) {
            Logger.d(TAG, "JPush 用户注册成功")
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED == intent.action) {
            Logger.d(TAG, "接受到推送下来的通知")
            receivingNotification(context, bundle)
            // Raw messages and displayed notifications are counted the same way, and each one
            // raises the badge total by one.
            notificationCount++
            BadgeUtils.updateBadge(notificationCount, context)
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED == intent.action) {
            Logger.d(TAG, "接受到推送下来的通知")
            receivingNotification(context, bundle)
            notificationCount++
            BadgeUtils.updateBadge(notificationCount, context)

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED == intent.action) {
            // Opening a notification lowers the shared count by one before the badge is redrawn.
            notificationCount--
            BadgeUtils.updateBadge(notificationCount, context)
            Logger.d(TAG, "用户点击打开了通知")

            var messageModel: MessageModel? = MessageModel()

            // Build.BRAND is lower-cased first, so "HUAWEI" and "Honor" both match. On those
            // brands a non-empty intent data string is parsed as the JSON payload, and the JPush
            // extra is the fallback; other brands always use the extra.
            messageModel = if (Build.BRAND.toLowerCase() == "huawei"
                || Build.BRAND.toLowerCase() == "honor"
            ) {
                if (!(intent.data == null || intent.data.toString() == "")) {
                    GsonUtils.fromJson(intent.data.toString(), MessageModel::class.java)
                } else {
                    GsonUtils.fromJson(bundle?.getString(JPushInterface.EXTRA_EXTRA), MessageModel::class.java)
                }

            } else {
                GsonUtils.fromJson(bundle?.getString(JPushInterface.EXTRA_EXTRA), MessageModel::class.java)
            }

            // Only a non-null model whose click2url starts with "http" (https included) opens the
            // web page. A failed parse or a non-web link goes to the else branch.
            if (messageModel != null && !TextUtils.isEmpty(messageModel.click2url) && messageModel.click2url.startsWith(
                    "http"
                )
            ) {
                val intent1: Intent = Intent(context, WebViewActivity::class.java)
                val builder: StringBuilder = StringBuilder(messageModel.click2url)
                // Only the app's own pages get the user's token and id.
                if (Uri.parse(messageModel.click2url).host == Uri.parse(ApiClient.wapUrl).host) builder.append(
                    "&access_token="
                ).append(
                    SpUtils.get(
                        CommonVar.accessTokenKey
                    )
                ).append("&user_id=").append(
                    SpUtils.get(
                        CommonVar.userIdKey
                    )
                )
                builder.append("&closeWb=1").append("&hideHeader=1")
                intent1.putExtra("webUrl", builder.toString())

                // If no task of this package is listed, startActivities puts HomeActivity under
                // WebViewActivity in a new task, so backing out of the page lands on the home
                // screen. Otherwise the page is started alone.
                if (!getCurrentTask(context)) {
                    val intents: Intent = Intent(context, HomeActivity::class.java)
                    intents.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivities(arrayOf(intents, intent1))
                } else {
                    intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                    context.startActivity(intent1)
                }
            } else {

                // Without a web link, a running app gets NoLayoutActivity. Otherwise HomeActivity
                // is started with RESET_TASK_IF_NEEDED.
                if (getCurrentTask(context)) {
                    val intent1: Intent = Intent(context, NoLayoutActivity::class.java)
                    intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                    context.startActivity(intent1)
                } else {
                    val intent1: Intent = Intent(context, HomeActivity::class.java)
                    intent1.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED

                    context.startActivities(arrayOf(intent1))
                }
            }

        } else {
            Logger.d(TAG, "Unhandled intent - " + intent.action)
        }
    }

    private fun receivingNotification(context: Context, bundle: Bundle?) {


    }

    /**
     * 当前处于前台还是后台
     */
    private fun getCurrentTask(context: Context): Boolean {
        // Scans at most 50 running tasks and returns true as soon as one has this package as its
        // base or top activity. True means a task exists, whichever activity is in front.
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // 获取正在运行的task信息
        val runningTaskInfos = am.getRunningTasks(50)

        for (taskInfo in runningTaskInfos)
            if (taskInfo.baseActivity?.packageName == context.packageName || taskInfo.topActivity?.packageName == context.packageName)
                return true

        return false
    }

    companion object {
        /**
         * Overwrites the shared counter that later increments and decrements build on; the badge
         * itself is only redrawn at the next handled broadcast.
         */
        fun setNotificationCount(notificationCount: Int) {
            this.notificationCount = notificationCount
        }

        /**
         * Kept in the companion, so all receiver instances share one value, which lasts only as
         * long as the process.
         */
        private var notificationCount = 0
    }
}
