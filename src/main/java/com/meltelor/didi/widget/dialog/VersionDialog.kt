/*
 * Shows an app-update prompt built from a VersionBean. setVersion stores the bean and fills in the
 * version text, the description and the button labels, and showIfActive decides whether the dialog
 * appears. Type 1 is forced: the dialog cannot be cancelled, it is shown whenever the activity is
 * alive, and the left button hands control to the listener. Other types are shown at most once per
 * 1440 minutes, tracked by a persisted timestamp. setVersion should run before any click, because
 * onClick dereferences versionBean with !!.
 */
package com.meltelor.didi.widget.dialog

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.meltelor.didi.R
import com.meltelor.didi.bean.VersionBean
import com.meltelor.didi.utils.Preference
import com.meltelor.didi.utils.buildPlayStoreUrl
import com.meltelor.didi.utils.getQueryString
import com.meltelor.didi.utils.openLink

class VersionDialog(
    activity: Activity,
    private val listener: OnBackListener?
) : BaseDialog(activity), View.OnClickListener {

    interface OnBackListener {
        fun onBack()
    }

    /**
     * Holds epoch milliseconds as a string. The "0" default lets the first non-forced check pass
     * the 1440-minute gate.
     */
    private var versionTime by Preference("config_key_version_time", "0")

    private var versionBean: VersionBean? = null

    /**
     * Type 1 is forced, and types 2 and 3 set identical labels. Any other value, including the
     * default 0, keeps the layout's own labels and hint.
     */
    private var updateType: Int = 0

    override val layoutId: Int
        get() = R.layout.dialog_version

    fun setVersion(versionBean: VersionBean) {
        this.versionBean = versionBean
        bindData()
    }

    override fun setupViews() {
        findViewById<TextView>(R.id.tv_left_app_upgrade).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_right_app_upgrade).setOnClickListener(this)
    }

    private fun bindData() {
        updateType = versionBean!!.fType
        val versionNo = versionBean!!.fVersionNo
        val desc = versionBean!!.fDesc

        if (!TextUtils.isEmpty(versionNo)) {
            findViewById<TextView>(R.id.tv_version_app_upgrade).text = versionNo
        }
        if (!TextUtils.isEmpty(desc)) {
            findViewById<TextView>(R.id.tv_content_app_upgrade).text = desc
        }

        when (updateType) {
            1 -> {
                setCancelable(false)
                findViewById<TextView>(R.id.tv_hint_app_upgrade).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_left_app_upgrade).setText(R.string.exit)
                findViewById<TextView>(R.id.tv_right_app_upgrade).setText(R.string.update)
            }
            2 -> {
                findViewById<TextView>(R.id.tv_hint_app_upgrade).visibility = View.GONE
                findViewById<TextView>(R.id.tv_left_app_upgrade).setText(R.string.ignore)
                findViewById<TextView>(R.id.tv_right_app_upgrade).setText(R.string.update)
            }
            3 -> {
                findViewById<TextView>(R.id.tv_hint_app_upgrade).visibility = View.GONE
                findViewById<TextView>(R.id.tv_left_app_upgrade).setText(R.string.ignore)
                findViewById<TextView>(R.id.tv_right_app_upgrade).setText(R.string.update)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_left_app_upgrade -> {
                // In a forced update this button does not dismiss the dialog. If the listener is
                // null, the tap does nothing.
                if (updateType == 1) {
                    listener?.onBack()
                } else {
                    dismiss()
                }
            }
            R.id.tv_right_app_upgrade -> {
                val updateUrl = versionBean!!.fUrl
                // Only Play Store details URLs are acted on, with their query parameters passed to
                // buildPlayStoreUrl. Any other URL, or null, makes the tap a no-op.
                if (updateUrl != null && updateUrl.contains("https://play.google.com/store/apps/details")) {
                    val params = getQueryString(updateUrl)
                    val marketUrl = buildPlayStoreUrl(activity!!, params)
                    openLink(activity, marketUrl)
                }
            }
        }
    }

    override fun showIfActive() {
        val act = activity ?: return
        if (act.isFinishing || isShowing) return

        if (updateType == 1) {
            show()
            return
        }

        val lastTime = versionTime
        val curTime = System.currentTimeMillis().toString()
        // An empty stored value falls back to "0" so that toLong does not throw.
        val timeToUse = if (TextUtils.isEmpty(lastTime)) "0" else lastTime

        // Non-forced updates are shown at most once a day (1440 minutes)
        if (minutesBetween(curTime.toLong(), timeToUse.toLong()) >= 1440) {
            show()
            // The timestamp is saved only when the dialog is actually shown, which restarts the
            // 24-hour window from that moment.
            versionTime = curTime
        }
    }

    private fun minutesBetween(current: Long, last: Long): Long {
        // Integer division truncates. For example, 119,999 ms gives 1 minute, so the gate opens
        // only after a full 86,400,000 ms.
        return (current - last) / (1000 * 60)
    }
}
