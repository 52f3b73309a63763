/*
 * Runs a phone-and-password login screen. Two text watchers mirror the fields into phone and
 * password, show or hide the clear and eye icons, and turn the login button on only when the phone
 * has 6 to 19 characters and the password 8 to 16. When the button is on and the device is online,
 * a click shows a loading dialog and passes mobile and pwd to the user presenter. On
 * onLoginSuccess the main presenter registers a token, and the activity returns RESULT_OK and
 * closes.
 */
package com.meltelor.didi.ui.activity.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.meltelor.didi.R
import com.meltelor.didi.bean.RedDotBean
import com.meltelor.didi.bean.SmsBean
import com.meltelor.didi.bean.VersionBean
import com.meltelor.didi.presenter.main.MainContract
import com.meltelor.didi.presenter.main.MainPresenter
import com.meltelor.didi.presenter.user.UserContract
import com.meltelor.didi.presenter.user.UserPresenter
import com.meltelor.didi.utils.isNetworkConnected
import com.meltelor.didi.utils.logAppsFlyerEvent
import com.meltelor.didi.utils.showToast
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : UserBaseActivity(), View.OnClickListener, View.OnFocusChangeListener, MainContract.View, UserContract.View {

    // Set only by the text watcher after each edit; submitLogin does nothing while it is false.
    private var canLogin = false

    // Flipped by the eye icon, and reset to false when the password is cleared.
    private var passwordVisible = false

    private var userPresenter: UserContract.Presenter? = null

    private var mainPresenter: MainContract.Presenter? = null

    // Copy of the phone field's untrimmed text. It starts as an empty string, so the register and
    // forget links can pass it with !! before anything is typed.
    private var phone: String? = ""

    // Copy of the password field's text, sent untrimmed, spaces included.
    private var password: String? = ""

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initViews() {
        super.initViews()
        setTitle(R.string.login_btn)
        logAppsFlyerEvent("_view_login")
        et_phone_login.onFocusChangeListener = this
        et_password_login.onFocusChangeListener = this
        // Watcher codes 1 and 2 match the codes clearField uses for the phone and password fields.
        et_phone_login.addTextChangedListener(TextChangeWatcherImp(1))
        et_password_login.addTextChangedListener(TextChangeWatcherImp(2))
        iv_clear_phone_login.setOnClickListener(this)
        iv_clear_password_login.setOnClickListener(this)
        iv_show_password_login.setOnClickListener(this)
        tv_register_login.setOnClickListener(this)
        tv_forget_password_login.setOnClickListener(this)
        tv_action_login.setOnClickListener(this)
    }

    override fun afterInit() {
        // Created here rather than at declaration; the `!!` calls in submitLogin and
        // onLoginSuccess rely on this having run.
        userPresenter = UserPresenter(this)
        mainPresenter = MainPresenter(this)
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (v.id) {
            // On focus, the clear icon appears only if the trimmed text is non-empty, so "   "
            // shows no icon here, though the watcher shows one while typing.
            R.id.et_phone_login -> if (hasFocus) {
                val phone = et_phone_login.text.toString().trim()
                if (!TextUtils.isEmpty(phone)) {
                    iv_clear_phone_login.visibility = View.VISIBLE
                }
            } else {
                iv_clear_phone_login.visibility = View.GONE
            }
            R.id.et_password_login -> if (hasFocus) {
                val password = et_password_login.text.toString().trim()
                if (!TextUtils.isEmpty(password)) {
                    iv_clear_password_login.visibility = View.VISIBLE
                }
            } else {
                iv_clear_password_login.visibility = View.GONE
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_clear_phone_login -> clearField(1)
            R.id.iv_clear_password_login -> clearField(2)
            R.id.iv_show_password_login -> {
                passwordVisible = !passwordVisible
                updatePasswordVisibility()
            }
            // Both links open RegisterActivity with the current phone text: 1 for register, 0 for
            // forgotten password.
            R.id.tv_register_login -> RegisterActivity.start(this, 1, phone!!)
            R.id.tv_forget_password_login -> RegisterActivity.start(this, 0, phone!!)
            // Submits the login when the input rules pass.
            R.id.tv_action_login -> submitLogin()
        }
    }

    /**
     * 输入校验通过后发起登录请求
     */
    private fun submitLogin() {
        if (canLogin) {
            // The network is checked before the loading dialog opens, so no dialog is left showing
            // when offline.
            if (!isNetworkConnected(this)) {
                val noNetMsg = getString(R.string.string_error_layout_no_network)
                showToast(this, noNetMsg)
                return
            }
            // Closed again through dismissLoading, which the presenter calls.
            showLoadingDialog()
            val params = hashMapOf<String, Any>(
                    "mobile" to phone!!,
                    "pwd" to password!!
            )
            userPresenter!!.login(params)
            logAppsFlyerEvent("_click_login")
        }
    }

    // Setting the text to "" fires the watcher, which empties the matching copy, hides its icons
    // and greys the login button.
    private fun clearField(type: Int) {
        when (type) {
            1 -> et_phone_login.setText("")
            2 -> {
                et_password_login.setText("")
                // Clearing the password also switches back to masked input.
                passwordVisible = false
                updatePasswordVisibility()
            }
        }
    }

    private fun updatePasswordVisibility() {
        if (passwordVisible) {
            // HideReturnsTransformationMethod shows the password characters as typed.
            et_password_login.transformationMethod = HideReturnsTransformationMethod.getInstance()
            iv_show_password_login.setImageDrawable(resources.getDrawable(R.mipmap.ic_eye_open))
        } else {
            et_password_login.transformationMethod = PasswordTransformationMethod.getInstance()
            iv_show_password_login.setImageDrawable(resources.getDrawable(R.mipmap.ic_eye_close))
        }
        // Moves the cursor to the end after the transformation swap. For example, "abcdefgh"
        // places the cursor at 8.
        password?.apply {
            if (this.isNotEmpty()) {
                et_password_login.setSelection(password!!.length)
            }
        }
    }

    private inner class TextChangeWatcherImp(private val type: Int) : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

        }

        /**
         * All the work happens here; beforeTextChanged and afterTextChanged are empty.
         */
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            val text = charSequence.toString()
            when (type) {
                1 -> {
                    phone = text
                    if (phone!!.isNotEmpty()) {
                        iv_clear_phone_login.visibility = View.VISIBLE
                    } else {
                        iv_clear_phone_login.visibility = View.GONE
                    }
                }

                2 -> {
                    password = text
                    if (password!!.isNotEmpty()) {
                        iv_clear_password_login.visibility = View.VISIBLE
                        iv_show_password_login.visibility = View.VISIBLE
                    } else {
                        iv_clear_password_login.visibility = View.GONE
                        iv_show_password_login.visibility = View.GONE
                    }
                }
            }
            // Example: phone "123456" (6) and password "12345678" (8) turn the button on. Phone
            // "12345" or a 17-character password falls through to the reset below. The return
            // skips that reset.
            phone?.apply {
                if (this.length > 5 && this.length < 20) {
                    password?.apply {
                        if (this.length >= 8 && this.length <= 16) {
                            canLogin = true
                            tv_action_login.setBackgroundResource(R.drawable.shape_btn_accent_radius50)
                            return
                        }
                    }
                }
            }
            // Reached whenever either length check fails.
            canLogin = false
            tv_action_login.setBackgroundResource(R.drawable.shape_btn_gray_radius50)
        }

        override fun afterTextChanged(editable: Editable) {}
    }



    // Called by the presenter to close the dialog opened in submitLogin.
    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    override fun showError(message: String) {
        showToast(this, message)
    }

    // Left empty, as are all the contract callbacks after onLoginSuccess; this screen does not use
    // them.
    override fun onSmsTypeChecked(smsBean: SmsBean) {
    }

    // The token is registered before the result is set and the activity finishes.
    override fun onLoginSuccess() {
        mainPresenter!!.registerToken()
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onRegisterSuccess() {

    }

    override fun onSmsCodeSent() {

    }

    override fun onHostChanged(success: Boolean) {

    }

    override fun onResetSuccess() {

    }

    override fun showRedDot(redDotBean: RedDotBean) {

    }

    override fun showVersion(versionBean: VersionBean) {

    }

    companion object {

        /**
         * Plain start; the caller receives no result.
         */
        fun start(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * RESULT_OK is set only in onLoginSuccess, so the caller can tell from the result code
         * whether a login happened.
         */
        fun startForResult(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, LoginActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
