/*
 * String helpers for display: numeric reformatting that returns the input when parsing fails,
 * formatting of resource strings, and digit extraction.
 */
package com.meltelor.didi.utils

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * "3.14159" gives "3.1", using the default locale's decimal mark. Text that does not parse is
 * returned as it is.
 */
fun formatOneDecimal(str: String): String {
    return try {
        "%.1f".format(str.toDouble())
    } catch (e: Exception) {
        str
    }
}

/**
 * A null context yields an empty string instead of throwing.
 */
fun getFormattedString(context: Context?, resId: Int, vararg s: String): String {
    if (context == null) {
        return ""
    }
    return String.format(context.resources.getString(resId), *s)
}

@SuppressLint("DefaultLocale")
fun String.formatPrice(): String {
    val price = this
    return if (TextUtils.isEmpty(price)) {
        price
    } else {
        if (price.length <= 3) {
            price
        } else {
            try {
                val money = BigDecimal(price)
                formatDecimal(",###,###", money).replace(",".toRegex(), ".")
            } catch (e: Exception) {
                price
            }
        }
    }
}

fun formatDecimal(pattern: String, bd: BigDecimal): String {
    val df = DecimalFormat(pattern)
    return df.format(bd)
}

/**
 * The receiver must be non-null or this throws. Characters at or below a space are skipped at both
 * ends, then only ASCII digits are kept, so "a1b-2 3" yields "123".
 */
fun String?.extractDigits(): String {
    var digits = ""
    val str = this!!
    var front = 0
    var end = str.length - 1
    var begin = true
    while (front <= end) {
        val currentChar = if (begin) str[front] else str[end]
        val isBlank = currentChar <= ' '
        if (begin) {
            if (!isBlank) {
                begin = false
            } else {
                front++
            }
        } else {
            if (!isBlank) {
                break
            }
            end--
        }
    }
    val filteredStr = str.substring(front, end + 1)
    if ("" != filteredStr) {
        for (element in filteredStr) {
            if (element in '0'..'9') {
                digits += element
            }
        }
    }
    return digits
}

fun String.roundToIntString(): String {
    if (TextUtils.isEmpty(this)) {
        return ""
    }
    try {
        // Math.rint rounds halves to the even neighbour, so "2.5" gives "2" and "3.5" gives "4".
        val value: Int = Math.rint(toDouble()).toInt()
        return value.toString()
    } catch (e: Exception) {
        return this
    }

}
