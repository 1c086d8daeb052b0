/*
 * HomeActivity hosts three tab fragments in a ViewPager driven by a bottom navigation bar: page 0
 * is MessageFragment, page 1 JSHomeFragment and page 2 MineFragment. Menu taps and page swipes
 * keep the pager page and the checked menu item in step, and repeated taps on the message or mine
 * tab reload that fragment at most once per 3000 ms. Sticky EventBus subscriptions, registered
 * after the adapter is built, push message text, reload requests and third-party launch requests
 * into the activity. Each tab tap and each onResume starts a background maintenance check that can
 * open DownTimeActvity and finish all activities, and onResume also applies any language switch
 * left pending in ApiClient. The nested Static class runs the same check but blocks, leaving its
 * result in a Bundle and ApiClient.inDowntime.
 */
package com.meltatec.school.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.meltatec.school.R
import com.meltatec.school.base.BaseActivity
import com.meltatec.school.broadcast.NetBroadcastReceiver
import com.meltatec.school.event.ThirdSelectEvent
import com.meltatec.school.fragment.JSHomeFragment
import com.meltatec.school.fragment.MessageFragment
import com.meltatec.school.fragment.MineFragment
import app.network.api.ApiClient
import app.util.ActivityManages
import com.meltatec.school.utlis.ActivityStarter
import app.util.AppInitializer
import com.meltatec.school.utlis.BottomAdapter
import app.util.CommonVar
import com.meltatec.school.utlis.GsonUtils
import com.meltatec.school.utlis.SPStaticUtils
import com.meltatec.school.utlis.loggerE
import kotlinx.android.synthetic.main.activity_home.*
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Page indices 0, 1 and 2 match both the menu item indices and the fragment order that
 * setUpViewPager adds to bottomAdapter.
 */
class HomeActivity : BaseActivity() {
    /**
     * Holds the page last reported by onPageSelected and is written only there.
     */
    private var selectPosition = 0
    private lateinit var bottomAdapter: BottomAdapter
    private var receiver: NetBroadcastReceiver? = null

    /**
     * Set to 0 until the message tab is tapped once. The first tap only arms it, so a
     * tap-to-reload happens from the second tap on.
     */
    private var isRefresh0: Int = 0
    /**
     * Works like isRefresh0, but for the mine tab at page 2.
     */
    private var isRefresh2: Int = 0

    /**
     * Holds the time in milliseconds of the last reload per tab and gates the 3000 ms throttle.
     * recentNow1 is stamped by the home branch, which starts no reload.
     */
    private var recentNow0: Long = 0
    private var recentNow1: Long = 0
    private var recentNow2: Long = 0

    /**
     * Assigned in addMessageBadge during initView, so setVisiBadge must not be called before
     * initView has run.
     */
    private lateinit var tvBadgeNumber: TextView

    var refreshIdentifier: String = ""

      /**
       * A value of "1" makes initView open the message page, and any other value opens the home
       * page.
       */
      private var pushType:String = "0"
      /**
       * This one Bundle is passed to every checkDowmTimeHome call and carries the downtime fields
       * into DownTimeActvity.
       */
      private var bundle = Bundle() //停机Bundle
    override fun initData() {

    }

    override fun setLayoutId(): Int = R.layout.activity_home

    /**
     * The order matters: the listener and badge come first, then the adapter is built before
     * EventBus registration, and the starting page is chosen last, once the page-change listener
     * can sync the menu.
     */
    override fun initView() {
        ApiClient.currentScreen = "home"
        // 使用图标原色，不做着色
        bottomNaView.itemIconTintList = null
        // Returning true marks the tapped item selected. Returning false, for an id not listed,
        // leaves the selection unchanged.
        bottomNaView.setOnNavigationItemSelectedListener {
            // 获取停机状态
            checkDowmTimeHome(bundle)
            // Example: a second message-tab tap at 10000 ms reloads and stores 10000. A tap at
            // 12500 ms is skipped (2500 ≤ 3000), and one at 13100 ms reloads again.
            val nowTime = System.currentTimeMillis()
            when (it.itemId) {
                R.id.item_home -> {
                    viewPager.currentItem = 1
                    if (nowTime - recentNow1 > 3000) {
                        recentNow1 = nowTime
                    }
                    return@setOnNavigationItemSelectedListener true
                }

                R.id.item_message -> {
                    viewPager.currentItem = 0
                    // The first tap on the tab only switches pages. Later taps reload it, subject
                    // to the 3 s gate.
                    if (isRefresh0 == 1) {
                        if (nowTime - recentNow0 > 3000) {
                            //3s内只能点击刷新1次
                            (bottomAdapter.getFragment(0) as MessageFragment).reload()
                            recentNow0 = nowTime
                        }
                    } else {
                        isRefresh0 = 1
                    }
                    return@setOnNavigationItemSelectedListener true
                }

                R.id.item_mine -> {
                    viewPager.currentItem = 2
                    if (isRefresh2 == 1) {
                        if (nowTime - recentNow2 > 3000) {
                            //3s内只能点击刷新1次
                            (bottomAdapter.getFragment(2) as MineFragment).reload()
                            recentNow2 = nowTime
                        }
                    } else {
                        isRefresh2 = 1
                    }
                    return@setOnNavigationItemSelectedListener true
                }
            }
            return@setOnNavigationItemSelectedListener false
        }

        // The badge view has to exist before any caller uses setVisiBadge.
        addMessageBadge()



        setUpViewPager(viewPager)
        // Registered once bottomAdapter is set: a pending sticky event is delivered at once.
        EventBus.getDefault().register(this)
        // The receiver kept here is the one onDestroy unregisters.
        setBreoadcast()

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(position: Int) {
            }

//            这个方法会在屏幕滚动过程中不断被调用
//            positionOffset 其实就是滑动的百分比(0~0.1~0.2~0.3.......~1)
//            postionOffsetPixels是滑动的像素
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            //该方法是滑动后才被调用,position为选中页的索引(只能是滑动后选中的fragment索引)
            override fun onPageSelected(position: Int) {
                // This relies on page index and menu index matching, so a swipe to page 2 checks
                // the mine item.
                val menuItem = bottomNaView.menu.getItem(position)
                menuItem.isChecked = true
                selectPosition = position
            }
        })
        // With only three pages, a limit of 3 keeps every created page attached while swiping
        // instead of destroying its view.
        viewPager.offscreenPageLimit = 3

            // This runs after the page-change listener is added, so the matching menu item is
            // checked as well.
            if (pushType=="1"){
                viewPager.setCurrentItem(0)
            }else{
                viewPager.setCurrentItem(1)
            }

    }

    /**
     * Only TAB_TITLE_1 is checked. When it is non-empty, all three titles are overwritten from
     * SPStaticUtils, even if TAB_TITLE_0 or TAB_TITLE_2 are empty.
     */
    fun navigationbarLanguage() {

        if (SPStaticUtils.getString(CommonVar.TAB_TITLE_1) != "") {
            bottomNaView.menu.getItem(0).title = SPStaticUtils.getString(CommonVar.TAB_TITLE_0)
            bottomNaView.menu.getItem(1).title = SPStaticUtils.getString(CommonVar.TAB_TITLE_1)
            bottomNaView.menu.getItem(2).title = SPStaticUtils.getString(CommonVar.TAB_TITLE_2)
        }

    }

    // 常见应用市场的包名
    private val storePackage = listOf(
        "com.xiaomi.market",
        "com.huawei.appmarket",

        "com.meizu.mstore",
        "com.oppo.market",
        "com.bbk.appstore",
        "com.android.vending",

        "com.wandoujia.phoenix2",
        "com.dragon.android.pandaspace",
        "com.pp.assistant",
        "com.sogou.androidtool",
        "com.sec.android.app.samsungapps",
        "com.lenovo.leos.appstore",
        "zte.com.market",
        "com.hiapk.marketpho",
        "com.yingyonghui.market",
        "com.mappn.gfan",
        "com.hiapk.marketpho",
        "cn.goapk.market",
        "com.yulong.android.coolmart",
        "com.coolapk.market",
        "com.gionee.aora.market",
        "com.tencent.android.qqdownloader",
        "com.qihoo.appstore",
        "com.baidu.appsearch"
    )
    /**
     * Installed packages are walked in the order the package manager returns them, and each is
     * checked against storePackage. The winner is therefore the first installed store in that
     * list, not the first entry in storePackage. If no store is installed, nothing opens.
     */
    fun openStoreDetail(context: Context, packageName: String) {
        val packageManager = context.packageManager// 初始化一个包管理器
        val packageInfos = packageManager.getInstalledPackages(0)// 通过包管理器获得系统所有已安装的包
        if (packageInfos != null) {
            for (packageInfo in packageInfos) {
                // The first installed store found opens its detail page, and only that one.
                for (marketPackage in storePackage) {
                    if (packageInfo.packageName == marketPackage) {
                        launchAppDetail(packageName, marketPackage)
                        return
                    }
                }
            }
        }
    }

    /**
     * Returns false for a null or empty name and when the lookup throws NameNotFoundException. The
     * GET_UNINSTALLED_PACKAGES flag also matches packages that were removed but kept their data.
     */
    fun isApkInstalled(context: Context, packageName: String?): Boolean {
        if (!TextUtils.isEmpty(packageName)) {
            val packageManager = context.packageManager// 获取packagemanager
            try {
                packageManager.getApplicationInfo(
                    packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES
                )// 通过包管理器查询是否安装了某个包
                return true
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        return false
    }

    fun launchAppDetail(appPkg: String, marketPkg: String?) {
        try {
            if (TextUtils.isEmpty(appPkg)
            ) return

            val uri = Uri.parse("market://details?id=$appPkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (!TextUtils.isEmpty(marketPkg)) intent.setPackage(marketPkg)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    /**
     * This assumes the navigation view's first child is its BottomNavigationMenuView and attaches
     * the inflated badge to menu item 0, the message tab.
     */
    private fun addMessageBadge() {

        val menu = bottomNaView.getChildAt(0) as BottomNavigationMenuView

        // 这一步可取出我们想要添加角标的Menu(也就是实现Button)
        val itemView = menu.getChildAt(0) as BottomNavigationItemView
        //显示消息的badgeView,直接加载我们设计好的布局
        val badge =
            LayoutInflater.from(this).inflate(R.layout.menu_badge_number, menu, false)

        // 得到添加布局中的控件, 进行具体的设置
        tvBadgeNumber = badge.findViewById<View>(R.id.tv_msg_count) as TextView

        // 将角标View添加进BottomNavigationItemView中
        itemView.addView(badge)

    }


    /**
     * The keyboard starts hidden and the window resizes when it appears, for the web fragments'
     * input fields.
     */
    @SuppressLint("InlinedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        );
    }

    /**
     * The EventBus check avoids unregistering twice. The receiver unregistered here is the one
     * registered in setBreoadcast.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        unregisterReceiver(receiver);
    }

    // 添加这个方法来拦截 Back 键
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // 如果按下的是 Back 键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回桌面，即退出用户的所有 Activity
            val homeIntent = Intent(Intent.ACTION_MAIN)
            // The launcher is brought forward and this activity is not finished, so Back leaves
            // the activity and task alive in the background.
            homeIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            homeIntent.addCategory(Intent.CATEGORY_HOME)
            // 启动 Home Activity
            startActivity(homeIntent)
            return true  // 表示已经处理了按键事件
        }

        // 对于其他按键，执行默认的行为
        return super.onKeyDown(keyCode, event)
    }

    /**
     * On each resume the steps run in this order: start a downtime check, refresh the titles,
     * reload the visible message or mine tab, then apply any pending language switch.
     */
    override fun onResume() {
        super.onResume()
        checkDowmTimeHome(bundle)

        // 刷新底部导航栏标题
        navigationbarLanguage()

        // Message is reloaded when it is checked. Mine is reloaded only when neither message nor
        // home is checked. The home tab is never reloaded here.
        bottomNaView.menu.getItem(0).run {
            if (this.isChecked) {
                (bottomAdapter.getFragment(0) as MessageFragment).reload()
            } else {
                bottomNaView.menu.getItem(1).run {
                    if (!this.isChecked) {
                        bottomNaView.menu.getItem(2).run {
                            if (this.isChecked) {
                                (bottomAdapter.getFragment(2) as MineFragment).reload()
                            }
                        }
                    }
                }
            }
        }

        switchOrgLang()
    }


    override fun onStop() {
        super.onStop()
    }

    /**
     * All three actions are network or Wi-Fi state broadcasts, and all go to one
     * NetBroadcastReceiver stored in receiver.
     */
    fun setBreoadcast() {
        receiver = NetBroadcastReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
        intentFilter.addAction("android.net.wifi.STATE_CHANGE")
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        registerReceiver(receiver, intentFilter)
    }


    /**
     * selectMessage(1) moves to the home page. The message and mine fragments then load the URLs
     * stored under WAP_MESSAGE and WAP_MY, and home reloads, so the pages pick up the new
     * language.
     */
    private fun switchOrgLang() {
        // This runs only when pendingLanguageSwitch is 1. Both are reset at the end, so each switch
        // is applied once.
        if (ApiClient.pendingLanguageSwitch == 1) {

            if (bottomAdapter.fragments != null) {
                selectMessage(1)
                (bottomAdapter.getFragment(0) as MessageFragment).loadUrl(SPStaticUtils.getString(CommonVar.WAP_MESSAGE))
                (bottomAdapter.getFragment(1) as JSHomeFragment).reload()
                (bottomAdapter.getFragment(2) as MineFragment).loadUrl(SPStaticUtils.getString(CommonVar.WAP_MY))
            }

            // "zh" maps to language 2, "en" to 1, and anything else, including an empty value, to
            // 0 (system).
            when (ApiClient.pendingLanguage) {
                "zh" -> {
                    toSetLanguage(2)
                    navigationbarLanguage()
                    SPStaticUtils.put(CommonVar.LANGUAGE, "chinese")
                }

                "en" -> {
                    toSetLanguage(1)
                    navigationbarLanguage()
                    SPStaticUtils.put(CommonVar.LANGUAGE, "english")
                }

                else -> {
                    toSetLanguage(0)
                    navigationbarLanguage()
                    SPStaticUtils.put(CommonVar.LANGUAGE, "system")
                }
            }
            ApiClient.pendingLanguage = ""
            ApiClient.pendingLanguageSwitch = 0
        }
    }

    /**
     * When the saved language differs from type, it is saved, applied and the app restarts. When
     * it already matches, it is only applied again with no restart.
     */
    private fun toSetLanguage(type: Int) {
        if (!AppInitializer.isLanguageSet(this, type)) {
            AppInitializer.saveLanguage(this, type)
            AppInitializer.applyLanguage(this, type)
            AppInitializer.restartApp(this)
        } else {
            AppInitializer.applyLanguage(this, type)
        }
    }
    /**
     * EventBus picks subscribers by parameter type, so every posted String reaches both this
     * method and reloadShownTab. Being sticky, the last String posted before registration is
     * delivered when register runs in initView.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun setRefreshMessage(mathJs: String) {
        bottomAdapter.fragments?.let {
            if (it.size > 0) {
                (bottomAdapter.fragments[0] as MessageFragment).setMessage(mathJs)
            }
        }
    }
    /**
     * An empty string is ignored. Any other string reloads the visible tab using the same rule as
     * onResume.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun reloadShownTab(event :String) {

        if(event != ""){

            bottomNaView.menu.getItem(0).run {
                if (this.isChecked) {
                    (bottomAdapter.getFragment(0) as MessageFragment).reload()
                } else {
                    bottomNaView.menu.getItem(1).run {
                        if (!this.isChecked) {
                            bottomNaView.menu.getItem(2).run {
                                if (this.isChecked) {
                                    (bottomAdapter.getFragment(2) as MineFragment).reload()
                                }
                            }
                        }
                    }
                }
            }

        }

    }
    /**
     * Sticky, so a ThirdSelectEvent posted before this activity registered is still handled on
     * registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun ThirdSelect(third: ThirdSelectEvent) {
        // The target's package name comes from ApiClient and is cleared after each event, so
        // every event needs it set again.
        if (isApkInstalled(this, ApiClient.packageName)){
            // The intent carries only a data URI and no component, so the system resolves which
            // app handles third.url.
            val intent = Intent()
            intent.data = Uri.parse(third.url)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } else{
            openStoreDetail(this, ApiClient.packageName)
        }
        ApiClient.packageName = ""
    }

    /**
     * Badges are updated only when exactly three fragments are present. Any other count, or a null
     * list, leaves them untouched.
     */
    fun setNetworkBadge(state: Int) {
        bottomAdapter.fragments?.let {
            if (it.size == 3) {
                (bottomAdapter.fragments[0] as MessageFragment).setBadge(state)
                (bottomAdapter.fragments[1] as JSHomeFragment).setBadge(state)
                (bottomAdapter.fragments[2] as MineFragment).setBadge(state)
            }
        }
    }

    fun selectMessage(position: Int) {
        viewPager.currentItem = position
    }

    /**
     * Examples: 5 shows "5", 150 shows "99+", and 0 or a negative number hides the badge.
     */
    fun setVisiBadge(number: Int) {
        if (number > 0) {
            if (number > 99) {
                tvBadgeNumber.text = "99+"
            } else {
                tvBadgeNumber.text = "$number"
            }
            tvBadgeNumber.visibility = View.VISIBLE
        } else {
            tvBadgeNumber.visibility = View.GONE
        }
    }



    /**
     * The order of addFragment calls fixes the page indices that the menu handling and every
     * getFragment cast depend on.
     */
    fun setUpViewPager(viewPager: ViewPager) {
        bottomAdapter = BottomAdapter(supportFragmentManager)
        bottomAdapter.addFragment(MessageFragment().setHomeActivity(this))
        bottomAdapter.addFragment(JSHomeFragment().setHomeActivity(this))
        bottomAdapter.addFragment(MineFragment().setHomeActivity(this))
        viewPager.adapter = bottomAdapter
    }

    /**
     * 检查停机状态，停机中则打开停机页
     */
    fun checkDowmTimeHome(bundle: Bundle) {
        // Each call starts a new thread with its own OkHttpClient, and the caller never waits. Any
        // reply code other than "1000" leads to a second request for the maintenance page data.
        Thread {
            try {
                //停机状态码检测
                val code = GsonUtils.toJsonObject((OkHttpClient().newCall(
                    Request.Builder().url("https://appconfig.example/api/fetch_all_configs?appName=maintain_status&env=prod").build()
                ).execute()).body()!!.string()).getString("code")

                "停机校验状态码:${code}".loggerE()

                // With "1000" the thread ends without touching ApiClient.inDowntime.
                if (code=="1000"){
                    return@Thread
                }else{
                    try {
                        val data = (OkHttpClient().newCall(
                            Request.Builder().url("https://appconfig.example/api/fetch_all_app_address?appName=maintain_page&env=${ApiClient.profileName}").build()
                        ).execute()).body()!!.string()
                            .replace("\r\n\t","").replace("\t","").replace("\r","").replace("\n","").replace("\r\n","").replace("\\s".toRegex(),"")
                        "停机数据:$data".loggerE()
                        // Each field is parsed from the full text again. A missing key throws, and
                        // the outer catch logs it.
                        val isUpdate = GsonUtils.toJsonObject(data).getString("isupdate")
                        val times = GsonUtils.toJsonObject(data).getString("times")
                        val date = GsonUtils.toJsonObject(data).getString("date")
                        val entimes = GsonUtils.toJsonObject(data).getString("entimes")
                        val endate = GsonUtils.toJsonObject(data).getString("endate")
                        "停机数据:$code$isUpdate$times$date$entimes$endate".loggerE()
                        // Only "yes" opens the downtime page. The bundle is the activity's shared
                        // field, so values from an earlier call stay in it and get overwritten
                        // here, one check thread at a time.
                        if (isUpdate=="yes") synchronized(bundle) {
                            bundle.putString("times",times)
                            bundle.putString("date",date)
                            bundle.putString("entimes",entimes)
                            bundle.putString("endate",endate)
                            // DownTimeActvity is started before finishAllActivity, so the downtime
                            // page is launched as the rest of the stack is closed.
                            ActivityStarter.startActivity(
                                this@HomeActivity,
                                DownTimeActvity::class.java,
                                bundle
                            )
                            ActivityManages.getOrCreateInstance().finishAllActivity()
                            return@Thread
                        }else{
                            // Any value other than "yes" clears the downtime flag. A failed
                            // request leaves it unchanged.
                            ApiClient.inDowntime = 0
                        }
                    }catch (e:Exception){
                        // Errors in the second request are only logged, so the app keeps running
                        // and the flag keeps its earlier value.
                        e.printStackTrace()
                        "停机服务异常访问：$e".loggerE()
                    }

                }

            }catch (e:Exception){
                e.printStackTrace()
                "停机服务异常访问：$e".loggerE()
            }
        }.start()
    }

    /**
     * This holder lets other code run the downtime check without a HomeActivity instance.
     */
    class Static {
        companion object {
            /**
             * 检查停机状态
             */
            fun checkDowmTime(bundle: Bundle){
                // The caller blocks until the requests finish or fail, so the bundle and
                // inDowntime are final when this returns.
                val thread = Thread(ConfigCheckTask(bundle))
                thread.start()
                thread.join() // 等待线程完成
            }

            /**
             * This is the blocking counterpart of checkDowmTimeHome: the same requests and
             * parsing, but it fills the Bundle and sets the flag instead of starting an activity.
             */
            class ConfigCheckTask(private val bundle: Bundle):Runnable {
                override fun run() {
                    try {
                        //停机状态码检测
                        val code = GsonUtils.toJsonObject((OkHttpClient().newCall(
                            Request.Builder().url("https://appconfig.example/api/fetch_all_configs?appName=maintain_status&env=prod").build()
                        ).execute()).body()!!.string()).getString("code")

                        "停机校验状态码:${code}".loggerE()

                        // With "1000" the bundle stays empty and inDowntime keeps its earlier
                        // value.
                        if (code=="1000"){
                            return
                        }else{
                            try {
                                val data = (OkHttpClient().newCall(
                                    Request.Builder().url("https://appconfig.example/api/fetch_all_app_address?appName=maintain_page&env=${ApiClient.profileName}").build()
                                ).execute()).body()!!.string()
                                    .replace("\r\n\t","").replace("\t","").replace("\r","").replace("\n","").replace("\r\n","")
                                "停机数据:$data".loggerE()
                                // Each getString call reparses data. A missing key throws and
                                // falls through to the catch below.
                                val isUpdate = GsonUtils.toJsonObject(data).getString("isupdate")
                                val times = GsonUtils.toJsonObject(data).getString("times")
                                val date = GsonUtils.toJsonObject(data).getString("date")
                                val entimes = GsonUtils.toJsonObject(data).getString("entimes")
                                val endate = GsonUtils.toJsonObject(data).getString("endate")
                                "停机数据：$code$isUpdate$times$date$entimes$endate".loggerE()
                                if (isUpdate=="yes"){
                                    bundle.putString("times",times)
                                    bundle.putString("date",date)
                                    bundle.putString("entimes",entimes)
                                    bundle.putString("endate",endate)
                                    // An inDowntime of 1 together with the filled bundle is the
                                    // result the caller reads after join().
                                    ApiClient.inDowntime = 1
                                    return
                                }else{
                                    // Set to 0 only when the page data says something other than
                                    // "yes".
                                    ApiClient.inDowntime = 0
                                }
                            }catch (e:Exception){
                                e.printStackTrace()
                                "停机服务异常访问：$e".loggerE()
                            }

                        }

                    }catch (e:Exception){
                        e.printStackTrace()
                        "停机服务异常访问：$e".loggerE()
                    }
                }

            }
        }
    }

}
