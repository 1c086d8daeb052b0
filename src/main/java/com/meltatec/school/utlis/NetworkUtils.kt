/*
 * Reads the active network from the application's ConnectivityManager and reports whether it is
 * connected and what kind it is. It also reads the current Wi-Fi's SSID and BSSID from
 * WifiManager. isConnected and isNetworkConnected both delegate to isNetworkAvailable. The public
 * methods are @JvmStatic, so Java callers use them as static methods.
 */
package com.meltatec.school.utlis

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import com.meltatec.school.MyApplication

object NetworkUtils {
    enum class NetworkType { NETWORK_ETHERNET, NETWORK_WIFI, NETWORK_4G, NETWORK_3G, NETWORK_2G, NETWORK_UNKNOWN, NETWORK_NO }

    /**
     * The !! throws when MyApplication has no context yet.
     */
    private fun activeInfo(): NetworkInfo? =
        (MyApplication.getContext()!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo

    /** True when the active network is connected. */
    @JvmStatic
    fun isNetworkAvailable(): Boolean = activeInfo()?.isConnected == true

    @JvmStatic
    fun isConnected(): Boolean = isNetworkAvailable()

    @JvmStatic
    fun isNetworkConnected(): Boolean = isNetworkAvailable()

    /** The kind of the active network; a mobile one by its radio subtype. */
    @JvmStatic
    fun getNetworkType(): NetworkType {
        val info = activeInfo()
        // A network that exists but is not connected counts as NETWORK_NO, the same as no network.
        if (info == null || !info.isConnected) return NetworkType.NETWORK_NO
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> NetworkType.NETWORK_WIFI
            ConnectivityManager.TYPE_ETHERNET -> NetworkType.NETWORK_ETHERNET
            // A mobile network is graded by its radio subtype, and unknown subtypes give
            // NETWORK_UNKNOWN.
            ConnectivityManager.TYPE_MOBILE -> when (info.subtype) {
                TelephonyManager.NETWORK_TYPE_GSM, TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> NetworkType.NETWORK_2G
                TelephonyManager.NETWORK_TYPE_TD_SCDMA, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_UMTS,
                TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA,
                TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD,
                TelephonyManager.NETWORK_TYPE_HSPAP -> NetworkType.NETWORK_3G
                // The page only tells mobile from Wi-Fi, so 5G counts with 4G.
                TelephonyManager.NETWORK_TYPE_IWLAN, TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_NR -> NetworkType.NETWORK_4G
                else -> NetworkType.NETWORK_UNKNOWN
            }
            else -> NetworkType.NETWORK_UNKNOWN
        }
    }

    /**
     * Falls back to the application context when none is given, and uses applicationContext either
     * way to get WIFI_SERVICE.
     */
    private fun wifiInfo(context: Context?) =
        ((context ?: MyApplication.getContext())!!.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo

    /** The connected Wi-Fi's SSID without quotes. */
    @JvmStatic
    fun getWifiName(context: Context?): String = wifiInfo(context)?.ssid?.removeSurrounding("\"") ?: ""

    /**
     * Gives an empty string when there is no connection info or no BSSID.
     */
    @JvmStatic
    fun getWifiBssid(context: Context?): String = wifiInfo(context)?.bssid ?: ""
}
