/*
 * First screen, shown without a toolbar. It stores any deep link, starts two background requests,
 * and when the presenter calls navigateToMain it opens MainActivity and closes itself.
 */
package com.meltelor.didi.ui.activity.main

import com.meltelor.didi.R
import com.meltelor.didi.base.activity.BaseActivity
import com.meltelor.didi.presenter.launcher.LauncherContract
import com.meltelor.didi.presenter.launcher.LauncherPresenter
import com.meltelor.didi.utils.Preference

/**
 * 启动页: 取广告 ID 和设备 guid 后进入首页
 */
class LauncherActivity : BaseActivity(), LauncherContract.View {

    /**
     * This uses the same key as the schemeUrl in Common.kt, so the link stored here is what
     * handleSchemeUrl later reads.
     */
    private var schemeUrl: String by Preference("config_key_scheme_url", "")

    override fun getLayoutId(): Int = R.layout.activity_launcher

    override fun useToolbar() = false

    override fun initViews() {
        // A deep link is kept for the main screen's handleSchemeUrl
        intent.dataString?.let { schemeUrl = it }
        getUploadActionsUtils()!!.fetchReportStatus()
        LauncherPresenter(this).fetchAdInfo()
    }

    override fun navigateToMain() {
        // runOnUiThread lets the presenter call this from any thread, and finish keeps the
        // launcher off the back stack.
        runOnUiThread {
            navigateTo(MainActivity::class.java)
            finish()
        }
    }
}
