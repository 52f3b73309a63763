/*
 * Shows the account tab. It displays the stored user's avatar, nickname and mobile, or a
 * logged-out placeholder. Taps on its rows open other screens, and some of them require login
 * first. It also shows a badge with the loan count. initViews wires the click listeners and
 * creates a MainPresenter with this fragment as its view. Each onResume re-reads the stored user
 * and, when logged in, asks the presenter for the badge, which arrives through showRedDot.
 */
package com.meltelor.didi.ui.fragment.main

import android.content.Context
import android.support.v4.app.FragmentActivity
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.meltelor.didi.R
import com.meltelor.didi.base.fragment.BaseFragment
import com.meltelor.didi.bean.RedDotBean
import com.meltelor.didi.bean.VersionBean
import com.meltelor.didi.presenter.main.MainContract
import com.meltelor.didi.presenter.main.MainPresenter
import com.meltelor.didi.ui.activity.mine.AboutActivity
import com.meltelor.didi.ui.activity.mine.DownLoadActivity
import com.meltelor.didi.ui.activity.mine.OrderActivity
import com.meltelor.didi.ui.activity.mine.SettingsActivity
import com.meltelor.didi.ui.activity.mine.UserInfoActivity
import com.meltelor.didi.ui.activity.user.LoginActivity
import com.meltelor.didi.ui.activity.voucher.VoucherActivity
import com.meltelor.didi.utils.logAppsFlyerEvent
import com.meltelor.didi.widget.GlideRoundTransform
import kotlinx.android.synthetic.main.fragment_mine.*

class MineFragment : BaseFragment(), View.OnClickListener, MainContract.View {

    // Stays null until initViews runs, so onResume checks it before asking for the badge.
    private var presenter: MainContract.Presenter? = null

    override fun onHostChanged(changed: Boolean) {
    }

    // Returns the host activity, which throws through getHostActivity's non-null assertion when
    // the fragment is detached.
    override fun getContext(): Context {
        return getHostActivity()
    }

    override fun showVersion(versionBean: VersionBean) {

    }

    // Narrows the base type to non-null with !!, throwing a NullPointerException if the base
    // returns null.
    override fun getHostActivity(): FragmentActivity {
        return super.getHostActivity()!!
    }

    override fun initViews() {
        rl_login.setOnClickListener(this)
        tv_my_voucher.setOnClickListener(this)
        ll_my_loan.setOnClickListener(this)
        tv_my_download.setOnClickListener(this)
        tv_my_settings.setOnClickListener(this)
        tv_my_about.setOnClickListener(this)

        // The presenter keeps this fragment as its view and reports results through showRedDot.
        presenter = MainPresenter(this)
    }

    override fun onResume() {
        super.onResume()

        // Login state is re-read on every resume, so the header follows any login, logout or
        // profile edit made elsewhere. An empty uid means logged out.
        if (getStoredUser().uid.isNotEmpty()) {
            // run exposes the user's headImg, nickname and mobile unqualified inside the block.
            getStoredUser().run {
                // The request is tied to this fragment's lifecycle. It center-crops first and then
                // applies the rounded transform with 100. The login icon covers both the loading
                // and failure states, and RESULT caches the transformed image on disk.
                Glide.with(this@MineFragment)
                        .load(headImg)
                        .transform(CenterCrop(activity), GlideRoundTransform(activity, 100))
                        .placeholder(R.mipmap.ic_mine_login)
                        .error(R.mipmap.ic_mine_login)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(iv_head)
                tv_user_name.text = nickname
                tv_login_tips.text = mobile
            }
            // The badge is requested only for a logged-in user. The logged-out branch below hides
            // it instead.
            if (presenter != null) {
                presenter?.loadRedDot()
            }
        }else {
            iv_head.setImageResource(R.mipmap.ic_mine_no_login)
            tv_user_name.setText(R.string.login)
            tv_login_tips.setText(R.string.click_to_login)
            // INVISIBLE keeps the badge's layout space, so the row does not shift.
            tv_red_dot.visibility = View.INVISIBLE
        }
    }


    // Loan and voucher require a logged-in user, otherwise login opens instead. The header row
    // opens the profile or login. Download, settings and about open either way.
    override fun onClick(view: View) {
        when (view.id) {
            R.id.rl_login -> {
                if (getStoredUser().uid.isNotEmpty()) {
                    UserInfoActivity.start(activity!!)
                } else {
                    LoginActivity.start(activity!!)
                }
            }
            R.id.ll_my_loan -> {
                logAppsFlyerEvent("_click_my_order")

                if (getStoredUser().uid.isNotEmpty()) {
                    OrderActivity.start(activity!!)
                } else {
                    LoginActivity.start(activity!!)
                }
            }
            R.id.tv_my_voucher -> {
                logAppsFlyerEvent("_click_my_voucher")

                if (getStoredUser().uid.isNotEmpty()) {
                    VoucherActivity.start(activity!!,1)
                } else {
                    LoginActivity.start(activity!!)
                }
            }
            R.id.tv_my_download -> {
                logAppsFlyerEvent("_click_my_download")

                DownLoadActivity.start(activity!!)
            }
            R.id.tv_my_settings -> {
                logAppsFlyerEvent("_click_my_setting")

                SettingsActivity.start(activity!!)
            }
            R.id.tv_my_about -> {
                logAppsFlyerEvent("_click_my_about")
                AboutActivity.start(activity!!)
            }
        }
    }

    override fun showRedDot(redDotBean: RedDotBean) {

        // A loanNum of 3 shows the text "3". Zero or negative values hide the badge.
        if (redDotBean.loanNum > 0) {
            tv_red_dot.visibility = View.VISIBLE
            tv_red_dot.text = redDotBean.loanNum.toString()
        } else {
            tv_red_dot.visibility = View.INVISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // The synthetic view references used above resolve against this layout.
    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }
}
