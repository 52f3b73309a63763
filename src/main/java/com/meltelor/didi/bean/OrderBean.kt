/*
 * Represents one loan order with product, amount, term, timing and status fields; most readable
 * values are camelCase getters over private snake_case fields defaulting to empty strings.
 */
package com.meltelor.didi.bean

import java.io.Serializable

class OrderBean : Serializable {
    /**
     * id, term_unit, repay_date and is_reloan have no getters here, so they stay internal to the
     * object.
     */
    private val id = ""
    val appid = ""
    val productName: String
        get() = product_name
    private val product_name = ""
    val applicationAmount: String
        get() = application_amount
    private val application_amount = ""
    private val term_unit = ""
    private val repay_date = ""
    val applicationTerm: String
        get() = application_term
    private val application_term = ""
    val loanTime: String
        get() = loan_time
    private val loan_time = ""
    val orderNo: String
        get() = order_no
    private val order_no = ""
    val status = ""
    val statusText: String
        get() = status_text
    private val status_text = ""
    private val is_reloan=0
    val loanGuide: String
        get() = loan_guide
    private val loan_guide = ""
    val overdue = ""
    val vipAuth: String
        get() = vip_auth
    private val vip_auth = ""
    val refund = 0
    /**
     * isDot defaults to false and refund to 0; status and overdue are plain strings, not numbers.
     */
    val isDot = false
    val icon = ""
    val coupon = ""
    val expiryMessage: String
        get() = expiry_message
    private val expiry_message = ""
}
