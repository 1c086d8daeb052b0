package app.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.os.Looper
import android.util.Log
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.OnSuccessListener
import com.meltatec.school.MyApplication
import com.meltatec.school.model.GoogleMapInfoLocationModel
import java.io.IOException
import java.util.Locale

/**
 * stopLocation removes this instance's callback, so it must be called on the same instance that
 * started updates.
 */
class GoogleLocationUtil {

    private var mFusedLocationClient: FusedLocationProviderClient? = null

    /**
     * Interval and fastest interval are both 10 s, so updates arrive at most every 10 s.
     */
    private val mLocationRequest = LocationRequest().apply {
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        interval = 10000
        fastestInterval = 10000
    }

    private val mLocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            super.onLocationResult(locationResult)
            Log.i("google地图", "定位全部结果：po = $locationResult")
            Log.i("google地图", "定位位置结果：p1 = ${locationResult!!.locations}")
            // Every result overwrites the shared model fields and then reverse-geocodes the newest
            // fix.
            GoogleMapInfoLocationModel.longitude = locationResult.lastLocation.longitude.toString()
            GoogleMapInfoLocationModel.latitude = locationResult.lastLocation.latitude.toString()
            GoogleMapInfoLocationModel.success = true
            // The blocking address lookup runs off the main thread.
            val last = locationResult.lastLocation
            Thread { map(last) }.start()
        }
    }

    fun stopLocation(){
        mFusedLocationClient?.removeLocationUpdates(mLocationCallback)
    }
    fun requestLocationUpdate(context: Context){
        if (mFusedLocationClient == null){
            mFusedLocationClient = if (context is Activity) {
                LocationServices.getFusedLocationProviderClient(context)
            } else {
                LocationServices.getFusedLocationProviderClient(context)
            }
        }
        val builder = LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest)
        val settingsClient: SettingsClient = if (context is Activity) {
            LocationServices.getSettingsClient(context)
        } else {
            LocationServices.getSettingsClient(context)
        }
        // Updates start only when the settings check succeeds. On failure nothing is requested.
        settingsClient.checkLocationSettings(builder.build())
            .addOnSuccessListener(object : OnSuccessListener<LocationSettingsResponse?> {
                override fun onSuccess(locationSettingsResponse: LocationSettingsResponse?) {
                    Log.i("google地图", "可以定位-----------------------------")
                    startLocationUpdates()
                }
            })
            .addOnCompleteListener {
                Log.i("google地图", "条件检测完成-----------------------------" + it.isSuccessful)
            }
            //如果没有开启GPS，则会提示您开启GPS
            .addOnFailureListener { e ->
                Log.i("google地图", "不可定位----------------------------" + " " + e.message)
                // Only RESOLUTION_REQUIRED with an Activity context shows the system dialog. Its
                // result arrives in that activity's onActivityResult with request code 789.
                if (e is ApiException) {
                    when (e.statusCode) {
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                            Log.i("google地图", "不满足定位要求，请求设置")
                            // Location settings are not satisfied, but this can be fixed
                            // by showing the user a dialog.
                            if (context is Activity) {
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                try {
                                    val resolvable = e as ResolvableApiException
                                    resolvable.startResolutionForResult(
                                        context, 789
                                    )
                                } catch (e1: Exception) {
                                    Log.i("google地图", "PendingIntent无法执行请求。")
                                }
                            }
                        }
                        // Any other status code is ignored, so updates are simply never started.
                        LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE ->                         // Location settings are not satisfied. However, we have no way to fix the
                            // settings so we won't show the dialog.
                            Log.i("google地图", "无法更改设置")
                    }
                }
            }



    }


    /**
     * The caller must already hold location permission. Without it requestLocationUpdates throws
     * SecurityException.
     */
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        // This is reached from a Task success listener, which runs on the main thread, so
        // callbacks also run there; they hand the Geocoder call in map to a thread of its own.
        mFusedLocationClient?.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper())
    }


    // 地址解析
    fun map(location: Location) {
        val geocoder = Geocoder(MyApplication.getContext(), Locale.getDefault())
        try {
            // A blocking lookup limited to one result. It throws IOException when the geocoding
            // service is unavailable, and that is caught below; no match gives null or none.
            val addresses = geocoder.getFromLocation(
                location.latitude, location.longitude, 1
            )
            val sb = StringBuilder()
            if (addresses != null && addresses.size > 0) {
                val address = addresses[0]
                // maxAddressLineIndex is -1 when the address has no lines, which leaves this loop
                // empty; otherwise it is the last line's index.
                for (i in 0..address.maxAddressLineIndex) {
                    sb.append(address.getAddressLine(i)).append(" ")
                }
                sb.append(address.countryName)
                // The country and address fields change only when a result exists. Otherwise the
                // earlier values stay.
                GoogleMapInfoLocationModel.country=address.countryName
                Log.i("location","address.getCountryName()=="+address.countryName)
                sb.append(address.adminArea)
                Log.i("location","address.getAdminArea()=="+address.adminArea)

                sb.append(address.locality).append(" ")
                Log.i("location","address.getLocality()=="+address.locality)

                sb.append(address.subLocality)
                Log.i("location","address.getSubLocality()=="+address.subLocality)

                sb.append(address.featureName)
                Log.i("location","address.getFeatureName()=="+address.featureName)
                Log.i(
                    "google地图", (address.countryName + address.adminArea + address.locality
                            + address.subLocality + address.featureName)
                )
                // String templates render null parts as "null", so a missing adminArea appears as
                // that text in the stored address.
                GoogleMapInfoLocationModel.address="${address.countryName}${address.adminArea}${address.locality}${address.subLocality}${address.featureName}"


            }
        } catch (e: IOException) {
            e.printStackTrace()
            Log.i("google地图", "解析数据异常==$e")
        }
    }
}
