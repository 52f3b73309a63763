/*
 * Reads the Google Play advertising ID and wraps it, returning null when no info or no ID comes
 * back.
 */
package com.meltelor.didi.utils

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * 广告 ID (GAID)
 */
object ADUtils {

    class AdInfo(val gaId: String)

    /**
     * Blocks, so it must not run on the main thread; throws where Play services are missing.
     */
    fun getAdInfo(context: Context): AdInfo? =
        AdvertisingIdClient.getAdvertisingIdInfo(context)?.id?.let { AdInfo(it) }
}
