/*
 * Describes one loan offer as a serializable record whose camelCase getters read private
 * snake_case fields, with nested types for process steps, coupon, price tiers and loan-app state.
 * Strings default to empty, Ints to 0, and lists and nested objects to null, so callers must
 * null-check lists and nested objects before use.
 */
package com.meltelor.didi.bean

import java.io.Serializable

class LoanBean : Serializable {
    val appid = ""
    val productName: String
        get() = product_name
    private val product_name = ""
    val applicationAmount: String
        get() = application_amount
    private val application_amount = ""
    val applicationTerm: String
        get() = application_term
    private val application_term = ""
    private val pid = ""

    /**
     * isRefill and applicationFixed are Ints defaulting to 0, not Booleans.
     */
    val isRefill: Int
        get() = is_refill
    private val is_refill = 0
    private val type = ""

    val applicationFixed: Int
        get() = application_fixed
    private val application_fixed = 0
    val deviceConf: List<String>?
        get() = device_conf
    private val device_conf: List<String>? = null
    private val interest_algorithm: List<Any>? = null
    /**
     * Steps are grouped as a list of lists; the outer list is null when unset and inner lists may
     * be empty.
     */
    val loanProcess: List<List<ProcessBean>>?
        get() = loan_process
    private val loan_process: List<List<ProcessBean>>? = null
    val borrowingType: List<String>?
        get() = borrowing_type
    private val borrowing_type: List<String>? = null
    val coupon: LoanCouponBean? = null
    val price: List<PriceBean>? = null
    val loanApp: LoanAppBean?
        get() = loan_app
    private val loan_app: LoanAppBean? = null
    private val version = ""

    /**
     * One step of loanProcess; code is private without a getter, so only click, type, icon, title
     * and url are readable.
     */
    class ProcessBean : Serializable {
        val click = 0
        private val code = 0
        val type = 0
        val icon = ""
        val title = ""
        val url = ""
    }

    /**
     * num is a nullable string and select points at a VoucherBean, null when none is set.
     */
    class LoanCouponBean : Serializable {
        val num: String? = null
        val select: VoucherBean? = null
    }

    class PriceBean : Serializable {
        val time: List<TimeBean>? = null
        val num = ""
        val price = ""

        /**
         * Each time bound is kept as a string, so comparing them numerically requires parsing
         * first.
         */
        class TimeBean : Serializable {
            val timeMin: String
                get() = time_min
            private val time_min = ""
            val timeMax: String
                get() = time_max
            private val time_max = ""
        }
    }

    /**
     * newLoanBtn reads private new_loan_btn; is_reloan has no getter; message is nullable.
     */
    class LoanAppBean : Serializable {
        val newLoanBtn: Int
            get() = new_loan_btn
        private val new_loan_btn = 0
        val code = 0
        private val is_reloan = 0
        val message: String? = null
    }

}
