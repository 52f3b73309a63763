/*
 * Pairs an Int smsType, default 0, with a nullable mobile string.
 */
package com.meltelor.didi.bean

import java.io.Serializable

class SmsBean : Serializable {
    val smsType: Int
        get() = sms_type
    private val sms_type = 0
    val mobile: String? = null
}
