/*
 * Keeps a process-wide application context and prepares WebView storage before other libraries
 * start. onCreate stores the context, gives WebView its own data directory when running outside
 * the main process, then runs AppInitializer and the SDK settings.
 */
package com.meltatec.school

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.webkit.WebView
import app.util.AppInitializer
import app.util.SdkSettings
import com.tencent.smtt.sdk.QbSdk

class MyApplication : Application() {


    companion object {
        /**
         * Null until onCreate runs, so getContext returns null before that.
         */
        @SuppressLint("StaticFieldLeak")
        private var appContext: Context? = null
        fun getContext(): Context? {
            return appContext
        }
    }

    @SuppressLint("DiscouragedPrivateApi")
    override fun attachBaseContext(context: Context?) {
        super.attachBaseContext(context)
    }

    // 非主进程为 WebView 使用单独的数据目录
    fun webviewSetPath(context: Context) {
        // From Android P on, several processes may not share one WebView data directory, so a
        // secondary process uses its own name as the suffix. A process is secondary when its name
        // differs from the package name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName(context)
            if (context.getPackageName() != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Runs before AppInitializer because the data directory suffix can only be set before
            // any WebView is created in this process.
            webviewSetPath(this)
        }

        AppInitializer.init(this)

        QbSdk.disableSensitiveApi()
        SdkSettings.setDebug(false)
    }

    fun getProcessName(context: Context?): String? {
        if (context == null) {
            return null
        }
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Finds this process by matching its pid. Returns null when the context is null or no
        // entry matches.
        for (processInfo in manager.runningAppProcesses) {
            if (processInfo.pid == Process.myPid()) {
                return processInfo.processName
            }
        }
        return null
    }
}
