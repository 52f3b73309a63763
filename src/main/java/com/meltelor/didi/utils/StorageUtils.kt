/*
 * Measures, formats and deletes the app's internal and external cache directories. getCacheSize
 * sums getFolderSize over both directories and passes the byte total to formatSize; it counts the
 * external directory only while external storage is mounted. clearCache removes the same
 * directories through the recursive deleteDir.
 */
package com.meltelor.didi.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

@Throws(Exception::class)
fun getCacheSize(context: Context): String {
    var cacheSize = getFolderSize(context.cacheDir)
    cacheSize += if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
        getFolderSize(context.externalCacheDir)
    } else {
        0
    }
    return formatSize(cacheSize.toDouble())
}

fun clearCache(context: Context): Boolean {
    var hasDeleted = false
    // The result of this deletion is not kept. The return value is the external outcome alone, and
    // it stays false when external storage is not mounted.
    deleteDir(context.cacheDir)
    if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
        hasDeleted = deleteDir(context.externalCacheDir)
    }
    return hasDeleted
}

/**
 * Deletes children depth-first and returns false at the first child that cannot be deleted. The
 * directory itself is removed last, and a null file counts as success.
 */
private fun deleteDir(file: File?): Boolean {
    if (file != null && file.isDirectory) {
        val list = file.list()
        if (list != null) {
            for (name in list) {
                val isSuccess = deleteDir(File(file, name))
                if (!isSuccess) {
                    return false
                }
            }
        }
    }
    return file?.delete() ?: true
}

@Throws(Exception::class)
fun getFolderSize(file: File?): Long {
    var size: Long = 0
    try {
        // A null directory throws here and is caught below, so it adds 0 bytes.
        val fileList = file!!.listFiles()
        if (fileList != null) {
            for (i in fileList.indices) {
                // 如果下面还有文件
                size += if (fileList[i].isDirectory) {
                    getFolderSize(fileList[i])
                } else {
                    fileList[i].length()
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return size
}

@SuppressLint("DefaultLocale")
fun formatSize(size: Double): String {
    val kiloByte = size / 1024
    if (kiloByte < 1) {
        return "0K"
    }
    val megaByte = kiloByte / 1024
    if (megaByte < 1) {
        val result = BigDecimal(kiloByte.toString())
        return result.setScale(2, RoundingMode.HALF_UP).toPlainString() + "KB"
    }
    val gigaByte = megaByte / 1024
    if (gigaByte < 1) {
        val result = BigDecimal(megaByte.toString())
        return result.setScale(2, RoundingMode.HALF_UP).toPlainString() + "MB"
    }
    val teraBytes = gigaByte / 1024
    if (teraBytes < 1) {
        val result = BigDecimal(gigaByte.toString())
        return result.setScale(2, RoundingMode.HALF_UP).toPlainString() + "GB"
    }
    val result = BigDecimal(teraBytes)
    return result.setScale(2, RoundingMode.HALF_UP).toPlainString() + "TB"
}
