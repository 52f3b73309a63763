/*
 * Drives PushService.onMessageReceived with Firebase data messages and checks, through
 * Robolectric's shadow NotificationManager, which intent each resulting notification would fire.
 * Every case goes through push, which cancels earlier notifications so at most one is inspected;
 * typed adds a push_type and a JSON push_info, and target reduces an intent to its component class
 * name. The first test also shows that types 6 and 8 route to LoginActivity until a user taken
 * from the server's data is stored in the config_key_user preference, after which they route to
 * LoanWebActivity and VoucherActivity. The second test fires the pending intent and follows the
 * activities it starts.
 */
package com.meltelor.didi

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.webkit.WebView
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.meltelor.didi.bean.LoanWebBean
import com.meltelor.didi.bean.UserBean
import com.meltelor.didi.service.PushReceiver
import com.meltelor.didi.service.PushService
import com.meltelor.didi.ui.activity.loan.LoanActivity
import com.meltelor.didi.ui.activity.loan.web.LoanWebActivity
import com.meltelor.didi.ui.activity.main.MainActivity
import com.meltelor.didi.ui.activity.main.WebActivity
import com.meltelor.didi.ui.activity.user.LoginActivity
import com.meltelor.didi.ui.activity.voucher.VoucherActivity
import com.meltelor.didi.utils.Preference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PushTest : ServerTest() {

    /**
     * Backed by the same preference key the app reads for the logged-in user, so assigning it logs
     * a user in for the code under test.
     */
    private var user: UserBean by Preference("config_key_user", UserBean())
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val web = "https://example.com/help"

    /** Hands the service one data message; returns the posted notification's target intent, or null. */
    private fun push(vararg data: Pair<String, String>): Intent? {
        // Clears notifications left by an earlier call in the same test, so singleOrNull sees only
        // this message's result.
        notifications.cancelAll()
        // Each Pair becomes one data entry and no notification payload is set, so title and body
        // reach the service only as data.
        val message = RemoteMessage.Builder("x@gcm").apply { data.forEach { addData(it.first, it.second) } }.build()
        // setupService runs the service's creation lifecycle, and the message is then handed to it
        // directly rather than through Firebase.
        Robolectric.setupService(PushService::class.java).onMessageReceived(message)
        val posted = shadowOf(notifications).allNotifications
        // a device rejects a notification without a small icon
        return posted.singleOrNull()?.let { assertNotNull(it.smallIcon); shadowOf(it.contentIntent).savedIntent }
    }

    /**
     * Title and body are fixed; push_info is passed verbatim, which lets a case send malformed
     * JSON or an empty string.
     */
    private fun typed(type: String, info: String) = push("title" to "T", "body" to "B", "push_type" to type, "push_info" to info)

    /**
     * Throws a NullPointerException when the intent or its component is null, so it is only used
     * where a notification is expected.
     */
    private fun target(intent: Intent?) = intent!!.component!!.className

    @Test
    fun eachPushTypePostsItsNotification() {
        // A message without push_type: the asserts below show its tap targets PushReceiver and
        // carries no push_type extra.
        val click = push("title" to "T", "body" to "B", "push_id" to "9", "click_action" to web)!!
        assertEquals(PushReceiver::class.java.name, target(click))
        assertEquals(listOf("notification_clicked", "9", web, null), listOf(click.action,
            click.getStringExtra("push_id"), click.getStringExtra("click_action"), click.getStringExtra("push_type")))
        // For typed messages, push_id and click_action are read from the push_info JSON rather
        // than from the top-level data.
        val one = typed("1", """{"push_id":"11","click_action":"$web"}""")!!
        assertEquals(listOf("1", "11", web), listOf("push_type", "push_id", "click_action").map { one.getStringExtra(it) })
        // product_type inside push_info is delivered under the shorter extra name type.
        val two = typed("2", """{"push_id":"12","pid":"5","product_type":"3","click_action":"$web"}""")!!
        assertEquals(listOf("2", "12", "5", "3"), listOf("push_type", "push_id", "pid", "type").map { two.getStringExtra(it) })
        // appid from push_info becomes the appId extra of LoanActivity.
        val loan = typed("7", """{"appid":"A7"}""")!!
        assertEquals(LoanActivity::class.java.name to "A7", target(loan) to loan.getStringExtra("appId"))
        // Unparseable push_info, and a message without title and body, post no notification, so
        // push returns null.
        assertNull(typed("1", "{not json"))
        assertNull(push("push_id" to "10", "click_action" to web))

        // With no stored user, types 6 and 8 both lead to LoginActivity even when push_info is
        // valid.
        assertEquals(LoginActivity::class.java.name, target(typed("6", """{"click_action":"$web","appid":"A6"}""")))
        assertEquals(LoginActivity::class.java.name, target(typed("8", "")))
        // Storing the server's sample user changes where the same two messages route.
        user = Gson().fromJson(server.data().get("user"), UserBean::class.java)
        val loanWeb = typed("6", """{"click_action":"$web","appid":"A6"}""")!!
        // click_action and appid arrive packed in a serializable LoanWebBean instead of as
        // separate extras.
        val bean = loanWeb.getSerializableExtra("loanWebBean") as LoanWebBean
        assertEquals(listOf(LoanWebActivity::class.java.name, web, "A6"), listOf(target(loanWeb), bean.url, bean.appId))
        // Type 8 posts even with an empty push_info, and VoucherActivity receives a type extra of
        // 1.
        val voucher = typed("8", "")!!
        assertEquals(VoucherActivity::class.java.name to 1, target(voucher) to voucher.getIntExtra("type", 0))
    }

    @Test
    fun tapOnClickNotificationOpensMainAndWebPage() {
        // The same untyped message as in the first test; here its pending intent is fired instead
        // of inspected.
        push("title" to "T", "body" to "B", "push_id" to "9", "click_action" to web)
        shadowOf(notifications).allNotifications.single().contentIntent.send()
        // Idling the main looper lets delivery of the sent intent, and the activity starts it
        // causes, run before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // nextStartedActivity pops the latest first: the web page sits on top of MainActivity
        val page = shadowOf(app).nextStartedActivity
        assertEquals(WebActivity::class.java.name to web, target(page) to page.getStringExtra("url"))
        assertEquals(MainActivity::class.java.name, target(shadowOf(app).nextStartedActivity))
        // Building WebActivity from the recorded intent shows that its url extra is what the
        // WebView loads.
        val activity = Robolectric.buildActivity(WebActivity::class.java, page).setup().get()
        assertEquals(web, shadowOf(activity.findViewById<WebView>(R.id.web)).lastLoadedUrl)
    }
}
