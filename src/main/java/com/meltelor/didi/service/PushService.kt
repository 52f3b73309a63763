/*
 * Receives Firebase data messages and turns each into a system notification whose tap target
 * depends on push_type. Pushes with an empty type, or types "1" and "2", route through a broadcast
 * PendingIntent to PushReceiver, which picks the screen. Types "6", "7" and "8" point directly at
 * the login, loan web, loan or voucher screen, with login chosen when the stored user's uid is
 * empty. For typed pushes the fields come from a JSON string in push_info, and a parse error or
 * missing field is printed and the push dropped. Every path ends in sendNotification, which hands
 * the PendingIntent to PushUtils.
 */
package com.meltelor.didi.service

import android.app.ActivityManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import com.meltelor.didi.bean.LoanWebBean
import com.meltelor.didi.bean.UserBean
import com.meltelor.didi.ui.activity.loan.LoanActivity
import com.meltelor.didi.ui.activity.loan.web.LoanWebActivity
import com.meltelor.didi.ui.activity.user.LoginActivity
import com.meltelor.didi.ui.activity.voucher.VoucherActivity
import com.meltelor.didi.utils.Preference
import com.meltelor.didi.utils.PushUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject

class PushService : FirebaseMessagingService() {

    /**
     * Keys read from the message data and from the push_info JSON; pushType, pushId and
     * clickAction also name the extras that PushReceiver reads back.
     */
    companion object {
        //    消息内容
        private val body = "body"

        //    push 类型
        private val pushType = "push_type"

        //    标题
        private val title = "title"

        private val pid = "pid"
        private val pushInfo = "push_info"

        //    ProductType
        private val productType = "product_type"

        //    跳转链接
        private val clickAction = "click_action"

        //    推送id
        private val pushId = "push_id"

        private val appId = "appid"
    }

    /**
     * Signed-in user, read through the Preference delegate under "config_key_user", with a fresh
     * UserBean as the fallback.
     */
    var user: UserBean by Preference("config_key_user", UserBean())

    /**
     * Returns false when no running process is named "com.meltelor.didi", so an unlisted app
     * counts as foreground.
     */
    private fun isAppInBackground(): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (appProcess in manager.runningAppProcesses) {
            if (appProcess.processName == "com.meltelor.didi") {
                // Any importance other than foreground, such as a visible or cached process,
                // counts as background.
                return appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            }
        }
        return false
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Messages with an empty data map produce no notification here.
        if (remoteMessage.data.isNotEmpty()) {
            val title = remoteMessage.data[PushService.title]
            val body = remoteMessage.data[PushService.body]
            val pushId = remoteMessage.data[PushService.pushId]
            val clickAction = remoteMessage.data[PushService.clickAction]
            val pushType = remoteMessage.data[PushService.pushType]
            val pushInfo = remoteMessage.data[PushService.pushInfo]
            // Untyped pushes take their id and click action straight from the data map and run
            // outside the try block; push_info is parsed only when push_type is set.
            if (TextUtils.isEmpty(pushType)) {
                recordPushEvent(pushId)
                showClickNotification(title, body, pushType, pushId, "", "", clickAction)
            } else {
                try {
                    if (pushType == "1") {
                        val pushObject = JSONObject(pushInfo)
                        // These local values shadow the top-level ones of the same name, so typed
                        // pushes use only the push_info fields.
                        val pushId = pushObject.getString(PushService.pushId)
                        val clickAction = pushObject.getString(PushService.clickAction)
                        recordPushEvent(pushId)
                        showClickNotification(title, body, pushType, pushId, "", "", clickAction)
                    }
                    if (pushType == "2") {
                        val pushObject = JSONObject(pushInfo)
                        val pushId = pushObject.getString(PushService.pushId)
                        val pid = pushObject.getString(PushService.pid)
                        val productType = pushObject.getString(PushService.productType)
                        val clickAction = pushObject.getString(PushService.clickAction)
                        recordPushEvent(pushId)
                        showClickNotification(title, body, pushType, pushId, pid, productType, clickAction)
                    }
                    // Types other than 1, 2, 6, 7 and 8 fall through without a notification;
                    // getString throws for a missing key, and the catch below handles it.
                    if (pushType == "6") { //  登录页或贷款网页 loanWebBean
                        val pushObject = JSONObject(pushInfo)
                        val clickAction = pushObject.getString(PushService.clickAction)
                        val appId = pushObject.getString(PushService.appId)
                        showLoanWebOrLoginNotification(title, body, clickAction, appId)
                    }
                    if (pushType == "7") { //  贷款页
                        val pushObject = JSONObject(pushInfo)
                        val appId = pushObject.getString(PushService.appId)
                        showLoanNotification(title, body, appId)
                    }
                    if (pushType == "8") {//  优惠券页
                        // Type 8 does not read push_info at all.
                        showVoucherNotification(title, body)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun recordPushEvent(pushId: String?) {
    }

    /**
     * The product type travels under the extra "type", not "product_type", because PushReceiver
     * reads "type". A push without a title or body is skipped.
     */
    private fun showClickNotification(
        title: String?, body: String?,
        pushType: String?, pushId: String?, pid: String,
        productType: String, clickAction: String?
    ) {
        val receiveIntent = Intent(this, PushReceiver::class.java)
        receiveIntent.action = "notification_clicked"
        receiveIntent.putExtra(PushService.pushType, pushType)
        receiveIntent.putExtra(PushService.pushId, pushId)
        receiveIntent.putExtra("pid", pid)
        receiveIntent.putExtra("type", productType)
        receiveIntent.putExtra(PushService.clickAction, clickAction)
        // All notifications here use request code 1 with FLAG_UPDATE_CURRENT. Android matches
        // PendingIntents by component and action but not by extras, so a newer push of the same
        // kind rewrites the extras of an earlier notification still in the tray.
        val infoPendingIntent = PendingIntent.getBroadcast(
            this, 1, receiveIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        // In the foreground only pushes with a click action are shown
        if (!isAppInBackground() && TextUtils.isEmpty(clickAction)) {
            return
        }
        // A missing title or body returns without posting, since nothing earlier on this path
        // checks them.
        sendNotification(title ?: return, body ?: return, infoPendingIntent)
    }

    /**
     * Always opens LoanActivity directly with the appId under "appId", with no sign-in check.
     */
    private fun showLoanNotification(title: String?, body: String?, appId: String) {
        val receiveIntent = Intent(this, LoanActivity::class.java)
        receiveIntent.putExtra("appId", appId)
        receiveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        val infoPendingIntent: PendingIntent = PendingIntent.getActivity(
            this, 1, receiveIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        // A null title or body throws here; the exception reaches the catch in onMessageReceived,
        // so the push is dropped.
        sendNotification(title!!, body!!, infoPendingIntent)
    }

    private fun showLoanWebOrLoginNotification(title: String?, body: String?, clickAction: String, appId: String) {
        val uid = user.uid
        val infoPendingIntent: PendingIntent
        // A null uid throws. An empty uid means no signed-in user, so the tap opens login and the
        // click action and appId are not carried.
        if (uid!!.isEmpty()) {
            val receiveIntent = Intent(this, LoginActivity::class.java)
            receiveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            infoPendingIntent = PendingIntent.getActivity(
                this, 1, receiveIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        } else {
            val receiveIntent = Intent(this, LoanWebActivity::class.java)
            // The click action and appId travel together as the serialized extra "loanWebBean"
            // that LoanWebActivity receives.
            receiveIntent.putExtra("loanWebBean", LoanWebBean(clickAction, appId))
            receiveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            infoPendingIntent = PendingIntent.getActivity(
                this, 1, receiveIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        sendNotification(title!!, body!!, infoPendingIntent)
    }

    private fun showVoucherNotification(title: String?, body: String?) {
        val uid = user.uid
        val infoPendingIntent: PendingIntent
        // Same sign-in check as showLoanWebOrLoginNotification; a signed-in user gets
        // VoucherActivity with the int extra "type" set to 1.
        if (uid!!.isEmpty()) {
            val receiveIntent = Intent(this, LoginActivity::class.java)
            receiveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            infoPendingIntent = PendingIntent.getActivity(
                this, 1, receiveIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        } else {
            val receiveIntent = Intent(this, VoucherActivity::class.java)
            receiveIntent.putExtra("type", 1)
            receiveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            infoPendingIntent = PendingIntent.getActivity(
                this, 1, receiveIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        sendNotification(title!!, body!!, infoPendingIntent)
    }

    private fun sendNotification(title: String, body: String, infoPendingIntent: PendingIntent) {
        try {
            // Failures while creating or posting the notification are printed rather than thrown,
            // so they never reach onMessageReceived.
            val notificationUtils = PushUtils(this, 1)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationUtils.showNotification(
                    infoPendingIntent,
                    applicationInfo.icon, body, title, body, true, true, false
                )
            } else {
                notificationUtils.showNotification(
                    infoPendingIntent,
                    applicationInfo.icon, body, title, body, true, true, false
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
