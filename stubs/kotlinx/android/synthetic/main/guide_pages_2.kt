// Stand-in for the Kotlin Android Extensions synthetic view accessors of layout guide_pages_2 (view form).
@file:Suppress("PackageDirectoryMismatch", "ObjectPropertyName")

package kotlinx.android.synthetic.main.guide_pages_2.view

import android.view.View
import com.meltatec.school.R

val View.stb_skip2: View get() = findViewById<View>(R.id.stb_skip2)!!
