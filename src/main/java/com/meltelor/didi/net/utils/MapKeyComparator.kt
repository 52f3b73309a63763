/*
 * Sorts String keys with plain String.compareTo, so "B" comes before "a".
 */
package com.meltelor.didi.net.utils

class MapKeyComparator : Comparator<String> {
    override fun compare(str1: String, str2: String): Int {
        return compareKeys(str1, str2)
    }

    fun compareKeys(str1: String, str2: String): Int {
        return str1.compareTo(str2)
    }
}
