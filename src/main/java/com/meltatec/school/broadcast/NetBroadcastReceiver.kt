package com.meltatec.school.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.meltatec.school.activity.HomeActivity
import com.meltatec.school.utlis.NetworkUtils

/** Registered by HomeActivity for Wi-Fi and connectivity changes: hands it 1 (connected) or 0. */
class NetBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        (context as? HomeActivity)?.setNetworkBadge(if (NetworkUtils.isNetworkConnected()) 1 else 0)
    }
}
