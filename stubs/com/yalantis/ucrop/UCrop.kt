// Stand-in for the uCrop image-cropping library's UCrop: builds the intent for the crop screen
// (UCropActivity) from a source and a destination Uri, and reads its output.
package com.yalantis.ucrop

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

class UCrop private constructor(source: Uri, destination: Uri) {
    private val extras = Bundle().apply {
        putParcelable(EXTRA_INPUT_URI, source)
        putParcelable(EXTRA_OUTPUT_URI, destination)
    }

    fun withOptions(options: Options) = apply { extras.putAll(options.bundle) }

    fun getIntent(context: Context): Intent = Intent(context, UCropActivity::class.java).putExtras(extras)

    class Options {
        val bundle = Bundle()
        fun setToolbarTitle(title: String?) = bundle.putString(EXTRA_TITLE, title)
        fun setHideBottomControls(hide: Boolean) = bundle.putBoolean("ucrop.hideBottomControls", hide)
        fun setToolbarWidgetColor(color: Int) = bundle.putInt("ucrop.toolbarWidgetColor", color)
        fun setToolbarColor(color: Int) = bundle.putInt("ucrop.toolbarColor", color)
        fun setStatusBarColor(color: Int) = bundle.putInt("ucrop.statusBarColor", color)
    }

    companion object {
        const val REQUEST_CROP = 69
        /**
         * uCrop's own extra names carry its package-name prefix, so these values differ from the
         * library's. getIntent and getOutput here still agree with each other.
         */
        const val EXTRA_INPUT_URI = "ucrop.input"
        const val EXTRA_OUTPUT_URI = "ucrop.output"
        const val EXTRA_TITLE = "ucrop.title"

        @JvmStatic
        fun of(source: Uri, destination: Uri) = UCrop(source, destination)

        @JvmStatic
        @Suppress("DEPRECATION")
        fun getOutput(intent: Intent): Uri? = intent.getParcelableExtra(EXTRA_OUTPUT_URI)
    }
}
