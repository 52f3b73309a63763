/*
 * Two-tab host: a home fragment and a mine fragment share one container, one shown and the other
 * hidden, and the tab labels switch between them. After init it asks the presenter for the host
 * and the version. It shows the privacy dialog until that dialog is dismissed through onBack once,
 * and offers the register dialog once to a logged-out user. Both dialog flags live in
 * SharedPreferences, so they hold across launches, and every resume passes any stored deep link to
 * handleSchemeUrl.
 */
package com.meltelor.didi.ui.activity.main

import android.support.v4.app.Fragment
import com.meltelor.didi.R
import com.meltelor.didi.base.activity.BaseActivity
import com.meltelor.didi.bean.RedDotBean
import com.meltelor.didi.bean.VersionBean
import com.meltelor.didi.presenter.main.MainContract
import com.meltelor.didi.presenter.main.MainPresenter
import com.meltelor.didi.ui.fragment.main.HomeFragment
import com.meltelor.didi.ui.fragment.main.MineFragment
import com.meltelor.didi.utils.Preference
import com.meltelor.didi.utils.handleSchemeUrl
import com.meltelor.didi.widget.dialog.NewRegisterDialog
import com.meltelor.didi.widget.dialog.PrivacyDialog
import com.meltelor.didi.widget.dialog.VersionDialog
import kotlinx.android.synthetic.main.activity_main.*

/**
 * 首页: 首页和我的两个标签
 */
class MainActivity : BaseActivity(), MainContract.View {

    private var tipsClick: Boolean by Preference("config_key_tips_click", true)
    private var newRegister: Int by Preference("config_key_new_register", 0)

    // These are replaced in initViews after a recreation, so the fields point at the fragments the
    // manager actually holds.
    private var homeFragment = HomeFragment()
    private var mineFragment = MineFragment()

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun useToolbar() = false

    override fun initViews() {
        val restored = supportFragmentManager.fragments
        // commitNow adds both fragments before the tab state below reads isHidden.
        if (restored.isEmpty()) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fl_content, homeFragment)
                .add(R.id.fl_content, mineFragment)
                .hide(mineFragment)
                .commitNow()
        } else {
            // Recreated (e.g. the phone turned): the fragment manager has restored the pair
            homeFragment = restored.filterIsInstance<HomeFragment>().first()
            mineFragment = restored.filterIsInstance<MineFragment>().first()
        }
        // Tab selection follows the hidden state, so a restored tab stays selected.
        tv_tab_home.isSelected = !homeFragment.isHidden
        tv_tab_mine.isSelected = !mineFragment.isHidden
        tv_tab_home.setOnClickListener { showTab(homeFragment, mineFragment) }
        tv_tab_mine.setOnClickListener { showTab(mineFragment, homeFragment) }
    }

    override fun afterInit() {
        val presenter = MainPresenter(this)
        presenter.getHost()
        presenter.checkVersion()
        if (tipsClick) {
            // lateinit lets the listener refer to the dialog it is being passed to.
            lateinit var privacyDialog: PrivacyDialog
            privacyDialog = PrivacyDialog(this, object : PrivacyDialog.OnBackListener {
                override fun onBack() {
                    privacyDialog.dismiss()
                    // The flag is cleared only in onBack, so a dialog left any other way appears
                    // again on the next launch.
                    tipsClick = false
                    homeFragment.checkAndShowTips()
                }
            })
            privacyDialog.showIfActive()
        }
        if (!isLoggedIn() && newRegister == 0) {
            // The flag is set before showing, so the dialog is offered at most once, even if it is
            // never seen.
            newRegister = 1
            NewRegisterDialog(this).showIfActive()
        }
    }

    private fun showTab(show: Fragment, hide: Fragment) {
        tv_tab_home.isSelected = show == homeFragment
        tv_tab_mine.isSelected = show == mineFragment
        // With commit, the fragment switch runs after this call returns, while the labels change
        // at once.
        supportFragmentManager.beginTransaction().show(show).hide(hide).commit()
    }

    override fun onResume() {
        super.onResume()
        // A link is cleared once handled (except type 4 with no user), so later resumes find
        // nothing and do nothing.
        handleSchemeUrl(this)
    }

    override fun showVersion(version: VersionBean) {
        val dialog = VersionDialog(this, object : VersionDialog.OnBackListener {
            override fun onBack() {
                // Going back from the version dialog closes the main screen.
                finish()
            }
        })
        dialog.setVersion(version)
        dialog.showIfActive()
    }

    override fun showRedDot(redDot: RedDotBean) {
    }

    override fun onHostChanged(changed: Boolean) {
    }
}
