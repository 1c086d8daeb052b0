/*
 * Runs the first-launch guide: four inflated pages in a ViewPager, with a privacy consent dialog
 * shown on top. initView fills views with the pages in order. initData hands them to
 * GuidePagerAdapter, opens the consent dialog and wires every skip and start button to onClick.
 * Declining consent leads to a second dialog, whose confirm reopens the first and whose cancel
 * kills the process. Any skip or start button marks the first run done and opens LoginActivity or
 * MainActivity according to the stored login flag.
 */
package com.meltatec.school.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import app.lib.core.adapter.GuidePagerAdapter
import app.network.api.ApiClient
import app.util.ActivityUtils
import app.util.CommonVar
import app.util.LanguageUtils
import app.util.SpUtils
import app.util.StringUtils
import app.lib.core.util.dialog.DialogHelper
import com.meltatec.school.MainActivity
import com.meltatec.school.R
import com.meltatec.school.base.BaseActivity
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_guide.*
import kotlinx.android.synthetic.main.guide_pages_1.view.*
import kotlinx.android.synthetic.main.guide_pages_2.view.*
import kotlinx.android.synthetic.main.guide_pages_3.view.*
import kotlinx.android.synthetic.main.guide_pages_4.view.*
import java.util.ArrayList

class GuideActivity : BaseActivity(), View.OnClickListener {

    /**
     * Filled by initView and indexed 0 to 3 by initData, so it must hold exactly these four pages,
     * in order, before initData runs.
     */
    var views = ArrayList<View>()

    override fun setLayoutId() = R.layout.activity_guide


    override fun onCreate(savedInstanceState: Bundle?) {
        setFullScreen(true)
        super.onCreate(savedInstanceState)
    }

    @SuppressLint("CheckResult")
    override fun initView() {
        val inflater = LayoutInflater.from(this)
        //把 .xml 中的文件装载进值 View 中
        val v1 = inflater.inflate(R.layout.guide_pages_1, null)
        val v2 = inflater.inflate(R.layout.guide_pages_2, null)
        val v3 = inflater.inflate(R.layout.guide_pages_3, null)
        val v4 = inflater.inflate(R.layout.guide_pages_4, null)
        // fromArray emits synchronously in argument order, so views already holds v1 to v4 when
        // subscribe returns.
        Observable.fromArray(v1, v2, v3, v4)
            .subscribe { views.add(it) }
    }

    //处理各个控件的事件
    override fun initData() {
        /**
         * 确认申明
         */
        showServiceDialog()
        /**
         * 初始化引导页面
         */
        viewPager.adapter = GuidePagerAdapter(views, this)
        viewPager.addOnPageChangeListener(GuidePageChangeListener())
        //给所有可以点击的控件添加监听事件
        stb_skip.setOnClickListener(this)
        stb_now.setOnClickListener(this)
        // Each page has its own skip button. All of them, like stb_skip and stb_now, lead to the
        // same branch in onClick.
        views[0].stb_skip1.setOnClickListener(this)
        views[1].stb_skip2.setOnClickListener(this)
        views[2].stb_skip3.setOnClickListener(this)
        views[3].stb_skip4.setOnClickListener(this)
        views[3].stb_now.setOnClickListener(this)
    }

    private fun showSecondDialog() {
        val title = resources.getString(R.string.dialog_notAgreetitle)
        val message = resources.getString(R.string.dialog_notAgree)
        val yes = resources.getString(R.string.dialog_notAgreeyesbutton)
        val no = resources.getString(R.string.dialog_notAgreenobutton)
        DialogHelper().showDialog(this, title, message, yes, no,object :DialogHelper.DialogListener{
            override fun onConfirm() {
                // Confirming here reopens the consent dialog rather than accepting.
                showServiceDialog()
            }
            override fun onCancel() {
                // Declining twice ends the process at once, without finishing activities.
                android.os.Process.killProcess(android.os.Process.myPid())

            }
        })

    }

    /**
     * 隐私协议
     */
    private fun showServiceDialog() {
        val title = resources.getString(R.string.dialog_title)
        val message = getLoginAgreeString()
        val yes = resources.getString(R.string.dialog_yesbutton)
        val no = resources.getString(R.string.dialog_nobutton)
        DialogHelper().showDialog(this, title, message, yes, no,object :DialogHelper.DialogListener{
            override fun onConfirm() {
                // Agreeing only shows a toast; no consent flag is written here.
                Toast.makeText(this@GuideActivity, R.string.dialog_agreetext, Toast.LENGTH_LONG).show()
            }

            override fun onCancel() {
                showSecondDialog()
            }

        })
    }
    private fun getLoginAgreeString(): SpannableStringBuilder {
        val dialogMessage: String = resources.getString(R.string.dialog_message)


        // A stored "morelang" value is used as it is. Only when it is empty is it derived from the
        // device locale: a code containing "zh" gives chinese, anything else english.
        var language = SpUtils.getString("morelang")


        if (StringUtils.isEmpty(language)) {
            var lang = LanguageUtils.getLanguage(this)
            language = if (lang.contains("zh")) {
                "chinese"
            } else {
                "english"
            }
        }
        val basessURL = ApiClient.ucUrl

        val agreementBundle = Bundle()
        var privacyBundle = Bundle()

        // Any language other than chinese, including values that are neither, gets the en_US
        // pages.
        if ("chinese".equals(language)) {
            agreementBundle.putString("webUrl", "${basessURL}agreement.html?lang=zh_CN ")
            privacyBundle.putString("webUrl", "${basessURL}privacyPolicy.html?lang=zh_CN ")
        } else {
            agreementBundle.putString("webUrl", "${basessURL}agreement.html?lang=en_US ")
            privacyBundle.putString("webUrl", "${basessURL}privacyPolicy.html?lang=en_US ")
        }
        val ssb = SpannableStringBuilder()
        ssb.append(dialogMessage)
        val agreementSpan = object : ClickableSpan() {
            override fun onClick(widget: View) { //设置点击事件
                ActivityUtils.startActivityWithExtras(this@GuideActivity, WebViewActivity::class.java, agreementBundle)
            }
        }
        // Character offsets into dialog_message, end exclusive: the Chinese agreement link covers
        // 55 to 65 (11 characters) and the privacy link 67 to 77. They must match the text of the
        // resource in use, since setSpan throws if an end passes the message length.
        var agreementStart = 55
        var agreementEnd = 66
        var privacyStart = 67
        var privacyEnd = 78
        // Only an exact "english" switches the offsets, so a stored value that is neither keeps
        // the Chinese offsets with the English URLs.
        if ("english".equals(language)) {//英文版协议
            agreementStart = 144
            agreementEnd = 174
            privacyStart = 178
            privacyEnd = 206
        }
        // Each link gets two spans over the same range: a ClickableSpan that opens WebViewActivity
        // with its webUrl bundle, and a colour span.
        ssb.setSpan(agreementSpan, agreementStart, agreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) //设置前景色
        ssb.setSpan(
            ForegroundColorSpan(Color.parseColor("#580EFF")), agreementStart, agreementEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ssb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) { //设置点击事件
                ActivityUtils.startActivityWithExtras(this@GuideActivity, WebViewActivity::class.java, privacyBundle)
            }
        }, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        ssb.setSpan(
            ForegroundColorSpan(Color.parseColor("#580EFF")), privacyStart, privacyEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )


        return ssb

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.stb_skip,
            R.id.stb_skip1,
            R.id.stb_skip2,
            R.id.stb_skip3,
            R.id.stb_skip4,
            R.id.stb_now -> {
                // Every guide button records that the first run is done before leaving.
                SpUtils.putBoolean(CommonVar.IS_FIRST_RUN, false)
                if (!SpUtils.getBoolean(CommonVar.IS_LOGIN, false)){
                    openActivity(this,LoginActivity::class.java)
                }else{
                    openActivity(this,MainActivity::class.java)
                }
                // Finishing removes the guide, so going back from the next screen does not return
                // here.
                finish()
            }

        }

    }

    /**
     * 页面切换的监听器，各回调目前均未做处理
     */
    internal class GuidePageChangeListener : ViewPager.OnPageChangeListener {

        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {

        }

        override fun onPageSelected(position: Int) {
        }

    }
}
