// Stand-in for the Kotlin Android Extensions synthetic view accessors of layout activity_home.
@file:Suppress("PackageDirectoryMismatch")

package kotlinx.android.synthetic.main.activity_home

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meltatec.school.R

val Activity.bottomNaView: BottomNavigationView get() = findViewById<BottomNavigationView>(R.id.bottomNaView)!!
val Activity.viewPager: ViewPager get() = findViewById<ViewPager>(R.id.viewPager)!!
