/*
 * Uploads local images to an Alibaba OSS bucket and downloads objects from it, all through the
 * SDK's asynchronous calls. The results come back through the two callback interfaces. Before an
 * upload, a file over the size or dimension limits is re-encoded: it is first scaled within
 * 1600x1200, then turned upright from its EXIF orientation, then written as a JPEG into
 * app-private storage. The companion builds the client that every request shares. That client has
 * a custom signer, fixed timeouts and retry settings, and takes its endpoint and bucket from
 * decryptAes.
 */
package com.meltelor.didi.ui.activity.loan.web.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.media.ExifInterface
import android.text.TextUtils

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider
import com.alibaba.sdk.android.oss.common.utils.OSSUtils
import com.alibaba.sdk.android.oss.model.GetObjectRequest
import com.alibaba.sdk.android.oss.model.GetObjectResult
import com.alibaba.sdk.android.oss.model.OSSRequest
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.meltelor.didi.net.utils.decryptAes

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Holds one OSS client and one bucket. Every request targets mBucket, and each call supplies its
 * own object key.
 */
class ImageUtils(private var mOss: OSS, private val mBucket: String) {

    /**
     * 图片上传回调
     */
    interface OnUploadCallback {
        /**
         * 图片上传失败
         */
        fun onFailure(message: String)

        /**
         * 图片上传成功
         */
        fun onSuccess(objectKey: String)
    }

    /**
     * 图片下载回调
     */
    interface OnDownLoadCallback {

        /**
         * Receives the service exception's raw message when one exists, and otherwise the client
         * exception's text. onSuccess receives the requested object key.
         */
        fun onFailure(message: String)

        fun onSuccess(objectKey: String)

    }

    /**
     * 异步上传图片到oss
     */
    fun uploadImage(context: Context, `object`: String, localFile: String, callback: OnUploadCallback?) {
        // An empty object key returns at once and invokes neither callback method.
        if (`object` == "") {
            return
        }
        // Returns null when the source is missing, returns the original file when it is small
        // enough or compression throws, and otherwise returns the compressed copy.
        val file = compressIfLarge(context, localFile)
        if (file != null && file.exists() && file.length() != 0L) {
            asyncPutImage(`object`, file.path, callback)
        } else {
            // Reports a missing or empty file as a failure with an empty message.
            callback?.onFailure("")
        }
    }


    private fun asyncPutImage(objectKey: String, localPath: String, callback: OnUploadCallback?) {
        val request = PutObjectRequest(mBucket, objectKey, localPath)
        // Asks the SDK to verify the uploaded data with a CRC64 checksum.
        request.setCRC64(OSSRequest.CRC64Config.YES)
        mOss.asyncPutObject(request, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
                var message: String? = ""
                if (clientException != null) {
                    clientException.printStackTrace()
                    message = clientException.toString()
                }
                // When both exceptions are present, the service exception's text replaces the
                // client's.
                if (serviceException != null) {
                    message = serviceException.toString()
                }
                callback?.onFailure(message.toString())
            }

            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                // The success callback fires only for HTTP 200 with a non-empty request ID. Any
                // other result invokes neither callback method.
                if (result.statusCode == 200) {
                    if (!TextUtils.isEmpty(result.requestId)) {
                        callback?.onSuccess(objectKey)
                    }
                }
            }
        })
    }

    /**
     * 异步下载图片
     */
    fun downLoad(context: Context, name: String, objectKey: String, callback: OnDownLoadCallback?) {
        // The request reads from the same bucket that uploads write to. The downloaded content is
        // saved under the given name.
        val getObjectRequest = GetObjectRequest(mBucket, objectKey)
        mOss.asyncGetObject(getObjectRequest, object : OSSCompletedCallback<GetObjectRequest, GetObjectResult> {
            override fun onFailure(request: GetObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
                clientException?.printStackTrace()
                if (serviceException != null) {
                    callback?.onFailure(serviceException.rawMessage)
                } else {
                    callback?.onFailure(clientException.toString())
                }
            }

            override fun onSuccess(request: GetObjectRequest, result: GetObjectResult) {
                // 请求成功
                var inputStream: InputStream? = null
                val outputStream: OutputStream? = null
                try {
                    inputStream = result.objectContent
                    // Passes a 2 KB buffer for saveStream to use while it copies the object
                    // content.
                    val buffer = ByteArray(2048)
                    try {
                        FaceComparisonUtils.saveStream(context, name, outputStream, inputStream, buffer)
                        callback?.onSuccess(request.objectKey)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        callback?.onFailure(e.message!!)
                    } finally {
                        // Closes the object stream whether or not saving succeeded.
                        inputStream?.close()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    callback?.onFailure(e.message!!)
                }
            }
        })
    }

    /**
     * 单张图片大小超过1M或尺寸过大，进行压缩
     *
     * @param imgPath 源图片路径
     * @return 文件不存在时返回null
     */
    private fun compressIfLarge(context: Context, imgPath: String): File? {
        val imgFile = File(imgPath)
        if (imgFile.exists()) {
            //test if it is too large
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true //只读取图片尺寸
            val bitmap = BitmapFactory.decodeFile(imgPath, options)
            val width = options.outWidth
            val height = options.outHeight
            if (bitmap != null) {
                bitmap.recycle()
            }
            // A file triggers compression if any one limit is exceeded: more than 1 MiB, or a side
            // over 4096 pixels.
            if (imgFile.length() > maxFileSize || height > maxHeight || width > maxWidth) {
                try {
                    // Quality drops by 3 for each whole third of a MiB, using integer division,
                    // and never goes below 65. For a 2.5 MiB file, 3*2.5 MiB / 1 MiB = 7, so
                    // quality is 93. Quality reaches the 65 floor from about 11.7 MiB. An
                    // oversized image under 1 MiB keeps quality 98 to 100.
                    return compressImage(context, imgFile.absolutePath, Math.max(65, 100 - (3 * imgFile.length() / maxFileSize).toInt()))
                } catch (ignored: Throwable) {
                }
            }
            return imgFile
        }
        return null
    }

    /**
     * 压缩图片
     *
     * @param filePath 源图片路径
     */
    @Throws(IOException::class)
    private fun compressImage(context: Context, filePath: String, quality: Int): File {
        // The first decode reads only the dimensions. They set both the target size and the
        // sampling factor.
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)
        //缩放
        var sourceWidth = options.outWidth
        var sourceHeight = options.outHeight
        val scale = sourceWidth.toFloat() / sourceHeight
        // Images within 1600x1200 keep their size, so they are never upscaled. Larger ones are
        // fitted by whichever side is over relative to the 4:3 ratio.
        if (sourceHeight > 1200 || sourceWidth > 1600) {
            // Portrait example: 3000x4000 has a ratio of 0.75, so the width becomes 1200/4000*3000
            // = 900 and the height 1200. Wide example: 4000x2000 has a ratio of 2, so the height
            // becomes 1600/4000*2000 = 800 and the width 1600.
            if (scale < 4f / 3f) {
                sourceWidth = (1200f / sourceHeight * sourceWidth).toInt()
                sourceHeight = 1200
            } else if (scale > 4f / 3f) {
                sourceHeight = (1600f / sourceWidth * sourceHeight).toInt()
                sourceWidth = 1600
            } else {
                sourceWidth = 1600
                sourceHeight = 1200
            }
        }
        // Sampling during decode keeps the full-resolution bitmap out of memory. The matrix below
        // then corrects the remaining size difference.
        options.inSampleSize = calculateInSampleSize(options, sourceWidth, sourceHeight)
        options.inJustDecodeBounds = false

        options.inPurgeable = true
        options.inInputShareable = true
        options.inTempStorage = ByteArray(16 * 1024)
        val bmp: Bitmap? = BitmapFactory.decodeFile(filePath, options)
        val scaledBitmap = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888)
        // outWidth and outHeight now hold the sampled bitmap's size, so these ratios stretch it
        // exactly onto the target canvas.
        val ratioX = sourceWidth.toFloat() / options.outWidth
        val ratioY = sourceHeight.toFloat() / options.outHeight
        val middleX = sourceWidth / 2f
        val middleY = sourceHeight / 2f
        val scaleMatrix = Matrix()
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY)
        val canvas = Canvas(scaledBitmap)
        canvas.matrix = scaleMatrix
        // Draws the bitmap centred on the canvas, so scaling about the midpoint fills the canvas
        // edge to edge.
        canvas.drawBitmap(bmp, middleX - (bmp!!.width / 2), middleY - (bmp.height / 2),
            Paint(Paint.FILTER_BITMAP_FLAG))
        var rotate: Int
        val exif = ExifInterface(filePath)
        val imageOri = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_UNDEFINED)
        val matrix = Matrix()
        // Any orientation other than these three leaves the matrix at identity, so mirrored or
        // undefined images are not rotated.
        when (imageOri) {
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                rotate = 90
                matrix.postRotate(rotate.toFloat())
            }
            ExifInterface.ORIENTATION_ROTATE_180 -> {
                rotate = 180
                matrix.postRotate(rotate.toFloat())
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> {
                rotate = 270
                matrix.postRotate(rotate.toFloat())
            }
        }
        // Applies the rotation to the scaled bitmap. For 90 and 270 degrees, this swaps the
        // output's width and height.
        val rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
            scaledBitmap.width, scaledBitmap.height, matrix, true)
        // each source gets its own compressed copy, so an upload still pending keeps its image
        val fileName = imageFileName + "_" + File(filePath).name
        // Writes the JPEG into the app's private files directory. The returned File points at that
        // same path.
        val out = context.openFileOutput(fileName, Context.MODE_PRIVATE)
        rotatedBitmap!!.compress(Bitmap.CompressFormat.JPEG, quality, out)
        out.close()
        bmp.recycle()
        rotatedBitmap.recycle()
        return File(context.filesDir, fileName)
    }


    /**
     * 计算采样比例
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        // Example: 3000x4000 requested at 900x1200 gives round(3.33) = 3 for both ratios, so the
        // sample size is 3.
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            val heightRatio = Math.round(height.toFloat() / reqHeight.toFloat())
            val widthRatio = Math.round(width.toFloat() / reqWidth.toFloat())
            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = if (heightRatio < widthRatio) heightRatio else widthRatio
        }
        // This offers some additional logic in case the image has a strange
        // aspect ratio. For example, a panorama may have a much larger
        // width than height. In these cases the total pixels might still
        // end up being too large to fit into memory. So we need to make
        // sure the inSampleSize allows enough to hold it.
        val totalPixels = (width * height).toFloat()
        // Anything more than 2x the requested pixels we'll sample down
        // further.
        val totalReqPixelsCap = (reqWidth * reqHeight * 2).toFloat()
        // For 3000x4000 at size 3, 12,000,000 / 9 ≈ 1.33 million pixels stays under the cap of
        // 2,160,000, so the loop does not run. Only images with extreme aspect ratios are pushed
        // to larger sizes.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++
        }
        return inSampleSize
    }

    companion object {
        val imageFileName = "image_utils_img_file"
        /**
         * One MiB is the compression threshold and also the unit of the quality step. Only this
         * class can change it.
         */
        var maxFileSize: Long = 1024 * 1024
            private set
        private val maxWidth = 4096L
        private val maxHeight = 4096L
        /**
         * Each call builds a new client. Callers should keep the returned instance so the client's
         * concurrency limit covers all their requests.
         */
        fun initImageUtils(context: Context): ImageUtils {
            val provider: OSSCredentialProvider = object : OSSCustomSignerCredentialProvider() {
                // Signs every request's content locally using two values from decryptAes, so no
                // token is fetched from a server.
                override fun signContent(content: String): String {
                    return OSSUtils.sign(decryptAes(""),
                        decryptAes(""), content)
                }
            }
            val conf = ClientConfiguration()
            // Gives connect and socket 15 seconds each, allows at most 5 parallel requests, and
            // retries a failed request up to 2 times.
            conf.connectionTimeout = 15 * 1000
            conf.socketTimeout = 15 * 1000
            conf.maxConcurrentRequest = 5
            conf.maxErrorRetry = 2
            val endpoint = decryptAes("")
            val bucket = decryptAes("")
            val oss = OSSClient(context, endpoint, provider, conf)
            return ImageUtils(oss, bucket)
        }
    }

}
