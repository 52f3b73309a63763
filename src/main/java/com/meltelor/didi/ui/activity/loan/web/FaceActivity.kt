/*
 * Runs a timed front-camera liveness check: each preview frame from CameraSurfaceView is numbered
 * and handed to the PaFaceDetectorManager singleton, whose listener callbacks drive the tip text,
 * the dashed face outline and the blink counter. A 30-second countdown runs alongside. When it
 * expires, or detection completes with any code but 3001, detection stops and a dialog offers exit
 * or restart. On 3001 the frame is turned into a rotated JPEG, written to the cache directory and
 * its path returned with RESULT_OK. Camera, detector and timer start in onResume and stop in
 * onPause, so the fields set in initViews must exist by then, since those steps dereference them
 * with !!.
 */
package com.meltelor.didi.ui.activity.loan.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.Camera
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.view.MenuItem
import android.widget.FrameLayout
import com.meltelor.didi.R
import com.meltelor.didi.base.activity.BaseActivity
import com.meltelor.didi.ui.activity.loan.web.utils.getFaceErrorRes
import com.meltelor.didi.ui.activity.loan.web.view.CameraSurfaceView
import com.meltelor.didi.utils.getFormattedString
import com.meltelor.didi.widget.dialog.GeneralDialog
import com.pingan.ai.face.entity.PaFaceDetectFrame
import com.pingan.ai.face.manager.PaFaceDetectorManager
import com.pingan.ai.face.manager.impl.OnPaFaceDetectorListener
import kotlinx.android.synthetic.main.activity_face.*
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 人脸识别界面
 */
class FaceActivity : BaseActivity(), CameraSurfaceView.PreviewCallback {
    /**
     * Sequence number sent with every frame to detectPreviewFrame; it only grows and is never
     * reset, not even on restart.
     */
    private var frameCount = 0
    /**
     * Blink progress shown to the user, derived from the motion type minus 2000, so a motion type
     * of 2002 gives 2. Reset to 0 by the no-face, -2 and multi-face states and on restart.
     */
    private var blinkCount = 0
    private var cameraView: CameraSurfaceView? = null
    private var faceDetector: PaFaceDetectorManager? = null
    /**
     * Counts down 30 s in 1 s ticks; the shown seconds are the remaining millis truncated, so
     * 29,400 ms displays 29.
     */
    private val timer = object : CountDownTimer(30000L, 1000L) {
        override fun onTick(millisUntilFinished: Long) {
            val seconds = (millisUntilFinished / 1000).toInt()
            tv_time.text = seconds.toString()
        }

        // Running out of time is handled the same way as a failed detection.
        override fun onFinish() {
            showRetryDialog(0)
        }
    }
    /**
     * Code 1001 reshows the current blink progress and dashes the outline. Codes 1016, 1018 and
     * 1017 map to states -1, -2 and -3, which reset blink progress. Any other code shows the
     * string that getFaceErrorRes returns for it.
     */
    private val detectorListener = object : OnPaFaceDetectorListener {
        override fun onDetectTips(code: Int) {
            if (code == 1001) {
                showTipForState(blinkCount)
                detect_face_round.dashed = true
            } else if (code == 1016) {
                showTipForState(-1)
            } else if (code == 1018) {
                showTipForState(-2)

            } else if (code == 1017) {
                showTipForState(-3)
            } else {
                tv_tip.setText(getFaceErrorRes(code))
            }
        }

        override fun onDetectFaceInfo(code: Int, paFaceDetectFrame: PaFaceDetectFrame?) {
        }

        override fun onDetectMotionType(motionType: Int) {
            blinkCount = motionType.minus(2000)
            showTipForState(blinkCount)
        }

        // The timer is cancelled first so that onFinish cannot open a retry dialog after the
        // result has already been handled.
        override fun onDetectComplete(code: Int, frame: PaFaceDetectFrame) {
            timer.cancel()
            if (code == 3001) {
                saveCapturedFrame(frame)
            } else {
                showRetryDialog(1)
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_face
    }

    override fun initViews() {
        setTitle(R.string.title_liveness)
        val previewLayout = fl_preview
        setupCameraPreview(previewLayout)
        initFaceDetector()
    }

    /**
     * The home button returns resultCode (90000) instead of RESULT_OK, so the caller receives no
     * file path. Returning false leaves the event to any other handlers.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                setResult(resultCode)
                finish()
            }
        }
        return false
    }

    /**
     * 设置相机预览
     */
    private fun setupCameraPreview(previewLayout: FrameLayout) {
        // The activity registers itself as the frame callback, so every preview frame reaches
        // onFrameData.
        cameraView = CameraSurfaceView(this)
        cameraView!!.addSurfaceView(previewLayout, Camera.CameraInfo.CAMERA_FACING_FRONT)
        cameraView!!.setOnFrameDataCallback(this@FaceActivity)
    }

    /**
     * 初始化人脸识别
     */
    private fun initFaceDetector() {
        faceDetector = PaFaceDetectorManager.getInstance()
        faceDetector!!.initFaceDetector(this)
        faceDetector!!.setOnFaceDetectorListener(detectorListener)
    }

    override fun onResume() {
        super.onResume()
        // Camera is opened before preview starts. Detection and the countdown begin only once
        // frames can flow.
        cameraView!!.openCamera()
        cameraView!!.startPreview()
        faceDetector!!.startFaceDetect()
        timer.start()
    }

    /**
     * Camera id, display orientation and preview size travel with each frame so the detector can
     * interpret the raw bytes.
     */
    override fun onFrameData(data: ByteArray) {
        frameCount++
        faceDetector!!.detectPreviewFrame(
            frameCount, data, cameraView!!.getCameraId(),
            cameraView!!.getDisplayOrientation(),
            cameraView!!.getPreviewWidth(),
            cameraView!!.getPreviewHeight()
        )
    }

    private fun saveCapturedFrame(frame: PaFaceDetectFrame) {
        val intent = Intent()
        val width = frame.frmaeWidth
        val height = frame.frameHeight
        val data = frame.frame
        var bitmap = yuvToBitmap(width, height, data, frame.frmaeOri)
        val jpegBytes = bitmapToJpeg(bitmap!!)
        // A fixed file name means each successful capture overwrites the previous one in the cache
        // directory.
        val filepath = saveJpegToCache(this, jpegBytes, "identification_filepath.jpg")
        val file = File(filepath ?: "")
        // A failed write (no path), or a missing or zero-length file counts as failure: caches are
        // wiped and the user is offered a retry instead of returning an empty path.
        if (!file.exists() || file.length() == 0L) {
            clearCaches(this)
            showRetryDialog(0)
        } else {
            val bundle = Bundle()
            // The caller reads the JPEG path from the extras under filePathKey.
            bundle.putString(filePathKey, filepath)
            intent.putExtras(bundle)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Negative states reset blink progress and the detector's blink state and make the outline
     * solid. State 0 asks the user to start blinking. Positive states show progress, e.g. state 1
     * gives the continue-blinking text followed by "(1/3)".
     */
    private fun showTipForState(state: Int) {
        when (state) {
            -1 -> {
                blinkCount = 0
                faceDetector!!.resetBlinkState()
                tv_tip.setText(R.string.fs_face_no_face)
                detect_face_round.dashed = false
            }
            -2 -> {
                blinkCount = 0
                faceDetector!!.resetBlinkState()
                tv_tip.setText(R.string.fs_face_change_attack)
                detect_face_round.dashed = false
            }
            -3 -> {
                blinkCount = 0
                faceDetector!!.resetBlinkState()
                tv_tip.setText(R.string.fs_face_mutii_face)
                detect_face_round.dashed = false
            }
            0 -> {
                tv_tip.setText(R.string.fs_face_flash_three_times)
            }
            else -> {
                tv_tip.text = "${getString(R.string.fs_face_continue_blinking)}(" +
                        "$state/$BLINK_TARGET)"
            }
        }
    }

    /**
     * Stops detection and the timer and resets the counter display to 0. The dialog cannot be
     * dismissed with back or an outside touch. Exit finishes without setting a result here.
     * Restart zeroes blink progress, restarts the timer and the detector, and shows the state-0
     * tip.
     */
    private fun showRetryDialog(state: Int) {
        faceDetector!!.stopFaceDetect()
        tv_tip.setText(R.string.fs_face_tips)
        tv_time.text = "0"
        timer.cancel()
        val dialog = GeneralDialog(this@FaceActivity).apply {
            setTitleText(getFormattedString(this@FaceActivity, R.string.tips))
            setContent(getFormattedString(this@FaceActivity, R.string.liveness_detection_failed_timeout))
            setLeftText(getFormattedString(this@FaceActivity, R.string.exit))
            setRightText(getFormattedString(this@FaceActivity, R.string.face_restart))
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
        dialog.setDialogClickListener(object : GeneralDialog.OnDialogClickListener {
            override fun onLeftClick() {
                dialog.dismiss()
                finish()
            }

            override fun onRightClick() {
                dialog.dismiss()
                blinkCount = 0
                timer.start()
                faceDetector!!.startFaceDetect()
                showTipForState(blinkCount)
            }

        })
        dialog.showIfActive()
    }

    /**
     * Stopping detection before the preview means no frame reaches a paused detector; the timer is
     * cancelled so it cannot fire while the activity is in the background.
     */
    override fun onPause() {
        super.onPause()
        faceDetector!!.stopFaceDetect()
        cameraView!!.stopPreview()
        timer.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detector and camera references are released only here, while onPause merely stops them,
        // so onResume can restart them.
        faceDetector!!.relase()
        cameraView!!.clearReferences()
    }

    /**
     * bitmap to jpg格式，并压缩图片
     */
    private fun bitmapToJpeg(bitmap: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        // Quality 100 is the highest JPEG quality setting, so the encoded bytes stay as close to
        // the bitmap as JPEG allows.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        return baos.toByteArray()
    }

    /**
     * yuv to bitmap
     */
    private fun yuvToBitmap(
        width: Int,
        height: Int,
        data: ByteArray,
        frameOri: Int
    ): Bitmap? {
        var baos: ByteArrayOutputStream?
        var bitmap: Bitmap? = null
        try {
            // The NV21 frame is encoded to JPEG and then decoded into a Bitmap. Any exception
            // leaves bitmap null, and null is what the method then returns.
            val yuvImage = YuvImage(data, ImageFormat.NV21, width, height, null)
            baos = ByteArrayOutputStream()
            yuvImage.compressToJpeg(Rect(0, 0, width, height), 100, baos)
            val buffer = baos.toByteArray()
            bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.size)
            baos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 根据orientation旋转图像
        val orientation =
            when (frameOri) {
                // Detector orientation codes 0, 2 and 1 map to 90, 270 and 180 degrees. Any other
                // value gives 360, a full turn that leaves the image as it was.
                rotation90 -> 90f
                rotation270 -> 270f
                rotation180 -> 180f
                else -> 360f
            }
        return if (bitmap != null) rotateBitmap(bitmap, orientation) else bitmap
    }

    /**
     * 图片旋转
     */
    private fun rotateBitmap(bitmap: Bitmap?, rotate: Float): Bitmap? {
        if (bitmap == null) {
            return null
        }

        val width = bitmap.width
        val height = bitmap.height

        val matrix = Matrix()
        matrix.setRotate(rotate)
        // For 90 or 270 degrees the result has width and height swapped. createBitmap may hand
        // back the source itself when nothing changes, so the source is recycled only when a new
        // bitmap was made.
        val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false)
        if (!rotatedBitmap.equals(bitmap)) {
            bitmap.recycle()
            return rotatedBitmap
        }
        return rotatedBitmap
    }

    /**
     * 保存文件到本地缓存
     */
    private fun saveJpegToCache(context: Context, data: ByteArray?, fileName: String): String? {
        var bos: BufferedOutputStream? = null
        var fos: FileOutputStream? = null
        val file: File
        // Null data returns a null path without creating a file.
        data ?: return null
        file = File(getOrCreateCacheDir(context), fileName)
        var filePath: String? = null
        try {
            fos = FileOutputStream(file)
            bos = BufferedOutputStream(fos)
            bos.write(data)
            // The path is set only after the write succeeded, so any exception leaves the return
            // value null.
            filePath = file.path
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closing bos flushes the buffered bytes into fos. Each close has its own guard so
            // that a failure on one still lets the other be attempted.
            try {
                if (null != bos) {
                    bos.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                if (null != fos) {
                    fos.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return filePath
    }

    private fun getOrCreateCacheDir(context: Context): File {
        val cacheDir = context.cacheDir
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        return cacheDir
    }

    private fun clearCaches(context: Context) {
        deleteRecursively(context.cacheDir)
        // The external cache is cleared only when storage is mounted.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteRecursively(context.externalCacheDir)
        }
    }

    /**
     * Depth-first: children are deleted before their directory, because a non-empty directory
     * cannot be deleted. The first failed child stops the walk with false, leaving its remaining
     * siblings and the directory in place.
     */
    private fun deleteRecursively(dir: File?): Boolean {
        if (dir != null && dir.isDirectory) {
            val children = dir.list()
            for (i in children.indices) {
                val success = deleteRecursively(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
        }
        return dir!!.delete()
    }

    companion object {
        /**
         * Number of blinks shown as the goal in the progress text.
         */
        private const val BLINK_TARGET = 3

        // frame orientation values reported by the face detector
        val rotation180 = 1

        /**
         * Extras key under which the saved JPEG path is returned.
         */
        val filePathKey = "identification_filepath"

        val rotation90 = 0

        val rotation270 = 2

        /**
         * Result sent to the caller when the user leaves via the home button.
         */
        val resultCode = 90000
    }
}
