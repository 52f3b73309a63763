/*
 * Base fragment that inflates the subclass layout and calls initViews once the host activity
 * exists. Loading-dialog calls go to the host only when it is a BaseActivity. It also exposes the
 * stored user, read through a Preference delegate under config_key_user.
 */
package com.meltelor.didi.base.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.meltelor.didi.base.activity.BaseActivity
import com.meltelor.didi.base.presenter.IPresenterView
import com.meltelor.didi.bean.UserBean
import com.meltelor.didi.utils.Preference

/**
 * 所有基类Fragment
 */
abstract class BaseFragment: Fragment(), IPresenterView {

    private var rootView: View? =null


    /**
     * Context is the host activity, so it is null while the fragment is detached.
     */
    override fun getContext(): Context? {
        return getHostActivity()
    }
    open fun getHostActivity() : FragmentActivity? {
        return activity
    }

    //子类需要编写该方法
    protected abstract fun initViews()
    //子类需要实现
    protected abstract fun getLayoutId(): Int



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(getLayoutId(), container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so the subclass layout is already inflated when initViews sets
        // it up.
        initViews()
    }


    protected fun showActivityProgress() {
        val activity = activity
        // Hosts that are not a BaseActivity get no dialog, and the call does nothing.
        if (activity is BaseActivity) {
            activity.showLoadingDialog()
        }
    }

    protected fun hideActivityProgress() {
        val activity = activity
        if (activity is BaseActivity) {
            activity.dismissLoadingDialog()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    private val userPreference = Preference<UserBean>("config_key_user", UserBean())

    /**
     * Each read goes through the delegate, which was constructed with a fresh UserBean as its
     * default value.
     */
    private var user: UserBean by userPreference
    fun getStoredUser(): UserBean {
        return user
    }

}
