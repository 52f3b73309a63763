/*
 * Declares the main screen contract: the presenter registers the push token, loads red-dot and
 * version data and looks up the host, and reports results through the view callbacks.
 */
package com.meltelor.didi.presenter.main

import com.meltelor.didi.base.presenter.IPresenter
import com.meltelor.didi.base.presenter.IPresenterView
import com.meltelor.didi.bean.RedDotBean
import com.meltelor.didi.bean.VersionBean

interface MainContract {
    interface View : IPresenterView {
        fun showRedDot(redDot: RedDotBean)
        fun showVersion(version: VersionBean)
        fun onHostChanged(changed: Boolean)
    }

    interface Presenter : IPresenter {
        fun registerToken()
        fun loadRedDot()
        fun checkVersion()
        fun getHost()
    }
}
