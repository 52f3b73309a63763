/*
 * Shows the privacy policy page in the layout's web view under the privacy title, opened from the
 * registration screen's privacy link.
 */
package com.meltelor.didi.ui.activity.user

import com.meltelor.didi.R
import kotlinx.android.synthetic.main.activity_web.*

class RegisterPrivacyActivity : UserBaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun initViews() {
        super.initViews()
        setTitle(R.string.privacy_policy)
        web.loadUrl("http://public.lender.example/infos.html")
    }

}
