// Stand-in for the Kotlin Android Extensions synthetic view accessors of layout activity_start.
@file:Suppress("PackageDirectoryMismatch", "ObjectPropertyName")

package kotlinx.android.synthetic.main.activity_start

import android.app.Activity
import android.view.View
import com.meltatec.school.R
import com.meltatec.school.view.X5WebView

val Activity.stb_retry: View get() = findViewById<View>(R.id.stb_retry)!!
val Activity.ll_not_network: View get() = findViewById<View>(R.id.ll_not_network)!!
val Activity.pre_web: X5WebView get() = findViewById<X5WebView>(R.id.pre_web)!!
