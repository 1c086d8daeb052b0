/*
 * Tests picture and location helpers. PhotoSelectActivity's album flow goes from the gallery
 * result to compression into the Luban folder (or no compression), then the Base64 text in SpUtils
 * "base64", a toast and finishing. Other tests cover GlideEngineModel's path, Base64 and
 * compression helpers, and WebviewSavePictureUtils saving from a data URI, a URL or nothing. They
 * also cover GoogleLocationUtil's reverse geocoding and ActivityManages closing the screens it
 * tracks. GeoShadow's companion fields are static state shared by every Geocoder, so a test sets
 * them before geocoding. Outputs are counted in external storage folders, so the assertions expect
 * those folders to start empty.
 */
package com.meltatec.school

import android.app.Activity
import android.content.Intent
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.util.Base64
import app.network.api.ApiClient
import app.util.ActivityManages
import app.util.GoogleLocationUtil
import app.util.SpUtils
import app.util.WebviewSavePictureUtils
import com.meltatec.school.activity.PhotoSelectActivity
import com.meltatec.school.model.GlideEngineModel
import com.meltatec.school.model.GoogleMapInfoLocationModel
import com.meltatec.school.networks.HashMapNull
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Implementation
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Locale
import java.util.Random

/** Geocoder answers for a test (Robolectric's own are per instance; the app makes a new Geocoder each time). */
@Implements(Geocoder::class)
class GeoShadow {
    /**
     * A non-null error makes every lookup throw an IOException with that message; otherwise found
     * is returned, and null stands for no match.
     */
    companion object { var found: List<Address>? = listOf(); var error: String? = null }
    /**
     * The result count n is ignored; the whole found list is returned.
     */
    @Implementation fun getFromLocation(la: Double, lo: Double, n: Int): List<Address>? = error?.let { throw java.io.IOException(it) } ?: found
}

/** Each test has its own data dir; FileProvider keeps the first test's roots in a static cache. */

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [GeoShadow::class])
class PicturesTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val ext get() = Environment.getExternalStorageDirectory()
    /**
     * Runs queued main-looper work, which the album and save flows finish on.
     */
    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    /** A noisy picture (does not shrink below Luban's ignore sizes). */
    private fun noisy(name: String) = File(app.cacheDir, name).apply {
        // A fixed seed gives the same pixels on every run; ORing in the top byte makes every pixel
        // opaque, and random pixels keep the PNG large.
        val r = Random(1); val b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        for (x in 0 until 300) for (y in 0 until 300) b.setPixel(x, y, r.nextInt() or -16777216)
        outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    private fun b64(f: File) = Base64.encodeToString(f.readBytes(), Base64.DEFAULT)
    /**
     * Building the activity starts the gallery request at once; the result is fed back to that
     * same intent, and the looper is idled so compression and saving finish before the caller
     * asserts.
     */
    private fun album(result: Int, data: Intent?): Activity {
        val a = Robolectric.buildActivity(PhotoSelectActivity::class.java).setup().get()
        val r = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, r.intent.action)
        shadowOf(a).receiveResult(r.intent, result, data); idle()
        return a
    }

    @Test
    fun albumPickIsCompressedSavedAndCloses() {
        val a = album(Activity.RESULT_OK, Intent().setData(Uri.fromFile(noisy("p.png"))))
        // Exactly one compressed file appears, and its Base64 is both stored and appended to the
        // success toast.
        val out = File(ext, "Luban").listFiles()!!.single()
        assertEquals(b64(out), SpUtils.getString("base64"))
        assertEquals("压缩成功" + b64(out), ShadowToast.getTextOfLatestToast())
        assertTrue(a.isFinishing)
    }

    @Test
    fun albumCancelChangesNothingAndGifStaysUncompressed() {
        // A cancelled pick leaves the screen open and stores nothing.
        assertFalse(album(Activity.RESULT_CANCELED, null).isFinishing)
        assertEquals("", SpUtils.getString("base64"))
        val gif = noisy("g.gif")
        album(Activity.RESULT_OK, Intent().setData(Uri.fromFile(gif)))
        // A GIF is stored byte for byte, so it skipped compression.
        assertEquals(b64(gif), SpUtils.getString("base64"))
        // Newer download ids: a path ("raw:") is read as it is; an id that finds no picture fails and closes.
        val d = "com.android.providers.downloads.documents"
        // DocumentsContract only treats a URI as a document URI when a provider for its authority
        // resolves, so one is registered for the downloads authority.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(DocumentsContract.PROVIDER_INTERFACE),
            ResolveInfo().apply { providerInfo = ProviderInfo().apply { authority = d; packageName = "d"; name = "d" } })
        // Cleared so the next assertion shows this pick's own result.
        SpUtils.putString("base64", "")
        album(Activity.RESULT_OK, Intent().setData(DocumentsContract.buildDocumentUri(d, "raw:" + gif.path)))
        assertEquals(b64(gif), SpUtils.getString("base64"))
        // A download id that maps to no file shows the failure toast and still closes the screen,
        // and no compressed file was written.
        val none = album(Activity.RESULT_OK, Intent().setData(DocumentsContract.buildDocumentUri(d, "msf:12")))
        assertEquals("压缩失败" to true, ShadowToast.getTextOfLatestToast() to none.isFinishing)
        assertNull(File(ext, "Luban").listFiles()?.firstOrNull())
    }

    @Test
    fun engineRealPathsBase64AndLuban() {
        val c = Uri.parse("content://com.example.gallery/images/5")
        // The cursor serves the _data column for the content URI, which is how a content URI
        // resolves to a path.
        shadowOf(app.contentResolver).setCursor(c, RoboCursor().apply { setColumnNames(listOf("_data")); setResults(arrayOf(arrayOf<Any>("/sdcard/DCIM/a.jpg"))) })
        assertEquals(listOf("/sdcard/b.jpg", "/sdcard/c.jpg", "/sdcard/DCIM/a.jpg"),
            listOf("file:///sdcard/b.jpg", "/sdcard/c.jpg", c.toString()).map { GlideEngineModel.getRealFilePath(app, Uri.parse(it)) })
        val lost = Uri.parse("content://media/external/images/media/x.jpg")
        // With no cursor for the URI, the path falls back to the same file name in the app's
        // external Pictures folder, until that name exists in the public Pictures folder, which is
        // then returned.
        assertEquals(File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "x.jpg").path, GlideEngineModel.getRealFilePath(app, lost))
        val pub = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }, "x.jpg").apply { writeText("x") }
        assertEquals(pub.path, GlideEngineModel.getRealFilePath(app, lost))
        // Both an empty path and a missing file give null.
        assertNull(GlideEngineModel.imageToBase64("") ?: GlideEngineModel.imageToBase64("/nowhere/x.jpg"))
        GlideEngineModel.LUban(app, noisy("big.png").path)
        idle()
        val jpeg = Base64.decode(SpUtils.getString("base64"), Base64.DEFAULT)
        // LUban stores a JPEG, which starts with the bytes FF D8.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), jpeg.take(2))
    }

    @Test
    fun savePictureFromDataUriOrHttpOrFails() {
        val png = noisy("s.png").readBytes()
        // The data URI's Base64 is decoded and written once into the save folder, byte for byte.
        WebviewSavePictureUtils.saveImageFromUrl("data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP))
        idle(); val saved = File(ext, "示例图片").listFiles()!!.single()
        assertArrayEquals(png, saved.readBytes())
        // A media-scanner broadcast is sent for the saved file.
        assertEquals(Uri.fromFile(saved), shadowOf(app).broadcastIntents.last { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }.data)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        val part = MultipartBody.Part.createFormData("multipartFile", "q.png", RequestBody.create(MediaType.parse("image/png"), png))
        // Uploads the picture through ApiClient to get a URL for it; saving that URL adds a second
        // file.
        val up = ApiClient.getInstance().service.uploadImage("en", "Bearer " + token().access_token, "https://upload.campus-app.example/up", part, object : HashMapNull() {}).blockingFirst()
        Thread.sleep(5); WebviewSavePictureUtils.saveImageFromUrl(up.datas.ossUrl)
        assertEquals(2, File(ext, "示例图片").listFiles()!!.size)
        // A null URL ends with the failure toast.
        WebviewSavePictureUtils.saveImageFromUrl(null); idle()
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun googleMapReverseGeocodes() {
        GeoShadow.found = listOf(Address(Locale.CHINA).apply { countryName = "China"; adminArea = "SH"; locality = "Shanghai"; subLocality = "Pudong"; featureName = "Gate 2" })
        GoogleLocationUtil().map(Location("gps").apply { latitude = 31.2; longitude = 121.5 })
        // The address is the parts joined with no separator in the order country, admin area,
        // locality, sub-locality, feature; the country is also kept on its own.
        assertEquals("China" to "ChinaSHShanghaiPudongGate 2", GoogleMapInfoLocationModel.country to GoogleMapInfoLocationModel.address)
        GeoShadow.found = null // no match: the earlier address stays
        GoogleLocationUtil().map(Location("gps"))
        assertEquals("ChinaSHShanghaiPudongGate 2", GoogleMapInfoLocationModel.address)
    }

    @Test
    fun activityManagesFinishesRegisteredScreens() {
        // The same manager instance is shared, and each PhotoSelectActivity built here is tracked
        // by it.
        val m = ActivityManages.getOrCreateInstance()
        fun screen() = Robolectric.buildActivity(PhotoSelectActivity::class.java).setup().get()
        val old = listOf(screen(), screen())
        m.finishAllActivity()
        assertTrue(old.all { it.isFinishing })
        val now = listOf(screen(), screen(), screen())
        // Of the three screens, only the last one built is left open.
        m.finishAllActivitiesExceptNewest()
        assertEquals(listOf(true, true, false), now.map { it.isFinishing })
    }
}
