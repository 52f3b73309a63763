/*
 * Settings screen with a cache cleaner and a logout button, both routed to the activity's own
 * onClick. initViews shows the current cache size and reveals logout only when isLoggedIn() is
 * true; logout asks for confirmation in a GeneralDialog before resetting the user state and
 * closing the screen.
 */
package com.meltelor.didi.ui.activity.mine

import android.content.Context
import android.content.Intent
import android.view.View
import com.meltelor.didi.R
import com.meltelor.didi.base.activity.BaseActivity
import com.meltelor.didi.bean.UserBean
import com.meltelor.didi.utils.Preference
import com.meltelor.didi.utils.clearCache
import com.meltelor.didi.utils.getCacheSize
import com.meltelor.didi.utils.getFormattedString
import com.meltelor.didi.utils.logAppsFlyerEvent
import com.meltelor.didi.widget.dialog.GeneralDialog
import com.facebook.accountkit.AccountKit
import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : BaseActivity(), View.OnClickListener {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingsActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_settings

    override fun initViews() {
        setTitle(R.string.my_settings)
        logAppsFlyerEvent("_view_my_setting")
        clean_layout.setOnClickListener(this)
        tv_exit_user.setOnClickListener(this)
        // If getCacheSize throws, the error is printed and the size label keeps its layout text.
        try {
            clean_data_size_tv.text = getCacheSize(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        tv_exit_user.visibility = if (isLoggedIn()) View.VISIBLE else View.GONE
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.clean_layout -> {
                // The label only drops to 0KB when clearCache reports success; on false it keeps
                // showing the old size.
                if (clearCache(this))
                    clean_data_size_tv.text = "0KB"
            }
            R.id.tv_exit_user -> {
                val dialog = GeneralDialog(this)
                dialog.setContent(getFormattedString(this, R.string.sure_exit))
                dialog.setLeftText(getFormattedString(this, R.string.cancel))
                dialog.setRightText(getFormattedString(this, R.string.sure))
                dialog.setDialogClickListener(object : GeneralDialog.OnDialogClickListener {
                    override fun onRightClick() {
                        dialog.dismiss()
                        // Confirming clears state in order: user becomes an empty UserBean,
                        // newRegister returns to 0, and AccountKit is logged out only when it
                        // holds an access token, then the activity finishes.
                        user = UserBean()
                        newRegister = 0
                        if (AccountKit.getCurrentAccessToken() != null) {
                            AccountKit.logOut()
                        }
                        finish()
                    }

                    override fun onLeftClick() {
                        dialog.dismiss()
                    }
                })
                dialog.showIfActive()
            }
        }
    }

    // Delegated to Preference under the key config_key_new_register with default 0; the logout
    // handler is its only writer here.
    private var newRegister by Preference("config_key_new_register", 0)
}
