/*
 * Shows the dialog_new_register layout. Tapping its background starts RegisterActivity with 1 and
 * an empty string, then dismisses the dialog.
 */
package com.meltelor.didi.widget.dialog

import android.app.Activity
import android.widget.FrameLayout
import com.meltelor.didi.R
import com.meltelor.didi.ui.activity.user.RegisterActivity

class NewRegisterDialog(activity: Activity) : BaseDialog(activity) {

    /**
     * 配置Views
     */
    override fun setupViews() {
        findViewById<FrameLayout>(R.id.fl_guide_new_register_bg).setOnClickListener {

            RegisterActivity.start(activity!!, 1, "")
            // The dismiss comes after the start, so the dialog is gone when the user returns.
            dismiss()
        }
    }

    override val layoutId: Int
        get() = R.layout.dialog_new_register

}
