/*
 * Builds a dialog on an activity from the subclass's layoutId, with the content at least
 * screen-wide and centred. Construction inflates the layout, then calls setupViews so subclasses
 * can find their views there. Subclasses reach the window through dialogWindow and open the dialog
 * via showIfActive.
 */
package com.meltelor.didi.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Display
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.meltelor.didi.R

/**
 * Dialog基类，完成了一些通用操作
 */
abstract class BaseDialog constructor(
        activity: Activity,
        resId: Int
) : Dialog(activity, resId) {

    /**
     * 获取Activity
     */
    val activity: Activity? = activity

    /**
     * 屏幕
     */
    private var display: Display? = null

    /**
     * 对话框窗口
     */
    private var window: Window? = null

    /**
     * 根视图
     */
    private var rootView: View? = null

    constructor(activity: Activity) : this(activity, R.style.DialogTheme)

    /**
     * 初始化
     */
    init {
        // This block sits after the field declarations, so their nulls are set first. It runs
        // before any subclass field initializer, and those initializers replace anything
        // setupViews wrote to the same fields.
        initView()
        setupViews()
    }

    /**
     * 获取对话框窗口
     */
    val dialogWindow: Window?
        get() = window

    /**
     * 初始化View
     */
    private fun initView() {
        try {
            val windowManager = activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            display = windowManager.defaultDisplay
            val layoutInflater = layoutInflater
            rootView = layoutInflater.inflate(layoutId, null, false)
            rootView!!.minimumWidth = display!!.width
            setContentView(rootView)
            window = getWindow()
            window!!.setGravity(Gravity.CENTER)
            val lp = window!!.attributes
            lp.x = 0
            lp.y = 0
            window!!.attributes = lp
        } catch (e: Exception) {
            // Failures are only printed, so setupViews still runs and dialogWindow may then be
            // null.
            e.printStackTrace()
        }

    }

    /**
     * Activity未结束且对话框未显示时显示对话框
     */
    open fun showIfActive() {
        // Shows the dialog only when it is not already showing and never over a finishing
        // activity.
        if (activity != null && !activity.isFinishing && !isShowing) {
            show()
        }
    }

    /**
     * 获取布局id
     *
     * @return 布局id
     */
    protected abstract val layoutId: Int

    /**
     * 配置Views
     */
    protected abstract fun setupViews()
}
