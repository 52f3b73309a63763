/*
 * Ties the camera's lifetime to its SurfaceView. The holder callback opens the camera when the
 * surface appears, starts the preview on it, and stops and releases it when the surface goes. The
 * public methods forward to the open camera and do nothing while none is open, such as before
 * surfaceCreated or after surfaceDestroyed.
 */
package com.meltelor.didi.ui.activity.loan.web.view

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView

/**
 * 身份证拍摄的相机预览: 后置摄像头随预览面打开和释放
 */
class CameraPreview(context: Context, attrs: AttributeSet?) : SurfaceView(context, attrs), SurfaceHolder.Callback {

    private var camera: Camera? = null

    init {
        holder.addCallback(this)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Camera.open() with no id opens the first back-facing camera.
        camera = Camera.open()
        camera?.setPreviewDisplay(holder)
        camera?.startPreview()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        camera?.stopPreview()
        camera?.release()
        // Clearing the field turns later calls into no-ops instead of calls on a released camera.
        camera = null
    }

    /**
     * A Camera stops its preview after takePicture, and this starts it again.
     */
    fun startPreview() {
        camera?.startPreview()
    }

    fun autoFocus() {
        camera?.autoFocus(null)
    }

    fun takePicture(callback: Camera.PictureCallback) {
        camera?.takePicture(null, null, callback)
    }
}
