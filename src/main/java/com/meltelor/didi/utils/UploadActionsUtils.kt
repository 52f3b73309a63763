/*
 * Sends page-lifecycle and custom event records to a reporting API, gated by a server-controlled
 * switch stored in preferences. fetchReportStatus saves the remote switch value. reportOnCreate,
 * reportOnResume and reportEvent set the current page or event name and then call report. report
 * builds a JSON body from the installation id, page, event, app identity and a serialized extra
 * map. Page and event names stay in fields between calls, so reportEvent sends whichever page the
 * latest lifecycle call on this instance set.
 */
package com.meltelor.didi.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import com.meltelor.didi.R
import com.meltelor.didi.base.api.ApiObserver
import com.meltelor.didi.base.api.ReportApiFactory
import com.meltelor.didi.base.rx.AppObservable
import com.meltelor.didi.bean.ReportStatus
import com.meltelor.didi.bean.UserBean
import org.json.simple.JSONObject

class UploadActionsUtils(private val context: Context) {

    /** GAID */
    private val gaIdPreference = Preference("config_key_gaid", "")

    /** 存储用户信息的处理 */
    private val userPreference = Preference("config_key_user", UserBean())

    /** 本地referrer */
    private val localReferrerPreference = Preference("config_key_referrer", "")

    /** 上报开关状态的处理 */
    private val reportStatusPreference = Preference("CONFIG_KEY_REPORT_STATUS", 1)

    private val gaId: String by gaIdPreference
    private val user: UserBean by userPreference
    private val localReferrer: String by localReferrerPreference
    /**
     * This defaults to 1, so reports are sent until a fetched status of 0 turns them off. Its
     * value is shared across instances through its preference key.
     */
    private var reportStatus: Int by reportStatusPreference

    private var eventName: String = ""
    private var pageName: String = ""

    //参数
    private val extra = HashMap<String, Any>()


    /**
     * Construction throws if the factory returns no manager.
     */
    private val reportApiService = ReportApiFactory.getApiManager(context)!!.getReportApiService()

    /**
     * 获取系统配置 -- 上报开关
     */
    @SuppressLint("CheckResult")
    fun fetchReportStatus() {
        try {
            debugLog("report_status++++++start1")
            // When offline, the stored switch keeps its previous value, and a failed request
            // likewise leaves it untouched.
            if (!isNetworkConnected(context)) {
                return
            }
            debugLog("report_status++++++start2")

            AppObservable.wrap(reportApiService.reportStatus("")).subscribe(object : ApiObserver<ReportStatus>() {
                override fun onSuccess(t: ReportStatus) {
                    reportStatus = t.reportStatus
                }

                override fun onFailure(message: String) {
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun reportOnCreate(page: String) {
        this.pageName = page
        this.eventName = "onCreate"
        report()
    }

    fun reportOnResume(page: String) {
        this.pageName = page
        this.eventName = "onResume"
        report()
    }

    fun reportEvent(event: String, map: Map<String, Any>?) {
        this.eventName = event
        if (map != null) {
            // extra is cleared after each report, so keys merged here ride along on this event
            // only; report adds model, mobile and Referrer every time.
            for ((key, value) in map) {
                extra[key] = value
            }
        }
        report()
    }

    @SuppressLint("CheckResult", "HardwareIds")
    fun report() {
        try {
            debugLog("report++++++1")
            // Returning here still runs the finally block, so extras merged by reportEvent are
            // discarded when nothing is sent.
            if (!isNetworkConnected(context) || reportStatus == 0) {
                return
            }
            debugLog("report++++++2")
            val paramMap = HashMap<String, Any?>()
            if (Build.MODEL != null) {
                extra["model"] = Build.MODEL
            }

            // The user's mobile travels inside extra and becomes an empty string when absent,
            // while guid below identifies the installation.
            extra["mobile"] = user.mobile ?: ""
            extra["Referrer"] = localReferrer

            paramMap["guid"] = Installation.getInstallationId(context)
            paramMap["page"] = pageName
            paramMap["event"] = eventName
            // extra is serialized to a string at this point and nested in the body, so clearing
            // the map in finally, after the asynchronous request starts, does not change what is
            // sent.
            paramMap["extra"] = JSONObject.toJSONString(extra)
            paramMap["app_name"] = context.resources.getString(R.string.app_name)
            paramMap["package_name"] = "com.meltelor.didi"
            paramMap["version"] = "1.0.1"
            paramMap["version_code"] = 96

            val json = JSONObject(paramMap)
            // The outcome is ignored either way, so a failed report is neither retried nor stored.
            AppObservable.wrap(reportApiService.report(json.toString())).subscribe(object : ApiObserver<Any>() {
                override fun onSuccess(t: Any) {
                }

                override fun onFailure(message: String) {
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            extra.clear()
        }

    }
}
