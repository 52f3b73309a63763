/*
 * Builds the signed JSON body for network requests and provides AES/CBC helpers that encrypt and
 * decrypt with Base64 text. buildRequestJson adds fixed app fields, stored identifiers and a
 * device-info map to the caller's map, then signs it. computeSign serializes the key-sorted map,
 * joins it with a secret from decryptAes and the timestamp, and hashes the result twice with
 * md5Hex. Most helpers catch their exceptions, print them and return an empty string instead of
 * throwing.
 */
package com.meltelor.didi.net.utils

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Base64
import com.meltelor.didi.DanaSiklusApp
import com.meltelor.didi.bean.UserBean
import com.meltelor.didi.utils.Preference
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.TreeMap
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.text.Charsets
import org.json.simple.JSONObject

/**
 * 加密解密与签名
 */

fun buildRequestJson(param: MutableMap<String, Any>?): String {
    // The caller's map is changed in place, and a null map returns "" without adding any fields.
    param?.let {
        val guId by Preference("config_key_guid", "")
        val gaId by Preference("config_key_gaid", "")
        val user by Preference("config_key_user", UserBean())
        val deviceInfo = collectDeviceInfo(gaId)
        val timestamp = System.currentTimeMillis().toString()

        param["app_package"] = "com.meltelor.didi"
        // A missing uid is sent as an empty string.
        param["userid"] = user.uid ?: ""
        param["app_type"] = "android"
        param["position"] = ""
        param["version"] = "1.0.1"
        param["guid"] = guId
        param["app_version"] = 96
        param["channel"] = "app"
        param["device_info"] = deviceInfo
        //签名
        val sign = computeSign(param, timestamp)
        param["sign"] = sign
        //时间戳
        param["timestamp"] = timestamp
        return toJson(param)
    }
    return ""
}

/**
 * If a lookup throws, the fields put before it are kept and the later ones are missing; for
 * example, a failing Android ID lookup leaves the map empty.
 */
private fun collectDeviceInfo(gaid: String): MutableMap<String, Any> {
    val deviceMap = HashMap<String, Any>()
    try {
        deviceMap["and_id"] = getAndroidId(DanaSiklusApp.context)
        deviceMap["gaid"] = gaid
        deviceMap["model"] = Build.MODEL
        deviceMap["brand"] = Build.BRAND
        deviceMap["release"] = Build.VERSION.RELEASE
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return deviceMap
}

/**
 * 获取 ANDROID_ID
 */
fun getAndroidId(context: Context): String =
    Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

/**
 * 生成签名方法
 */
private fun computeSign(param: Map<String, Any>, timestamp: String): String {
    // Sorting with MapKeyComparator gives a fixed key order, so the signed string does not depend
    // on insertion order. Any exception yields an empty sign.
    try {
        //排序
        val sortedJson = JSONObject.toJSONString(sortByKey(param))
        //MD5(MD5(key+'*|*'+param+'@!@'+timestamp))
        return md5Hex(md5Hex(decryptAes("") + "*|*" + sortedJson + "@!@" + timestamp))
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ""
}

private fun sortByKey(map: Map<String, Any>?): Map<String, Any>? {
    // A null or empty map becomes null rather than an empty TreeMap.
    if (null == map || map.isEmpty()) return null
    val sortMap = TreeMap<String, Any>(MapKeyComparator())
    sortMap.putAll(map)
    return sortMap
}

fun toJson(map: Map<String, Any>): String {
    return try {
        JSONObject.toJSONString(map)
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

private fun md5Hex(src: String): String {
    try {
        // MD5 的计算结果是一个 128 位的长整数，
        // 用字节表示就是 16 个字节
        val md5 = MessageDigest.getInstance("MD5")
        // 计算后获得字节数组
        val bytes = md5.digest(src.toByteArray())
        // 把数组每一字节换成 16 进制连成 md5 字符串
        val md5code = StringBuffer()
        for (b in bytes) {
            // Masking with 0xff maps the signed byte into 0..255, so byte -1 gives "ff" rather
            // than "ffffffff". Padding turns 0x0a into "0a", which keeps the digest at 32 hex
            // characters.
            var digit = Integer.toHexString(0xff and b.toInt())
            if (digit.length < 2) digit = "0$digit"
            md5code.append(digit)
        }
        return md5code.toString()
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    }
    return ""
}

/**
 * Decodes unwrapped Base64 and reads the bytes as UTF-8; malformed input throws to the caller's
 * try block.
 */
private fun decodeBase64(data: String) = String(Base64.decode(data.toByteArray(), Base64.NO_WRAP), charset = Charsets.UTF_8)

/**
 * The key and IV are the UTF-8 bytes of decoded strings. Their lengths must suit AES (a 16, 24 or
 * 32 byte key and a 16 byte IV), or init throws and "" is returned.
 */
fun encryptAes(str: String): String {
    return try {
        val dataBase64 = decodeBase64("")
        val ivBase64 = decodeBase64("")

        val key = SecretKeySpec(dataBase64.toByteArray(Charsets.UTF_8), "AES")
        val cp = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val iv1 = IvParameterSpec(ivBase64.toByteArray(Charsets.UTF_8))

        cp.init(Cipher.ENCRYPT_MODE, key, iv1)
        val itemData = cp.doFinal(str.toByteArray(charset = Charset.forName("UTF-8")))
        val out = Base64.encode(itemData, Base64.NO_WRAP)

        String(out, Charsets.UTF_8)
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

/**
 * Reverses encryptAes with the same key and IV derivation. Bad Base64, a wrong key or bad padding
 * returns "".
 */
fun decryptAes(encrypted: String): String {
    return try {
        val dataBase64 = decodeBase64("")
        val ivBase64 = decodeBase64("")

        val out = Base64.decode(encrypted.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

        val cp = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val iv1 = IvParameterSpec(ivBase64.toByteArray(Charsets.UTF_8))
        val key = SecretKeySpec(dataBase64.toByteArray(Charsets.UTF_8), "AES")
        cp.init(Cipher.DECRYPT_MODE, key, iv1)
        val itemData = cp.doFinal(out)
        String(itemData, Charset.forName("UTF-8"))
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

/**
 * The same decryption as decryptAes, except that the key and IV strings come from decryptAes
 * rather than plain Base64 decoding.
 */
fun decryptAesData(encrypted: String): String {
    return try {
        val dataBase64 = decryptAes("")
        val ivBase64 = decryptAes("")

        val out = Base64.decode(encrypted.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

        val cp = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val iv1 = IvParameterSpec(ivBase64.toByteArray(Charsets.UTF_8))
        val key = SecretKeySpec(dataBase64.toByteArray(Charsets.UTF_8), "AES")

        cp.init(Cipher.DECRYPT_MODE, key, iv1)
        val itemData = cp.doFinal(out)
        String(itemData, Charset.forName("UTF-8"))
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}
