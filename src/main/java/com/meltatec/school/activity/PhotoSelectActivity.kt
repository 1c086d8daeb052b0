/*
 * Lets the user pick one image from the system picker, resolves the returned URI to a file path,
 * compresses it with Luban and saves the compressed file's Base64 text in SpUtils before closing.
 * A nested companion separately compresses a batch of paths for a WebViewActivity page and uploads
 * each result as a multipart request. Once every upload in the batch has succeeded, it passes the
 * results, in selection order, to the page's JavaScript callback. The batch state lives in
 * companion fields shared by all calls, so compressImages resets it first, and each upload writes
 * its result by index so that out-of-order completions keep their order. The single-image path
 * runs initData, openAlbum, onActivityResult, handleImageOnKitKat or handleImageBeforeKitKat,
 * getImagePath and then compressAndUpload.
 */
package com.meltatec.school.activity

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import com.meltatec.school.R
import com.meltatec.school.base.BaseActivity
import com.meltatec.school.base.BaseObserver
import com.meltatec.school.model.BaseModels
import com.meltatec.school.model.PictureModel
import com.meltatec.school.model.WebModel
import com.meltatec.school.networks.HashMapNull
import com.meltatec.school.utlis.NetworkUtils
import com.meltatec.school.view.X5WebView
import com.tencent.smtt.sdk.ValueCallback
import app.network.api.ApiClient
import app.network.api.SchedulerTransformers
import app.util.CommonVar
import app.util.LanguageUtils
import app.util.SpUtils
import app.util.ToastUtils
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.math.BigDecimal

class PhotoSelectActivity : BaseActivity() {

    /**
     * Used as compressAndUpload's compression filter; it answers false for a null or empty path
     * and for any name ending in .gif, ignoring case.
     */
    object NonGifFilter : CompressionPredicate {
        override fun apply(path: String?): Boolean {
            // For example "photo.GIF" lowercases to "photo.gif" and gives false, while "a.jpg"
            // gives true.
            return if (TextUtils.isEmpty(path)) false else !path!!.toLowerCase().endsWith(".gif")
        }
    }

    /**
     * Batch upload state and logic sit in the companion, so every caller and every callback shares
     * the same fields.
     */
    class photoselect {

        companion object {
            /**
             * Empty while a batch is in progress; set to the success marker only by the upload
             * that completes the batch, and read by onComplete and by the progress-bar check.
             */
            var flag: String  =""
            /**
             * Each successful upload adds one entry, keyed by its own part, so the map's size
             * counts finished uploads and is compared with the batch size.
             */
            val compressedFiles = HashMap<MultipartBody.Part, String>()
            val compressedFile = HashMap<String, File>()
            /**
             * One JSON text per picture; the slot number is the picture's position in listpath.
             */
            val  list = ArrayList<String>()
            /**
             * The context must be a WebViewActivity because every callback casts it to one, and
             * view must be non-null by the time the last upload succeeds. Each path is compressed
             * and uploaded on its own asynchronous chain.
             */
            fun compressImages(context: Context?, listpath: ArrayList<String>, view: X5WebView?, webModel: WebModel) {
                Log.i("压缩前的顺序列表",listpath.toString())
                flag = "" // a new batch: an earlier batch's success must not show for this one
                // and its results neither; each picture's result takes its place in selection order.
                list.clear()
                // Pre-filling with empty strings lets list[index] be assigned in any completion
                // order; three paths give ["", "", ""].
                listpath.forEach { list.add("") }
                // ignoreBy(100) makes Luban leave files of 100 KB or less uncompressed.
                for ((index, path) in listpath.withIndex()) {
                    Log.i("开始压缩的顺序",path)
                    //查看压缩前的每一个图片顺序
                    Luban.with(context).load(path).
                    ignoreBy(100).
                    setCompressListener(object : OnCompressListener {
                        override fun onStart() {
                            val progressBar = (context as WebViewActivity).findViewById<ProgressBar>(R.id.uploadProgressBar)
                            progressBar.visibility = View.VISIBLE   //启动百分比进度条
                        }
                        override fun onSuccess(file: File) {
                            //获取开发者 选择的语言类型
                            var language = "zh_CN"
                            // "chinese" maps to zh_CN and "english" to en, while an empty string
                            // or "system" follows the system locale. Any other value, null
                            // included, keeps the zh_CN default.
                            val lg: String? = SpUtils.getString(CommonVar.languageKey)
                            when (lg) {
                                "chinese" -> language = "zh_CN"
                                "english" -> language = "en"
                                "", "system" -> {
                                    val Locallg = LanguageUtils.getSystemLanguage(context)
                                    language = if (Locallg.contains("zh")) "zh_CN" else "en"
                                }
                            }
                            //添加post参数
                            if(NetworkUtils.isConnected()) {
                                // Records the compressed file for this path; Originalsize below is
                                // the batch size captured for this callback.
                                compressedFile[path] = file
                                val Originalsize = listpath.size
                                val filesize = compressedFile.size
                                Log.i("file的顺序值",compressedFile.values.toString())
                                // The file is sent as image/png whatever its real format, under
                                // the multipart field name "multipartFile".
                                val requestFile = RequestBody.create(MediaType.parse("image/png"), file)
                                val part = MultipartBody.Part.createFormData("multipartFile", file.name, requestFile)
                                val compositeDisposable = CompositeDisposable()
                                    // A single map is wrapped in an Observable so that concatMap
                                    // can fill orgId, appCode and memberId from SpUtils before
                                    // calling uploadImage. That call gets the language, the stored
                                    // token prefixed with "Bearer ", the page-supplied upload URL,
                                    // the part and the map.
                                    Observable
                                    .just(object : HashMapNull() {})
                                    .concatMap { map ->
                                        map.put("orgId", SpUtils.getString("orgId"))
                                        map.put("appCode", SpUtils.getString("appCode"))
                                        map.put("memberId", SpUtils.getString("memberId"))
                                        ApiClient.getInstance().service.uploadImage(language, "Bearer " + SpUtils.getString(CommonVar.tokenKey), webModel.params.uploadImgUrl, part, map)
                                    }
                                    .compose(SchedulerTransformers.applySchedulers(context))
                                    .subscribe(object : BaseObserver<BaseModels<PictureModel?>>(compositeDisposable) {
                                        override fun handleResult(img: BaseModels<PictureModel?>){
                                            // Only code 200 counts as success; any other code
                                            // shows a toast with the code and message and hides
                                            // the bar below.
                                            if (img.code == 200) {
                                                compressedFiles.put(part, img.datas.toString())
                                                val fileSize = compressedFiles.size
                                                // Null fields become the text null inside the
                                                // quotes; for example ossKey k, ossUrl u and id 7
                                                // give {"ossKey":"k","ossUrl":"u","id":"7"}.
                                                val model = "{\"ossKey\":\"" +
                                                        img.datas?.ossKey + "\",\"ossUrl\":\"" +
                                                        img.datas?.ossUrl + "\",\"id\":\"" +
                                                        img.datas?.id + "\"}"

                                                list[index] = model
                                                Log.i("list的顺序值",list[index])
                                                flag = ""; //每次运行一次flag为“”
                                                // With three pictures, the third successful upload
                                                // raises fileSize to 3, which equals Originalsize,
                                                // and only that upload builds the reply.
                                                if (Originalsize == fileSize) {
                                                    flag = "成功"
                                                    var returnVal = ""
                                                    // The entries are joined with commas and the
                                                    // trailing comma is dropped, so A and B become
                                                    // "A,B," and then "A,B".
                                                    if (list.size > 0) {
                                                        for (s in list) {
                                                            returnVal += "$s,"
                                                        }
                                                        returnVal = returnVal.substring(0, returnVal.length - 1)
                                                    }
                                                    // 把全部上传结果交给页面的回调函数
                                                    val script = webModel.callback + "([" + returnVal + "])"
                                                    // The script calls the page's function with a JSON
                                                    // array, for example cb([A,B]); the returned value
                                                    // is ignored by NoOpValueCallback.
                                                    view!!.evaluateJavascript(script, NoOpValueCallback)
                                                    Log.i("返回前端", returnVal)
                                                    // Clearing the list and compressedFiles readies the
                                                    // shared state for the next batch.
                                                    list.clear()
                                                    compressedFiles.remove(part)
                                                    compressedFiles.clear()
                                                }
                                            } else ToastUtils.show("错误码：" + img.code + img.message)
                                            // Kept while other pictures of the batch are still uploading.
                                            if (img.code != 200 || flag == "成功") {
                                                // The bar stays visible while other uploads of the
                                                // batch are still pending; it is hidden on a failed
                                                // code or after the batch completes.
                                                val progressBar = (context as WebViewActivity).findViewById<ProgressBar>(R.id.uploadProgressBar)
                                                progressBar.visibility = View.GONE //关闭百分比进度条
                                            }
                                        }

                                        // Picks a toast by whether a message came back and whether
                                        // the device is connected. In every case the progress bar
                                        // is hidden.
                                        override fun handleErrorMessage(s: String?) {
                                            //处理错误信息
                                            if (s == "" || s == null) {
                                                if (!NetworkUtils.isConnected()) {
                                                    ToastUtils.show("网路状况太差，请检查网络后重试\n上传失败")
                                                } else ToastUtils.show("图片上传失败")
                                            } else {
                                                if (!NetworkUtils.isConnected()) {
                                                    ToastUtils.show("网路状况太差，请检查网络后重试\n上传失败")
                                                } else ToastUtils.show("请求失败，服务器响应异常")
                                            }
                                            val progressBar = (context as WebViewActivity).findViewById<ProgressBar>(R.id.uploadProgressBar)
                                            progressBar.visibility = View.GONE
                                        }

                                        // Only acts once flag holds the success marker: it hides
                                        // the bar, shows a toast, blanks orgId, appCode and
                                        // memberId in SpUtils and clears this upload's
                                        // disposables.
                                        override fun onComplete() {
                                            //关闭全部通道 并展示上传成功
                                            if(flag == "成功"){
                                                val progressBar = (context as WebViewActivity).findViewById<ProgressBar>(R.id.uploadProgressBar)
                                                progressBar.visibility = View.GONE //关闭百分比进度条
                                                ToastUtils.show("上传成功")
                                                SpUtils.putString("orgId", "")
                                                SpUtils.putString("appCode", "")
                                                SpUtils.putString("memberId", "")
                                                compositeDisposable.clear()
                                            }
                                        }
                                    })
                                // Both run right after subscribing, while the upload may still be
                                // in flight.
                                compressedFile.remove(path)
                                compressedFile.clear()
                            }else{
                                // When offline no upload starts for this picture, so its list slot
                                // stays empty and compressedFiles does not gain an entry for it.
                                val progressBar = (context as WebViewActivity).findViewById<ProgressBar>(R.id.uploadProgressBar)
                                progressBar.visibility = View.GONE //关闭百分比进度条
                                ToastUtils.show("网路状况太差，请检查网络后重试\n上传失败")
                            }
                        }
                        // A compression failure only shows a toast and hides the bar; nothing is
                        // written for this picture.
                        override fun onError(e: Throwable) {
                            ToastUtils.show("图片上传失败")
                            val progressBar = (context as WebViewActivity).findViewById<ProgressBar>(R.id.uploadProgressBar)
                            progressBar.visibility = View.GONE
                        }
                    })
                        .launch()
                }
                // These run as soon as every compression has been launched, before any of their
                // callbacks fire.
                compressedFile.clear()
                compressedFiles.clear()
            }
            /**
             * Receives the result of the page callback script, which needs no handling.
             */
            private object NoOpValueCallback : ValueCallback<String> {
                override fun onReceiveValue(value: String) {
                    // 执行结果不需要处理
                }
            }
        }
    }

    /**
     * Request code for the picker; onActivityResult ignores results with any other code.
     */
    private val choosePhotoCode = 2

    override fun initView() {}

     override fun setLayoutId(): Int {
        return R.layout.activity_photo_select
    }

     /**
      * The picker opens as soon as the activity initialises its data.
      */
     override fun initData() {
       openAlbum()
    }

    /**
     * Builds the external storage root plus "/Luban/"; mkdirs has no effect if the folder already
     * exists.
     */
    private fun getSaveDirectory(): String {
        val rootDir = Environment.getExternalStorageDirectory().toString() + "/Luban/"
        File(rootDir).mkdirs()
        return rootDir
    }

    fun openAlbum() {
        val prev = Intent(Intent .ACTION_GET_CONTENT)
        prev.type = "image/*"
        startActivityForResult(prev, choosePhotoCode)
    }
    @SuppressLint("ObsoleteSdkInt")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // A cancelled pick, another request code or a null intent does nothing, and the activity
        // stays open.
        if (requestCode == choosePhotoCode) {
            if (resultCode == RESULT_OK) {
                // 判断手机系统版本号
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // 4.4及以上系统使用这个方法处理图片
                    intent?.let { handleImageOnKitKat(it) }
                } else {
                    // 4.4以下系统使用这个方法处理图片
                    intent?.let { handleImageBeforeKitKat(it) }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState:  Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Back finishes the activity before passing the key on, so leaving during compression ends
     * this screen at once.
     */
    override fun onKeyDown(keyCode: Int, keyEvent: KeyEvent?): Boolean {
        return if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish()
            super.onKeyDown(keyCode, keyEvent)
        } else super.onKeyDown(keyCode, keyEvent)
    }

    /**
     * Request code 1 reopens the picker when the first permission was granted; otherwise it shows
     * a denial toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openAlbum()
            } else {
                Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The path is resolved by URI kind: media documents by image id, download documents by raw
     * path or download id, and plain content or file URIs directly. Anything unresolved leaves
     * imagePath null.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun handleImageOnKitKat(intent: Intent) {
        var imagePath: String? = null
        val uri = intent.data
        if (DocumentsContract.isDocumentUri(this, uri)) {
            // 如果是document类型的Uri，则通过document id处理
            val docId = DocumentsContract.getDocumentId(uri)
            if ("com.android.providers.media.documents" == uri?.authority) {
                // A document id such as "image:42" yields id "42" and the selection "_id=42".
                val id = docId.split(":")[1] // 解析出数字格式的id
                val selection = MediaStore.Images.Media._ID + "=" + id
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection)
            } else if ("com.android.providers.downloads.documents" == uri?.authority) {
                // Newer versions give ids such as "raw:<path>" or "msf:12" instead of a number.
                val contentUri = docId.toLongOrNull()?.let { ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"), it) } ?: uri
                imagePath = if (docId.startsWith("raw:")) docId.substring(4) else getImagePath(contentUri, null)
            }
        } else if ("content".equals(uri?.scheme, ignoreCase = true)) {
            // A non-document content URI is queried as it is, for its data column.
            imagePath = getImagePath(uri!!, null)
        } else if ("file".equals(uri?.scheme, ignoreCase = true)) {
            imagePath = uri?.path
        }
        // Called even when imagePath is null.
        compressAndUpload(imagePath)
    }

    private fun handleImageBeforeKitKat(intent: Intent) {
        val uri = intent.data
        val imagePath = getImagePath(uri!!, null)
        compressAndUpload(imagePath)
    }


    /**
     * Reads the media data column from the first row. It returns null when the cursor is null, has
     * no rows or lacks that column.
     */
    private fun getImagePath(uri: Uri, selection: String?): String? {
        var path: String? = null
        // 通过Uri和selection来获取真实的图片路径
        val cursor = contentResolver.query(uri, null, selection, null, null)
        if (cursor != null) {
            val index = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            if (cursor.moveToFirst() && index > -1) {
                path = cursor.getString(index)
            }
            cursor.close()
        }
        return path
    }


    /**
     * Compresses into getSaveDirectory() and stores the result's Base64 under "base64" in SpUtils,
     * then finishes; a failure shows a toast and also finishes. No network call happens here, and
     * ignoreBy(1) compresses nearly every file.
     */
    fun compressAndUpload(path: String?) {
        Luban.with(this).load(path).ignoreBy(1).setTargetDir(getSaveDirectory()).filter(NonGifFilter).setCompressListener(object : OnCompressListener {
            override fun onSuccess(file: File) {
                val size = pathSize(file.path)
                Log.i("", size)
                // imageToBase64 runs twice, once for storage and once for the toast, so the file
                // is read twice.
                SpUtils.putString("base64", imageToBase64(file.path))
                ToastUtils.show("压缩成功" + imageToBase64(file.path))
                finish() //压缩成功后关闭当前Activity
            }
            override fun onError(e: Throwable) {
                ToastUtils.show("压缩失败")
                finish()
            }
            override fun onStart() {}
        }).launch()
    }

    /**
     * Uses the stream's available() count as the file size; a missing or unreadable file leaves 0,
     * which formats as "0.0KB".
     */
    fun pathSize(imgPath: String?): String? {
        var fileSize = 0
        try {
            val f = FileInputStream(File(imgPath))
            fileSize = f.available()
            f.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bytes2kb(fileSize.toLong())
    }


    // 转换文件大小
    fun bytes2kb(bytes: Long): String? {
        // Divides by 1048576 with two decimals rounded up, and uses MB only when the value exceeds
        // 1. For example 1572864 bytes gives "1.5MB", while exactly 1048576 gives 1.0, which is
        // not above 1, so it becomes "1024.0KB".
        val returnValue: Float
        var filesize: String
        val aa = BigDecimal(bytes)
        val bb = BigDecimal(1048576)
        returnValue = aa.divide(bb, 2, BigDecimal.ROUND_UP).toFloat()
        return if (returnValue > 1) {
            filesize = returnValue.toString()
            filesize += "MB"
            filesize
        } else {
            val returnValue1 = aa.divide(BigDecimal(1024), 2, BigDecimal.ROUND_UP).toFloat()
            filesize = "${returnValue1}KB"
            filesize
        }
    }

    /**
     * Returns null for a null or empty path, or when any exception occurs while reading or
     * encoding. The bytes are read with one read call sized by available(). Because NO_WRAP is not
     * among the flags, Android's Base64 inserts line breaks into the output.
     */
    fun imageToBase64(path: String?): String? {
        if (TextUtils.isEmpty(path)) {
            return null
        }
        var `is`: InputStream? = null
        var data: ByteArray? = null
        var result: String? = null
        try {
            `is` = FileInputStream(path)
            //创建一个字符流大小的数组。
            data = ByteArray(`is`.available())
            //写入数组
            `is`.read(data)
            //用默认的编码格式进行编码
            result = Base64.encodeToString(data, Base64.NO_CLOSE)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closing in finally releases the stream whether or not reading succeeded; a close
            // failure is only printed.
            if (null != `is`) {
                try {
                    `is`.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return result
    }

}
