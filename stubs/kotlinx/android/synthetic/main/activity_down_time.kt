// Stand-in for the Kotlin Android Extensions synthetic view accessors of layout activity_down_time.
@file:Suppress("PackageDirectoryMismatch")

package kotlinx.android.synthetic.main.activity_down_time

import android.app.Activity
import android.widget.TextView
import com.meltatec.school.R

val Activity.contentTv: TextView get() = findViewById<TextView>(R.id.contentTv)!!
val Activity.timeTv: TextView get() = findViewById<TextView>(R.id.timeTv)!!
