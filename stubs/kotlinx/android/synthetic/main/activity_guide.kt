// Stand-in for the Kotlin Android Extensions synthetic view accessors of layout activity_guide.
@file:Suppress("PackageDirectoryMismatch", "ObjectPropertyName")

package kotlinx.android.synthetic.main.activity_guide

import android.app.Activity
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.meltatec.school.R

val Activity.viewPager: ViewPager get() = findViewById<ViewPager>(R.id.viewPager)!!
val Activity.stb_skip: View get() = findViewById<View>(R.id.stb_skip)!!
val Activity.stb_now: View get() = findViewById<View>(R.id.stb_now)!!
