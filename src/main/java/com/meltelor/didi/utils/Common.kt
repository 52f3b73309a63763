/*
 * Shared helpers: one reused toast, debug logging, a darkened status bar colour and the deep-link
 * dispatcher. handleSchemeUrl reads the link LauncherActivity stored under the shared preference
 * key. By its type it opens a loan web page, the loan screen or the voucher list, going to login
 * first where the stored user has no uid. These top-level delegates read SharedPreferences on
 * every access, so Preference.setContext must have run before any of them is used.
 */
package com.meltelor.didi.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.WindowManager
import android.widget.Toast
import com.meltelor.didi.BuildConfig
import com.meltelor.didi.bean.LoanWebBean
import com.meltelor.didi.bean.UserBean
import com.meltelor.didi.net.utils.HostManager
import com.meltelor.didi.ui.activity.loan.LoanActivity
import com.meltelor.didi.ui.activity.loan.web.LoanWebActivity
import com.meltelor.didi.ui.activity.user.LoginActivity
import com.meltelor.didi.ui.activity.voucher.VoucherActivity

/**
 * LauncherActivity writes this same key.
 */
private var schemeUrl: String by Preference("config_key_scheme_url", "")

/**
 * A user with an empty uid counts as logged out in the checks below.
 */
private var user: UserBean by Preference("config_key_user", UserBean())

/**
 * 弹出提示框, 不会重复弹出
 */
@SuppressLint("ShowToast")
fun showToast(context: Context, content: String) {
    // Reuses the one global toast, so new text replaces what is showing instead of queuing another
    // toast.
    toast?.let {
        it.setText(content)
        it.show()
        return
    }

    // The application context keeps the global toast from holding an Activity.
    toast = Toast.makeText(context.applicationContext, content, Toast.LENGTH_SHORT)
    toast?.show()
}

fun showToast(context: Context, resId: Int) = showToast(context, context.getString(resId))

/**
 * Takes a log message and drops it; debugLog is the one that writes to the log.
 */
fun silentLog(message: String?) {

}

fun debugLog(message: String) {
    // Only debug builds write to the log, under the app's tag.
    if (BuildConfig.DEBUG) Log.d("DanaSiklus", message)
}

fun setStatusBarColor(activity: Activity, color: Int, statusBarAlpha: Int) {
    // Below Lollipop the window keeps its default status bar.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // statusBarColor only takes effect with this flag set and translucent status cleared.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        activity.window.statusBarColor = blendColor(color, statusBarAlpha)
    }
}

/**
 * @param color 要转化的颜色
 * @param alpha 透明度级别
 */
private fun blendColor(color: Int, alpha: Int): Int {
    // Zero alpha returns the input as is, keeping its own alpha bits.
    if (alpha == 0) {
        return color
    }
    // Darkens each channel toward black by alpha/255, rounding to nearest. For example, alpha 51
    // gives factor 0.8, so a channel of 200 becomes 160.
    val factor = 1 - alpha / 255f
    val r = (((color shr 16) and 0xff) * factor + 0.5).toInt()
    val g = (((color shr 8) and 0xff) * factor + 0.5).toInt()
    val b = ((color and 0xff) * factor + 0.5).toInt()
    // the result is always fully opaque
    return (0xff shl 24) or (r shl 16) or (g shl 8) or b
}

fun handleSchemeUrl(context: Context) {
    if (!TextUtils.isEmpty(schemeUrl)) {
        val uri = Uri.parse(schemeUrl)
        val type = uri.getQueryParameter("type")
        val orderNo = uri.getQueryParameter("order_no")
        val appId = uri.getQueryParameter("appid")
        // Example: type=1&order_no=A7&appid=90001 opens the pay step 1 URL with A7 appended for
        // app 90001, or the login screen when no user is stored.
        if ("1" == type) {
            // A missing order_no throws here.
            val url = HostManager.instance.getPayStep1Url() + orderNo!!
            openLoanWeb(context, url, appId)
        } else if ("2" == type) {
            val url = HostManager.instance.getPayStep2Url() + orderNo!!
            openLoanWeb(context, url, appId)
        } else if ("3" == type) {
            // Type 3 opens the loan screen without checking for a user.
            LoanActivity.launch(context, appId)
        } else if ("4" == type) {
            if (user.uid.isEmpty()) {
                LoginActivity.start(context)
                // Returning here skips the clear below, so schemeUrl stays stored.
                return
            }
            // A kept type 4 link is read again on the next call, such as MainActivity's next
            // resume, and then opens the vouchers once a user is stored.
            VoucherActivity.start(context, 1)
        }
        // Unknown types are cleared as well, so a link is handled once.
        schemeUrl = ""
    }
}

private fun openLoanWeb(context: Context, url: String, appId: String) {
    // Unlike type 4, the caller clears the link after this. So a link that led to login does not
    // reopen the page afterwards.
    if (user.uid.isEmpty()) {
        LoginActivity.start(context)
    } else {
        val loanWebBean = LoanWebBean(
            url,
            appId
        )
        LoanWebActivity.start(context, loanWebBean)
    }
}
