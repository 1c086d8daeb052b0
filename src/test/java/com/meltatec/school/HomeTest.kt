/*
 * Drives HomeActivity under Robolectric and checks how its bottom navigation, view pager and three
 * web tab fragments react. It covers nav clicks and swipes, page bridge calls, resume after
 * another screen changed settings, connectivity broadcasts, the back key and a maintenance flag.
 * Each test calls home() first, because the user and the three tab URLs must be in SpUtils before
 * the activity is built. The tab<T>() and nav helpers then reach into that built activity. Page
 * calls are JSON strings with func, params and an optional callback. Their effects are read back
 * from the web view shadows (loaded URL, reload count, last evaluated script), the nav menu,
 * SpUtils and the started-activity queue.
 */
package com.meltatec.school

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.network.api.ApiClient
import app.util.CommonVar
import app.util.SpUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meltatec.school.activity.HomeActivity
import com.meltatec.school.activity.WebViewActivity
import com.meltatec.school.fragment.JSHomeFragment
import com.meltatec.school.fragment.MessageFragment
import com.meltatec.school.fragment.MineFragment
import com.meltatec.school.fragment.WebTabFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import servers.StandInServers

class HomeTest : AppTest() {
    /**
     * Base of all tab URLs; each tab URL is this prefix plus a route, so assertions rebuild
     * expected URLs the same way.
     */
    private val wap = "https://wap.campus-app.example/#/"
    private val app get() = RuntimeEnvironment.getApplication()

    private fun home(): ActivityController<HomeActivity> {
        // Order matters: setup() runs onCreate at once, and the assertions that follow expect each
        // tab to have loaded its stored URL without further steps, so SpUtils must hold them
        // before the build.
        savedLocalUser()
        SpUtils.putString(CommonVar.MESSAGE_URL, wap + "msg")
        SpUtils.putString(CommonVar.MY_URL, wap + "my")
        SpUtils.putString(CommonVar.HOME_URL, wap + "home")
        return Robolectric.buildActivity(HomeActivity::class.java).setup()
    }

    /**
     * Takes the first attached fragment of type T; throws if none is attached, and the !! fails if
     * that fragment has no web view yet.
     */
    private inline fun <reified T : WebTabFragment> HomeActivity.tab() =
        supportFragmentManager.fragments.filterIsInstance<T>().first().webView!!

    private val HomeActivity.nav get() = findViewById<BottomNavigationView>(R.id.bottomNaView)!!

    @Test
    fun tabsShowPagesReloadOncePer3sAndFollowSwipes() {
        // A page's script still pending from before a restart reaches the new screen at once.
        org.greenrobot.eventbus.EventBus.getDefault().postSticky("cb()")
        val a = home().get()
        // No ERROR entries under the EventBus tag means delivering the sticky event to the newly
        // built screen raised no subscriber failure.
        assertEquals(emptyList<String>(), org.robolectric.shadows.ShadowLog.getLogsForTag("EventBus").filter { it.type == android.util.Log.ERROR }.map { it.msg })
        val pager = a.findViewById<ViewPager>(R.id.viewPager)!!
        // Home is the item selected on start, and both other tabs have already loaded their URLs
        // without being visited.
        assertEquals(R.id.item_home, a.nav.selectedItemId)
        assertEquals(wap + "home", page(a.tab<JSHomeFragment>()).lastLoadedUrl)
        assertEquals(wap + "msg", page(a.tab<MessageFragment>()).lastLoadedUrl)
        val mine = page(a.tab<MineFragment>())
        // Mine is selected three times in quick succession and the loop ends on it; the pager
        // follows to page 2, yet the single reload expected below shows that repeated selections
        // within that moment do not reload again.
        for (id in listOf(R.id.item_mine, R.id.item_home, R.id.item_mine, R.id.item_home, R.id.item_mine)) a.nav.selectedItemId = id
        assertEquals(2, pager.currentItem)
        assertEquals(1, mine.reloadInvocations)
        // Moving the pager directly, as a swipe would, must move the nav selection back to the
        // first item.
        pager.currentItem = 0
        assertEquals(true, a.nav.menu.getItem(0).isChecked)
    }

    @Test
    fun badgeShowsCountCapsAndHides() {
        val a = home().get()
        val badge = a.findViewById<TextView>(R.id.tv_msg_count)!!
        // The badge count arrives through the home tab's bridge; 7 is shown as is and the badge
        // becomes visible.
        post(a.tab<JSHomeFragment>(), """{"func":"setMsgBadgeNum","params":{"num":7}}""")
        assertEquals("7" to View.VISIBLE, badge.text.toString() to badge.visibility)
        // Counts above two digits are capped: 100 shows as "99+", and 0 hides the badge.
        a.setVisiBadge(100)
        assertEquals("99+", badge.text.toString())
        a.setVisiBadge(0)
        assertEquals(View.GONE, badge.visibility)
    }

    @Test
    fun resumeReloadsAndAppliesPageOrgAndLanguageSwitch() {
        val c = home()
        val a = c.get()
        a.nav.selectedItemId = R.id.item_mine
        // A separate WebViewActivity receives openHomePage; the home screen only picks up the new
        // URLs, names and language when it is paused and resumed below.
        val web = Robolectric.buildActivity(WebViewActivity::class.java, Intent().putExtra("webUrl", wap + "org")).setup().get()
        post(web.webView, """{"func":"openHomePage","params":{"lang":"en","homeURL":"${wap}home?orgId=9",
            "messageURL":"${wap}msg2","myURL":"${wap}my2","messageName":"Inbox","homeName":"Start","myName":"Me"}}""")
        c.pause().resume()
        // On resume the Mine tab (selected above) reloads once, and the Message and Mine tabs load
        // the new URLs.
        assertEquals(1, page(a.tab<MineFragment>()).reloadInvocations)
        assertEquals(wap + "msg2", page(a.tab<MessageFragment>()).lastLoadedUrl)
        assertEquals(wap + "my2", page(a.tab<MineFragment>()).lastLoadedUrl)
        // Menu titles come from the page's names in the order message, home, mine.
        assertEquals(listOf("Inbox", "Start", "Me"), (0..2).map { a.nav.menu.getItem(it).title.toString() })
        // The page's "en" is stored in SpUtils as "english", the pending switch in ApiClient is
        // cleared to 0, and applying the switch starts StartActivity.
        assertEquals("english", SpUtils.getString(CommonVar.LANGUAGE))
        assertEquals(0, ApiClient.pendingLanguageSwitch)
        assertEquals("com.meltatec.school.activity.StartActivity", shadowOf(a).nextStartedActivity.target())
    }

    @Test
    fun networkChangeReachesTabsAndListenInternetCallback() {
        val a = home().get()
        post(a.tab<JSHomeFragment>(), """{"func":"listenInternet","params":{},"callback":"onNet"}""")
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Android hands a registered receiver the context it was registered with: the activity.
        val change = Intent(ConnectivityManager.CONNECTIVITY_ACTION)
        // Every receiver registered for the connectivity action gets the broadcast; with no active
        // network, the callback registered through the home tab's listenInternet reaches the other
        // tabs with "0".
        shadowOf(app).getReceiversForIntent(change).forEach { it.onReceive(a, change) }
        assertEquals("onNet(\"0\")", page(a.tab<MessageFragment>()).lastEvaluatedJavascript)
        assertEquals("onNet(\"0\")", page(a.tab<MineFragment>()).lastEvaluatedJavascript)
    }

    @Test
    fun thirdPartyAppOpensUrlOrStorePages() {
        val a = home().get()
        val pm = shadowOf(app.packageManager)
        // Installs the target app and the two store packages so both branches of openThirdPartyApp
        // can resolve an activity.
        for (p in listOf("com.other.app", "com.android.vending", "com.xiaomi.market")) pm.installPackage(PackageInfo().apply { packageName = p })
        post(a.tab<JSHomeFragment>(), """{"func":"openThirdPartyApp","params":{"packageName":"com.other.app","url":"other://open"}}""")
        // An installed package is opened with the page's URL as the intent data.
        assertEquals("other://open", shadowOf(a).nextStartedActivity.dataString)
        post(a.tab<JSHomeFragment>(), """{"func":"openThirdPartyApp","params":{"packageName":"com.absent.app","url":"x://y"}}""")
        val store = shadowOf(a).nextStartedActivity
        assertTrue(store.`package` in setOf("com.android.vending", "com.xiaomi.market"))
        assertEquals("market://details?id=com.absent.app" to null, store.dataString to shadowOf(a).nextStartedActivity)
    }

    @Test
    fun backGoesToLauncherAndMaintenanceOpensDownTime() {
        val a = home().get()
        // Back on the home screen sends the user to the launcher through a MAIN/HOME intent.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val launcher = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN to true, launcher.action to launcher.hasCategory(Intent.CATEGORY_HOME))
        // With maintenance on, selecting a tab triggers a check whose answer arrives
        // asynchronously, so the queue is polled; the fourth argument here is what DownTimeActvity
        // receives as entimes.
        StandInServers.setMaintenance(true, "2h", "2030-01-01", "2hours", "2030-01-01")
        a.nav.selectedItemId = R.id.item_mine
        var next: Intent? = null
        idleUntil { shadowOf(a).nextStartedActivity?.also { next = it } != null }
        assertEquals("com.meltatec.school.activity.DownTimeActvity", next.target())
        assertEquals("2hours", next!!.getStringExtra("entimes"))
    }
}
