/*
 * Drives the loan screen, the voucher and login round trips, the loan web page, the ID-card
 * camera, image uploads and the face check under Robolectric, against the fake server inherited
 * from ServerTest. Activities are built and set up by Robolectric, and remote replies are waited
 * for with await. Results between screens are passed by hand: the intent a screen starts is read
 * with nextStartedActivity, the target is built from it, and the target's result code and intent
 * are fed back through receiveResult. Tests change server.data() before the call that should see
 * it, and they count recorded request paths to prove that a reload was really sent.
 */
package com.meltelor.didi

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.net.ConnectivityManager
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.NumberPicker
import android.widget.TextView
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.GetObjectRequest
import com.alibaba.sdk.android.oss.model.GetObjectResult
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.meltelor.didi.bean.LoanWebBean
import com.meltelor.didi.net.utils.HostManager
import com.meltelor.didi.ui.activity.loan.LoanActivity
import com.meltelor.didi.ui.activity.loan.web.CameraActivity
import com.meltelor.didi.ui.activity.loan.web.FaceActivity
import com.meltelor.didi.ui.activity.loan.web.LoanWebActivity
import com.meltelor.didi.ui.activity.loan.web.utils.ImageUtils
import com.meltelor.didi.ui.activity.loan.web.view.CameraSurfaceView
import com.meltelor.didi.ui.activity.user.LoginActivity
import com.meltelor.didi.ui.activity.voucher.VoucherActivity
import com.meltelor.didi.widget.StatusView
import com.meltelor.didi.widget.dialog.LoadingDialog
import kotlinx.android.synthetic.main.activity_camera_land.*
import kotlinx.android.synthetic.main.activity_loan.*
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration
import javax.imageio.ImageIO

class LoanTest : ServerTest() {

    /**
     * Counts how many requests the fake server recorded for exactly this path, so a test can prove
     * a reload happened rather than only that the screen changed.
     */
    private fun count(path: String) = server.paths().count { it == path }

    /**
     * Starts the loan screen for product id 90001 and returns only once the actual-amount field
     * has text, so callers always get a bound screen.
     */
    private fun openLoan(): LoanActivity {
        val loan = Robolectric.buildActivity(LoanActivity::class.java, Intent().putExtra("appId", "90001")).setup().get()
        await { loan.tv_actual.text.isNotEmpty() }
        return loan
    }

    /** Turns the open picker dialog to option index, confirms it, and returns the options it showed. */
    private fun choose(index: Int): List<String> {
        val dialog = ShadowDialog.getLatestDialog()
        // The picker must be the first child of the character_picker group in the latest dialog,
        // or the cast fails.
        val picker = dialog.findViewById<ViewGroup>(R.id.character_picker).getChildAt(0) as NumberPicker
        // setValueInternal is private, so it is reached by reflection; passing true notifies the
        // value-change listener as a user scroll would, which plain setValue does not.
        NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(picker, index, true)
        dialog.findViewById<View>(R.id.tv_commit).performClick()
        // Read after the commit, the displayed values are the options the dialog offered, so one
        // call both picks an option and returns the list to check.
        return picker.displayedValues.toList()
    }

    /**
     * Group indexes the outer process list and item indexes the inner RecyclerView of that group;
     * both must already be laid out, or getChildAt returns null.
     */
    private fun step(loan: LoanActivity, group: Int, item: Int): View =
        (loan.rv_loan_process.getChildAt(group).findViewById<RecyclerView>(R.id.loan_item_process)).getChildAt(item)

    @Test
    fun loanScreenBindsTheCreditInfoAndRecalculatesOnANewAmount() {
        val loan = openLoan()
        assertEquals("Dana Kilat", loan.title)
        // Amounts use dots as thousand separators, so 500000 shows as Rp 500.000.
        assertEquals(listOf("Rp 500.000", "7 days", "Rp 450.000", "Rp 535.000", "Rp 35.000", "2 vouchers available", "Apply online"),
            listOf(loan.tv_amount, loan.tv_time, loan.tv_actual, loan.tv_total_return, loan.tv_interest_admin, loan.tv_voucher_num, loan.tv_loan).map { it.text.toString() })
        assertTrue(loan.tv_notice.text.endsWith("Dana Kilat"))
        assertEquals(View.VISIBLE, loan.ll_choose_voucher.visibility)
        assertEquals("Data pribadi", step(loan, 0, 0).findViewById<TextView>(R.id.tv_title_loan_item).text.toString())
        assertEquals(2, loan.rv_loan_process.childCount)

        // Seeds the recalculation reply so the new amount yields an actual amount of 900000, shown
        // as Rp 900.000.
        server.data().add("loan_result", Gson().fromJson("{\"actual_amount\":900000}", JsonObject::class.java))
        loan.ll_amount.performClick()
        // Index 1 of the three offered amounts selects Rp 1.000.000.
        assertEquals(listOf("Rp 500.000", "Rp 1.000.000", "Rp 2.000.000"), choose(1))
        await { loan.tv_actual.text.toString() == "Rp 900.000" }
        assertEquals("Rp 1.000.000", loan.tv_amount.text.toString())
        // the terms are rebuilt for the new amount, its 7..10 range day by day
        loan.ll_time.performClick()
        assertEquals(listOf("7 days", "8 days", "9 days", "10 days", "14 days"), choose(4))
        // The request count reaching 3 shows that the term choice sent a fresh request of its own.
        await { count("/didi-loan/credit-list-data") == 3 }
        assertEquals("14 days", loan.tv_time.text.toString())
    }

    /** Opens the voucher page the loan screen asked for, taps a view of it and hands its result back. */
    private fun returnFromVouchers(loan: LoanActivity, request: Intent, tap: Int) {
        val page = Robolectric.buildActivity(VoucherActivity::class.java, request).setup().get()
        await { page.findViewById<RecyclerView>(R.id.recycler_view).childCount > 0 }
        (if (tap == R.id.recycler_view) page.findViewById<RecyclerView>(tap).getChildAt(0) else page.findViewById(tap)).performClick()
        // The tap must finish the page, otherwise the forwarded result code and intent would not
        // be the page's answer.
        assertTrue(page.isFinishing)
        // Results are not routed between separately built activities, so the page's result is
        // delivered to the loan screen by hand, together with the original request.
        shadowOf(loan).receiveResult(request, shadowOf(page).resultCode, shadowOf(page).resultIntent)
    }

    @Test
    fun chosenVoucherIsAppliedAndUnuseCancelsItThenThePageReloads() {
        val loan = openLoan()
        loan.ll_choose_voucher.performClick()
        // The voucher page is not started here; only its intent is captured, and the helper builds
        // the page from it.
        val request = shadowOf(loan).nextStartedActivity
        assertEquals(VoucherActivity::class.java.name, request.component!!.className)
        assertEquals("90001", request.getStringExtra("appId"))
        // The first selectable coupon is put into the loan reply before returning, so the reload
        // after the selection reports it as selected.
        server.data().getAsJsonObject("loan").getAsJsonObject("coupon").add("select", server.data().getAsJsonArray("coupons_select")[0])
        returnFromVouchers(loan, request, R.id.recycler_view)
        // A second credit-info request shows that choosing a voucher reloaded the loan data.
        await { count("/didi-loan/credit-info-data") == 2 }
        await { loan.tv_voucher_num.text.toString() == "Voucher selected" }
        assertEquals("Potongan bunga Rp 50.000", loan.tv_voucher_description.text.toString())
        returnFromVouchers(loan, request, R.id.layout_unuse_coupon)
        await { loan.tv_voucher_num.text.toString() == "2 vouchers available" }
        // The filtered path tails fix the order: the opening load first, then each select or
        // cancel call followed by its own reload.
        assertEquals(listOf("credit-info-data", "select-data", "credit-info-data", "cancel-data", "credit-info-data"),
            server.paths().filter { it.startsWith("/didi-coupons/s") || it.startsWith("/didi-coupons/c") || it.startsWith("/didi-loan/credit-info") }
                .map { it.substringAfterLast('/') })
    }

    @Test
    fun offlineChoiceAndResumeLeaveNoLoadingDialogUp() {
        // Built through a controller so that the same instance can be paused and resumed later.
        val controller = Robolectric.buildActivity(LoanActivity::class.java, Intent().putExtra("appId", "90001")).setup()
        val loan = controller.get()
        await { loan.tv_actual.text.isNotEmpty() }
        // A null active network makes the screen treat the device as offline.
        shadowOf(loan.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        loan.ll_amount.performClick()
        choose(1)
        assertEquals(loan.getString(R.string.string_error_layout_no_network), ShadowToast.getTextOfLatestToast())
        // The loading dialog was created for the request, but it must already be dismissed once
        // the offline toast appears.
        assertTrue(ShadowDialog.getLatestDialog() is LoadingDialog)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Pausing and resuming must not show the dismissed dialog again.
        controller.pause().resume()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aReplyThatCannotBeBoundOffersARetryAndAProductWithoutPricesStillShows() {
        val data = server.data().getAsJsonObject("loan")
        // Dropping time from the first price entry makes the reply impossible to bind, so the
        // status view shows no data instead of a half-filled screen.
        data.getAsJsonArray("price")[0].asJsonObject.remove("time")
        val loan = Robolectric.buildActivity(LoanActivity::class.java, Intent().putExtra("appId", "90001")).setup().get()
        val status = loan.findViewById<StatusView>(R.id.status_view)
        await { status.errorType == StatusView.STATE_NO_DATA }
        // An empty price list is what the retry returns.
        data.add("price", JsonArray())
        // Tapping the status view retries the load; the second credit-info request and the hidden
        // status view show that the retry bound.
        status.performClick()
        await { count("/didi-loan/credit-info-data") == 2 && status.errorType == StatusView.STATE_HIDDEN }
        // With no prices the amount field stays empty, while the title, the button and the voucher
        // text still bind.
        assertEquals(listOf("Dana Kilat", "Apply online", "2 vouchers available", ""),
            listOf(loan.title, loan.tv_loan.text, loan.tv_voucher_num.text, loan.tv_amount.text).map { it.toString() })
    }

    @Test
    fun borrowSendsALoggedOutUserToLoginAndALoggedInOneToTheLoanWebPage() {
        val loan = openLoan()
        // Tapping a step of the second group before the earlier steps are done only shows a toast
        // and starts nothing.
        step(loan, 1, 0).performClick()
        assertEquals(loan.getString(R.string.please_complete_the_information_in_the_order), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(loan).nextStartedActivity)

        // While logged out, the borrow button opens login instead of the loan web page.
        loan.tv_loan.performClick()
        val login = shadowOf(loan).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // Logs in through the login screen against the fake server; its finish and result are then
        // forwarded to the loan screen.
        val page = Robolectric.buildActivity(LoginActivity::class.java, login).setup().get()
        page.et_phone_login.setText("81234567890")
        page.et_password_login.setText("secret123")
        page.tv_action_login.performClick()
        await { page.isFinishing }
        shadowOf(loan).receiveResult(login, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        // After login the button text changes, and the test waits for that before tapping again.
        await { loan.tv_loan.text.toString() == "Start borrowing" }

        loan.tv_loan.performClick()
        val web = shadowOf(loan).nextStartedActivity
        assertEquals(LoanWebActivity::class.java.name, web.component!!.className)
        val bean = web.getSerializableExtra("loanWebBean") as LoanWebBean
        // The bean carries the to-page URL, the product id, the product name and the default
        // amount 500000 and term 7, all as strings.
        assertEquals(listOf(HostManager.instance.getToPageUrl(), "90001", "Dana Kilat", "500000", "7"),
            listOf(bean.url, bean.appId, bean.productName, bean.amount, bean.term))
        // deviceConf arrives as a string list holding these three entries in this order.
        assertEquals(listOf("contacts", "location", "sms"), web.getStringArrayListExtra("deviceConf"))
        // A step of the first group opens the same web page at that step's route, here ending in
        // #/IdentityAuth.
        step(loan, 0, 1).performClick()
        assertTrue((shadowOf(loan).nextStartedActivity.getSerializableExtra("loanWebBean") as LoanWebBean).url.endsWith("#/IdentityAuth"))
    }

    @Test
    fun webPagePhotoRequestOpensTheCameraAndTheUploadFailureGoesBackToThePage() {
        val bean = LoanWebBean("https://didi-html.didi.test/#/IdentityAuth", "90001", "Dana Kilat", "500000", "7")
        val page = Robolectric.buildActivity(LoanWebActivity::class.java, Intent().putExtra("loanWebBean", bean)).setup().get()
        val web = shadowOf(page.findViewById<WebView>(R.id.web))
        // The amount and term are appended as a query after the URL's fragment.
        assertEquals(bean.url + "?amount=500000&term=7", web.lastLoadedUrl)
        // The activity registers itself as the JavaScript interface named didi, so calls from the
        // page are made by calling its methods directly.
        val didi = web.getJavascriptInterface("didi") as LoanWebActivity
        didi.takeIdCard(CameraActivity.idCardBackType)
        val camera = shadowOf(page).nextStartedActivity
        assertEquals(CameraActivity::class.java.name, camera.component!!.className)
        assertEquals(CameraActivity.idCardBackType, camera.getIntExtra("type", 0))
        // Writes one byte where the camera would have saved the photo, so the file exists when the
        // result arrives.
        val photo = File(camera.getStringExtra("cameraFilePath")!!).apply { writeBytes(byteArrayOf(1)) }
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("result", photo.path))
        // the OSS endpoint is hidden, so the SDK refuses the upload and the page hears why
        assertTrue(web.lastEvaluatedJavascript, web.lastEvaluatedJavascript.startsWith("onUploadFailure(\"Endpoint"))
        // checkLiveness starts FaceActivity.
        didi.checkLiveness()
        assertEquals(FaceActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
    }

    @Test
    fun uploadSendsEachCompressedImageAndReportsAMissingFileAndAFailedDownload() {
        val context = RuntimeEnvironment.getApplication()
        val sent = ArrayList<String>()
        val failures = ArrayList<String>()
        // The OSS client is a dynamic proxy: put requests only record their file path and never
        // call back, get requests fail at once with a ClientException, and every method returns
        // null.
        val oss = Proxy.newProxyInstance(OSS::class.java.classLoader, arrayOf(OSS::class.java)) { _, method, args ->
            when (method.name) {
                "asyncPutObject" -> sent.add((args[0] as PutObjectRequest).uploadFilePath)
                "asyncGetObject" -> @Suppress("UNCHECKED_CAST") (args[1] as OSSCompletedCallback<GetObjectRequest, GetObjectResult>)
                    .onFailure(args[0] as GetObjectRequest, ClientException("no network"), null)
            }
            null
        } as OSS
        // Only failures are recorded; onSuccess is never called, because the proxy never calls
        // back.
        val callback = object : ImageUtils.OnUploadCallback {
            override fun onFailure(message: String) { failures.add("upload") }
            override fun onSuccess(objectKey: String) {}
        }
        val utils = ImageUtils(oss, "bucket")
        // two photos wider than 4096 px are compressed to 1600 px wide before their uploads run
        for ((name, height) in listOf("front.jpg" to 300, "back.jpg" to 600)) {
            val file = File(context.cacheDir, name)
            ImageIO.write(BufferedImage(4200, height, BufferedImage.TYPE_INT_RGB), "jpg", file)
            utils.uploadImage(context, name, file.path, callback)
        }
        // Heights scale by the width ratio 1600/4200 and are truncated: 300 × 1600 / 4200 = 114.3
        // gives 114, and 600 gives 228.6, which becomes 228.
        assertEquals(listOf(114, 228), sent.map { BitmapFactory.decodeFile(it).height })
        // The missing file never reaches the OSS client, since sent still holds two paths, and it
        // reports one failure to the callback.
        utils.uploadImage(context, "gone.jpg", File(context.cacheDir, "gone.jpg").path, callback)
        // The failed download reaches onFailure with the exception's toString text as the message.
        utils.downLoad(context, "face.jpg", "90001/face.jpg", object : ImageUtils.OnDownLoadCallback {
            override fun onFailure(message: String) { failures.add(message) }
            override fun onSuccess(objectKey: String) {}
        })
        // Exactly two entries means that neither real upload reported a failure.
        assertEquals(listOf("upload", ClientException("no network").toString()), failures)
    }

    /** The camera's picture is a real JPEG, as a device's is. */
    @Implements(Camera::class)
    class JpegCamera : ShadowCamera() {
        /**
         * The camera this shadow belongs to, passed back with the picture as a device would pass
         * it.
         */
        @RealObject
        lateinit var camera: Camera

        @Implementation
        public override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
            // Encodes a 1600x900 image, 16:9 like the 640x360 preview, and calls only the JPEG
            // callback; the shutter and raw callbacks are ignored.
            val out = ByteArrayOutputStream()
            ImageIO.write(BufferedImage(1600, 900, BufferedImage.TYPE_INT_RGB), "jpg", out)
            jpeg!!.onPictureTaken(out.toByteArray(), camera)
        }
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp", shadows = [JpegCamera::class])
    fun cameraReturnsThePictureCroppedToTheFrame() {
        // The camera also writes its result here, and the test checks this file's width as well.
        val target = File(RuntimeEnvironment.getApplication().cacheDir, "id_card_1.jpg")
        val intent = Intent().putExtra("type", CameraActivity.idCardFrontType).putExtra("cameraFilePath", target.path)
        val screen = Robolectric.buildActivity(CameraActivity::class.java, intent).setup().get()
        // The fake surface holder never creates a surface on its own, so its callbacks are fired
        // by hand; iterating over a copy keeps the loop valid if a callback changes the list.
        val holder = shadowOf(screen.camera_surface).fakeSurfaceHolder
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        screen.camera_take.performClick()
        await { screen.camera_result.visibility == View.VISIBLE }
        screen.camera_result_ok.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val crop = BitmapFactory.decodeFile(shadowOf(screen).resultIntent.getStringExtra("result"))
        // the 430x270 frame sits at 105..535 x 45..315 of the 640x360 preview, centred on the 800 px screen
        assertEquals(listOf(1075, 675), listOf(crop.width, crop.height))
        // The file at cameraFilePath holds an image of the same width as the one at the returned
        // path.
        assertEquals(crop.width, BitmapFactory.decodeFile(target.path).width)
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp")
    fun cameraGivesItsControlsBackWhenThePictureCannotBeRead() {
        // the stock camera shadow hands over an empty picture, which decodes to null as on a device
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val intent = Intent().putExtra("type", CameraActivity.idCardBackType)
            .putExtra("cameraFilePath", File(RuntimeEnvironment.getApplication().cacheDir, "id_card_2.jpg").path)
        val screen = Robolectric.buildActivity(CameraActivity::class.java, intent).setup().get()
        val holder = shadowOf(screen.camera_surface).fakeSurfaceHolder
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        screen.camera_take.performClick()
        // After the failed decode the capture controls come back, the surface is enabled again and
        // no result panel shows.
        await { screen.camera_option.visibility == View.VISIBLE }
        assertTrue(screen.camera_surface.isEnabled)
        assertEquals(View.GONE, screen.camera_result.visibility)
    }

    /**
     * Reads a private field declared on the object's own class by reflection; getDeclaredField
     * does not find fields declared in superclasses.
     */
    private fun field(owner: Any, name: String): Any =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    @Test
    fun faceCheckRunsOnALoneFrontCameraAndAFailedSaveOffersTheRetry() {
        // The only camera is front-facing and mounted at 270 degrees.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
        // the cache file the face goes to cannot be written
        File(RuntimeEnvironment.getApplication().cacheDir, FaceActivity.filePathKey + ".jpg").mkdirs()
        val face = Robolectric.buildActivity(FaceActivity::class.java).setup().get()
        val view = field(face, "cameraView") as CameraSurfaceView
        // A front camera mounted at 270 needs (360 − 270) % 360 = 90 on a screen at rotation 0 to
        // show upright.
        assertEquals(90, view.getDisplayOrientation())
        // Each buffer is 640 × 480 × 3 / 2 = 460800 bytes, one NV21 frame; the fifth frame is
        // where the face gets saved, and the failed save leaves the activity open.
        repeat(5) { shadowOf(field(view, "camera") as Camera).invokePreviewCallback(ByteArray(640 * 480 * 3 / 2)) }
        assertFalse(face.isFinishing)
        // The failed save shows the same message as a timeout, so the user is offered the retry
        // dialog.
        assertEquals(face.getString(R.string.liveness_detection_failed_timeout),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content_comm_dialog).text.toString())
    }

    @Test
    fun faceCheckCompletesOnPreviewFramesAndTimesOutToTheRetryDialog() {
        // a phone's usual pair: the back camera first, then the front one
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        // The front camera is registered second, so the screen must look for it rather than open
        // camera 0.
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        val face = Robolectric.buildActivity(FaceActivity::class.java).setup().get()
        val camera = field(field(face, "cameraView"), "camera") as Camera
        val tip = face.findViewById<TextView>(R.id.tv_tip)
        // Each of the first four frames moves the tip on: first the prompt, then one blink counted
        // per frame up to 3/3.
        val tips = (1..4).map { shadowOf(camera).invokePreviewCallback(ByteArray(640 * 480 * 3 / 2)); tip.text.toString() }
        assertEquals(listOf("Please blink three times", "Keep blinking(1/3)", "Keep blinking(2/3)", "Keep blinking(3/3)"), tips)
        // The fifth frame completes the check: the activity finishes with RESULT_OK and a
        // non-empty photo file, whose path is stored under filePathKey.
        shadowOf(camera).invokePreviewCallback(ByteArray(640 * 480 * 3 / 2))
        assertTrue(face.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(face).resultCode)
        assertTrue(File(shadowOf(face).resultIntent.getStringExtra(FaceActivity.filePathKey)!!).length() > 0)

        // A second face screen that receives no frames at all.
        val again = Robolectric.buildActivity(FaceActivity::class.java).setup().get()
        // Thirty seconds of main-looper time without frames brings up the timeout dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(again.getString(R.string.liveness_detection_failed_timeout),
            dialog.findViewById<TextView>(R.id.tv_content_comm_dialog).text.toString())
        // The right button retries, which resets the tip to the first prompt.
        dialog.findViewById<View>(R.id.tv_right_comm_dialog).performClick()
        assertEquals("Please blink three times", again.findViewById<TextView>(R.id.tv_tip).text.toString())
    }
}
