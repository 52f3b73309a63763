package com.meltelor.didi.ui.activity.loan.web.view

import android.app.Activity
import android.content.Context
import android.graphics.ImageFormat
import android.hardware.Camera
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.WindowManager
import android.widget.FrameLayout
import java.io.IOException
import java.util.Collections

/**
 * Not a view itself: it builds a SurfaceView, owns one Camera and forwards each preview frame to
 * the registered PreviewCallback. addSurfaceView must run before openCamera, which must run before
 * startPreview; surfaceChanged also restarts the preview.
 */
class CameraSurfaceView(context: Context?) : Camera.PreviewCallback, SurfaceHolder.Callback {
    private var context: Context? = context
    private var surfaceView: SurfaceView? = null
    private var surfaceHolder: SurfaceHolder? = null
    private var camera: Camera? = null
    /**
     * Holds a facing constant (front by default), matched against CameraInfo.facing in openCamera,
     * while cameraIndex keeps the hardware index used by Camera.open and for the orientation
     * lookup.
     */
    private var cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT
    private var cameraIndex = 0
    private var cameraParameters: Camera.Parameters? = null
    private var previewWidth = 0
    private var previewHeight = 0
    private var displayOrientation = 0
    private var frameCallback: PreviewCallback? = null

    /**
     * Orders sizes by width ascending only; two sizes of equal width compare as 0 whatever their
     * heights.
     */
    private class CameraSizeComparator : Comparator<Camera.Size> {
        override fun compare(o1: Camera.Size, o2: Camera.Size): Int {
            return compareSizes(o1, o2)
        }

        fun compareSizes(lhs: Camera.Size, rhs: Camera.Size): Int {
            return if (lhs.width == rhs.width) {
                0
            } else if (lhs.width > rhs.width) {
                1
            } else {
                -1
            }
        }
    }

    fun getPreviewWidth(): Int {
        return previewWidth
    }

    fun getPreviewHeight(): Int {
        return previewHeight
    }

    fun getDisplayOrientation(): Int {
        return displayOrientation
    }

    fun getCameraId(): Int {
        return cameraId
    }

    /**
     * The view takes the full display width and a 4:3 height by integer arithmetic, e.g. width
     * 1080 gives 1080 * 4 / 3 = 1440.
     */
    fun addSurfaceView(frameLayout: FrameLayout, cameraId: Int) {
        this.cameraId = cameraId
        val windowManager = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val defaultDisplay = windowManager.defaultDisplay
        surfaceView = SurfaceView(context)
        surfaceHolder = surfaceView!!.holder
        surfaceHolder!!.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        val width = defaultDisplay.width
        val height = defaultDisplay.width * 4 / 3
        val layoutParams = FrameLayout.LayoutParams(width, height)
        surfaceView!!.layoutParams = layoutParams
        frameLayout.addView(surfaceView)
    }

    /**
     * Needs surfaceHolder from addSurfaceView, so calling this first throws. Any camera already
     * open is released before a new one is opened.
     */
    fun openCamera() {
        surfaceHolder!!.addCallback(this)
        if (camera != null) {
            releaseCamera()
        }
        val cameraInfo = Camera.CameraInfo()
        val numberOfCameras = Camera.getNumberOfCameras()
        // Opens the first camera whose facing equals cameraId and stops there; on a device with a
        // single camera that camera is opened whatever its facing, and cameraId is overwritten
        // with its index.
        for (i in 0 until numberOfCameras) {
            Camera.getCameraInfo(i, cameraInfo)
            if (cameraInfo.facing == cameraId) {
                camera = Camera.open(i)
                cameraIndex = i
                break
            } else if (numberOfCameras == 1) {
                camera = Camera.open(i)
                cameraId = i
                cameraIndex = i
            }
        }
        cameraParameters = camera!!.parameters
        val sizes = cameraParameters!!.getSupportedPreviewSizes()
        // Passing height 480 and width 640 asks for an exact 640x480 size; without one the
        // smallest-width size is used.
        val previewSize = findBestPreviewSize(sizes!!, 480, 640)
        previewWidth = previewSize.width
        previewHeight = previewSize.height
        // NV21 fixes the byte layout of the frames later handed to onPreviewFrame.
        cameraParameters!!.previewFormat = ImageFormat.NV21
        cameraParameters!!.setPreviewSize(previewWidth, previewHeight)
        // Focus falls back in this order: continuous picture, fixed, infinity, continuous video,
        // then whatever mode is listed first.
        val focusModes = cameraParameters!!.getSupportedFocusModes()
        if (focusModes!!.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            cameraParameters!!.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
            cameraParameters!!.focusMode = Camera.Parameters.FOCUS_MODE_FIXED
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
            cameraParameters!!.focusMode = Camera.Parameters.FOCUS_MODE_INFINITY
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            cameraParameters!!.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
        } else {
            cameraParameters!!.focusMode = focusModes[0]
        }
        // The requested rate and every setting above take effect only when the parameters are
        // assigned back to the camera on the next line.
        cameraParameters!!.previewFrameRate = 30
        camera!!.parameters = cameraParameters
    }

    /**
     * Orientation is recomputed on each start, so a rotation since openCamera is picked up. If
     * setPreviewDisplay throws, the remaining steps are skipped and the preview stays stopped.
     */
    fun startPreview() {
        if (camera != null) {
            try {
                displayOrientation = getCameraDisplayOrientation(context, cameraIndex)
                camera!!.setPreviewDisplay(surfaceHolder)
                camera!!.setDisplayOrientation(displayOrientation)
                camera!!.setPreviewCallback(this)
                camera!!.startPreview()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    fun stopPreview() {
        if (camera != null) {
            camera!!.stopPreview()
        }
    }

    /**
     * Nulling the field makes later startPreview and stopPreview calls do nothing until openCamera
     * runs again; errors from release are only logged.
     */
    private fun releaseCamera() {
        try {
            if (camera != null) {
                camera!!.release()
                camera = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With context cleared, getCameraDisplayOrientation returns 0 on any later startPreview.
     */
    fun clearReferences() {
        if (context != null) {
            context = null
        }
        if (frameCallback != null) {
            frameCallback = null
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {}
    /**
     * Stopping and restarting reapplies the preview display and orientation to the new surface.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        if (camera != null) {
            stopPreview()
            startPreview()
        }
    }

    /**
     * Once the surface is gone the camera is released and this callback unregistered; openCamera
     * registers it again.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        stopPreview()
        releaseCamera()
        surfaceHolder!!.removeCallback(this)
    }

    /**
     * Hands over the raw NV21 bytes of a previewWidth x previewHeight frame; the camera argument
     * is not used.
     */
    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        frameCallback!!.onFrameData(data)
    }

    fun setOnFrameDataCallback(frameCallback: PreviewCallback) {
        this.frameCallback = frameCallback
    }

    interface PreviewCallback {
        fun onFrameData(data: ByteArray)
    }

    companion object {
        private val sizeComparator = CameraSizeComparator()
        val ROTATION_0 = 0
        val ROTATION_90 = 90
        val ROTATION_180 = 180
        val ROTATION_270 = 270
        /**
         * Expects an Activity context and a hardware camera index. Example: front camera with
         * sensor orientation 270 and display rotation 90 gives (270 + 90) % 360 = 0, then (360 -
         * 0) % 360 = 0; back camera at 90 with rotation 0 gives (90 - 0 + 360) % 360 = 90.
         */
        fun getCameraDisplayOrientation(context: Context?, cameraId: Int): Int {
            if (context == null) {
                return 0
            }
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(cameraId, info)
            val activity = context as Activity
            val windowManager = activity.windowManager
            val display = windowManager.defaultDisplay
            var rotation = 0
            when (display.rotation) {
                Surface.ROTATION_0 -> rotation = ROTATION_0
                Surface.ROTATION_90 -> rotation = ROTATION_90
                Surface.ROTATION_180 -> rotation = ROTATION_180
                Surface.ROTATION_270 -> rotation = ROTATION_270
            }
            // The front camera preview is mirrored, so its rotation is compensated in the opposite direction
            return if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                val result = (info.orientation + rotation) % 360
                (360 - result) % 360
            } else {
                val result = (info.orientation - rotation + 360) % 360
                result
            }
        }

        /**
         * Sorts the caller's list in place by width, then returns the exact width and height
         * match. Otherwise it returns the first element, the smallest width, e.g. widths 320, 640
         * and 1280 with no 640x480 yield the 320-wide size.
         */
        fun findBestPreviewSize(list: List<Camera.Size>, height: Int, width: Int): Camera.Size {
            Collections.sort(list, sizeComparator)
            for (i in list.indices) {
                val size = list[i]
                if (size.width == width && size.height == height) {
                    return list[i]
                }
            }
            return list[0]
        }
    }
}
