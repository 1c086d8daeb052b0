/*
 * Robolectric tests for the bridge calls that drive the device: picking, photographing, cropping
 * and uploading pictures, face capture, map picking, QR scanning, location, calendar writing,
 * speech, sharing and chat. Each test posts a JSON message to a web screen and then plays the
 * screens and permission prompts the bridge starts. answer feeds a result straight into the
 * caller's result registry, and run builds the started screen and returns its result. held queues
 * upload tasks so their order can be forced. Uploads are checked by polling the callback script
 * until it matches the expected JSON array.
 */
package com.meltatec.school

import android.Manifest.permission.*
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.location.*
import android.net.Uri
import android.provider.CalendarContract
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import app.util.CommonVar
import app.util.SpUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.meltatec.school.FaceCertification.FaceCertificateActivity
import com.meltatec.school.activity.*
import com.meltatec.school.view.X5WebView
import com.meltatec.school.zxing.CaptureActivity
import com.yalantis.ucrop.UCrop
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.*
import java.io.File
import java.util.Locale

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [GeoShadow::class])
class DeviceTest : AppTest() {
    /**
     * GeoShadow holds static fields, so the error is cleared before each test; fix sets it again
     * only where a test needs it.
     */
    @Before fun fresh() { GeoShadow.error = null }
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The upload target and IDs shared by every picture call, spliced into the params of each
     * message.
     */
    private val up = "\"uploadImgUrl\":\"https://upload.campus-app.example/up\",\"orgId\":\"o1\",\"appCode\":\"a1\",\"memberId\":\"m1\""

    private fun web() = Robolectric.buildActivity(WebViewActivity::class.java, Intent().putExtra("webUrl", "https://wap.campus-app.example/")).setup().get()
    /**
     * Returns an empty string instead of null, so regex checks and equality with "" work before
     * any answer.
     */
    private fun js(a: WebViewActivity) = page(a.webView).lastEvaluatedJavascript ?: ""
    private fun bar(a: Activity) = a.findViewById<ProgressBar>(R.id.uploadProgressBar).visibility
    /**
     * Encodes a 40x30 blank bitmap, or the one given, as PNG bytes to stand for a photo file.
     */
    private fun pic(b: Bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)) =
        java.io.ByteArrayOutputStream().also { b.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    private fun file(n: String) = Uri.fromFile(File(app.cacheDir, n).apply { writeBytes(pic()) })
    private fun pick(vararg n: String) = Intent().setData(file(n[0])).apply { clipData = android.content.ClipData.newRawUri("", data).apply { n.drop(1).forEach { addItem(android.content.ClipData.Item(file(it))) } } }

    /** Answers [a]'s newest screen-for-result (a device: picker or camera writing [bytes] to its output). */
    private fun answer(a: Activity, data: Intent? = null, bytes: ByteArray? = null): Int {
        val r = shadowOf(a).nextStartedActivityForResult
        // Only camera-style requests carry EXTRA_OUTPUT. out is used only when bytes are given, so
        // picker answers can leave it null.
        @Suppress("DEPRECATION") val out = r.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        // Writes the bytes where the camera would have saved its picture, before the result is
        // delivered.
        if (bytes != null) app.contentResolver.openOutputStream(out!!)!!.use { it.write(bytes) }
        // By request code: Robolectric's receiveResult would hand it to an older, equal request.
        (a as androidx.activity.ComponentActivity).activityResultRegistry.dispatchResult(r.requestCode, Activity.RESULT_OK, data)
        return r.requestCode
    }

    /** Runs the screen [a] started for result, [play]s it, and hands its result back. */
    private fun <T : Activity> run(a: Activity, cls: Class<T>, code: Int, play: (T) -> Unit = {}) {
        val r = shadowOf(a).nextStartedActivityForResult
        assertEquals(cls.name to code, r.intent.target() to r.requestCode)
        val s = Robolectric.buildActivity(cls, r.intent).setup().get()
        play(s)
        shadowOf(a).receiveResult(r.intent, shadowOf(s).resultCode, shadowOf(s).resultIntent)
    }

    /**
     * Polls until the callback's argument is a JSON array of objects, each with an ossKey under
     * pictures/, an ossUrl on the upload host and an id. The script is used as the failure
     * message.
     */
    private fun uploaded(a: WebViewActivity, cb: String) = assertTrue(js(a), idleUntil { js(a).matches(Regex(
        "$cb\\(\\[(\\{\"ossKey\":\"pictures/\\w+/[^\"]+\",\"ossUrl\":\"https://upload.campus-app.example/files/pictures/[^\"]+\",\"id\":\"\\w+\"},?)+]\\)")) })

    @Test
    fun getImagesOneIsCroppedAndUploaded() {
        savedLocalUser(); val a = web()
        post(a.webView, """{"func":"getImages","params":{"imgCount":"1",$up},"callback":"cb"}""")
        answer(a, Intent().setData(file("p.jpg")))
        run(a, MyUCropActivity::class.java, UCrop.REQUEST_CROP)
        uploaded(a, "cb"); assertEquals(View.GONE, bar(a))
    }

    @Test
    fun getImagesManyAllUploadedThenIdsCleared() {
        savedLocalUser(); val a = web()
        post(a.webView, """{"func":"getImages","params":{"imgCount":"3",$up},"callback":"cb"}""")
        answer(a, pick("1.jpg", "2.jpg"))
        uploaded(a, "cb"); assertEquals(2, js(a).split("ossKey").size - 1)
        idleUntil(500) { false }
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast())
        assertEquals("", SpUtils.getString("orgId") + SpUtils.getString("memberId") + SpUtils.getString("appCode"))
    }

    @Test
    fun uploadRefusedOrOfflineToastsAndHidesBar() {
        // A revoked token makes the upload fail with a toast starting with the 401 code. The 20000
        // limit leaves room for that reply.
        savedLocalUser(); SpUtils.putString(CommonVar.ACCESS_TOKEN, "revoked"); val a = web()
        val json = """{"func":"getImages","params":{"imgCount":"2",$up},"callback":"cb"}"""
        post(a.webView, json); answer(a, pick("1.jpg"))
        assertTrue(idleUntil(20000) { ShadowToast.getTextOfLatestToast()?.startsWith("错误码：401") == true })
        assertEquals(View.GONE, bar(a))
        post(a.webView, json)
        // With the network gone, the upload fails with the weak-network toast, the bar is hidden
        // and the page gets no callback.
        shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null); answer(a, pick("1.jpg"))
        assertTrue(idleUntil(2000) { ShadowToast.showedToast("网路状况太差，请检查网络后重试\n上传失败") })
        assertEquals(View.GONE, bar(a)); assertEquals("", js(a))
    }

    /** Runs [block] with the uploads it starts held in [queue], to be run by the test in any order. */
    private fun held(queue: ArrayList<Runnable>, block: () -> Unit) {
        // Each task handed to the io scheduler is only queued. The finally block restores the
        // default handler even if block fails, so later tests run uploads normally.
        queue.clear(); RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { queue.add(it) } }
        try { block() } finally { RxJavaPlugins.setIoSchedulerHandler(null) }
    }

    @Test
    fun batchFailsOnUncompressedPictureThenNextAnswersInSelectionOrder() {
        savedLocalUser(); val a = web(); val io = ArrayList<Runnable>()
        val json = """{"func":"getImages","params":{"imgCount":"3",$up},"callback":"cb"}"""
        // gone.jpg is deleted after its Uri is built, so compressing it fails. The batch toasts
        // and hides the bar with one upload queued, and running that upload still sends no
        // callback.
        post(a.webView, json); held(io) { answer(a, pick("1.jpg", "gone.jpg").also { File(app.cacheDir, "gone.jpg").delete() }) }
        idleUntil(300) { false }
        assertEquals("图片上传失败" to View.GONE, ShadowToast.getTextOfLatestToast() to bar(a))
        io.single().run(); idleUntil(300) { false }
        assertEquals("", js(a))
        post(a.webView, json); held(io) { answer(a, pick("2.jpg", "3.jpg")) }
        // The second picture's upload finishes first, yet the answer must still list 2.jpg before
        // 3.jpg, the order they were picked.
        io[1].run(); idleUntil(300) { false }
        io[0].run(); uploaded(a, "cb")
        assertEquals(listOf("2.jpg", "3.jpg"), Regex("ossKey\":\"[^\"]+/([^\"]+)").findAll(js(a)).map { it.groupValues[1] }.toList())
        assertEquals(View.GONE, bar(a))
    }

    @Test
    fun openCameraPhotoIsCroppedAndUploaded() {
        savedLocalUser(); val a = web()
        post(a.webView, """{"func":"openCamera","params":{$up},"callback":"cam"}""")
        // No data intent: the photo reaches the bridge only through the bytes written to the
        // EXTRA_OUTPUT Uri, then goes through cropping and upload with the callback cam.
        answer(a, null, pic())
        run(a, MyUCropActivity::class.java, UCrop.REQUEST_CROP)
        uploaded(a, "cam")
    }

    @Test
    fun recgFaceCameraUploadsFaceOrHandlesRefusal() {
        savedLocalUser(); val a = web()
        val json = """{"func":"recgFaceCamera","params":{$up},"callback":"face"}"""
        // Camera permission is refused twice, once with a rationale shown and once without. A
        // result of -1 is PERMISSION_DENIED.
        for (rationale in listOf(true, false)) {
            shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(CAMERA, rationale)
            post(a.webView, json)
            val req = shadowOf(a).lastRequestedPermission
            a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, intArrayOf(-1))
            idleUntil(200) { false }
        }
        // After the two refusals the latest toast reports the refusal and the app details settings
        // screen has been started.
        assertEquals("拒绝权限申请", ShadowToast.getTextOfLatestToast())
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).nextStartedActivity.action)
        shadowOf(app).grantPermissions(CAMERA)
        post(a.webView, json)
        // With the camera granted, the face screen opens at request code 777. Its own camera
        // request is answered with picture bytes, and the face upload answers the callback face.
        run(a, FaceCertificateActivity::class.java, 777) { answer(it, null, pic()) }
        uploaded(a, "face")
    }

    /**
     * The answer expected for the fix and address that fix sets up.
     */
    private val LOC = "{\"latitude\":31.5,\"longitude\":121.25,\"locationName\":\"Campus Rd 1\"}"

    /**
     * Grants location, enables GPS with a last known fix at 31.5, 121.25, and makes the geocoder
     * find one address. A non-null error makes geocoding fail with it instead.
     */
    private fun fix(error: String? = null) {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.5; longitude = 121.25; time = 1 })
        GeoShadow.found = listOf(Address(Locale.CHINA).apply { setAddressLine(0, "Campus Rd 1") }); GeoShadow.error = error
    }

    @Test
    fun openSystemMapAnswersPickedLocation() {
        fix(); val a = web()
        post(a.webView, """{"func":"openSystemMap","params":{},"callback":"map"}""")
        // The map screen opens at request code 666, and confirming without moving returns the
        // preset fix and address.
        run(a, MapViewActivity::class.java, 666) { it.findViewById<Button>(R.id.btn_confirm).performClick() }
        assertEquals("map($LOC)", js(a))
    }

    @Test
    fun qrCodeOpensScannedUrlWithSavedParams() {
        shadowOf(app).grantPermissions(CAMERA); val a = web()
        post(a.webView, """{"func":"QRCode","params":{"a":"1","b":"2"},"callback":"qr"}""")
        val m = QRCodeWriter().encode("https://wap.campus-app.example/s?id=7", BarcodeFormat.QR_CODE, 200, 200)
        val qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        // -16777216 is opaque black and -1 is white in ARGB, so set bits of the QR matrix become
        // dark pixels on a white image.
        for (x in 0 until 200) for (y in 0 until 200) qr.setPixel(x, y, if (m[x, y]) -16777216 else -1)
        // The scanner screen opens at request code 1 and is given the QR picture through its
        // camera output.
        run(a, CaptureActivity::class.java, 1) { answer(it, null, pic(qr)) }
        // The scanned URL already has a query, so the saved params are appended as &a=1&b=2 in the
        // order they were sent.
        assertEquals("https://wap.campus-app.example/s?id=7&a=1&b=2", shadowOf(a).nextStartedActivity.getStringExtra("webUrl"))
    }

    @Test
    fun getLocationAnswersFixOrErrors() {
        fix(); val lm = app.getSystemService(LocationManager::class.java)
        // Removes the last known fix so the first request has nothing to answer with.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
        val m = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val x5 = m.findViewById<X5WebView>(R.id.webView)
        // No fix known yet: the page hears of it, and updates stop.
        post(x5, """{"func":"getLocation","params":{},"callback":"loc"}""")
        assertEquals("loc()" to true, page(x5).lastEvaluatedJavascript to shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty())
        fix()
        post(x5, """{"func":"getLocation","params":{},"callback":"loc"}""")
        assertEquals("loc($LOC)", page(x5).lastEvaluatedJavascript)
        // A geocoder error leads to a network toast instead of an answer.
        fix("offline"); post(x5, """{"func":"getLocation","params":{},"callback":"loc"}""")
        assertEquals("请检查是否网络是否正常", ShadowToast.getTextOfLatestToast())
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        // With both GPS and network providers disabled, the page gets an empty answer, loc().
        post(x5, """{"func":"getLocation","params":{},"callback":"loc"}""")
        assertEquals("loc()", page(x5).lastEvaluatedJavascript)
    }

    @Test
    fun setAlarmClockWritesEventOrToasts() {
        // The calendar query returns one calendar with _id 3, which the event is written to.
        shadowOf(app.contentResolver).setCursor(CalendarContract.Calendars.CONTENT_URI, org.robolectric.fakes.RoboCursor().apply { setColumnNames(listOf("_id")); setResults(arrayOf(arrayOf<Any>(3L))) })
        val a = web(); val json = """{"func":"setAlarmClock","params":{"taskTheme":"Exam","taskRemark":"Hall","taskPlace":"B2"}}"""
        shadowOf(app).grantPermissions(READ_CALENDAR)
        post(a.webView, json)
        // Writing asks for the write permission too; answered yes but still not held, nothing is written.
        val req = shadowOf(a).lastRequestedPermission
        assertEquals(listOf(WRITE_CALENDAR), req.requestedPermissions.toList())
        // 0 is PERMISSION_GRANTED.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, intArrayOf(0)); idleUntil(300) { false }
        assertEquals("没有权限", ShadowToast.getTextOfLatestToast())
        shadowOf(app).grantPermissions(WRITE_CALENDAR)
        // The clock's zone put at 15:00:30 today: an afternoon, half a minute from a minute's turn.
        val zone = java.util.TimeZone.getDefault()
        // 54,030,000 ms is 15:00:30. If UTC time of day is 10:00:00 (36,000,000 ms), the offset is
        // 18,030,000 ms and local time reads 15:00:30. The offset stays within -32,369,999 to
        // 54,030,000, which fits an Int.
        java.util.TimeZone.setDefault(java.util.SimpleTimeZone((54_030_000L - System.currentTimeMillis() % 86_400_000L).toInt(), "PM"))
        try {
            post(a.webView, json)
            assertEquals("日程写入成功", ShadowToast.getTextOfLatestToast())
            // Exactly two rows go into Events, destructured as the event itself and a daily one.
            val (ev, daily) = shadowOf(app.contentResolver).insertStatements.filter { it.uri == CalendarContract.Events.CONTENT_URI }.map { it.contentValues }.also { assertEquals(2, it.size) }
            // The event takes theme, remark and place as title, description and location, and
            // lasts 60,000 ms, one minute.
            assertEquals(listOf("Exam", "Hall", "B2", 60000L), listOf(ev.get("title"), ev.get("description"), ev.get("eventLocation"), ev.getAsLong("dtend") - ev.getAsLong("dtstart")))
            // Reads hour and minute of a row's start in the zone set above.
            val at = { v: android.content.ContentValues -> java.util.Calendar.getInstance().apply { timeInMillis = v.getAsLong("dtstart") }.let { listOf(it.get(java.util.Calendar.HOUR_OF_DAY), it.get(java.util.Calendar.MINUTE)) } }
            // Both rows must start at the same hour and minute.
            assertEquals(at(ev), at(daily))
            assertTrue(shadowOf(app.contentResolver).insertStatements.any { it.uri == CalendarContract.Reminders.CONTENT_URI })
        } finally { java.util.TimeZone.setDefault(zone) }
    }

    @Test
    fun textToSpeechSpeaksAndSystemShareOpensChooser() {
        val a = web()
        post(a.webView, """{"func":"TextToSpeech","params":{"gender":"female","text":"你好"}}""")
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Init status 0 is SUCCESS; speaking happens only after init reports it.
        tts.onInitListener.onInit(0)
        assertEquals("你好", tts.lastSpokenText)
        post(a.webView, """{"func":"systemShare","params":{"title":"T","desc":"D","url":"https://x.example/"}}""")
        // systemShare starts a chooser wrapping a send intent, with title as subject and desc plus
        // space plus url as text.
        val c = shadowOf(a).nextStartedActivity
        @Suppress("DEPRECATION") val send = c.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_CHOOSER, "T", "D https://x.example/"), listOf(c.action, send.getStringExtra(Intent.EXTRA_SUBJECT), send.getStringExtra(Intent.EXTRA_TEXT)))
    }

    @Test
    fun consultationWith7moorUrlStartsChat() {
        // The activity is only created, never started, so the web view is built outside a running
        // screen.
        val x5 = X5WebView(Robolectric.buildActivity(HomeActivity::class.java).get(), null)
        (page(x5).getJavascriptInterface("NativeApis") as app.jsbridge.NativeApis).lastOpenTime = 0
        // Here otherParams is percent-encoded and must be decoded before nickName can be read as
        // Ann.
        post(x5, """{"func":"consultation","params":{"navBarHidden":0,"url":"https://webchat.7moor.com/wapchat.html?accessId=AC1&clientId=C9&otherParams=%7B%22nickName%22%3A%22Ann%22%7D"}}""")
        assertEquals("initSdkChat accessId=AC1 name=Ann clientId=C9", ShadowLog.getLogsForTag("KfStartHelper").last().msg)
    }
}
