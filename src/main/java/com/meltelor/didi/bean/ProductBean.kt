/*
 * Describes one listed product: identifiers, name, rate, score, package name, price, loan type and
 * jump link as strings, plus two Int flags, newLoanBtn and capStatus, defaulting to 0.
 */
package com.meltelor.didi.bean

import java.io.Serializable

class ProductBean : Serializable {
    val pid = ""
    val appid = ""
    val productName: String
        get() = product_name
    private val product_name = ""
    /**
     * type and interest_rate_unit have no getters, so interestRate comes without its unit.
     */
    private val type = ""
    val interestRate: String
        get() = interest_rate
    private val interest_rate = ""
    private val interest_rate_unit = ""
    val icon = ""
    val totalScore: String
        get() = total_score
    private val total_score = ""
    val packageName: String
        get() = package_name
    private val package_name = ""
    val priceNew: String
        get() = price_new
    private val price_new = ""
    val loanType: String
        get() = loan_type
    private val loan_type = ""
    val jumpUrl: String
        get() = jump_url
    private val jump_url = ""
    val newLoanBtn: Int
        get() = new_loan_btn
    private val new_loan_btn = 0
    val capStatus: Int
        get() = cap_status
    private val cap_status = 0
}
