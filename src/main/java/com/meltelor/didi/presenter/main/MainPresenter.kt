/*
 * Runs the main screen's background requests: it registers the push token, fetches red-dot and
 * version data, and fetches a host list that may change the stored API domain. Each request is
 * bound to this presenter's lifecycle. Only successful red-dot and version results and host
 * changes reach the view, and every failure is ignored. The guid and the local host come from
 * preferences, and localHost is written back when a new host is chosen.
 */
package com.meltelor.didi.presenter.main

import android.text.TextUtils

import com.meltelor.didi.base.api.ApiObserver
import com.meltelor.didi.base.presenter.BasePresenter
import com.meltelor.didi.base.rx.AppObservable
import com.meltelor.didi.bean.HostBean
import com.meltelor.didi.bean.RedDotBean
import com.meltelor.didi.bean.VersionBean
import com.meltelor.didi.net.utils.HostManager
import com.meltelor.didi.net.utils.decryptAesData
import com.meltelor.didi.utils.Preference
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class MainPresenter(view: MainContract.View) :
    BasePresenter<MainContract.View>(view), MainContract.Presenter {
    /**
     * This value is only read here; registerToken uses it to skip registration until a guid has
     * been stored.
     */
    private val guId: String by Preference("config_key_guid", "")
    /**
     * Until getHost stores a different domain, this defaults to the host manager's current domain.
     */
    private var localHost: String by Preference("config_key_local_host", HostManager.instance.domain)

    override fun registerToken() {
        val token = FirebaseInstanceId.getInstance().token
        // Both the guid and the token must be non-empty, or no request is made.
        if (!TextUtils.isEmpty(guId) && !TextUtils.isEmpty(token)) {
            val map = mutableMapOf<String, Any>().apply {
                put("fcm_token", token!!)
            }
            AppObservable.wrap(apiService.fetchFcmToken(buildRequestData(map)))
                .bindLifecycle(this)
                .subscribe(object : ApiObserver<Any>() {
                    override fun onSuccess(data: Any) {}

                    override fun onFailure(message: String) {}
                })
        }
    }

    override fun loadRedDot() {
        val map = mutableMapOf<String, Any>()
        AppObservable.wrap(apiService.fetchRedDotStatus(buildRequestData(map)))
            .bindLifecycle(this)
            .subscribe(object : ApiObserver<RedDotBean>() {
                override fun onSuccess(data: RedDotBean) = view.showRedDot(data)

                override fun onFailure(message: String) {}
            })
    }

    override fun checkVersion() {
        val map = mutableMapOf<String, Any>()
        AppObservable.wrap(apiService.fetchVersionInfo(buildRequestData(map)))
            .bindLifecycle(this)
            .subscribe(object : ApiObserver<VersionBean>() {
                override fun onSuccess(data: VersionBean) = view.showVersion(data)

                override fun onFailure(message: String) {}
            })
    }

    override fun getHost() {
        val map = mutableMapOf<String, Any>()
        // This request uses the separate host service, not apiService.
        AppObservable.wrap(hostApiService.fetchHostUrl(buildRequestData(map)))
            .bindLifecycle(this)
            .subscribe(object : ApiObserver<String>() {
                override fun onSuccess(data: String) {
                    // The payload is an encrypted string that is decrypted and parsed as a list of
                    // HostBean. An empty payload or an empty list leaves the host unchanged.
                    if (data.isNotEmpty()) {
                        val listType = object : TypeToken<List<HostBean>>() {}.type
                        val hosts: List<HostBean>? =
                            Gson().fromJson(decryptAesData(data), listType)
                        if (!hosts.isNullOrEmpty()) {
                            // switch to the first API host that differs from the stored one
                            hosts.forEach { host ->
                                val domain = host.domain
                                // Only entries with api "1" count. The return leaves onSuccess, so
                                // one response changes the host at most once, and an unchanged
                                // host never notifies the view.
                                if ("1" == host.api && domain != localHost) {
                                    // The assignment stores the new domain through the preference
                                    // delegate before the view is told.
                                    localHost = domain!!
                                    view.onHostChanged(true)
                                    return
                                }
                            }
                        }
                    }
                }

                override fun onFailure(message: String) {}
            })
    }

    override fun releaseResources() {}

}
