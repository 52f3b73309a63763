/*
 * Posts one system notification under a fixed id. The constructor prepares a NotificationCompat
 * builder and, on Android 8.0 (API 26) and above, first registers the shared channel that the
 * builder is bound to. Each showNotification call overwrites the builder's fields through
 * configureBuilder, and then buildAndNotify builds and posts the notification. Repeated calls on
 * one instance therefore replace the notification already shown under that id. The channel id and
 * name come from companion-level values that every instance shares.
 */
package com.meltelor.didi.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.support.v4.app.NotificationCompat

class PushUtils(private val mContext: Context, private val notificationId: Int) {
    companion object {
        /**
         * The channel id and the channel's display name both come from this one string, so every
         * instance registers and posts to the same channel.
         */
        fun getChannelName(): String {
            return channelName
        }

        private var channelName = "SampleApp_Channel"

        private var channelDescription = "SampleApp_Channel_Description"

        fun getChannelDescription(): String {
            return channelDescription
        }
    }

    private val notificationManager: NotificationManager =
        mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager// 通知管理器
    private var builder: NotificationCompat.Builder? // 构建器
    private var notification: Notification? = null // 通知类

    init {
        builder = NotificationCompat.Builder(
            mContext
        )

        // Registering an id that already exists does not reset its importance or lights, so edits
        // to those settings only apply where the channel has not been created yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 注册通道，API 26以上的SDK必须先注册通道，然后才能发布通知
            val notificationChannel =
                NotificationChannel(
                    getChannelName(),
                    getChannelName(),
                    NotificationManager.IMPORTANCE_HIGH
                )
            notificationChannel.description = getChannelDescription()
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.WHITE
            notificationManager.createNotificationChannel(notificationChannel)
            // This replaces the builder created above so that posts carry the channel id. Below
            // API 26 the builder without a channel stays in use.
            builder = NotificationCompat.Builder(
                mContext,
                getChannelName()
            )
        }
    }

    /**
     * 配置通知构建器
     */
    private fun configureBuilder(
        intent: PendingIntent,
        smallIcon: Int,
        ticker: String,
        title: String,
        content: String,
        isSound: Boolean,
        isVibrate: Boolean,
        isLights: Boolean
    ) {
        builder!!.setContentIntent(intent) // 点击后的意图
        builder!!.setSmallIcon(smallIcon) // 状态栏内显示的通知图标
        builder!!.setTicker(ticker) // 内容滚动文字
        builder!!.setContentTitle(title) // 内容标题
        builder!!.setContentText(content) // 内容内容
        builder!!.setWhen(System.currentTimeMillis()) // 通知产生的时间，会在通知信息里显示
        builder!!.setAutoCancel(true) // 设置为true后，用户点击后，清除通知
        // Priority governs only devices below API 26. On newer devices the channel's high
        // importance decides instead.
        builder!!.setPriority(NotificationCompat.PRIORITY_MAX)
        // 设置通知默认效果
        var defaults = 0
        if (isSound) {
            defaults = defaults or Notification.DEFAULT_SOUND
        }
        if (isVibrate) {
            defaults = defaults or Notification.DEFAULT_VIBRATE
        }
        if (isLights) {
            defaults = defaults or Notification.DEFAULT_LIGHTS
        }
        builder!!.setDefaults(defaults)
    }

    /**
     * 显示带通知栏的通知
     */
    fun showNotification(
        pendingIntent: PendingIntent,
        smallIcon: Int,
        ticker: String,
        title: String,
        content: String,
        isSound: Boolean,
        isVibrate: Boolean,
        isLights: Boolean
    ) {
        configureBuilder(pendingIntent, smallIcon, ticker, title, content, isSound, isVibrate, isLights)
        buildAndNotify()
    }

    /**
     * The last built notification is kept in a field. Posting again with the same notificationId
     * updates that entry instead of adding another.
     */
    private fun buildAndNotify() {
        notification = builder!!.build()
        notificationManager.notify(notificationId, notification) // 显示通知
    }
}
