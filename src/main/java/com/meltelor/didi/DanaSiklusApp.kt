/*
 * Application entry point that enables multidex, publishes the application and its context through
 * companion properties, hands the context to Preference, and starts the analytics, messaging and
 * tracking SDKs only in the app's main process. It also passes system memory-pressure callbacks on
 * to Glide's image cache.
 */
package com.meltelor.didi

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication

import com.appsflyer.AppsFlyerLib
import com.bumptech.glide.Glide
import com.meltelor.didi.net.utils.decryptAes
import com.meltelor.didi.utils.Installation
import com.meltelor.didi.utils.Preference
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

import kotlin.properties.Delegates

class DanaSiklusApp : MultiDexApplication() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // attachBaseContext runs before onCreate, so classes in secondary dex files can be loaded
        // by the time the SDK setup in onCreate executes.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // The companion properties are assigned first, so code run by the SDK setup below can
        // already read DanaSiklusApp.context and application.
        DanaSiklusApp.application = this
        DanaSiklusApp.context = applicationContext
        Preference.setContext(applicationContext)

        // SDKs are only set up in the main process
        val processName = getProcessName(applicationContext)
        // A null name means this pid was not found among the running processes; that case is
        // treated like the main process, so the SDKs still start.
        if (processName == null || processName == packageName) {
            Installation.getInstallationId(this)
            // Normally FirebaseInitProvider has done this already; it returns the existing app then
            FirebaseApp.initializeApp(this)
            FirebaseMessaging.getInstance().subscribeToTopic("news")
            initAppsFlyer()
            initFacebook()
        }
    }

    private fun initFacebook() {
        FacebookSdk.sdkInitialize(applicationContext)
        AppEventsLogger.activateApp(this)
        FacebookSdk.setIsDebugEnabled(true)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
    }

    private fun initAppsFlyer() {
        // The tracking key is kept encrypted in a string resource and is decrypted with decryptAes
        // only at the moment it is passed to the tracker.
        AppsFlyerLib.getInstance().startTracking(this, decryptAes(getString(R.string.af_key)))
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // When the UI is hidden, all cached bitmaps are dropped first; Glide then still trims by
        // the same level.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(this).clearMemory()
        }
        Glide.get(this).trimMemory(level)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        Glide.get(this).clearMemory()
    }


    /**
     * Matches this process's pid against ActivityManager's running processes. Returns null when
     * that list is null or has no entry with a matching pid.
     */
    private fun getProcessName(context: Context): String? {
        val pid = android.os.Process.myPid()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processes = activityManager.runningAppProcesses
        if (processes != null) {
            for (appProcess in processes) {
                if (appProcess.pid == pid) {
                    return appProcess.processName
                }
            }
        }
        return null
    }

    companion object {

        /**
         * Delegates.notNull throws on any read before onCreate assigns it, and only this class can
         * set it.
         */
        var context: Context by Delegates.notNull()
            private set

        lateinit var application: Application
    }
}
