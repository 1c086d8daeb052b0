// Stand-in for the push service SDK's JPushInterface: broadcast action names the app's receiver
// matches, and the calls the app makes, which only log here (no push service runs).
package cn.jpush.android.api

import android.content.Context
import android.util.Log

object JPushInterface {
    const val ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION"
    const val ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED"
    const val ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED"
    const val ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED"
    const val EXTRA_EXTRA = "cn.jpush.android.EXTRA"
    private const val TAG = "JPushInterface"

    @JvmStatic
    fun clearAllNotifications(context: Context?) {
        Log.i(TAG, "clearAllNotifications")
    }

    @JvmStatic
    fun stopPush(context: Context?) {
        Log.i(TAG, "stopPush")
    }

    @JvmStatic
    fun reportNotificationOpened(context: Context?, msgId: String?, romType: Byte) {
        Log.i(TAG, "reportNotificationOpened msgId=$msgId romType=$romType")
    }
}
