/*
 * Android helper functions for checking network and installed packages, building and opening store
 * links, logging events to AppsFlyer and Facebook, adjusting tab margins through reflection, MD5
 * hex hashing, comparing phone numbers by region, and parsing URL query strings. They keep no
 * shared state. A few call each other: openLink uses isPackageInstalled, md5 uses toHexString,
 * isSamePhoneNumber uses formatNationalNumber, and parseUrlParams uses extractLowerQuery.
 */
package com.meltelor.didi.utils

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.Uri
import android.support.design.widget.TabLayout
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.LinearLayout
import com.appsflyer.AppsFlyerLib
import com.meltelor.didi.DanaSiklusApp
import com.facebook.appevents.AppEventsLogger
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.lang.reflect.Field
import java.util.Locale


/**
 * 是否联网
 */
fun isNetworkConnected(context: Context?): Boolean {
    // A null context gives false instead of throwing.
    context ?: return false
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetworkInfo = cm.activeNetworkInfo
    // activeNetworkInfo is null when no network is active, so that case counts as not connected.
    return activeNetworkInfo != null && activeNetworkInfo.isConnected
}

/**
 * 是否安装
 */
fun isPackageInstalled(context: Context?, packageName: String?): Boolean {
    return if (packageName == null || TextUtils.isEmpty(packageName))
        false
    else try {
        // A package counts as installed only if it has a launch intent, so an installed package
        // with no launcher activity gives false. Any exception from the package manager also gives
        // false.
        context != null && !TextUtils.isEmpty(packageName) && context.packageManager.getLaunchIntentForPackage(packageName) != null
    } catch (e: Exception) {
        false
    }
}

/**
 * 向AppsFlyer和Facebook记录事件
 */
fun logAppsFlyerEvent(value: String) {
    // The event name is the value with a prefix, for example "Login" becomes "DanaSiklusLogin".
    // That one name is sent as the af_success value and as the Facebook event name.
    val afEvent = "DanaSiklus$value"
    val eventValues = HashMap<String, Any>()
    eventValues["af_success"] = afEvent
    AppsFlyerLib.getInstance().trackEvent(DanaSiklusApp.context, afEvent, eventValues)
    AppEventsLogger.newLogger(DanaSiklusApp.context).logEvent(afEvent)
}

/**
 * 获取urL的参数
 */
fun getQueryString(url: String): String {
    // The URL is split on every '?', so only the text between the first and second '?' is
    // returned. For example, "a?b=1?c" gives "b=1", and a URL with no '?' gives "".
    val param = url.split("\\?".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    return if (param.size > 1) param[1] else ""
}

/**
 * 构建打开应用市场的Url
 */
fun buildPlayStoreUrl(context: Context, packageStr: String): String {
    val applicationContext = context.applicationContext
    val pm = applicationContext.packageManager
    // packageStr is added unchanged after "details?", so the caller passes the whole query, such
    // as "id=...".
    val marketUri = Uri.parse("market://details?" + packageStr)
    val intent = Intent(Intent.ACTION_VIEW).setData(marketUri)

    // The market scheme is used only when some activity can handle it; otherwise the web URL is
    // returned.
    return if (intent.resolveActivity(pm) != null) {
        "market://details?" + packageStr
    } else "https://play.google.com/store/apps/details?" + packageStr
}


fun openLink(context: Context?, link: String) {
    context ?: return
    val intent = Intent()
    intent.action = Intent.ACTION_VIEW
    intent.data = Uri.parse(link)
    // NEW_TASK allows the activity to be started from a context that is not an Activity.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    // When the Play Store package has a launch intent, the link goes to that app; otherwise the
    // system picks a handler.
    if (isPackageInstalled(context, "com.android.vending"))
        intent.setPackage("com.android.vending")
    context.startActivity(intent)
}


fun launchApp(context: Context, packageName: String) {
    context.startActivity(context.packageManager.getLaunchIntentForPackage(packageName))
}

fun setTabMargins(tabs: TabLayout, leftMargin: Int, rightMargin: Int) {
    var field: Field? = null
    try {
        // Two field names are tried in turn. If neither exists, the function returns without
        // changing anything.
        field = tabs.javaClass.getDeclaredField("slidingTabIndicator")
    } catch (e: Exception) {
        try {
            field = tabs.javaClass.getDeclaredField("mTabStrip")
        } catch (e1: NoSuchFieldException) {
            e1.printStackTrace()
        }
        e.printStackTrace()
    }

    if (field == null) return

    field.isAccessible = true
    var mTabStrip: LinearLayout? = null
    try {
        mTabStrip = field.get(tabs) as LinearLayout
    } catch (e: IllegalAccessException) {
        e.printStackTrace()
    }

    // Margins come in dp and are converted to pixels with the system display metrics, for example
    // 8 dp at density 2.0 becomes 16 px.
    val left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftMargin.toFloat(), Resources.getSystem().displayMetrics).toInt()
    val right = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightMargin.toFloat(), Resources.getSystem().displayMetrics).toInt()

    for (i in 0 until mTabStrip!!.childCount) {
        val tabView = mTabStrip.getChildAt(i)
        tabView.setPadding(0, 0, 0, 0)
        // Each tab gets zero width and weight 1, so the tabs share the strip width equally after
        // their margins.
        val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
        params.leftMargin = left
        params.rightMargin = right
        tabView.layoutParams = params
        tabView.invalidate()
    }

}

fun md5(key: String): String {
    return try {
        // Create MD5 Hash
        val digest = java.security.MessageDigest
                .getInstance("MD5")
        digest.update(key.toByteArray())
        // The 16-byte digest becomes 32 lowercase hex characters.
        toHexString(digest.digest())
    } catch (ex: java.security.NoSuchAlgorithmException) {
        // If MD5 is not available, the decimal hashCode of the key is returned, which is not a hex
        // digest.
        key.hashCode().toString()
    }

}

fun toHexString(bytes: ByteArray): String {
    val hexString = StringBuilder()
    for (b in bytes) {
        // Masking with 0xFF turns a signed byte into 0..255. For example, byte -1 gives "ff", and
        // byte 10 gives "a", which is padded to "0a".
        val hex = Integer.toHexString(0xFF and b.toInt())
        if (hex.length == 1) {
            hexString.append('0')
        }
        hexString.append(hex)
    }
    return hexString.toString()
}

fun isSamePhoneNumber(phone1: String, phone2: String): Boolean {
    val phoneNumber1 = formatNationalNumber(phone1)
    val phoneNumber2 = formatNationalNumber(phone2)
    // Both inputs are put in national format for the default region, so an international and a
    // national form of the same number can compare equal. Input that cannot be parsed is compared
    // as raw text.
    return phoneNumber1 == phoneNumber2
}

private fun formatNationalNumber(phone: String): String {
    return try {
        val phoneUtil = PhoneNumberUtil.getInstance()
        // The country of the default locale is the region used to read numbers that have no
        // leading '+'.
        val iso = Locale.getDefault().country
        val numberProto = phoneUtil.parse(phone, iso)
        phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL)
    } catch (e: NumberParseException) {
        e.printStackTrace()
        phone
    }

}

/**
 * 把url中的参数解析为键值对
 */
fun parseUrlParams(URL: String): MutableMap<String, String> {
    val param = HashMap<String, String>()
    // The query is lowercased first, so every key and value in the map is lowercase.
    val url = extractLowerQuery(URL)
    if (url != null) {
        val strings = url.split("[&]".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()

        // Each segment is split on every '=', so "a=b=c" stores a -> b. A bare key such as "flag"
        // or "a=" maps to "", and the empty segments from "&&" are skipped.
        strings.forEach { s ->
            val pair = s.split("[=]".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            if (pair.size > 1) {
                param[pair[0]] = pair[1]
            } else {
                if (pair.isNotEmpty() && pair[0] != "") {
                    param[pair[0]] = ""
                }
            }
        }
    }
    return param
}

/**
 * 取出去空白并小写化后的链接中?后面的部分
 */
private fun extractLowerQuery(mUrl: String): String? {
    // Trimming removes every character up to and including space, control characters among them.
    val url = mUrl.trim { it <= ' ' }.toLowerCase()
    val urlNormal = url
            .split("[?]".toRegex())
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()

    return if (url.length > 1 && urlNormal.size > 1) urlNormal[1] else null
}
