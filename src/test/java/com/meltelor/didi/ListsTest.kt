/*
 * Exercises the list screens against the ServerTest server: downloads, orders, vouchers and
 * voucher selection, plus the empty state and its retry. Helpers open an activity through
 * Robolectric's full setup and wait for a fragment's RecyclerView to show a reply. They also bring
 * a row on screen and read a TextView's text, or null when it is hidden. Tests change server data
 * or queue a failure before opening a screen. The user delegate shares its key with the app's own,
 * so assigning it logs the test in.
 */
package com.meltelor.didi

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.google.gson.JsonArray
import com.meltelor.didi.bean.UserBean
import com.meltelor.didi.bean.VoucherBean
import com.meltelor.didi.net.utils.HostManager
import com.meltelor.didi.ui.activity.loan.LoanActivity
import com.meltelor.didi.ui.activity.loan.web.LoanWebActivity
import com.meltelor.didi.ui.activity.mine.DownLoadActivity
import com.meltelor.didi.ui.activity.mine.OrderActivity
import com.meltelor.didi.ui.activity.user.LoginActivity
import com.meltelor.didi.ui.activity.voucher.VoucherActivity
import com.meltelor.didi.utils.Preference
import com.meltelor.didi.widget.StatusView
import kotlinx.android.synthetic.main.activity_order.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class ListsTest : ServerTest() {

    /**
     * This uses the same key as the user in Common.kt, so an assignment here is what the app's
     * login checks read.
     */
    private var user: UserBean by Preference("config_key_user", UserBean())

    /**
     * setup() runs create, start and resume and makes the activity visible, so its views are ready
     * when this returns.
     */
    private fun <T : AppCompatActivity> open(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** The list of the first fragment matching arg, once its reply (count rows and the footer) is shown. */
    private fun list(activity: AppCompatActivity, count: Int, arg: (Fragment) -> Boolean = { true }): RecyclerView {
        var rv: RecyclerView? = null
        // The fragment or its view may not exist yet, so the lookup is repeated inside the await
        // condition.
        await {
            rv = activity.supportFragmentManager.fragments.firstOrNull(arg)?.view?.findViewById(R.id.recycler_view)
            // The expected count is count + 1 because the list adds one footer row after the data
            // rows; for example, 2 products give itemCount 3.
            rv?.adapter?.itemCount == count + 1
        }
        return rv!!
    }

    private fun row(rv: RecyclerView, i: Int): View {
        rv.scrollToPosition(i)
        // Idling the main looper lets the scroll lay out and bind the row. A row still off screen
        // gives null, and the !! throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * isShown also checks the parents, so a text under a hidden layout reads as null.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).let { if (it.isShown) it.text.toString() else null }

    /**
     * nextStartedActivity takes the intent off the record, so each call sees the next start.
     */
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity

    @Test
    fun downloadsListAndATapLaunchesTheProductsApp() {
        val component = ComponentName("com.uangpintar.app", "com.uangpintar.app.Main")
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            // Registering a launchable activity for the product's package lets the tap's launch
            // intent resolve to it.
            addActivityIfNotPresent(component)
            addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        val activity = open(DownLoadActivity::class.java)
        val rv = list(activity, 2)
        assertEquals("KrediMaju", text(row(rv, 0), R.id.tv_name_mydownload))
        assertEquals("4.3", text(row(rv, 1), R.id.tv_score_mydownload))
        row(rv, 1).performClick()
        assertEquals(component, started(activity).component)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun ordersTabListsOrdersAndEachStatusGroupOpensItsScreen() {
        val activity = open(OrderActivity::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        val titles = (0 until activity.tab_voucher.tabCount).map { activity.tab_voucher.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tv_tab_name) }
        assertEquals(listOf("All", "Unfinished", "In review", "Repayment"), titles.map { it.text.toString() })
        // each title whole on one line of a 360dp phone
        titles.forEach {
            // A line count of 1, a first line that ends at the text's length and no ellipsis
            // together mean the title neither wraps nor is cut. The next assert also requires its
            // drawn width to fit inside the paddings.
            assertEquals(it.text.toString(), listOf(1, it.text.length, 0), listOf(it.lineCount, it.layout.getLineEnd(0), it.layout.getEllipsisCount(0)))
            assertTrue(it.text.toString(), it.layout.getLineWidth(0) <= it.width - it.totalPaddingLeft - it.totalPaddingRight)
        }
        // This picks the fragment whose string "type" argument is "0", whereas the voucher lists
        // use an int argument.
        val rv = list(activity, 8) { it.arguments!!.getString("type") == "0" }
        val first = row(rv, 0)
        // The null entries are views not shown on this row.
        assertEquals(listOf("Belum diajukan", "Rp 1.000.000", "14 days", "Lengkapi data untuk mengajukan pinjaman", null, null),
            listOf(R.id.tv_status_my_loan, R.id.tv_money_my_loan, R.id.tv_time_my_loan, R.id.tv_guide_my_loan, R.id.tv_vip_my_loan, R.id.tv_due_time_my_loan).map { text(first, it) })
        assertEquals("VIP", text(row(rv, 1), R.id.tv_vip_my_loan))
        assertEquals("Rp 50.000 voucher dipakai", text(row(rv, 2), R.id.tv_loan_my_loan))
        assertEquals("Ajukan lagi setelah 2019-12-01", text(row(rv, 3), R.id.tv_expiry_my_loan))
        assertEquals(listOf("Due date", "2019-11-28"), listOf(R.id.tv_title_due_time_my_loan, R.id.tv_due_time_my_loan).map { text(row(rv, 4), it) })
        assertEquals(listOf("Overdue", "10 hari"), listOf(R.id.tv_title_due_time_my_loan, R.id.tv_due_time_my_loan).map { text(row(rv, 5), it) })

        // With no user stored, the tap goes to login.
        row(rv, 0).performClick()
        assertEquals(LoginActivity::class.java.name, started(activity).component!!.className)
        // The test logs in by storing the server's user JSON under the shared preference key.
        user = com.google.gson.Gson().fromJson(server.data().get("user"), UserBean::class.java)
        row(rv, 0).performClick()
        started(activity).let {
            assertEquals(LoanActivity::class.java.name, it.component!!.className)
            assertEquals("90001", it.getStringExtra("appId"))
        }
        // Rows 1 and 4 open web pages. The intent the activity recorded is built into a
        // LoanWebActivity here, since nothing else starts it.
        for ((i, url) in listOf(1 to HostManager.instance.getOrderDetailUrl(), 4 to HostManager.instance.getPayStep2Url())) {
            row(rv, i).performClick()
            val page = open(LoanWebActivity::class.java, started(activity))
            val order = server.data().getAsJsonArray("orders")[i].asJsonObject
            // Under pageUrl, the '&' before amount means the URL with the order number already
            // contains a '?'.
            assertEquals("$url${order["order_no"].asString}&amount=${order["application_amount"].asString}&term=14",
                shadowOf(page.findViewById<WebView>(R.id.web)).lastLoadedUrl)
        }
    }

    /**
     * Each call opens a fresh voucher screen and waits for the first tab's list to show 4 rows
     * plus the footer.
     */
    private fun vouchers() = open(VoucherActivity::class.java, Intent().putExtra("type", 1)).let { it to list(it, 4) { f -> f.arguments!!.getInt("type") == 0 } }

    @Test
    fun voucherTabsAndTapsOpenTheLoanScreen() {
        // coupon_appid is the appId the second screen's successful tap is expected to carry below.
        server.data().addProperty("coupon_appid", "90002")
        val (activity, rv) = vouchers()
        assertEquals(listOf("Available", "Unavailable"), (0..1).map { text(activity.tab_voucher.getTabAt(it)!!.customView!!, R.id.tv_tab_name) })
        // This waits for the second tab's list as well.
        list(activity, 4) { it.arguments!!.getInt("type") == 1 }
        assertEquals("Potongan bunga Rp 50.000", text(row(rv, 0), R.id.tv_describe_my_coupon))
        row(rv, 3).performClick()
        assertEquals("This voucher has expired", ShadowToast.getTextOfLatestToast())
        row(rv, 1).performClick()
        assertEquals("90001", started(activity).getStringExtra("appId"))
        // Opening the loan screen also finishes the voucher screen.
        assertTrue(activity.isFinishing)

        val (other, rv2) = vouchers()
        // Only the next request to this path fails, with this message. So the first tap shows a
        // toast and the screen stays, while the second tap goes through.
        server.failNext("/didi-coupons/jump-url-data", 1, "Agreement failed")
        row(rv2, 0).performClick()
        await { ShadowToast.getTextOfLatestToast() == "Agreement failed" }
        assertTrue(!other.isFinishing)
        row(rv2, 0).performClick()
        await { shadowOf(other).peekNextStartedActivity() != null }
        assertEquals("90002", started(other).getStringExtra("appId"))
        assertTrue(other.isFinishing)
    }

    @Test
    fun selectionReturnsTheTappedVoucherAndUnuseTheSelectedOne() {
        // Each pair is a result code and the action that should return it.
        for ((code, tap) in listOf<Pair<Int, (VoucherActivity, RecyclerView) -> Unit>>(
            VoucherActivity.COUPON_SELECT to { _, rv -> row(rv, 1).performClick() },
            VoucherActivity.REFILL_BORROW to { a, _ -> a.findViewById<View>(R.id.layout_unuse_coupon).performClick() })) {
            val activity = open(VoucherActivity::class.java, Intent().putExtra("appId", "90001"))
            val rv = list(activity, 2)
            // Row 0's selection mark is visible as soon as the screen opens.
            assertEquals(View.VISIBLE, row(rv, 0).findViewById<View>(R.id.iv_select_choise_coupon).visibility)
            tap(activity, rv)
            assertEquals(code, shadowOf(activity).resultCode)
            // The tapped row 1 returns c302, and the other action returns c301.
            assertEquals("c302".takeIf { code == VoucherActivity.COUPON_SELECT } ?: "c301",
                (shadowOf(activity).resultIntent.getSerializableExtra("voucher") as VoucherBean).couponId)
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun emptyReplyShowsNoDataAndATapReloads() {
        // An empty products array gives no rows, which shows the no-data state.
        server.data().add("install_products", JsonArray())
        val activity = open(DownLoadActivity::class.java)
        val status = activity.findViewById<StatusView>(R.id.status_view)
        await { status.errorType == StatusView.STATE_NO_DATA }
        // The server is reset before the tap, so the reload gets the normal two products.
        server.reset()
        status.performClick()
        // The check runs straight after the tap, so the loading state must be set before the reply
        // arrives.
        assertEquals(StatusView.STATE_LOADING, status.errorType)
        list(activity, 2)
        assertEquals(View.GONE, status.visibility)
    }

    @Test
    fun orderAmountSentAlreadyGroupedIsShownAsSent() {
        // An amount that already has dot grouping is shown as sent, not grouped again.
        server.data().getAsJsonArray("orders")[0].asJsonObject.addProperty("application_amount", "1.000.000")
        val rv = list(open(OrderActivity::class.java), 8) { it.arguments!!.getString("type") == "0" }
        assertEquals("Rp 1.000.000", text(row(rv, 0), R.id.tv_money_my_loan))
    }
}
