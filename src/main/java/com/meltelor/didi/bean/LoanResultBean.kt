/*
 * Holds interest, repayment and actual loan totals as Ints, each read through a getter over a
 * private field defaulting to 0.
 */
package com.meltelor.didi.bean

import java.io.Serializable

class LoanResultBean : Serializable{
    val interestTotalAmount: Int
        get() = interest_total_amount
    private val interest_total_amount = 0
    val repayTotalAmount: Int
        get() = repay_total_amount
    private val repay_total_amount = 0
    val actualAmount: Int
        get() = actual_amount
    private val actual_amount = 0
}
