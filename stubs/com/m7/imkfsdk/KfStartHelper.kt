// Stand-in for the 7moor customer-service chat SDK's KfStartHelper: no chat service runs here,
// so initSdkChat logs its arguments for a run to see.
package com.m7.imkfsdk

import android.app.Activity
import android.util.Log

class KfStartHelper(private val activity: Activity) {
    fun initSdkChat(accessId: String, name: String?, clientId: String) {
        Log.i("KfStartHelper", "initSdkChat accessId=$accessId name=$name clientId=$clientId")
    }
}
