/*
 * Exercises the app's network layer against the LendingServer from ServerTest: launcher startup,
 * login replies, server error codes and the report switch. Each test drives real activities or
 * UploadActionsUtils, then polls with await until the background work shows up in the
 * preference-backed fields, the toast shadow or server.paths(). failNext is used to make a path
 * reply with an error code and message, which is how the error branches are reached.
 */
package com.meltelor.didi

import android.app.Activity
import com.meltelor.didi.bean.UserBean
import com.meltelor.didi.ui.activity.main.LauncherActivity
import com.meltelor.didi.ui.activity.main.MainActivity
import com.meltelor.didi.ui.activity.user.LoginActivity
import com.meltelor.didi.utils.Preference
import com.meltelor.didi.utils.UploadActionsUtils
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ServerCallsTest : ServerTest() {

    private var user: UserBean by Preference("config_key_user", UserBean())
    /**
     * Read-only views of the preferences the app writes, so assertions see exactly what the code
     * under test stored.
     */
    private val guid: String by Preference("config_key_guid", "")
    private val reportStatus: Int by Preference("CONFIG_KEY_REPORT_STATUS", 1)

    @Test
    fun launcherStoresTheGuidAndOpensTheMainScreen() {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // The main screen starts only after a server round trip, so the start is polled rather
        // than read once.
        await { shadowOf(launcher).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)
        assertTrue(launcher.isFinishing)
        assertEquals(server.data().getAsJsonObject("guid").get("guid").asString, guid)
        // The status request can arrive after the main screen opens, so it is awaited on its own.
        await { server.paths().contains("/status") }
    }

    /**
     * Fills in credentials and taps login; the request runs in the background, so callers await
     * its outcome.
     */
    private fun login(): Activity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.et_phone_login.setText("81234567890")
        activity.et_password_login.setText("secret123")
        activity.tv_action_login.performClick()
        return activity
    }

    @Test
    fun replyIsDecodedIntoItsBean() {
        val activity = login()
        await { activity.isFinishing }
        // The uid parsed from the server's user object must match the one stored in
        // config_key_user.
        assertEquals(server.data().getAsJsonObject("user").get("uid").asString, user.uid)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun serverErrorMessageIsShown() {
        server.failNext("/didi-login/ver-mobile-data", 1, "Wrong password")
        login()
        await { ShadowToast.getTextOfLatestToast() == "Wrong password" }
        // An error reply must leave no user stored.
        assertEquals("", user.uid)
    }

    @Test
    fun code9010ClearsTheStoredUser() {
        // A user is stored first so that its removal on code 9010 can be observed.
        user = com.google.gson.Gson().fromJson(server.data().get("user"), UserBean::class.java)
        server.failNext("/didi-login/ver-mobile-data", 9010, "Login expired")
        login()
        // The request and the clearing both happen off the main thread, so both are checked in one
        // poll.
        await { server.paths().contains("/didi-login/ver-mobile-data") && user.uid.isEmpty() }
        await { ShadowToast.getTextOfLatestToast() == "Login expired" }
    }

    @Test
    fun replyWithoutDataOrMessageEndsTheWaitWithAnError() {
        val error = RuntimeEnvironment.getApplication().getString(R.string.string_error_data_parsing)
        // A reply without user data, and then an error reply with a null message, must both end in
        // the parsing-error toast.
        server.data().remove("user")
        login()
        await { ShadowToast.getTextOfLatestToast() == error }
        // Resetting the toast keeps the second wait from passing on the first login's toast.
        ShadowToast.reset()
        server.failNext("/didi-login/ver-mobile-data", 1, null)
        val activity = login()
        await { ShadowToast.getTextOfLatestToast() == error }
        // The failed login must keep the screen open and leave the latest dialog hidden.
        assertTrue(!activity.isFinishing && !ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun reportsStopWhenTheServerSwitchSaysZero() {
        val reports = UploadActionsUtils(RuntimeEnvironment.getApplication())
        reports.reportOnCreate("Page")
        await { server.reports().size == 1 }
        assertTrue(server.reports()[0].contains("\"page\":\"Page\""))
        // Setting report_status to 0 in the server data and refetching is expected to turn
        // reporting off through the CONFIG_KEY_REPORT_STATUS preference.
        server.data().getAsJsonObject("report_status").addProperty("report_status", 0)
        reports.fetchReportStatus()
        await { reportStatus == 0 }
        reports.reportOnResume("Page")
        reports.reportEvent("click", null)
        // A report that must not be sent gives nothing to await, so a fixed pause gives any stray
        // upload time to arrive before counting.
        Thread.sleep(200)
        assertEquals(1, server.reports().size)
    }
}
