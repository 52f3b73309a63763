/*
 * Hosts a lender's web page in a WebView and lets that page drive the camera and liveness screens.
 * initViews reads the LoanWebBean extra and loads its URL, adding amount and term when they are
 * set. The page then calls takeIdCard or checkLiveness through the "didi" bridge, and each of
 * these starts an activity for a result. onActivityResult picks the file path for that request
 * code and passes it to upload, whose callbacks report back to the page through callPage.
 * cameraFile is shared between takeIdCard and onActivityResult, so a camera result without a
 * "result" extra falls back to the last file requested.
 */
package com.meltelor.didi.ui.activity.loan.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.meltelor.didi.R
import com.meltelor.didi.base.activity.BaseActivity
import com.meltelor.didi.bean.LoanWebBean
import com.meltelor.didi.ui.activity.loan.web.utils.ImageUtils
import org.json.JSONObject
import java.io.File

/**
 * 贷款方的网页: 页面通过 JavaScript 接口 "didi" 请求拍摄身份证 (takeIdCard) 或活体检测 (checkLiveness),
 * 拍得的文件上传后, 对象名或失败信息交回页面的 onUploadSuccess / onUploadFailure.
 */
class LoanWebActivity : BaseActivity() {

    private var loanWebBean: LoanWebBean? = null
    private var cameraFile: File? = null

    override fun getLayoutId(): Int = R.layout.activity_web

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun initViews() {
        // Without the extra the bean stays null, the title is null and no page is loaded.
        loanWebBean = intent.getSerializableExtra("loanWebBean") as LoanWebBean?
        title = loanWebBean?.productName
        val web = findViewById<WebView>(R.id.web)
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.settings.defaultTextEncodingName = "UTF-8"
        web.webViewClient = WebViewClient()
        // Registering the activity itself exposes only its @JavascriptInterface methods to page
        // script, under the name didi.
        web.addJavascriptInterface(this, "didi")
        loanWebBean?.let { web.loadUrl(pageUrl(it)) }
    }

    /** The page URL with the chosen amount and term as query parameters, when a loan gave them. */
    private fun pageUrl(bean: LoanWebBean): String {
        // Example: a url of p?x=1 with amount 500000 and term 14 gives
        // p?x=1&amount=500000&term=14. When only one of the two is empty, the other is still sent
        // and the empty one goes as an empty value.
        if (bean.amount.isEmpty() && bean.term.isEmpty()) return bean.url
        val join = if (bean.url.contains('?')) '&' else '?'
        return "${bean.url}${join}amount=${bean.amount}&term=${bean.term}"
    }

    /**
     * @param type CameraActivity.idCardFrontType, idCardBackType or systemCameraType
     */
    @JavascriptInterface
    fun takeIdCard(type: Int) {
        // Bridge methods are called on a WebView background thread, so the activity start is
        // posted to the UI thread.
        runOnUiThread {
            // There is one file per type, so a second shot of the same type overwrites the first
            // in the cache directory.
            cameraFile = File(cacheDir, "id_card_$type.jpg")
            CameraActivity.startCameraActivity(this, cameraFile!!, type, REQUEST_CODE_CAMERA)
        }
    }

    @JavascriptInterface
    fun checkLiveness() {
        runOnUiThread { startActivityForResult(Intent(this, FaceActivity::class.java), REQUEST_CODE_FACE) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled screen uploads nothing, and the page gets no callback.
        if (resultCode != Activity.RESULT_OK) return
        val path = when (requestCode) {
            REQUEST_CODE_CAMERA -> data?.getStringExtra("result") ?: cameraFile?.path
            REQUEST_CODE_FACE -> data?.getStringExtra(FaceActivity.filePathKey)
            else -> null
        } ?: return
        upload(path)
    }

    private fun upload(path: String) {
        // Example: appId 90001 and a path ending in id_card_1.jpg give 90001/id_card_1.jpg. A null
        // bean gives the prefix "null".
        val objectKey = "${loanWebBean?.appId}/${File(path).name}"
        try {
            ImageUtils.initImageUtils(this).uploadImage(this, objectKey, path, object : ImageUtils.OnUploadCallback {
                override fun onSuccess(objectKey: String) = callPage("onUploadSuccess", objectKey)

                override fun onFailure(message: String) = callPage("onUploadFailure", message)
            })
        } catch (e: IllegalArgumentException) {
            // The OSS endpoint is hidden, so the client refuses it
            callPage("onUploadFailure", e.message ?: "")
        }
    }

    /**
     * Upload callbacks may arrive off the UI thread, while evaluateJavascript has to run on it, so
     * the call is posted.
     */
    private fun callPage(function: String, value: String) {
        runOnUiThread {
            // JSONObject.quote escapes quotes and newlines, so the value reaches the page function
            // as one string argument.
            findViewById<WebView>(R.id.web).evaluateJavascript("$function(${JSONObject.quote(value)})", null)
        }
    }

    companion object {
        private const val REQUEST_CODE_CAMERA = 1
        private const val REQUEST_CODE_FACE = 2

        fun start(context: Context, loanWebBean: LoanWebBean) {
            context.startActivity(Intent(context, LoanWebActivity::class.java).putExtra("loanWebBean", loanWebBean))
        }

        /**
         * deviceConf is stored as an ArrayList extra, but initViews reads only loanWebBean.
         */
        fun startWithConfig(activity: Activity, loanWebBean: LoanWebBean, deviceConf: List<String>) {
            val intent = Intent(activity, LoanWebActivity::class.java).putExtra("loanWebBean", loanWebBean)
            intent.putStringArrayListExtra("deviceConf", ArrayList(deviceConf))
            activity.startActivity(intent)
        }
    }
}
