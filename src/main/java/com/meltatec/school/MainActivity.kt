package com.meltatec.school

import app.util.CommonVar
import app.util.SpUtils
import com.amap.api.location.AMapLocationClient
import com.meltatec.school.base.BaseActivity
import com.meltatec.school.view.X5WebView

/** Home screen of non-local users: the WEB_URL page with the bridge. */
class MainActivity : BaseActivity() {
    /** The one location client; NativeApis reads it as mLocationClient, WifiLocationBridge as locationClient. */
    val mLocationClient: AMapLocationClient by lazy { AMapLocationClient(applicationContext) }
    val locationClient: AMapLocationClient get() = mLocationClient

    override fun setLayoutId() = R.layout.activity_main

    override fun initView() {}

    override fun initData() {
        findViewById<X5WebView>(R.id.webView).loadUrl(SpUtils.getString(CommonVar.WEB_URL))
    }

    override fun onDestroy() {
        mLocationClient.stopLocation()
        super.onDestroy()
    }
}
