/*
 * Checks the main screen under Robolectric: the first-run dialogs, deep links, forced updates, the
 * paged home list, product taps, tab switching across recreation, the mine tab and the in-app web
 * page. Stored settings are read and written through Preference-delegated properties, so each test
 * sets them before building MainActivity, which reads them when it starts. The inherited fake
 * server supplies the replies, records request paths and can fail a path on demand. await waits
 * for asynchronous replies, and the main looper is idled by hand wherever layout or timers must
 * run.
 */
package com.meltelor.didi

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.meltelor.didi.bean.UserBean
import com.meltelor.didi.ui.activity.loan.LoanActivity
import com.meltelor.didi.ui.activity.loan.web.LoanWebActivity
import com.meltelor.didi.ui.activity.main.MainActivity
import com.meltelor.didi.ui.activity.main.WebActivity
import com.meltelor.didi.ui.activity.mine.AboutActivity
import com.meltelor.didi.ui.activity.mine.DownLoadActivity
import com.meltelor.didi.ui.activity.mine.OrderActivity
import com.meltelor.didi.ui.activity.mine.SettingsActivity
import com.meltelor.didi.ui.activity.mine.UserInfoActivity
import com.meltelor.didi.ui.activity.user.LoginActivity
import com.meltelor.didi.ui.activity.voucher.VoucherActivity
import com.meltelor.didi.ui.fragment.main.HomeFragment
import com.meltelor.didi.ui.fragment.main.MineFragment
import com.meltelor.didi.utils.Preference
import com.meltelor.didi.widget.GlideRoundTransform
import com.meltelor.didi.widget.LimitView
import com.meltelor.didi.widget.StatusView
import com.meltelor.didi.widget.dialog.NewRegisterDialog
import com.meltelor.didi.widget.dialog.PrivacyDialog
import com.meltelor.didi.widget.dialog.VersionDialog
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_mine.*
import kotlinx.android.synthetic.main.fragment_refresh_recycler.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class MainScreenTest : ServerTest() {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * These delegates use the same keys the screen reads, so writing them here changes what the
     * next start sees; the default tipsClick of true makes a start show the first-run dialogs.
     */
    private var user: UserBean by Preference("config_key_user", UserBean())
    private var tipsClick: Boolean by Preference("config_key_tips_click", true)
    private var schemeUrl: String by Preference("config_key_scheme_url", "")

    /**
     * Each call builds and sets up a new MainActivity.
     */
    private fun main(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    /**
     * Returns the first attached fragment of type T, and throws NoSuchElementException if there is
     * none.
     */
    private inline fun <reified T> MainActivity.fragment() = supportFragmentManager.fragments.first { it is T } as T

    private val MainActivity.list: RecyclerView get() = fragment<HomeFragment>().recycler_view

    /** Scrolls row p of the home list into view and returns it. */
    private fun MainActivity.row(p: Int): View {
        list.scrollToPosition(p)
        // Idling the main looper lets the scroll lay out the row; without it the view holder would
        // be null and !! would throw.
        shadowOf(Looper.getMainLooper()).idle()
        return list.findViewHolderForAdapterPosition(p)!!.itemView
    }

    /**
     * Consumes the next started intent, so each call sees only what was started since the previous
     * call; it is null when nothing was started.
     */
    private fun MainActivity.started() = shadowOf(this).nextStartedActivity?.component?.className

    @Test
    fun firstRunShowsThePrivacyDialogAndAgreeingLoadsTheHomeList() {
        val activity = main().get()
        // single() also proves that the privacy dialog was shown exactly once.
        val privacy = ShadowDialog.getShownDialogs().filterIsInstance<PrivacyDialog>().single()
        assertTrue(ShadowDialog.getShownDialogs().any { it is NewRegisterDialog })
        await { ShadowDialog.getShownDialogs().any { it is VersionDialog } }
        assertTrue(server.paths().contains("/didi-url/url-data"))
        // Before consent the URL data is already requested, but the product list is not.
        assertFalse(server.paths().contains("/didi-product/list-data"))

        privacy.findViewById<View>(R.id.first_agree).performClick()
        // Agreeing without ticking the box only shows a toast and keeps the dialog up.
        assertEquals(app.getString(R.string.please_read_and_agree_to_the_privacy_policy_to_continue), ShadowToast.getTextOfLatestToast())
        assertTrue(privacy.isShowing)
        privacy.findViewById<CheckBox>(R.id.privacy_checkbox).performClick()
        privacy.findViewById<View>(R.id.first_agree).performClick()
        assertFalse(privacy.isShowing)
        // Agreeing stores tipsClick as false, which the next start reads.
        assertFalse(tipsClick)
        // header row + 5 products + footer
        await { activity.list.adapter!!.itemCount == 7 }

        // the next start shows neither the privacy dialog nor the new-register guide again
        val shown = ShadowDialog.getShownDialogs().size
        main()
        // drop(shown) skips the dialogs of the first start, so only those of the new start are
        // checked.
        assertTrue(ShadowDialog.getShownDialogs().drop(shown).none { it is PrivacyDialog || it is NewRegisterDialog })
    }

    @Test
    fun mainScreenOpensTheDeepLinkAndEndsOnAForcedUpdateExit() {
        tipsClick = false
        // A stored deep link of type 3 opens the loan screen for its appid.
        schemeUrl = "didi://open?type=3&appid=90002"
        // f_type 1 marks the update as forced, so the dialog's left button reads exit and finishes
        // the activity.
        server.data().getAsJsonObject("version").addProperty("f_type", 1)
        val activity = main().get()
        val loan = shadowOf(activity).nextStartedActivity
        assertEquals(LoanActivity::class.java.name, loan.component!!.className)
        assertEquals("90002", loan.getStringExtra("appId"))
        // The stored link is cleared once it is handled, so it does not open again.
        assertEquals("", schemeUrl)

        await { ShadowDialog.getShownDialogs().any { it is VersionDialog } }
        val version = ShadowDialog.getShownDialogs().filterIsInstance<VersionDialog>().single()
        assertEquals(app.getString(R.string.exit), version.findViewById<TextView>(R.id.tv_left_app_upgrade).text.toString())
        version.findViewById<View>(R.id.tv_left_app_upgrade).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun homeListShowsTheProductsAndLoadsTheNextPage() {
        tipsClick = false
        // The first list request fails, so the home tab shows no data until the status view is
        // tapped.
        server.failNext("/didi-product/list-data", 1, "busy")
        val products = server.data().getAsJsonArray("products")
        // Doubling the five products gives ten products on the page.
        server.data().add("products", JsonArray().apply { addAll(products); addAll(products) })
        val activity = main().get()
        val home = activity.fragment<HomeFragment>()
        await { home.status_view.errorType == StatusView.STATE_NO_DATA }
        home.status_view.performClick()
        // header row + 10 products + footer
        await { activity.list.adapter!!.itemCount == 12 }
        assertEquals(StatusView.STATE_HIDDEN, home.status_view.errorType)
        assertEquals("Dana Kilat", activity.row(1).findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("Rp 500.000 - 5.000.000", activity.row(1).findViewById<TextView>(R.id.tv_amount).text.toString())

        // The next page returns a single product.
        server.data().add("products", JsonArray().apply { add(products[4]) })
        // Scrolling to the footer row at position 11 asks for the next page.
        activity.row(11)
        await { activity.list.adapter!!.itemCount == 13 }
        assertEquals("RupiahKu", activity.row(11).findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals(app.getString(R.string.no_more), activity.row(12).findViewById<TextView>(R.id.footer).text.toString())
        // Three requests: the failed one, the retry and the next page.
        assertEquals(3, server.paths().count { it == "/didi-product/list-data" })
    }

    @Test
    fun bannerItemBecomesTheHeaderRow() {
        tipsClick = false
        val activity = main().get()
        await { activity.list.adapter!!.itemCount == 7 }
        val header = activity.row(0)
        // Three seconds of looper time pass before the limit text is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("9.000.000", header.findViewById<LimitView>(R.id.loanLimit).text.toString())
        // While logged out, the header opens login; once a user is stored, it opens the loan web
        // page.
        header.performClick()
        assertEquals(LoginActivity::class.java.name, activity.started())

        user = Gson().fromJson(server.data().get("user"), UserBean::class.java)
        header.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(LoanWebActivity::class.java.name, intent.component!!.className)
    }

    @Test
    fun productTapsOpenTheLoanScreenTheStoreTheWebPageOrTheApp() {
        tipsClick = false
        val activity = main().get()
        await { activity.list.adapter!!.itemCount == 7 }

        activity.row(1).performClick()
        val loan = shadowOf(activity).nextStartedActivity
        assertEquals(LoanActivity::class.java.name, loan.component!!.className)
        assertEquals("90001", loan.getStringExtra("appId"))

        // A store product opens a store address that carries a referrer.
        activity.row(3).performClick()
        assertEquals("https://play.google.com/store/apps/details?id=com.kredimaju.app&referrer=utm_source%3Ddanasiklus",
            shadowOf(activity).nextStartedActivity.dataString)

        activity.row(4).performClick()
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals("https://www.uangpintar.co.id/download", web.getStringExtra("url"))

        // capStatus 1 and not installed: nothing opens
        activity.row(5).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)

        val launcher = ComponentName("com.kredimaju.app", "com.kredimaju.app.Main")
        // Once a launcher activity is registered for the package, the same row launches the
        // installed app instead of the store.
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(launcher,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        activity.row(3).performClick()
        assertEquals(launcher, shadowOf(activity).nextStartedActivity.component)

        // Three click reports must reach the statistics endpoint.
        await { server.paths().count { it == "/didi-statistics/click-data" } == 3 }
    }

    @Test
    fun recreatedMainScreenHoldsOneHomeListAndOneMineTab() {
        tipsClick = false
        val controller = main()
        controller.get().tv_tab_mine.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.recreate().get()
        // The package filter leaves out library fragments; exactly one of each shows that
        // recreation did not add a second copy of either.
        assertEquals(listOf(HomeFragment::class.java, MineFragment::class.java), activity.supportFragmentManager.fragments.map { it.javaClass }.filter { it.name.startsWith("com.meltelor") })
        // The mine tab stays selected and visible after recreation.
        assertTrue(activity.tv_tab_mine.isSelected && activity.fragment<MineFragment>().isVisible)
        activity.tv_tab_home.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.fragment<HomeFragment>().isVisible)
        assertFalse(activity.fragment<MineFragment>().isVisible)
    }

    @Test
    fun mineTabShowsTheStoredUserAndTheRedDotAndOpensItsEntries() {
        tipsClick = false
        val controller = main()
        val activity = controller.get()
        activity.tv_tab_mine.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val mine = activity.fragment<MineFragment>()
        assertTrue(mine.isVisible)
        assertFalse(activity.fragment<HomeFragment>().isVisible)
        // While logged out, the name field shows the login label; my-loan opens login, while
        // downloads opens without a login.
        assertEquals(app.getString(R.string.login), mine.tv_user_name.text.toString())
        mine.ll_my_loan.performClick()
        assertEquals(LoginActivity::class.java.name, activity.started())
        mine.tv_my_download.performClick()
        assertEquals(DownLoadActivity::class.java.name, activity.started())

        user = Gson().fromJson(server.data().get("user"), UserBean::class.java)
        // Pausing and resuming makes the tab read the stored user again.
        controller.pause().resume()
        assertEquals("Budi", mine.tv_user_name.text.toString())
        assertEquals("81234567890", mine.tv_login_tips.text.toString())
        // The red dot appears only after the server reply, here with a count of 2.
        await { mine.tv_red_dot.visibility == View.VISIBLE }
        assertEquals("2", mine.tv_red_dot.text.toString())

        // mapOf keeps insertion order, so the entries are tapped in the order listed, and
        // started() consumes each intent before the next tap.
        mapOf(mine.rl_login to UserInfoActivity::class.java, mine.ll_my_loan to OrderActivity::class.java,
            mine.tv_my_voucher to VoucherActivity::class.java, mine.tv_my_settings to SettingsActivity::class.java,
            mine.tv_my_about to AboutActivity::class.java).forEach { (view, screen) ->
            view.performClick()
            assertEquals(screen.name, activity.started())
        }
    }

    @Test
    fun webActivityLoadsItsUrlAndHandsStoreLinksToTheStore() {
        val url = "https://www.uangpintar.co.id/download"
        val controller = Robolectric.buildActivity(WebActivity::class.java, Intent(app, WebActivity::class.java).putExtra("url", url)).setup()
        val activity = controller.get()
        val web = activity.findViewById<WebView>(R.id.web)
        assertEquals(url, shadowOf(web).lastLoadedUrl)

        // A market link is rewritten to the https store address with the same id.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "market://details?id=com.kredimaju.app")
        assertEquals("https://play.google.com/store/apps/details?id=com.kredimaju.app", shadowOf(activity).nextStartedActivity.dataString)
        // Pausing and resuming after the store hand-off finishes the activity.
        controller.pause().resume()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun productIconAndAvatarTransformsKeepTheirOwnRadius() {
        val icon = GlideRoundTransform(app)
        GlideRoundTransform(app, 100)
        // The radius of 6 is scaled by density and rounded, and the id is the class name followed
        // by that pixel count; building a second transform with radius 100 must not change the
        // first one's id.
        assertEquals(GlideRoundTransform::class.java.name + Math.round(6 * Resources.getSystem().displayMetrics.density), icon.id)
    }
}
