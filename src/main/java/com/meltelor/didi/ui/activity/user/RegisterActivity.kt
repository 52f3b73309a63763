/*
 * Runs a phone-number flow for both registration and password reset on one screen, choosing
 * between them by the fromType extra. Tapping next on the phone step sends the number with a fresh
 * sign to checkSmsType, and onSmsTypeChecked picks the route. Type 0 moves straight to the SMS
 * step and requests a code. Type 1 first verifies the server-returned number through AccountKit,
 * then reports the outcome with fbVerify. The password step then calls register or resetPassword,
 * sending the stored mobile, code, password and registerType, and success broadcasts a finish.
 */
package com.meltelor.didi.ui.activity.user

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.text.TextUtils
import android.widget.Toast
import com.meltelor.didi.R
import com.meltelor.didi.bean.RedDotBean
import com.meltelor.didi.bean.SmsBean
import com.meltelor.didi.bean.VersionBean
import com.meltelor.didi.presenter.main.MainContract
import com.meltelor.didi.presenter.main.MainPresenter
import com.meltelor.didi.presenter.user.UserContract
import com.meltelor.didi.presenter.user.UserPresenter
import com.meltelor.didi.utils.isNetworkConnected
import com.meltelor.didi.utils.isSamePhoneNumber
import com.meltelor.didi.utils.logAppsFlyerEvent
import com.meltelor.didi.utils.md5
import com.meltelor.didi.utils.showToast
import com.meltelor.didi.widget.RegisterView
import com.facebook.accountkit.Account
import com.facebook.accountkit.AccountKit
import com.facebook.accountkit.AccountKitCallback
import com.facebook.accountkit.AccountKitError
import com.facebook.accountkit.AccountKitLoginResult
import com.facebook.accountkit.PhoneNumber
import com.facebook.accountkit.ui.AccountKitActivity
import com.facebook.accountkit.ui.AccountKitConfiguration
import com.facebook.accountkit.ui.LoginType
import kotlinx.android.synthetic.main.activity_register.*

/**
 * 注册
 */
class RegisterActivity : UserBaseActivity(), MainContract.View, UserContract.View {

    // Read once in initViews. It picks apiType, the title, and whether the password step calls
    // register or resetPassword.
    private var fromType: Int = 0        // 0-找回密码, 1-注册
    // Stays 0 until onSmsTypeChecked overwrites it from the server, and is then forwarded
    // unchanged as register_type.
    private var registerType: Int = 0    // 0-无需调用FB接口验证, 1-需要调用FB接口验证
    private var userPresenter: UserContract.Presenter? = null
    private var mainPresenter: MainContract.Presenter? = null
    private var mobile: String? = null
    // Matched in onActivityResult so that only the AccountKit result is handled there.
    private val accountKitRequestCode = 9999
    private var apiType: String? = null
    // Regenerated on every submitPhone and reused by reportVerification, so a verification report
    // carries the sign of the latest phone check.
    private var smsSign: String? = null
    private var password: String? = null
    private var validCode: String? = null
    // The number as returned by checkSmsType. Its first four characters are dropped both before
    // launching AccountKit and before comparing with the verified account.
    private var smsPhoneNumber: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }

    override fun initViews() {
        super.initViews()
        logAppsFlyerEvent("_view_regist")

        // A missing extra defaults to 0, which selects the forget-password flow.
        fromType = intent.getIntExtra("fromType", 0)
        if (fromType == 0) {
            apiType = "forget_pwd"
            setTitle(R.string.forget_pwd)
        } else {
            apiType = "register"
            setTitle(R.string.register)
        }
        mobile = intent.getStringExtra("mobile")
        // Only a non-empty number is pre-filled, so a null or blank extra leaves the phone field
        // untouched.
        if (!TextUtils.isEmpty(mobile)) {
            register.setPhoneText(mobile!!)
        }
        register.showFirstStep()
    }

    override fun afterInit() {
        // The presenters are built before any callback is attached, so every later path that
        // dereferences them with !! runs after they exist.
        userPresenter = UserPresenter(this)
        mainPresenter = MainPresenter(this)
        register.setPhoneCallback(object : RegisterView.OnPhoneCallback {
            override fun onPhoneNext(phone: String) {
                mobile = phone
                submitPhone()
            }
        })
        register.setSmsCallback(object : RegisterView.OnSmsCallback {
            override fun onSmsClick() {
                requestSmsCode()
            }
        })
        register.setPasswordCallback(object : RegisterView.OnPasswordCallback {
            override fun onPasswordNext(code: String, pwd: String) {
                validCode = code
                password = pwd
                // Both flows share one password step, and fromType alone decides which request is
                // sent.
                if (fromType == 0) {
                    submitPasswordReset()
                } else {
                    submitRegistration()
                }
            }
        })
        register.setPrivacyCallback(object : RegisterView.OnPrivacyCallback {
            override fun onPrivacyClick() {
                startActivity(Intent(this@RegisterActivity, RegisterPrivacyActivity::class.java))
            }
        })
    }

    /**
     * 提交手机号及sms_sign
     */
    private fun submitPhone() {
        if (!isNetworkConnected(this@RegisterActivity)) {
            showToast(this@RegisterActivity, R.string.string_error_layout_no_network)
        } else {
            showLoadingDialog()
            // The sign comes from the mobile plus the current milliseconds, so repeated submits of
            // the same number give different signs.
            smsSign = md5(mobile + System.currentTimeMillis().toString())
            val map = HashMap<String, Any>()
            map["mobile"] = mobile!!
            map["bind_api_type"] = apiType!!
            map["sms_sign"] = smsSign!!
            userPresenter!!.checkSmsType(map)
        }
    }

    /**
     * 发送短信验证码
     */
    private fun requestSmsCode() {
        if (!isNetworkConnected(this@RegisterActivity)) {
            showToast(this@RegisterActivity, R.string.string_error_layout_no_network)
        } else {
            showLoadingDialog()
            val map = HashMap<String, Any>()
            map["mobile"] = mobile!!
            userPresenter!!.sendSmsCode(map)
            logAppsFlyerEvent("_click_get_smscode")
            // The same request map is also passed to the action reporter.
            getUploadActionsUtils()!!.reportEvent("send sms code", map)
        }
    }

    /**
     * 完成注册
     */
    private fun submitRegistration() {
        if (!isNetworkConnected(this@RegisterActivity)) {
            showToast(this@RegisterActivity, R.string.string_error_layout_no_network)
        } else {
            showLoadingDialog()
            val map = HashMap<String, Any>()
            map["mobile"] = mobile!!
            map["pwd"] = password!!
            map["validcode"] = validCode!!
            map["head_img"] = ""
            map["register_type"] = registerType
            userPresenter!!.register(map)
            logAppsFlyerEvent("_click_regist")
        }

    }

    /**
     * 重置密码
     */
    private fun submitPasswordReset() {
        if (!isNetworkConnected(this@RegisterActivity)) {
            showToast(this@RegisterActivity, R.string.string_error_layout_no_network)
        } else {
            showLoadingDialog()
            val map = HashMap<String, Any>()
            map["mobile"] = mobile!!
            map["pwd"] = password!!
            map["validcode"] = validCode!!
            map["register_type"] = registerType
            userPresenter!!.resetPassword(map)
            logAppsFlyerEvent("_click_forgot_pwd")
        }
    }

    /**
     * 上报FB验证结果
     */
    private fun reportVerification(sign: String?, mobile: String, status: String) {
        val map = HashMap<String, Any>()
        // Requires smsSign from an earlier submitPhone, and the !! throws if no phone check has
        // run.
        map["sms_sign"] = sign!!
        map["mobile"] = mobile
        map["status"] = status
        userPresenter!!.fbVerify(map)
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    override fun showError(message: String) {
        showToast(this@RegisterActivity, message)
    }

    override fun onSmsTypeChecked(smsBean: SmsBean) {
        registerType = smsBean.smsType
        // Any smsType other than 0 or 1 only updates registerType and leaves the view on its
        // current step.
        when (registerType) {
            0 -> {
                register.showSmsStep(mobile, true)
                requestSmsCode()
            }
            1 -> {
                smsPhoneNumber = smsBean.mobile
                // The substring requires at least four characters. The remainder goes to
                // AccountKit as the national part, with a fixed country code added there.
                startAccountKitLogin(smsPhoneNumber!!.substring(4), LoginType.PHONE)
            }
        }
    }

    override fun onSmsCodeSent() {
        register.startSmsCountdown()
    }

    override fun onLoginSuccess() {

    }

    // Registration also registers the push token, while reset only shows a toast, and both then
    // broadcast a finish.
    override fun onRegisterSuccess() {
        mainPresenter!!.registerToken()
        sendFinishBroadcast()
    }

    override fun onResetSuccess() {
        showToast(this@RegisterActivity, R.string.find_pwd_success)
        sendFinishBroadcast()
    }

    /**
     * 通过facebook AccountKit验证手机号
     */
    fun startAccountKitLogin(phone: String, loginType: LoginType) {
        val intent = Intent(this@RegisterActivity, AccountKitActivity::class.java)
        // Requesting TOKEN is why onActivityResult checks accessToken to detect success.
        val builder = AccountKitConfiguration.AccountKitConfigurationBuilder(loginType, AccountKitActivity.ResponseType.TOKEN)
        // SMS delivery is limited to the listed region, and the number is pre-filled so the user
        // only confirms it.
        builder.setSMSWhitelist(arrayOf("ID"))
        builder.setInitialPhoneNumber(PhoneNumber("62", phone))
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, builder.build() as Parcelable)
        startActivityForResult(intent, accountKitRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == accountKitRequestCode) {
            try {
                // Any exception here, including a missing intent or result, is printed and the
                // result is otherwise ignored.
                val loginResult = data!!.getParcelableExtra<AccountKitLoginResult>("account_kit_log_in_result")
                // An error reports status "2" with an empty mobile, a token leads to the account
                // lookup, and a result with neither does nothing.
                if (loginResult!!.error != null) {
                    Toast.makeText(this@RegisterActivity, loginResult.error!!.errorType.message, Toast.LENGTH_LONG).show()
                    reportVerification(smsSign, "", "2")
                } else if (loginResult.accessToken != null) {
                    AccountKit.getCurrentAccount(object : AccountKitCallback<Account> {
                        override fun onSuccess(account: Account) {
                            val accountPhone = account.phoneNumber
                            val phoneNumber = accountPhone.toString()
                            // The reported mobile is the account's number as a string, not the
                            // server-returned smsPhoneNumber.
                            checkPhoneNumber(phoneNumber)
                            reportVerification(smsSign, accountPhone.toString(), "1")
                        }

                        override fun onError(error: AccountKitError) {
                            Toast.makeText(this@RegisterActivity, error.errorType.message, Toast.LENGTH_LONG).show()
                            reportVerification(smsSign, "", "2")
                        }
                    })
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun checkPhoneNumber(phoneNumber: String) {
        // Compares the server number without its first four characters to the verified account
        // number. A match opens the SMS step, passing false where the type-0 path passes true.
        val cellphone = smsPhoneNumber!!.substring(4)
        if (isSamePhoneNumber(cellphone, phoneNumber)) {
            register.showSmsStep(smsPhoneNumber, false)
        } else {
            showToast(this@RegisterActivity, R.string.incorrect_cellphone_number_please_enter_again)
        }
    }

    // MainContract callbacks that this screen does not use are left empty.
    override fun showVersion(versionBean: VersionBean) {}

    override fun showRedDot(redDotBean: RedDotBean) {}

    override fun onHostChanged(isRefreshUi: Boolean) {}

    companion object {

        /**
         * fromType 0 opens the password-reset flow and 1 opens registration. The mobile pre-fills
         * the phone step when non-empty.
         */
        fun start(context: Context, fromType: Int, mobile: String) {
            val intent = Intent(context, RegisterActivity::class.java)
            intent.putExtra("fromType", fromType)
            intent.putExtra("mobile", mobile)
            context.startActivity(intent)
        }
    }

}
