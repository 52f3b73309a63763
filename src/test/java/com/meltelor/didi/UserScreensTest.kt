/*
 * Drives the user-facing screens through Robolectric: login validation and offline handling,
 * registration and password reset by SMS or AccountKit, the settings cache and logout, user info
 * and the About store link. Screens are built with buildActivity(...).setup(), filled through
 * their synthetic view properties and clicked, and server-backed steps are polled with await while
 * the LendingServer records the paths called. The user and newRegister fields read and write the
 * same preferences as the app, so a test seeds a logged-in user by assigning user and checks
 * logout by reading it back. register opens RegisterActivity with fromType 1 for registration and
 * 0 for a forgotten password, matching the links checked in loginRulesOfflineToastAndLinks.
 */
package com.meltelor.didi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Environment
import android.view.View
import android.widget.TextView
import com.facebook.accountkit.AccountKit
import com.facebook.accountkit.PhoneNumber
import com.facebook.accountkit.ui.AccountKitActivity
import com.google.gson.Gson
import com.meltelor.didi.bean.UserBean
import com.meltelor.didi.ui.activity.mine.AboutActivity
import com.meltelor.didi.ui.activity.mine.SettingsActivity
import com.meltelor.didi.ui.activity.mine.UserInfoActivity
import com.meltelor.didi.ui.activity.user.LoginActivity
import com.meltelor.didi.ui.activity.user.RegisterActivity
import com.meltelor.didi.ui.activity.user.RegisterPrivacyActivity
import com.meltelor.didi.utils.Preference
import kotlinx.android.synthetic.main.activity_about.*
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_settings.*
import kotlinx.android.synthetic.main.activity_user_info.*
import kotlinx.android.synthetic.main.layout_password.*
import kotlinx.android.synthetic.main.layout_phone.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

class UserScreensTest : ServerTest() {

    private var user: UserBean by Preference("config_key_user", UserBean())
    /**
     * Mirrors config_key_new_register; logout is expected to reset it to 0.
     */
    private var newRegister: Int by Preference("config_key_new_register", 0)

    /**
     * Passes the mode and phone number as the extras LoginActivity puts on the intent when it
     * opens this screen.
     */
    private fun register(fromType: Int): RegisterActivity = Robolectric.buildActivity(RegisterActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), RegisterActivity::class.java)
                    .putExtra("fromType", fromType).putExtra("mobile", "81234567890")).setup().get()

    @Test
    fun loginRulesOfflineToastAndLinks() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null)
        // A 5-digit phone with an 8-character password, then a 6-digit phone with a 7-character
        // password, are both rejected without any toast; only the 6-digit, 8-character pair
        // reaches the offline check.
        activity.et_phone_login.setText("12345")
        activity.et_password_login.setText("secret12")
        activity.tv_action_login.performClick()
        activity.et_phone_login.setText("123456")
        activity.et_password_login.setText("secret1")
        activity.tv_action_login.performClick()
        assertNull(ShadowToast.getTextOfLatestToast())
        activity.et_password_login.setText("secret12")
        activity.tv_action_login.performClick()
        assertEquals(activity.getString(R.string.string_error_layout_no_network), ShadowToast.getTextOfLatestToast())
        // The offline check stops the login before any request reaches the server.
        assertFalse(server.paths().contains("/didi-login/ver-mobile-data"))

        // The phone typed on the login screen is carried over to the register screen.
        activity.tv_register_login.performClick()
        var next = shadowOf(activity).nextStartedActivity
        assertEquals(RegisterActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("fromType", -1))
        assertEquals("123456", next.getStringExtra("mobile"))
        activity.tv_forget_password_login.performClick()
        next = shadowOf(activity).nextStartedActivity
        // The forgot-password link opens the same screen with fromType 0.
        assertEquals(0, next.getIntExtra("fromType", -1))
    }

    @Test
    fun registrationThroughSmsStoresTheUserAndClosesUserScreens() {
        // The login screen is built first so the test can check that finishing registration also
        // closes it.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val activity = register(1)
        activity.layout_privacy.performClick()
        // The privacy screen is built from the recorded intent, so it is among the screens that
        // must close.
        val privacy = Robolectric.buildActivity(RegisterPrivacyActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        activity.tv_next_phone.performClick()
        // The sms label ending in s is used as the sign that the code request finished.
        await { activity.tv_sms_password.text.endsWith("s") }
        assertTrue(server.paths().containsAll(listOf("/didi-rgster/phones-data", "/didi-sms/sms-data")))
        assertEquals("81234567890", activity.tv_phone_passwrd.text.toString())
        activity.et_sms_password.setText("123456")
        activity.et_password_password.setText("secret12")
        activity.tv_next_password.performClick()
        // Once registration succeeds, the register, login and privacy screens all finish.
        await { activity.isFinishing && login.isFinishing && privacy.isFinishing }
        assertEquals(server.data().getAsJsonObject("user").get("uid").asString, user.uid)
    }

    @Test
    fun forgotPasswordShowsTheSuccessToast() {
        // fromType 0 runs the same two steps but calls the password endpoint and stores no user.
        val activity = register(0)
        activity.tv_next_phone.performClick()
        await { activity.tv_sms_password.text.endsWith("s") }
        activity.et_sms_password.setText("123456")
        activity.et_password_password.setText("newsecret")
        activity.tv_next_password.performClick()
        await { activity.isFinishing }
        assertEquals(activity.getString(R.string.find_pwd_success), ShadowToast.getTextOfLatestToast())
        assertTrue(server.paths().contains("/didi-login/ver-password-data"))
        // A password reset must not log the user in.
        assertEquals("", user.uid)
    }

    @Test
    fun accountKitPathVerifiesThePhoneAndRegisters() {
        // sms_type 1 in the server's sms data switches the flow to AccountKit instead of an SMS
        // code.
        server.data().getAsJsonObject("sms").addProperty("sms_type", 1)
        val activity = register(1)
        activity.tv_next_phone.performClick()
        await { shadowOf(activity).peekNextStartedActivity() != null }
        // Robolectric does not run the started activity, so the AccountKit screen is built from
        // the recorded intent and its result handed back by hand.
        val started = shadowOf(activity).nextStartedActivityForResult
        val kit = Robolectric.buildActivity(AccountKitActivity::class.java, started.intent).setup().get()
        shadowOf(activity).receiveResult(started.intent, shadowOf(kit).resultCode, shadowOf(kit).resultIntent)
        await { server.paths().contains("/didi-rgster/facebook-data") }
        // No SMS code is requested on this path.
        assertFalse(server.paths().contains("/didi-sms/sms-data"))
        // The code field is hidden and the phone is shown in the country-code form this path
        // produces.
        assertEquals(View.INVISIBLE, activity.ll_sms.visibility)
        assertEquals("+62-81234567890", activity.tv_phone_passwrd.text.toString())
        activity.et_password_password.setText("secret12")
        activity.tv_next_password.performClick()
        await { activity.isFinishing }
        assertEquals(server.data().getAsJsonObject("user").get("uid").asString, user.uid)
    }

    @Test
    fun settingsShowsAndClearsTheCacheSize() {
        // Mounting external storage makes externalCacheDir available, so both caches are counted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val app = RuntimeEnvironment.getApplication()
        // Two 1024-byte files, one in each cache directory, add up to the 2.00KB shown.
        File(app.cacheDir, "a").writeBytes(ByteArray(1024))
        File(app.externalCacheDir, "b").writeBytes(ByteArray(1024))
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals("2.00KB", activity.clean_data_size_tv.text.toString())
        // With no stored user, the logout row is hidden.
        assertEquals(View.GONE, activity.tv_exit_user.visibility)
        activity.clean_layout.performClick()
        // After cleaning, the size reads 0KB and the internal cache file is gone.
        assertEquals("0KB", activity.clean_data_size_tv.text.toString())
        assertFalse(File(app.cacheDir, "a").exists())
    }

    @Test
    fun logoutAfterConfirmationClearsTheUser() {
        user = Gson().fromJson(server.data().get("user"), UserBean::class.java)
        // Set to 1 so that the reset to 0 on logout can be observed.
        newRegister = 1
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Logs into AccountKit too, so the test can check that logout clears its token.
        AccountKit.logInWithPhoneNumber(PhoneNumber("62", "81234567890"))
        // Looks buttons up on the most recently shown dialog, which each tap on tv_exit_user
        // replaces.
        fun button(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id)
        activity.tv_exit_user.performClick()
        assertEquals(activity.getString(R.string.cancel), button(R.id.tv_left_comm_dialog).text.toString())
        // Cancelling must leave the stored user in place.
        button(R.id.tv_left_comm_dialog).performClick()
        assertEquals("100235", user.uid)
        activity.tv_exit_user.performClick()
        assertEquals(activity.getString(R.string.sure), button(R.id.tv_right_comm_dialog).text.toString())
        // Confirming finishes the screen and clears the user, newRegister and the AccountKit
        // token.
        button(R.id.tv_right_comm_dialog).performClick()
        assertTrue(activity.isFinishing)
        assertEquals("", user.uid)
        assertEquals(0, newRegister)
        assertNull(AccountKit.getCurrentAccessToken())
    }

    @Test
    fun userInfoShowsTheUserAndAboutRatesInTheStore() {
        user = Gson().fromJson(server.data().get("user"), UserBean::class.java)
        val info = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        assertEquals("Budi", info.tv_edit_nickname_user.text.toString())
        assertEquals("81234567890", info.tv_edit_phone_user.text.toString())
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // Rating must open a VIEW intent on a store page ending in the app's package id.
        about.tv_rate.performClick()
        val store = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertTrue(store.dataString!!.endsWith("details?id=com.meltelor.didi"))
    }
}
