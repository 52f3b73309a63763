/*
 * Runs the launch sequence. fetchAdInfo reads ad info on a new background thread and stores its
 * gaId, then calls fetchGuid. fetchGuid asks the server for a device guid only when online and
 * none is stored, and its success, failure and skipped paths each call proceed, which navigates to
 * main. Both ids are Preference-delegated properties, so a guid saved once skips the request on
 * later launches.
 */
package com.meltelor.didi.presenter.launcher

import android.text.TextUtils
import com.meltelor.didi.base.api.ApiObserver
import com.meltelor.didi.base.presenter.BasePresenter
import com.meltelor.didi.base.rx.AppObservable
import com.meltelor.didi.bean.GuidBean
import com.meltelor.didi.utils.ADUtils
import com.meltelor.didi.utils.Preference
import com.meltelor.didi.utils.isNetworkConnected
import com.meltelor.didi.utils.silentLog

class LauncherPresenter(view: LauncherContract.View) :
        BasePresenter<LauncherContract.View>(view), LauncherContract.Presenter {
    private var gaId by Preference("config_key_gaid", "")
    private var guId by Preference("config_key_guid", "")

    fun fetchAdInfo() {
        Thread {
            try {
                val adInfo = ADUtils.getAdInfo(viewContext)
                // A null ad info keeps the gaId stored earlier, or the empty default.
                adInfo?.let { gaId = it.gaId }
                silentLog(gaId)
                fetchGuid()
            } catch (e: Exception) {
                e.printStackTrace()
                // An error reading ad info still moves on to the guid step, so launch is not held
                // up.
                fetchGuid()
            }
        }.start()
    }

    fun fetchGuid() {
        // Offline, or with a guid already stored, no request is sent and navigation follows at
        // once.
        if (isNetworkConnected(viewContext) && TextUtils.isEmpty(guId)) {
            val inMap: MutableMap<String, Any> = HashMap()

            AppObservable.wrap(apiService.fetchDeviceUuid(buildRequestData(inMap)))
                    .bindLifecycle(this)
                    .subscribe(object : ApiObserver<GuidBean>() {
                        override fun onSuccess(data: GuidBean) {
                            guId = data.guid!!
                            proceed()
                        }

                        override fun onFailure(message: String) {
                            proceed()
                        }
                    })

        } else {
            proceed()
        }
    }

    fun proceed() {
        view.navigateToMain()
    }

    override fun releaseResources() {
    }
}
