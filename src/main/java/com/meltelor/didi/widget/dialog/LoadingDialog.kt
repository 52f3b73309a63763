/*
 * Shows a loading indicator with its own theme that the back key and outside taps cannot close, so
 * the caller must dismiss it.
 */
package com.meltelor.didi.widget.dialog

import android.app.Activity
import com.meltelor.didi.R

/**
 * 加载提示对话框
 */
class LoadingDialog(activity: Activity) : BaseDialog(activity, R.style.LoadingDialogTheme) {

    /**
     * 配置Views
     */
    override fun setupViews() {
        setCanceledOnTouchOutside(false)
        setCancelable(false)

    }

    /**
     * 获取布局id
     *
     * @return 布局id
     */
    override val layoutId: Int
        get() = R.layout.dialog_loading
}
