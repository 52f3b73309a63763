/*
 * Builds server addresses from a lazily created singleton. The scheme and HTML prefix follow
 * whether BUILD_TYPE is debug, and the domain comes from the localHost setting. The base URLs are
 * returned straight from settings, and page URLs are formatted on each call.
 */
package com.meltelor.didi.net.utils

import android.text.TextUtils

import com.meltelor.didi.BuildConfig
import com.meltelor.didi.utils.Preference

class HostManager private constructor() {

    companion object {
        /**
         * The instance is created on first access under a lock, so all callers share one instance
         * and one domain.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { HostManager() }
    }

    private val isDebug = TextUtils.equals(BuildConfig.BUILD_TYPE, "debug")

    /**
     * A debug build uses plain http and the test- prefix.
     */
    private val scheme = if (isDebug) "http" else "https"
    private val apiPrefix = if (isDebug) "test-" else ""
    private val htmlPrefix = if (isDebug) "test-" else ""

    private val localHost by Preference("config_key_local_host", getNetHost())

    // Domain resolved once when the manager is created
    val domain = localHost

    // Base URLs are settings, so a run can point them at another server
    private val configNetHelperHost by Preference("config_key_net_helper_host", decryptAes(""))
    private val configLoanApiUrl by Preference("config_key_loan_api_url", "https://loanapis.lending.example/")
    private val configApiUrl by Preference("config_key_api_url", "https://apis.lending.example/")

    fun getNetHost(): String {
        return decryptAes("")
    }

    fun getNetHelperHost(): String {
        return configNetHelperHost
    }

    fun getGpUrl(): String {
        return "%s://gp.%s/".format(scheme, domain)
    }

    fun getToPageUrl(): String {
        return "%s://%sdidi-html.%s/#/toPage".format(scheme, htmlPrefix, domain)
    }

    fun getPayStep1Url(): String {
        return "%s://%sdidi-html.%s/#/PayStep1?order_no=".format(scheme, htmlPrefix, domain)
    }

    fun getPayStep2Url(): String {
        return "%s://%sdidi-html.%s/#/PayStep2?order_no=".format(scheme, htmlPrefix, domain)
    }

    fun getOrderDetailUrl(): String {
        return "%s://%sdidi-html.%s/#/OrderDetail?order_no=".format(scheme, htmlPrefix, domain)
    }

    fun getLoanApiUrl(): String {
        return configLoanApiUrl
    }

    fun getApiUrl(): String {
        return configApiUrl
    }
}
