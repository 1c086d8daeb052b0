// Stand-in for the RxPermissions library: requestEach checks each runtime permission and asks for
// the missing ones through the activity's ActivityResultRegistry, emitting one Permission per name
// (or one for all, combined).
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import java.util.concurrent.atomic.AtomicInteger

class RxPermissions(private val activity: FragmentActivity) {
    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.create { emitter ->
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        val emit = { granted: Map<String, Boolean> ->
            permissions.forEach {
                val ok = it !in missing || granted[it] == true
                emitter.onNext(Permission(it, ok, !ok && ActivityCompat.shouldShowRequestPermissionRationale(activity, it)))
            }
            emitter.onComplete()
        }
        if (missing.isEmpty()) {
            emit(emptyMap())
        } else {
            lateinit var launcher: ActivityResultLauncher<Array<String>>
            launcher = activity.activityResultRegistry.register("rxpermissions#" + keys.incrementAndGet(),
                ActivityResultContracts.RequestMultiplePermissions()) {
                launcher.unregister()
                emit(it)
            }
            launcher.launch(missing.toTypedArray())
        }
    }

    /** One Permission for all: granted when each is, a rationale to show when any has one. */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> = requestEach(*permissions).toList().toObservable()
        .map { all -> Permission(permissions.joinToString(", "), all.all { it.granted }, all.any { it.shouldShowRequestPermissionRationale }) }

    private companion object {
        val keys = AtomicInteger()
    }
}
