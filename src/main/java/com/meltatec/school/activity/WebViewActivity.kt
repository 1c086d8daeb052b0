/*
 * Hosts one X5WebView page under a title bar set up from intent extras (title, exit button, RGB
 * colours), then loads webUrl. The menu lists come in through the mutable getters; the
 * right-corner menu shows titles, and onMenuItem maps a tapped index onto navKeys and webStrings.
 * Results from crop, face, location and QR screens arrive in onActivityResult: images go to
 * upload, a location goes to the page's callback, and a scanned URL opens a new WebViewActivity.
 * onResume runs a script another page left in ApiClient, and text-to-speech is made on first use
 * and shut down on destroy.
 */
package com.meltatec.school.activity

import android.content.Intent
import android.graphics.Color
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.TextView
import app.network.api.ApiClient
import app.util.CommonVar
import app.util.JsonUtils
import app.util.SpUtils
import com.meltatec.school.R
import com.meltatec.school.base.BaseActivity
import com.meltatec.school.model.WebModel
import com.meltatec.school.view.CrowView
import com.meltatec.school.view.RightCornerView
import com.meltatec.school.view.X5WebView
import com.yalantis.ucrop.UCrop

/**
 * A web page with a title bar; the page drives it through the bridge.
 */
class WebViewActivity : BaseActivity() {
    lateinit var webView: X5WebView
    /**
     * Menu titles, matched by index with navKeys; getTitles hands out this same list, so it is
     * filled from outside.
     */
    private val titles = mutableListOf<String>()
    private val navKeys = mutableListOf<String>()
    /**
     * Menu scripts, offset by two: menu index i runs webStrings[i - 2], so indexes 0 and 1 never
     * reach a script.
     */
    private val webStrings = mutableListOf<String>()
    private var refreshId = ""
    private var tts: TextToSpeech? = null

    override fun setLayoutId(): Int = R.layout.activity_web_view

    override fun initView() {
        webView = findViewById(R.id.webView)
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        val btnBack = findViewById<TextView>(R.id.btn_back)
        val ivBack = findViewById<CrowView>(R.id.iv_back)
        val awTvRight = findViewById<RightCornerView>(R.id.aw_tv_right)
        ivBack.setOnItemSelectListener { goBack() }
        btnBack.setOnClickListener { finish() }
        awTvRight.setOnClickListener { awTvRight.showMenu(titles) { onMenuItem(it) } }
        val title = intent.getStringExtra("title")
        // Without a title extra the view fills tvTitle from each page's title; a given title stays
        // fixed.
        if (title.isNullOrEmpty()) webView.setTvTitle(tvTitle) else tvTitle.text = title
        if (intent.getStringExtra("needExitBtn") == "1") btnBack.visibility = View.VISIBLE
        intent.getStringExtra("titleRGB")?.let {
            // Colours arrive as "r,g,b" strings, such as "255,128,0".
            val color = rgb(it)
            tvTitle.setTextColor(color)
            btnBack.setTextColor(color)
        }
        intent.getStringExtra("bgRGB")?.let {
            val color = rgb(it)
            window.statusBarColor = color
            for (v in listOf<View>(ivBack, btnBack, tvTitle, awTvRight, findViewById(R.id.view3))) v.setBackgroundColor(color)
        }
    }

    override fun initData() {
        intent.getStringExtra("webUrl")?.let { webView.loadUrl(it) }
    }

    private fun rgb(s: String): Int {
        // "255, 128, 0" trims and parses to [255, 128, 0]; fewer than three parts or a non-number
        // part throws.
        val c = s.split(",").map { it.trim().toInt() }
        return Color.rgb(c[0], c[1], c[2])
    }

    private fun onMenuItem(i: Int) {
        // An index past navKeys gives null and falls to the script branch. For example, i = 3 with
        // navKeys [nav_exit, nav_refresh, a, b] gives "b", which runs webStrings[1].
        when (navKeys.getOrNull(i)) {
            "nav_exit" -> finish()
            "nav_refresh" -> webView.reload()
            else -> webStrings.getOrNull(i - 2)?.let { webView.evaluateJavascript(it) { } }
        }
    }

    private fun goBack() {
        // Steps back through web history first, and leaves the screen only when there is none.
        if (webView.canGoBack()) webView.goBack() else finish()
    }

    override fun onBackPressed() {
        goBack()
    }

    override fun onResume() {
        super.onResume()
        // passPramToLastView: the page above left a script for this page
        if (ApiClient.lastViewJSPending == 1) {
            webView.evaluateJavascript(ApiClient.lastViewJS) { }
            ApiClient.lastViewJSPending = 0
        }
    }

    fun getTitles(): MutableList<String> = titles

    fun getNavKeys(): MutableList<String> = navKeys

    fun getWebStrings(): MutableList<String> = webStrings

    fun setRefreshIdentifier(id: String) {
        refreshId = id
    }

    fun speak(gender: String, text: String) {
        val say = { t: TextToSpeech ->
            t.setPitch(if (gender == "male") 0.8f else 1.2f)
            t.speak(text, TextToSpeech.QUEUE_FLUSH, null, "speak")
        }
        val t = tts
        // The engine starts asynchronously, so the first call creates it and speaks from the init
        // listener once it reports SUCCESS. Later calls reuse it. Pitch is 0.8 for "male" and 1.2
        // for anything else.
        if (t != null) say(t) else tts = TextToSpeech(this) { if (it == TextToSpeech.SUCCESS) tts?.let(say) }
    }

    fun share(title: String?, desc: String?, url: String?, icon: String?) {
        val send = Intent(Intent.ACTION_SEND)
        send.type = "text/plain"
        send.putExtra(Intent.EXTRA_SUBJECT, title)
        // Joins desc and url with a space and skips nulls: desc "A" with url null gives "A".
        send.putExtra(Intent.EXTRA_TEXT, listOfNotNull(desc, url).joinToString(" "))
        startActivity(Intent.createChooser(send, title))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled screen or a missing data intent is ignored for every request code.
        if (resultCode != RESULT_OK || data == null) return
        when (requestCode) {
            UCrop.REQUEST_CROP -> UCrop.getOutput(data)?.path?.let { upload(it, ApiClient.cropCallback) }
            777 -> data.getStringExtra("path")?.let { upload(it, ApiClient.faceCallback) }
            // With callback "onLoc", this runs onLoc(<location as JSON>) in the page.
            666 -> webView.evaluateJavascript(data.getStringExtra("callback") + "(" + JsonUtils.toJson(data.getSerializableExtra("location")) + ")") { }
            1 -> data.getStringExtra("result")?.let { url ->
                val joined = url + (if (url.contains("?")) "&" else "?") + SpUtils.getString(CommonVar.QR_PARAMS)
                startActivity(Intent(this, WebViewActivity::class.java).putExtra("webUrl", joined))
            }
        }
    }

    // 裁剪或人脸照片压缩后上传，结果交给页面保存的回调
    private fun upload(path: String, callback: String) {
        val model = WebModel()
        model.callback = callback
        model.params = WebModel.ParamsBean()
        model.params.uploadImgUrl = ApiClient.uploadImgUrl
        // PhotoSelectActivity.photoselect compresses the file and receives webView along with the
        // model that carries the callback and upload URL.
        PhotoSelectActivity.photoselect.compressImages(this, arrayListOf(path), webView, model)
    }

    override fun onDestroy() {
        // Frees the speech engine if one was made.
        tts?.shutdown()
        super.onDestroy()
    }
}
