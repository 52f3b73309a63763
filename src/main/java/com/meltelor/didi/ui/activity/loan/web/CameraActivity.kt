/*
 * Runs a landscape capture screen for the front or back of an ID card and, through its companion,
 * launches either that screen or the system camera. initViews reads the type and the caller's file
 * path from the launching intent, sizes a 16:9 preview and a 75:47 crop frame from the shorter
 * screen side, and routes every button to onClick. Taking a picture writes the raw JPEG to a
 * type-specific cache file, cuts out the region under the crop frame on a worker thread and then
 * shows the result panel. Confirming returns the crop file's path as the "result" extra with
 * RESULT_OK, while cancelling restores the preview.
 */
package com.meltelor.didi.ui.activity.loan.web

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.meltelor.didi.R
import com.meltelor.didi.base.activity.BaseActivity
import com.meltelor.didi.ui.activity.loan.web.utils.FaceComparisonUtils
import kotlinx.android.synthetic.main.activity_camera_land.*
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class CameraActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set from the "type" extra; 1 and 2 select the ID-card front or back files and overlay, and
     * any other value, including the default 0, falls through to the generic picture files.
     */
    private var cameraType = 0// 相机类型
    /**
     * Absolute path handed over by startCameraActivity; it is read only in confirmResult, where it
     * must be non-null.
     */
    private var cameraFilePath: String? = null


    /**
     * A new File is built on each read, so the name follows cameraType at the moment of the call,
     * and a later shot of the same type overwrites the earlier one.
     */
    private val pictureFile: File
        get() {
            if (cameraType == ID_CARD_FRONT_TYPE) {
                return File(cacheDirectory, "idCardFront.jpg")
            }
            if (cameraType == ID_CARD_BACK_TYPE) {
                return File(cacheDirectory, "idCardBack.jpg")
            }
            return File(cacheDirectory, "picture.jpg")
        }

    /**
     * Same type-based naming as pictureFile; confirmResult reads it again to build the returned
     * path, so cameraType must not change between capture and confirm.
     */
    private val cropFile: File
        get() {
            if (cameraType == ID_CARD_FRONT_TYPE) {
                return File(cacheDirectory, "idCardFrontCrop.jpg")
            }
            if (cameraType == ID_CARD_BACK_TYPE) {
                return File(cacheDirectory, "idCardBackCrop.jpg")
            }
            return File(cacheDirectory, "pictureCrop.jpg")
        }

    private val cacheDirectory: File
        get() {
            // The app's cache directory is used and created if it is missing before either file is
            // opened.
            val file = cacheDir
            if (!file.exists()) {
                file.mkdirs()
            }
            return file
        }

    override fun getLayoutId(): Int {
        return R.layout.activity_camera_land
    }

    override fun initViews() {
        cameraType = intent.getIntExtra("type", 0)
        cameraFilePath = intent.getStringExtra("cameraFilePath")
        // The layout sizes below treat the shorter screen side as the height, which holds once
        // landscape is forced.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // 延迟1秒聚焦
        object : Thread() {
            override fun run() {
                try {
                    // The one-second wait runs on its own thread, so the UI thread is not blocked
                    // by it.
                    Thread.sleep(1000)
                    camera_surface.autoFocus()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

            }
        }.start()

        val screenWidth = resources.displayMetrics.widthPixels
        val screenHeight = resources.displayMetrics.heightPixels
        // Every size below derives from this shorter side, so the same numbers come out whichever
        // dimension the metrics report first.
        val squareSize = Math.min(screenWidth, screenHeight)

        // 预览宽高比 16:9
        val previewParams = RelativeLayout.LayoutParams((squareSize / 9f * 16f).toInt(), squareSize)
        previewParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        camera_surface.layoutParams = previewParams

        // 裁剪框宽高比 75:47
        val frameHeight = (squareSize * 0.75).toInt()
        // Crop frame is 75:47. With squareSize 1080, frameHeight is 810 and frameWidth is 1292,
        // and the preview is 1920 x 1080.
        val frameWidth = (75f * frameHeight / 47f).toInt()
        // The container is as wide as the frame and fills the height, while the frame image is
        // only frameHeight tall; takePicture takes its horizontal crop bounds from the container
        // and its vertical ones from the frame.
        val cropContainerParams = LinearLayout.LayoutParams(frameWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        val cropParams = LinearLayout.LayoutParams(frameWidth, frameHeight)
        camera_crop_container.layoutParams = cropContainerParams
        camera_crop.layoutParams = cropParams

        // Only the two ID-card types get an outline overlay; other types keep whatever the layout
        // sets.
        if (cameraType == ID_CARD_FRONT_TYPE) {
            camera_crop.setImageResource(R.mipmap.ic_camera_idcard_front)
        } else if (cameraType == ID_CARD_BACK_TYPE) {
            camera_crop.setImageResource(R.mipmap.ic_camera_idcard_back)
        }

        camera_surface.setOnClickListener(this)
        camera_close.setOnClickListener(this)
        camera_take.setOnClickListener(this)
        camera_result_ok.setOnClickListener(this)
        camera_result_cancel.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Tapping the preview refocuses; the cancel branch undoes takePicture's UI changes and
            // restarts the preview so another shot can be taken.
            R.id.camera_surface -> camera_surface.autoFocus()
            R.id.camera_close -> finish()
            R.id.camera_take -> takePicture()
            R.id.camera_result_ok -> confirmResult()
            R.id.camera_result_cancel -> {
                camera_option.visibility = View.VISIBLE
                camera_surface.isEnabled = true
                camera_result.visibility = View.GONE
                camera_surface.startPreview()
            }
        }
    }

    /**
     * 拍摄
     */
    private fun takePicture() {
        // Hiding the controls and disabling the surface stops a second capture or focus tap while
        // the picture is processed.
        camera_option.visibility = View.GONE
        camera_surface.isEnabled = false

        camera_surface.takePicture(Camera.PictureCallback { data, camera ->

            Thread(Runnable {
                try {

                    val file = pictureFile
                    val fos = FileOutputStream(file)
                    fos.write(data)
                    fos.close()

                    val pictureBitmap = BitmapFactory.decodeFile(file.path)
                    // Crop bounds become fractions of the preview view and are applied to the
                    // bitmap's own size, so any picture resolution works: if the container starts
                    // 314 px into a 1920-wide preview and is 1292 wide, percentL is about 0.164
                    // and percentR about 0.836, and a 4000-wide picture is cut from x 654 with
                    // width 2691.
                    val l = camera_crop_container.left.toFloat() - camera_surface.left
                    val percentL = l / camera_surface.width
                    // Vertical fractions use the frame's own top and bottom; an 810-high frame at
                    // top 135 in a 1080-high preview gives 0.125 to 0.875.
                    val t = camera_crop.top.toFloat()
                    val percentT = t / camera_surface.height
                    val r = camera_crop_container.right.toFloat() - camera_surface.left
                    val percentR = r / camera_surface.width
                    val b = camera_crop.bottom.toFloat()
                    val percentB = b / camera_surface.height

                    val cropWidth = ((percentR - percentL) * pictureBitmap.width).toInt()
                    val cropHeight = ((percentB - percentT) * pictureBitmap.height).toInt()
                    val cropBitmap = Bitmap.createBitmap(pictureBitmap,
                            (pictureBitmap.width * percentL).toInt(), (pictureBitmap.height * percentT).toInt(),
                            cropWidth, cropHeight)

                    val cropFile = this@CameraActivity.cropFile
                    val bos = BufferedOutputStream(FileOutputStream(cropFile))
                    // The crop is re-encoded as JPEG at quality 100 into cropFile, replacing any
                    // earlier crop of the same type.
                    cropBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                    bos.flush()
                    bos.close()

                    // Only a fully successful save reaches this point; the preview is stopped and
                    // the result panel shown on the UI thread, and the return skips the recovery
                    // block below.
                    runOnUiThread {
                        camera.stopPreview()
                        camera_result.setVisibility(View.VISIBLE)
                    }
                    return@Runnable
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    // an undecodable picture or a crop outside it fails like a failed write
                    e.printStackTrace()
                }

                // 保存失败，恢复拍摄界面
                runOnUiThread {
                    // Any failure brings back the shutter controls and re-enables the surface; the
                    // result panel stays hidden.
                    camera_option.setVisibility(View.VISIBLE)
                    camera_surface.setEnabled(true)
                }
            }).start()
        })
    }

    private fun confirmResult() {
        val resultIntent = Intent()
        // The returned path is recomputed from cameraType, so it names the crop written by the
        // last takePicture of this type.
        resultIntent.putExtra("result", cropFile.path)
        try {
            // The crop and the caller's file go to FaceComparisonUtils.compareFaces; its return
            // value is not used, and an IOException is only logged before the result is still
            // returned.
            FaceComparisonUtils.compareFaces(cropFile, File(cameraFilePath!!))
        } catch (e: IOException) {
            e.printStackTrace()
        }
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    companion object {

        /**
         * Type codes exposed to callers through the public getters below; startCameraActivity does
         * nothing for any other value.
         */
        private val SYSTEM_CAMERA_TYPE = 3
        /**
         * Must match the authority of the app's declared FileProvider, or getUriForFile throws.
         */
        private val FILE_PROVIDER_AUTHORITY = "com.meltelor.didi.provider"
        private val ID_CARD_FRONT_TYPE = 1
        private val ID_CARD_BACK_TYPE = 2//身份证反面

        /**
         * 按类型启动身份证拍摄页面或系统相机
         */
        fun startCameraActivity(
            activity: Activity,
            cameraFile: File,
            cameraType: Int,
            requestCode: Int
        ) {
            // Both ID-card types open this activity with the type and the caller's file path; the
            // caller later gets the crop path under "result" with its own requestCode.
            if (cameraType == idCardFrontType) {
                val intent = Intent(activity, CameraActivity::class.java)
                intent.putExtra("type", cameraType)
                intent.putExtra("cameraFilePath", cameraFile.absolutePath)
                activity.startActivityForResult(intent, requestCode)
            } else if (cameraType == idCardBackType) {
                val intent = Intent(activity, CameraActivity::class.java)
                intent.putExtra("type", cameraType)
                intent.putExtra("cameraFilePath", cameraFile.absolutePath)
                activity.startActivityForResult(intent, requestCode)
            } else if (cameraType == systemCameraType) {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // From API 24 a file Uri passed to another app is rejected, so the file is shared
                // through a content Uri with read and write grants; older versions take the plain
                // file Uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(activity, fileProviderAuthority, cameraFile)
                    )
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile))
                }
                activity.startActivityForResult(intent, requestCode)
            }
        }

        /**
         * @return 系统相机
         */
        val systemCameraType: Int
            get() = SYSTEM_CAMERA_TYPE

        /**
         * @return 身份证正面
         */
        val idCardFrontType: Int
            get() = ID_CARD_FRONT_TYPE

        /**
         * @return 身份证反面
         */
        val idCardBackType: Int
            get() = ID_CARD_BACK_TYPE

        /**
         * @return 系统相机 FileProvider authority
         */
        private val fileProviderAuthority: String
            get() = FILE_PROVIDER_AUTHORITY
    }
}
