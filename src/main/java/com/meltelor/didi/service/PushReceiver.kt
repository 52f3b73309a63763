/*
 * Turns a tap on a push notification into app navigation. PushService posts a broadcast with the
 * action "notification_clicked" and the push extras, and onReceive hands those extras to
 * openPushTarget. Without a click action, only MainActivity opens. With one, and a push type that
 * is empty or "1", MainActivity starts and then a WebActivity loading the click action as "url".
 * Failures while building or starting activities are printed and swallowed.
 */
package com.meltelor.didi.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.meltelor.didi.ui.activity.main.MainActivity
import com.meltelor.didi.ui.activity.main.WebActivity
import com.meltelor.didi.utils.parseUrlParams

class PushReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, receiveIntent: Intent) {
        // Broadcasts with any other action are ignored.
        if ("notification_clicked" == receiveIntent.action) {
            val pushType = receiveIntent.getStringExtra("push_type")
            val pid = receiveIntent.getStringExtra("pid")
            val productType = receiveIntent.getStringExtra("type")
            val clickAction = receiveIntent.getStringExtra("click_action")
            openPushTarget(context, pushType, pid, productType, clickAction)
        }
    }

    private fun openPushTarget(
        context: Context,
        pushType: String?,
        pid: String,
        productType: String,
        clickAction: String?
    ) {
        try {
            val mainIntent = Intent(context, MainActivity::class.java)
            // NEW_TASK is needed because a receiver's context has no activity task to launch into;
            // EXCLUDE_FROM_RECENTS keeps the opened task out of the recents list.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            var infoIntent: Intent? = null
            if (!TextUtils.isEmpty(clickAction)) {
                // For any other push type, such as "2", a non-empty click action leads to no
                // activity being started.
                if (TextUtils.isEmpty(pushType) || "1" == pushType) {
                    var page = ""
                    var pagetype = ""
                    var productId = ""
                    val fields = parseUrlParams(clickAction!!).entries
                    // Keys absent from the click action leave their variable as "", and a repeated
                    // key keeps its last value.
                    for ((key, value) in fields) {
                        if ("page" == key) {
                            page = value
                        }
                        if ("page_type" == key) {
                            pagetype = value
                        }
                        if ("pid" == key) {
                            productId = value
                        }
                    }
                    // Only a click action without a "page" parameter opens as a web page, and the
                    // whole click action string, not one parameter, becomes the url.
                    if (TextUtils.isEmpty(page)) {
                        infoIntent = Intent(context, WebActivity::class.java)
                        infoIntent.putExtra("url", clickAction)
                    } else {
                        if (("1" == page) && (!TextUtils.isEmpty(pagetype))) {
                            TextUtils.isEmpty(productId)
                        }
                    }
                    // Throws when no web page was resolved; caught below
                    infoIntent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    // MainActivity is started first so that the web page is launched after it.
                    context.startActivity(mainIntent)
                    context.startActivity(infoIntent)
                }
            } else {
                context.startActivity(mainIntent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
