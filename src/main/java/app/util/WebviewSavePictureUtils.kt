/*
 * Saves an image into a folder on external storage, then broadcasts a media-scan request and
 * toasts the outcome. saveImageFromUrl routes its input: strings starting with http are downloaded
 * and decoded to a Bitmap that saveBitmap re-encodes as JPEG. Anything else is read as a data URL,
 * and saveBase64Image writes its decoded Base64 bytes unchanged to a .png file. Both savers name
 * files by the current millisecond and end in scanMediaFile.
 */
package app.util

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.util.Base64
import com.meltatec.school.MyApplication
import java.io.BufferedInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

class WebviewSavePictureUtils {
    companion object{
        fun saveBitmap(bitmap: Bitmap) {
            val dir = File(Environment.getExternalStorageDirectory(), "示例图片")
            // The result of mkdir is unchecked; if the folder is still missing, opening the file
            // throws FileNotFoundException, which the IOException catch reports.
            if (!dir.exists()) {
                dir.mkdir()
            }
            val fileName = System.currentTimeMillis().toString() + ".jpg"
            val file = File(dir, fileName)
            try {
                FileOutputStream(file).use { fos ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                    fos.flush()
                }
                //最后通知图库更新
                scanMediaFile(file)
            } catch (e: IOException) {
                e.printStackTrace()
                ToastUtils.show("保存失败")
            }
        }


        /**
         * 刷新图库
         *
         * @param file file
         */
        fun scanMediaFile(file: File) {
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val uri = Uri.fromFile(file)
            intent.data = uri
            MyApplication.getContext()!!.sendBroadcast(intent)
            ToastUtils.show("保存成功")
        }

        fun saveImageFromUrl(url: String?) {
            try {
                // A null url throws here and reaches the catch below, which shows the failure
                // toast; https addresses also match this prefix.
                if (url!!.startsWith("http")) {
                    val imageUrl = URL(url)
                    val conn =
                        imageUrl.openConnection() as HttpURLConnection
                    // The length is -1 when the server sends none. The check below then falls back
                    // to the default buffer size.
                    // Disconnecting also closes the streams when reading fails.
                    val bitmap = try {
                        val contentLength = conn.contentLength
                        conn.connect()
                        val `is` = conn.inputStream
                        // 未知长度时使用默认缓冲区大小
                        val bis = if (contentLength > 0) BufferedInputStream(`is`, contentLength) else BufferedInputStream(`is`)
                        val bitmap = BitmapFactory.decodeStream(bis)
                        bis.close()
                        `is`.close()
                        bitmap
                    } finally { conn.disconnect() }
                    // decodeStream gives null for data it cannot decode, and then nothing is saved
                    // and no toast appears.
                    if (bitmap != null) {
                        saveBitmap(bitmap)
                    }
                } else {
                    saveBase64Image(url)
                }
            } catch (e: Exception) {
                ToastUtils.show("保存失败")
                e.printStackTrace()
            }
        }


        fun saveBase64Image(base64DataStr: String) {
            // Keeps the text after the first comma, so data:image/png;base64,AAAA yields AAAA;
            // with no comma, indexOf gives -1 and the whole string stays.
            val base64Data =
                base64DataStr.substring(base64DataStr.indexOf(",") + 1)
            val dir = File(Environment.getExternalStorageDirectory(), "示例图片")
            if (!dir.exists()) {
                dir.mkdir()
            }
            val fileName = System.currentTimeMillis().toString() + ".png"
            val file = File(dir, fileName)
            // Invalid Base64 throws IllegalArgumentException outside the try, so when called from
            // saveImageFromUrl it ends in that method's general catch.
            val decodedString = Base64.decode(base64Data, Base64.DEFAULT)
            try {
                FileOutputStream(file).use { out: OutputStream ->
                    out.write(decodedString)
                    out.flush()
                }
                //最后通知图库更新
                scanMediaFile(file)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                ToastUtils.show("保存失败FileNotFoundException")
            } catch (e: IOException) {
                e.printStackTrace()
                ToastUtils.show("保存失败")
            }
        }
    }

}
