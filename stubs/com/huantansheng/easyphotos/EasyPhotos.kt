// Stand-in for the EasyPhotos album/camera library: EasyPhotos.createAlbum/createCamera return a
// builder that starts Android's own picker (ACTION_GET_CONTENT) or camera (ACTION_IMAGE_CAPTURE)
// through the activity's ActivityResultRegistry and hands the pictures to a SelectCallback.
package com.huantansheng.easyphotos

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.engine.ImageEngine
import com.huantansheng.easyphotos.models.album.entity.Photo
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

object EasyPhotos {
    @JvmStatic
    fun createAlbum(activity: FragmentActivity, isShowCamera: Boolean, engine: ImageEngine) = AlbumBuilder(activity, false)

    @JvmStatic
    fun createCamera(activity: FragmentActivity) = AlbumBuilder(activity, true)
}

class AlbumBuilder(private val activity: FragmentActivity, private val camera: Boolean) {
    private var authority = ""
    private var count = 1

    fun setFileProviderAuthority(authority: String) = apply { this.authority = authority }
    fun setCount(count: Int) = apply { this.count = count }
    /**
     * Both menu settings are ignored here, unlike EasyPhotos, whose album offers puzzle and
     * original-picture options. onResult below therefore always gets false for isOriginal.
     */
    fun setPuzzleMenu(show: Boolean) = this
    fun setOriginalMenu(isChecked: Boolean, usable: Boolean, unusableHint: String?) = this

    fun start(callback: SelectCallback) {
        val cameraPhoto = if (!camera) null else {
            val dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: activity.cacheDir
            val file = File(dir.apply { mkdirs() }, "IMG_${System.currentTimeMillis()}.jpg")
            Photo(FileProvider.getUriForFile(activity, authority, file), file.absolutePath)
        }
        val intent = if (cameraPhoto != null) {
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraPhoto.uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1)
        }
        lateinit var launcher: ActivityResultLauncher<Intent>
        launcher = activity.activityResultRegistry.register("easyphotos#" + keys.incrementAndGet(),
            ActivityResultContracts.StartActivityForResult()) { result ->
            launcher.unregister()
            val data = result.data
            val uris = when {
                result.resultCode != Activity.RESULT_OK -> emptyList()
                cameraPhoto != null -> listOf(cameraPhoto.uri)
                data?.clipData != null -> (0 until data.clipData!!.itemCount).map { data.clipData!!.getItemAt(it).uri }
                else -> listOfNotNull(data?.data)
            }.take(count)
            if (uris.isEmpty()) callback.onCancel()
            else callback.onResult(ArrayList(uris.map { cameraPhoto ?: Photo(it, path(it)) }), false)
        }
        launcher.launch(intent)
    }

    /** The file behind a picked picture: the file itself, MediaStore's DATA column, or a copy in the cache. */
    private fun path(uri: Uri): String {
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) return uri.path!!
        val resolver = activity.contentResolver
        try {
            resolver.query(uri, arrayOf(MediaStore.Images.ImageColumns.DATA), null, null, null)?.use {
                val data = if (it.moveToFirst()) it.getString(0) else null
                if (!data.isNullOrEmpty() && File(data).canRead()) return data
            }
        } catch (e: Exception) {
        }
        val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri)) ?: "jpg"
        val copy = File(activity.cacheDir, "picked_${System.nanoTime()}.$ext")
        resolver.openInputStream(uri)?.use { input -> copy.outputStream().use { input.copyTo(it) } }
        return copy.absolutePath
    }

    private companion object {
        val keys = AtomicInteger()
    }
}
