/*
 * Gives page JavaScript access to Wi‑Fi and location queries through @JavascriptInterface methods.
 * initWifi creates the WifiManager once and reuses it, while the connection info is read again on
 * each query. myLocation first requests the location permissions. When they are granted, it starts
 * the AMap location client owned by the hosting MainActivity and keeps that client's last known
 * location in a field. The returned JSON is built from whatever that field holds when myLocation
 * returns, so an early call can return an empty string.
 */
package app.jsbridge

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.provider.Settings
import android.text.TextUtils
import android.webkit.JavascriptInterface
import androidx.fragment.app.FragmentActivity
import app.util.NotificationUtils
import app.util.ToastUtils
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.meltatec.school.MainActivity
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import org.json.JSONObject

/**
 * The context is used for system services, for starting activities and for the FragmentActivity
 * and MainActivity casts in myLocation.
 */
class WifiLocationBridge(var context: Context) {
    var wifiManager: WifiManager? = null
    var wifiInfo: WifiInfo? = null
    var locationClient: AMapLocationClient? = null
    var location: AMapLocation? = null

    @JavascriptInterface
    fun androidGotoSetting() {
        context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
    }

    @JavascriptInterface
    fun androidNetworkStatus(): Int {
        initWifi()
        // Returns one of WifiManager's WIFI_STATE_* constants, such as WIFI_STATE_ENABLED.
        return wifiManager!!.wifiState
    }

    fun initWifi() {
        if (wifiManager == null) {
            wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // wifiInfo is filled only on the first call, so methods that need the current
            // connection read it again themselves.
            wifiInfo = wifiManager!!.connectionInfo
        }
    }

    val ssidKey = "SSID"
    val bssidKey = "BSSID"

    @JavascriptInterface
    fun androidGetConnectedWifi(): String? {
        initWifi()
        // Re-read so the result follows the present connection, not the one cached when initWifi
        // first ran.
        wifiInfo = wifiManager!!.connectionInfo
        if (wifiInfo == null) return null
        // Returns null when Wi‑Fi is not enabled or when building the JSON throws.
        return if (wifiManager!!.wifiState == WifiManager.WIFI_STATE_ENABLED) {
            try {
                val wifi = JSONObject()
                // Android reports the SSID wrapped in quotes, so "\"Lab\"" becomes Lab here.
                wifi.put(ssidKey, wifiInfo!!.ssid.replace("\"", ""))
                wifi.put(bssidKey, wifiInfo!!.bssid)
                wifi.toString()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
    }

    @JavascriptInterface
    fun myAndroid(): String {
        // Always returns the string "true", which lets a page tell that it runs inside the Android
        // app.
        return true.toString()
    }

    @JavascriptInterface
    @SuppressLint("CheckResult")
    fun myLocation(): String {
        val fragmentActivity = context as FragmentActivity
        RxPermissions(fragmentActivity)
            .requestEach(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            // Pages call in on a background thread; the request and the location client want the main one.
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Permission> {
                override fun accept(permission: Permission) {
                    if (permission.granted) {
                        // startLocation runs asynchronously, so lastKnownLocation may hold an
                        // earlier fix or be null at this point.
                        locationClient = (context as MainActivity).locationClient
                        locationClient!!.startLocation()
                        location = locationClient!!.lastKnownLocation
                    } else {
                        // True means the user refused but can still be asked again. False after a
                        // refusal means the prompt is blocked, so the user is sent to settings
                        // instead.
                        if (permission.shouldShowRequestPermissionRationale) {
                            // denied
                            ToastUtils.showToast("您拒绝了权限申请")
                        } else {
                            // disabled

                            NotificationUtils.openSettings(context)
                        }
                    }
                }
            })
        // The location is filled in asynchronously, so this returns the last one obtained
        return if (location != null) {
            val result = StringBuffer()
            result.append("{")
            // An errorCode of 0 marks a successful fix.
            result.append(if (location!!.errorCode == 0) "\"success\":true" else "\"success\":false")
            result.append(",\"longitude\":" + location!!.longitude)
            result.append(",\"latitude\":" + location!!.latitude)
            // With an address the result looks like
            // {"success":true,"longitude":116.3,"latitude":39.9,"country":"...","address":"..."}.
            // Without an address, "message" carries "errorCode,errorInfo,locationDetail" instead.
            if (!TextUtils.isEmpty(location!!.address)) {
                // JSONObject.quote escapes the text and wraps it in quotes, which keeps the
                // hand-built string valid JSON.
                result.append(",\"country\":" + JSONObject.quote(location!!.country))
                result.append(",\"address\":" + JSONObject.quote(location!!.address))
            } else if (TextUtils.isEmpty(location!!.address)) {
                result.append(",\"message\":" + JSONObject.quote("" + location!!.errorCode + "," + location!!.errorInfo + "," + location!!.locationDetail))
            }
            result.append("}")
            result.toString()
        } else {
            ""
        }
    }
}
