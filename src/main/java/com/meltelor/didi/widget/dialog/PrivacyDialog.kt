/*
 * Shows a privacy page in a WebView with an agreement checkbox and an agree button, and the back
 * key and outside taps cannot close it. Ticking the checkbox sets agreed and recolours the button.
 * Tapping the button calls the listener only while agreed is true, and otherwise shows a toast.
 * The dialog never dismisses itself, so the listener must close it.
 */
package com.meltelor.didi.widget.dialog

import android.app.Activity
import android.text.Html
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import com.meltelor.didi.R
import com.meltelor.didi.utils.showToast

class PrivacyDialog(activity: Activity, private val listener: OnBackListener?) : BaseDialog(activity) {

    private var agreed = false

    /**
     * 配置Views
     */
    override fun setupViews() {
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        val drawable = activity!!.resources.getDrawable(R.drawable.selector_checkbox)
        // The bounds are in pixels, and setCompoundDrawables draws nothing for a drawable whose
        // bounds are unset.
        drawable.setBounds(0, 0, 60, 60)
        findViewById<CheckBox>(R.id.privacy_checkbox).setCompoundDrawables(drawable, null, null, null)

        findViewById<WebView>(R.id.webview_privacy).loadUrl("http://public.app.example/infos.html")

        // The label joins two string resources, wrapping the second in a font tag with the primary
        // colour.
        findViewById<CheckBox>(R.id.privacy_checkbox).text = Html.fromHtml(activity.resources.getString(R.string.have_read) +
                "<font color=\"${activity.resources.getColor(R.color.colorPrimary)}\"> " + activity.resources.getString(R.string.privacy_policy_2) + "</font>")
        findViewById<CheckBox>(R.id.privacy_checkbox).setOnCheckedChangeListener { _, isChecked ->
            agreed = isChecked
            findViewById<TextView>(R.id.first_agree).setBackgroundResource(if (isChecked) R.drawable.shape_btn_accent_radius50 else R.drawable.shape_btn_gray_radius50)
        }

        findViewById<TextView>(R.id.first_agree).setOnClickListener {
            if (agreed) {
                listener?.onBack()
            } else
                showToast(context, R.string.please_read_and_agree_to_the_privacy_policy_to_continue)
        }
    }

    override val layoutId: Int
        get() = R.layout.dialog_privacy

    interface OnBackListener {
        fun onBack()
    }

}
