/*
 * Bundles a url and appId with optional extras; fields are publicly readable but set only by the
 * three constructors, and anything a constructor skips keeps its empty-string or 0 default.
 */
package com.meltelor.didi.bean

import java.io.Serializable

class LoanWebBean : Serializable {
    var url = ""
        private set
    var appId = ""
        private set
    var productName = ""
        private set
    var amount = ""
        private set
    var term = ""
        private set

    var limitTest = 0
        private set

    constructor(url: String, appId: String) {
        this.url = url
        this.appId = appId
    }

    /**
     * limitTest is set only here; the other constructors leave it at 0.
     */
    constructor(url: String, appId: String, limitTest: Int) {
        this.url = url
        this.appId = appId
        this.limitTest = limitTest
    }

    constructor(url: String, appId: String, productName: String, amount: String, term: String) {
        this.url = url
        this.appId = appId
        this.productName = productName
        this.amount = amount
        this.term = term
    }
}
