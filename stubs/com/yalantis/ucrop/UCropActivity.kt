// Stand-in for the uCrop image-cropping library's crop screen: crops the input picture to its
// centred square, writes it as JPEG to the output Uri and returns RESULT_OK with the output,
// or RESULT_CANCELED when it fails. Subclasses (the app's crop screen) inherit this behaviour.
package com.yalantis.ucrop

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

open class UCropActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra(UCrop.EXTRA_TITLE)?.let { title = it }
        @Suppress("DEPRECATION")
        val input: Uri? = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI)
        val output = UCrop.getOutput(intent)
        try {
            crop(input!!, output!!)
            setResult(RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output).setData(output))
        } catch (e: Exception) {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    private fun crop(input: Uri, output: Uri) {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(input).use { BitmapFactory.decodeStream(it, null, bounds) }
        val options = BitmapFactory.Options().apply { inSampleSize = 1 }
        while (maxOf(bounds.outWidth, bounds.outHeight) / options.inSampleSize > 2048) options.inSampleSize *= 2
        val bitmap = contentResolver.openInputStream(input).use { BitmapFactory.decodeStream(it, null, options) }!!
        val side = minOf(bitmap.width, bitmap.height)
        val square = Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
        contentResolver.openOutputStream(output)!!.use { square.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }
}
