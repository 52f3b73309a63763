/*
 * Exposes one Int reportStatus through a getter over a private field, default 0.
 */
package com.meltelor.didi.bean

import java.io.Serializable

class ReportStatus : Serializable {
    val reportStatus: Int
        get() = report_status
    private val report_status = 0
}
