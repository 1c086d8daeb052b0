// Stand-in for the Luban image-compression library: a picture larger than ignoreBy KB is decoded,
// scaled down and re-encoded as JPEG into the target directory (the cache directory by default);
// a smaller or filtered-out one is handed on unchanged. Callbacks run on the main thread.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException

class Luban {
    class Builder internal constructor(private val context: Context?) {
        private var path: String? = null
        private var ignoreKb = 100
        private var targetDir: String? = null
        private var predicate: CompressionPredicate? = null
        private var listener: OnCompressListener? = null

        /**
         * Each call replaces the one stored path, so only the last path loaded is compressed;
         * Luban keeps every loaded path and compresses each in turn.
         */
        fun load(path: String?) = apply { this.path = path }
        fun ignoreBy(kb: Int) = apply { ignoreKb = kb }
        fun setTargetDir(dir: String?) = apply { targetDir = dir }
        fun filter(predicate: CompressionPredicate) = apply { this.predicate = predicate }
        fun setCompressListener(listener: OnCompressListener) = apply { this.listener = listener }

        fun launch() {
            // The compression itself runs on the main thread here, unlike Luban, which compresses
            // on a background executor and only posts the callbacks to the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) run() else Handler(Looper.getMainLooper()).post { run() }
        }

        private fun run() {
            listener?.onStart()
            try {
                listener?.onSuccess(compress())
            } catch (e: Exception) {
                listener?.onError(e)
            }
        }

        private fun compress(): File {
            val path = this.path
            if (path.isNullOrEmpty() || !File(path).isFile) throw IOException("no picture at $path")
            val source = File(path)
            if (predicate?.apply(path) == false || source.length() <= ignoreKb * 1024L) return source
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, bounds)
            val options = BitmapFactory.Options().apply { inSampleSize = 1 }
            while (maxOf(bounds.outWidth, bounds.outHeight) / options.inSampleSize > 1280) options.inSampleSize *= 2
            val bitmap = BitmapFactory.decodeFile(path, options) ?: throw IOException("cannot decode $path")
            val dir = File(targetDir ?: context!!.cacheDir.path).apply { mkdirs() }
            val out = File(dir, "${System.currentTimeMillis()}_${(Math.random() * 1000).toInt()}.jpg")
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 60, it) }
            return out
        }
    }

    companion object {
        @JvmStatic
        fun with(context: Context?) = Builder(context)
    }
}
