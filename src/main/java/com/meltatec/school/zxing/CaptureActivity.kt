/*
 * Reads a ZXing-supported code from an image. The camera opens on first start, and buttons retake
 * a photo or pick one from the gallery. Either image goes through decode, which downsamples it,
 * builds a luminance source and runs MultiFormatReader. A hit returns the text as "result" and
 * finishes; a miss shows a toast and leaves the screen open.
 */
package com.meltatec.school.zxing

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import app.util.ToastUtils
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.meltatec.school.R
import java.io.File

// 扫描二维码：拍照或从相册选图，用 ZXing 识别，返回文本（extra "result"）
class CaptureActivity : AppCompatActivity() {

    /**
     * Lazy, so FileProvider is asked only once the activity has a context. Every shot writes to
     * the same cacheDir/qr.jpg.
     */
    private val photoUri by lazy {
        FileProvider.getUriForFile(this, "com.meltatec.school.file.provider", File(cacheDir, "qr.jpg"))
    }

    /**
     * Launchers are registered as property initialisers, so they exist before the activity starts,
     * as the result API needs.
     */
    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        if (taken) scan(photoUri)
    }

    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scan(uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_capture)
        findViewById<Button>(R.id.btn_camera)!!.setOnClickListener { takePicture.launch(photoUri) }
        findViewById<Button>(R.id.btn_album)!!.setOnClickListener { pickImage.launch("image/*") }
        // Only on a fresh start, so a recreated activity does not open the camera again.
        if (savedInstanceState == null) takePicture.launch(photoUri)
    }

    private fun scan(uri: Uri) {
        val text = decode(uri)
        if (text == null) {
            ToastUtils.showToast(R.string.qr_not_found)
            return
        }
        setResult(RESULT_OK, Intent().putExtra("result", text))
        finish()
    }

    private fun decode(uri: Uri): String? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        // Keeps the longer side near 1600 or less. A 4000x3000 image gives 4000 / 1600 = 2, so it
        // decodes at 2000x1500. Anything under 3200 divides to 1 or less, which is raised to 1.
        options.inSampleSize = maxOf(1, maxOf(options.outWidth, options.outHeight) / 1600)
        options.inJustDecodeBounds = false
        // Opens a second stream, because the bounds pass used up the first.
        val bitmap = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) } ?: return null
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return try {
            // TRY_HARDER searches more thoroughly; any ReaderException becomes null, which scan
            // reports as not found.
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.TRY_HARDER to true)).text
        } catch (e: ReaderException) {
            null
        }
    }
}
