/*
 * Opens the camera to write face.jpg in the cache dir through the file provider, then finishes
 * with RESULT_OK and the path in extra "path", or with RESULT_CANCELED. The camera is launched
 * only on a fresh create, so a recreated activity waits for the pending result instead of opening
 * it twice.
 */
package com.meltatec.school.FaceCertification

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import java.io.File

// 拍摄人脸照片，返回照片路径（extra "path"）
class FaceCertificateActivity : AppCompatActivity() {

    private val file by lazy { File(cacheDir, "face.jpg") }

    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        if (taken) setResult(RESULT_OK, Intent().putExtra("path", file.path)) else setResult(RESULT_CANCELED)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            takePicture.launch(FileProvider.getUriForFile(this, "com.meltatec.school.file.provider", file))
        }
    }
}
