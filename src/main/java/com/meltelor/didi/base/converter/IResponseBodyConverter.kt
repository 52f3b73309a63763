/*
 * Turns a Retrofit response body into T. It first tries to read a dscode field, decrypt it and
 * parse the result, and falls back to parsing the raw body.
 */
package com.meltelor.didi.base.converter

import com.meltelor.didi.net.utils.decryptAes
import com.meltelor.didi.utils.silentLog
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Converter

/**
 * 自定义的解析转换器实现
 */

class IResponseBodyConverter<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) : Converter<ResponseBody, T> {

    override fun convert(value: ResponseBody): T? {
        return parseBody(value)
    }

    fun parseBody(value: ResponseBody): T? {

        // The body can be read only once, so the raw text is kept for the fallback parse.
        var responseBody = value.string()
        return try {
            var obj = JSONObject(responseBody)
            var dsCode = obj.getString("dscode")
            responseBody = decryptAes(dsCode)
            silentLog("string${responseBody}")
            adapter.fromJson(responseBody)
        } catch (e: JSONException) {
            adapter.fromJson(responseBody)
        }
    }

}
