/*
 * Shows a title, scrollable content and two buttons, each filled by its own setter, and forwards
 * button taps to an OnDialogClickListener. A setter hides its part when given an empty string. The
 * title then becomes invisible and keeps its space, while content and buttons are removed from the
 * layout. Taps never dismiss the dialog, so the listener must close it if needed.
 */
package com.meltelor.didi.widget.dialog

import android.app.Activity
import android.support.v4.widget.NestedScrollView
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.meltelor.didi.R

class GeneralDialog(activity: Activity) : BaseDialog(activity), View.OnClickListener {

    /**
     * Stays null until setDialogClickListener is called, and until then taps are ignored.
     */
    private var listener: OnDialogClickListener? = null

    /**
     * 配置Views
     */
    override fun setupViews() {
        findViewById<TextView>(R.id.tv_left_comm_dialog).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_right_comm_dialog).setOnClickListener(this)
    }

    override val layoutId: Int
        get() = R.layout.dialog_general

    /**
     * Only the two buttons registered in setupViews reach this handler.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_left_comm_dialog -> listener?.onLeftClick()
            R.id.tv_right_comm_dialog -> listener?.onRightClick()
        }
    }

    interface OnDialogClickListener {
        fun onLeftClick()

        fun onRightClick()
    }

    /**
     * Replaces any earlier listener, because only one is kept.
     */
    fun setDialogClickListener(onDialogClickListener: OnDialogClickListener) {
        this.listener = onDialogClickListener
    }

    fun setTitleText(title: String) {
        if (!TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.tv_title_comm_dialog).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_title_comm_dialog).text = title
        } else {
            findViewById<TextView>(R.id.tv_title_comm_dialog).visibility = View.INVISIBLE
        }
    }

    fun setContent(content: String) {
        if (!TextUtils.isEmpty(content)) {
            findViewById<TextView>(R.id.tv_content_comm_dialog).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_content_comm_dialog).text = content
        } else {
            findViewById<TextView>(R.id.tv_content_comm_dialog).visibility = View.GONE
        }
    }

    fun setScrollHeight(height: Int) {
        // The cast requires the scroll view's parent in the layout to be a LinearLayout. The
        // height is in pixels and takes effect when the params are set back.
        val lp = findViewById<NestedScrollView>(R.id.nv_comm_dialog).layoutParams as LinearLayout.LayoutParams
        lp.height = height
        findViewById<NestedScrollView>(R.id.nv_comm_dialog).layoutParams = lp
    }


    fun setLeftText(leftContent: String) {
        if (!TextUtils.isEmpty(leftContent)) {
            findViewById<TextView>(R.id.tv_left_comm_dialog).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_left_comm_dialog).text = leftContent
        } else {
            // Hiding a button also removes the only way to trigger its callback.
            findViewById<TextView>(R.id.tv_left_comm_dialog).visibility = View.GONE
        }
    }

    fun setRightText(rightContent: String) {
        if (!TextUtils.isEmpty(rightContent)) {
            findViewById<TextView>(R.id.tv_right_comm_dialog).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_right_comm_dialog).text = rightContent
        } else {
            findViewById<TextView>(R.id.tv_right_comm_dialog).visibility = View.GONE
        }
    }

}
