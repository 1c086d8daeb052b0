/*
 * Starts an AMap location client when created and shows the last known address, or a locating
 * message. On confirm it returns the fix as a LocationModel together with the caller's callback
 * string. With no usable fix it shows a failure text instead.
 */
package com.meltatec.school.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.amap.api.location.AMapLocationClient
import com.meltatec.school.R
import com.meltatec.school.model.LocationModel

// 选取当前位置，返回 LocationModel（extra "location"）和页面的 callback
class MapViewActivity : AppCompatActivity() {

    private lateinit var client: AMapLocationClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_view)
        client = AMapLocationClient(this)
        client.startLocation()
        val tvLocation = findViewById<TextView>(R.id.tv_location)!!
        // The label is set only here and on confirm, so a fix that arrives later shows up only
        // after confirm is pressed.
        tvLocation.text = picked()?.locationName ?: getString(R.string.locating)
        findViewById<Button>(R.id.btn_confirm)!!.setOnClickListener {
            val model = picked()
            if (model == null) {
                tvLocation.setText(R.string.location_failed)
            } else {
                // The callback extra is copied unchanged from the starting intent, so the caller
                // can pair the result with the function it named.
                setResult(RESULT_OK, Intent().putExtra("location", model).putExtra("callback", intent.getStringExtra("callback")))
                finish()
            }
        }
    }

    private fun picked(): LocationModel? {
        val location = client.getLastKnownLocation()
        // A nonzero errorCode marks a failed fix; both that and a null location yield null, which
        // confirm shows as location_failed.
        if (location == null || location.errorCode != 0) return null
        val model = LocationModel()
        model.latitude = location.latitude
        model.longitude = location.longitude
        model.locationName = location.address
        return model
    }

    override fun onDestroy() {
        client.stopLocation()
        super.onDestroy()
    }
}
