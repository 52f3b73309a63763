/*
 * Moves image files into place. compareFaces copies a cropped photo over a target file, and
 * saveStream copies an input stream into a given output or into a named file under the app's files
 * directory. Both let IOException reach the caller.
 */
package com.meltelor.didi.ui.activity.loan.web.utils

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * 证件照片的保存
 */
object FaceComparisonUtils {

    /**
     * Puts the cropped ID photo at the caller's target path.
     */
    @Throws(IOException::class)
    fun compareFaces(cropFile: File, targetFile: File) {
        // With overwrite set to true an existing target is replaced; copyTo throws if cropFile
        // does not exist.
        cropFile.copyTo(targetFile, true)
    }

    /**
     * Copies the stream through the buffer into out, or into the app file named name when out is
     * null.
     */
    @Throws(IOException::class)
    fun saveStream(context: Context, name: String, out: OutputStream?, input: InputStream?, buffer: ByteArray) {
        (out ?: FileOutputStream(File(context.filesDir, name))).use { output ->
            var count = input!!.read(buffer)
            // The use block closes the output, even one the caller passed in, while the input
            // stays open. read returns -1 at end of stream, and only the count actually read is
            // written each time.
            while (count != -1) {
                output.write(buffer, 0, count)
                count = input.read(buffer)
            }
        }
    }
}
