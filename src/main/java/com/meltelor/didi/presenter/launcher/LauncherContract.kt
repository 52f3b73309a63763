/*
 * Launcher screen contract: the presenter adds no methods, and the view can navigate to main.
 */
package com.meltelor.didi.presenter.launcher

import com.meltelor.didi.base.presenter.IPresenter
import com.meltelor.didi.base.presenter.IPresenterView

interface LauncherContract {
    interface View : IPresenterView {
        fun navigateToMain()
    }

    interface Presenter : IPresenter
}
