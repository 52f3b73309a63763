/*
 * Lets all open screens derived from this class be closed with one call. Each subclass registers,
 * in initViews, a receiver for a shared finish action on the app-local broadcast manager.
 * sendFinishBroadcast delivers that action to every receiver registered at that moment, and each
 * one finishes its own activity, the sender included. Receivers are unregistered in onDestroy.
 */
package com.meltelor.didi.ui.activity.user

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager

import com.meltelor.didi.base.activity.BaseActivity

abstract class UserBaseActivity : BaseActivity() {
    private var localBroadcastManager: LocalBroadcastManager? = null
    private var receiver: BroadcastReceiver? = null

    companion object {
        fun getFinishAction() = finishAction
        private val finishAction = "com.meltelor.didi.finish.all"
    }

    /**
     * Subclasses that override this must call super, otherwise no receiver is registered and
     * sendFinishBroadcast returns false.
     */
    override fun initViews() {
        registerFinishReceiver()
    }

    /**
     * Returns whether any receiver matched the action, and false before initViews has created the
     * manager.
     */
    protected fun sendFinishBroadcast(): Boolean {
        localBroadcastManager?.let {
            val intent = Intent()
            intent.action = getFinishAction()
            return it.sendBroadcast(intent)
        }
        return false
    }

    private fun registerFinishReceiver() {
        localBroadcastManager = localBroadcastManager
                ?: LocalBroadcastManager.getInstance(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction(getFinishAction())
        receiver = receiver ?: object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                if (getFinishAction() == action) {
                    this@UserBaseActivity.finish()
                }
            }
        }
        localBroadcastManager!!.registerReceiver(receiver!!, intentFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        localBroadcastManager?.let {
            receiver?.let { receiver ->
                it.unregisterReceiver(receiver)
            }
        }
    }
}
