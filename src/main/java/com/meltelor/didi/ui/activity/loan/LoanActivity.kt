/*
 * Shows one loan product: loads it by appid through the presenter, fills the header, voucher row
 * and action button, and lets the user pick an amount and a term whose repayment figures are
 * fetched again after each pick. Data flows afterInit → loadData → presenter → showLoan →
 * bindLoanData → buildPriceData → updateSelectionViews → normalizeSelection/buildTermOptions →
 * calculateLoan → showLoanResult. priceMap, selectedKey, amountOptions, termOptions and the
 * selected amount and term are shared state that buildPriceData must fill before the dialogs or
 * normalizeSelection read them through !!. Login and voucher results come back through
 * onActivityResult and either reload the page or apply a coupon.
 */
package com.meltelor.didi.ui.activity.loan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.meltelor.didi.R
import com.meltelor.didi.base.activity.BaseActivity
import com.meltelor.didi.bean.LoanBean
import com.meltelor.didi.bean.LoanResultBean
import com.meltelor.didi.bean.LoanWebBean
import com.meltelor.didi.bean.VoucherBean
import com.meltelor.didi.net.utils.HostManager
import com.meltelor.didi.presenter.loan.LoanContract
import com.meltelor.didi.presenter.loan.LoanPresenter
import com.meltelor.didi.ui.activity.loan.adapter.ProcessAdapter
import com.meltelor.didi.ui.activity.loan.web.LoanWebActivity
import com.meltelor.didi.ui.activity.user.LoginActivity
import com.meltelor.didi.ui.activity.voucher.VoucherActivity
import com.meltelor.didi.utils.extractDigits
import com.meltelor.didi.utils.formatPrice
import com.meltelor.didi.utils.getFormattedString
import com.meltelor.didi.utils.isNetworkConnected
import com.meltelor.didi.utils.logAppsFlyerEvent
import com.meltelor.didi.utils.roundToIntString
import com.meltelor.didi.utils.showToast
import com.meltelor.didi.widget.StatusView
import com.meltelor.didi.widget.dialog.ChooseDialog
import kotlinx.android.synthetic.main.activity_loan.*

/**
 * 借款
 */
class LoanActivity : BaseActivity(), View.OnClickListener, LoanContract.View{

    // Read from the "appId" extra in afterInit and sent as "appid" by loadData, applyCoupon and
    // the voucher screen; the !! uses assume the activity was started through launch.
    private var appId: String? = null
    private var processAdapter : ProcessAdapter? = null
    private var presenter: LoanContract.Presenter? = null
    private var loanBean : LoanBean? = null
    private var loanAppBean : LoanBean.LoanAppBean? = null
    private var priceList : List<LoanBean.PriceBean>? = null
    // Price beans grouped by their num field; buildPriceData fills it, and buildTermOptions reads
    // the list under selectedKey.
    private var priceMap : MutableMap<String, MutableList<LoanBean.PriceBean>>? = null
    // Group keys in display order: borrowingType as given, otherwise the priceMap keys sorted
    // numerically.
    private var amountKeys : MutableList<String>? = null
    // Day values, as strings, for the price bean that matches selectedAmount.
    private var termOptions : MutableList<String>? = null
    // Rounded prices of the selectedKey group; the amount dialog offers these, and
    // normalizeSelection checks the selected amount against them.
    private var amountOptions : MutableList<String>? = null
    // Set once to the first key and then kept across reloads, so a reload stays on the same price
    // group.
    private var selectedKey : String? = null
    private var selectedTerm : String? = null
    private var selectedAmount : String? = null
    // Web page for goBorrow: a process item's url, or the host page url when the loan button is
    // tapped.
    private var borrowUrl : String = ""

    // 0 lets the user change amount and term; any other value hides the drop-down arrows and
    // ignores taps on both rows.
    private var applicationFixed = 0

    // Set to 1 by a successful login so that onResume skips its own reload while the reload
    // started by onActivityResult runs. buildPriceData clears it once price data is bound, and
    // showSubmitSuccess clears it too.
    private var reloadState = 0     //是否是重新加载页面

    //是否第一次进入页面
    private var firstLoad = true

    // launch puts the only input, the "appId" extra, into the intent; afterInit reads it back.
    companion object {
        fun launch(context: Context, appId: String) {
            val intent = Intent(context, LoanActivity::class.java).apply {
                putExtra("appId", appId)
            }
            context.startActivity(intent)
        }

        /**
         * Request codes that onActivityResult uses to tell login results from voucher results.
         */
        private val REQUEST_CODE_LOGIN = 2000
        private val REQUEST_CODE_VOUCHER = 1000
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_loan
    }

    // The process list calls back into goBorrow with the item's url. An item with an empty url
    // does nothing, and an item whose click is 0 shows a toast asking the user to finish the steps
    // in order.
    override fun initViews() {
        findViewById<LinearLayout>(R.id.ll_amount).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_time).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_choose_voucher).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_loan).setOnClickListener(this)
        processAdapter = ProcessAdapter(this, object : ProcessAdapter.OnProcessItemClickListener{
            override fun onProcessItemClick(process: LoanBean.ProcessBean) {
                val url = process.url
                val click = process.click
                if (!TextUtils.isEmpty(url)) {
                    if (click == 0) {
                        showToast(this@LoanActivity, R.string.please_complete_the_information_in_the_order)
                    }else {
                        borrowUrl = url ?: ""
                        goBorrow()
                    }
                }
            }
        })
        // Nested scrolling and focus are turned off, so the list scrolls with the page and does
        // not take focus.
        rv_loan_process.adapter = processAdapter
        rv_loan_process.layoutManager = LinearLayoutManager(this)
        rv_loan_process.isNestedScrollingEnabled = false
        rv_loan_process.isFocusable = false

        // Tapping the status view after an error reloads the whole page in the full-page loading
        // state.
        status_view.setOnLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                loadData(0)
            }
        })
    }

    override fun afterInit() {
        appId = intent.getStringExtra("appId")
        presenter = LoanPresenter(this)
        loadData(0)
    }

    // bindLoanData clears firstLoad, so the first resume, which comes before any data, does not
    // load twice. Later resumes refresh the page behind a dialog, unless a login reload is already
    // running.
    override fun onResume() {
        super.onResume()
        if (reloadState != 1 && !firstLoad) {
            showLoadingDialog()
            loadData(1)
        }
    }

    /**
     * 页面加载、重新加载均调用此方法
     * state Is whole refresh
     *
     */
    private fun loadData(state: Int) {
        if (!isNetworkConnected(this)) {
            showToast(this, R.string.string_error_layout_no_network)
            dismissLoadingDialog()
            return
        }
        // State 0 shows the full-page loading state. Any other state keeps the content and shows a
        // dialog. Without a network only a toast is shown, a loading dialog the caller opened is
        // closed, and the page state is unchanged.
        if (state == 0) {
            //加载状态
            findViewById<StatusView>(R.id.status_view).errorType = StatusView.STATE_LOADING
        }else {
            showLoadingDialog()
        }
        // appid is the only query parameter; showLoan receives the product that comes back.
        val params = HashMap<String, Any>()
        params["appid"] = appId!!
        presenter!!.queryLoan(params)
    }

    // The network check comes before showLoadingDialog, so nothing needs dismissing on that path.
    // type and couponId go to applyLoan unchanged.
    private fun applyCoupon(type: Int, couponId: String) {
        if (!isNetworkConnected(this)) {
            showToast(this, R.string.string_error_layout_no_network)
            return
        }
        showLoadingDialog()
        val params: MutableMap<String, Any> = HashMap()
        params["appid"] = appId!!
        params["coupon_id"] = couponId
        presenter!!.applyLoan(type, params)
    }

    /**
     * 修改了金额以及时间调用此计算利息
     * @param appId
     * @param applicationAmount
     * @param applicationTerm
     */
    private fun calculateLoan(appId: String, applicationAmount: String, applicationTerm: String) {
        // The dismiss closes the dialog that the amount or term listener opened before
        // updateSelectionViews called this method.
        if (!isNetworkConnected(this)) {
            showToast(this, R.string.string_error_layout_no_network)
            dismissLoadingDialog()
            return
        }
        val params = HashMap<String, Any>()
        params["appid"] = appId
        params["application_amount"] = applicationAmount
        params["application_term"] = applicationTerm
        presenter!!.queryLoanResult(params)
    }

    /**
     * 选择金额
     */
    private fun showAmountDialog() {
        val select = object : ChooseDialog.OnSelectListener {
            override fun onSelect(value: String) {
                selectedAmount = value.extractDigits().roundToIntString()
                // The dialog opened here is dismissed in showLoanResult or showError once the
                // calculation returns, or at once in calculateLoan without a network.
                showLoadingDialog()
                updateSelectionViews()
            }
        }
        val dialog = ChooseDialog(this, select)
        // Nothing opens until buildPriceData has filled amountOptions. selectedAmount!! holds
        // because buildPriceData sets a selection whenever it fills the options.
        if (amountOptions != null && amountOptions!!.size > 0) {
            dialog.setAmounts(amountOptions!!, selectedAmount!!)
            dialog.showIfActive()
        }
    }

    /**
     * 选择期限
     */
    private fun showTermDialog() {
        val select = object : ChooseDialog.OnSelectListener {
            override fun onSelect(value: String) {
                selectedTerm = value.extractDigits().roundToIntString()
                showLoadingDialog()
                updateSelectionViews()
            }
        }

        // Opens only when termOptions has entries. The selected day is cleaned the same way as the
        // amount, so it can match the day strings that buildTermOptions produces.
        val dialog = ChooseDialog(this, select)
        if (termOptions != null && termOptions!!.size > 0) {
            dialog.setDays(termOptions!!, selectedTerm!!)
            dialog.showIfActive()
        }
    }

    // normalizeSelection runs first, so the labels and the calculation use values that are in the
    // current option lists. The calculation uses appid from loanBean, not the intent extra.
    private fun updateSelectionViews() {
        normalizeSelection()
        val amount = if (selectedAmount == null || TextUtils.isEmpty(selectedAmount)) "0" else selectedAmount!!
        val time = if (selectedTerm == null || TextUtils.isEmpty(selectedTerm)) "0" else selectedTerm!!
        tv_amount.text = getFormattedString(this, R.string.format_amount, amount.formatPrice()!!)
        tv_time.text = getFormattedString(this, R.string.format_day, time)
        calculateLoan(loanBean!!.appid!!, amount, time)
    }

    /**
     * 如果修改的金额不在期限列表内，则首项选中，并且更新期限列表
     */
    private fun normalizeSelection() {
        // This first call refreshes amountOptions for selectedKey and termOptions for the current
        // amount. When the amount is not offered, the first amount is taken and the terms are
        // built again for it. Example: amounts ["500","1000"] with selection "700" gives "500"; if
        // its days are 7..10 and the old term is "14", the term becomes "7".
        buildTermOptions()
        val amounts: MutableList<String> = amountOptions!!
        // A local copy of the mutable property, so Kotlin can smart-cast it to non-null in the
        // check below.
        val selectedAmount = selectedAmount
        if (selectedAmount != null && amounts.contains(selectedAmount)) {
            this.selectedAmount = selectedAmount.roundToIntString()
        } else {
            this.selectedAmount = amounts[0]
            buildTermOptions()
        }
        val terms: MutableList<String> = termOptions!!
        val selectedTerm = selectedTerm
        if (selectedTerm != null && terms.contains(selectedTerm)) {
            this.selectedTerm = selectedTerm.roundToIntString()
        } else {
            this.selectedTerm = termOptions!![0]
        }
    }

    /**
     * 构建期限列表
     */
    private fun buildTermOptions() {
        // amountOptions is cleared and refilled in the group's current order, which buildPriceData
        // sorted by price. termOptions is cleared only when some price equals selectedAmount;
        // otherwise it keeps its earlier contents.
        val availablePrices = priceMap!![selectedKey]
        val currentAmountOptions: MutableList<String> = amountOptions!!
        currentAmountOptions.clear()
        for (i in availablePrices!!.indices) {
            val priceBean = availablePrices[i]
            val price = priceBean.price
            val amountText = price!!.roundToIntString()
            amountOptions!!.add(amountText)
            if (selectedAmount == amountText) {
                val terms = priceBean.time
                termOptions!!.clear()
                for (timeBean in terms!!) {
                    // Each time range is expanded one day at a time: min 7, max 10 adds 7, 8, 9,
                    // 10, and a range with min equal to max adds one day.
                    var minDay = timeBean.timeMin!!.roundToIntString().toInt()
                    val maxDay = timeBean.timeMax!!.roundToIntString().toInt()
                    if (minDay != maxDay) {
                        for (currentDay in minDay..maxDay) {
                            termOptions!!.add(currentDay.toString().roundToIntString())
                        }
                    } else {
                        termOptions!!.add(minDay.toString())
                    }
                }
                //选项升序排列
                termOptions!!.sortWith(Comparator { e1, e2 ->
                    val n1 = e1.toInt()
                    val n2 = e2.toInt()
                    n1-n2
                })
            }
        }
    }


    /**
     * 绑定数据到页面
     *
     */
    private fun bindLoanData() {
        // applicationFixed is set before updateHeader reads it. buildPriceData runs last because
        // it ends by starting the interest calculation. Clearing firstLoad lets later resumes
        // reload.
        if (loanBean == null) return
        loanAppBean = loanBean?.loanApp
        priceList = loanBean?.price
        firstLoad = false
        applicationFixed = loanBean?.applicationFixed ?: 0
        updateHeader()
        updateVoucher()
        updateLoanButton()
        //build price data
        buildPriceData()
    }

    private fun updateHeader() {
        //set title
        val title = loanBean!!.productName
        if (!TextUtils.isEmpty(title)) {
            setTitle(title)
        }
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
        // from its minimum size.
        if (applicationFixed == 0) {
            val drawable = resources.getDrawable(R.drawable.selector_drop_down)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tv_amount.setCompoundDrawables(null, null, drawable, null)
            tv_time.setCompoundDrawables(null, null, drawable, null)
        }else {
            tv_amount.setCompoundDrawables(null, null, null, null)
            tv_time.setCompoundDrawables(null, null, null, null)
        }
        //set process
        processAdapter!!.setGroups(loanBean!!.loanProcess)
        //set notice
        tv_notice.text = Html.fromHtml(getFormattedString(this, R.string.notice_loan) + "<font color=\"#698BF6\"> " + loanBean!!.productName + "</font>")
    }

    // When coupon is null the voucher row is left as it was. With a selected coupon the row is
    // shown with its description, and it is clickable only when isRefill is 0. With no selection
    // but num above 0, the row shows the count only when isRefill is 0. Otherwise the row is
    // hidden.
    private fun updateVoucher() {
        val isRefill = loanBean!!.isRefill
        val coupon = loanBean!!.coupon
        if (coupon != null) {
            val num = coupon.num
            // An empty num counts as 0; any other value is parsed with toInt.
            val number = if (TextUtils.isEmpty(num)) 0 else num!!.toInt()
            val selectedVoucher = coupon.select
            if (selectedVoucher != null) {
                //是否选择优惠券，有优惠券且可使用才可以使用，否则不可使用
                if (isRefill == 0) {
                    ll_choose_voucher.isClickable = true
                    tv_voucher_description.visibility = View.VISIBLE
                } else {
                    ll_choose_voucher.isClickable = false
                    tv_voucher_description.visibility = View.GONE
                }
                ll_choose_voucher.visibility = View.VISIBLE
                //优惠券选中状态
                var describe = selectedVoucher.describe
                //修改颜色 number color
                describe = describe!!.replace(Regex("#666666"), "#FFFFFF").replace("#FF9000", "#FFFFFF")
                tv_voucher_description.text = Html.fromHtml(describe)
                tv_voucher_description.visibility = if (isRefill == 0) View.VISIBLE else View.GONE
                tv_voucher_num.setText(R.string.select_voucher)
            } else if (number > 0) {
                if (isRefill == 0) {
                    ll_choose_voucher.visibility = View.VISIBLE
                } else {
                    ll_choose_voucher.visibility = View.GONE
                }
                tv_voucher_num.text = getFormattedString(this, R.string.format_voucher, num!!)
                tv_voucher_description.visibility = View.GONE
            } else {
                ll_choose_voucher.visibility = View.GONE
            }
        }
    }

    // When isRefill is 0: no loanAppBean hides the button. Code 1 picks a label from the login
    // state and newLoanBtn (3, 4 or other). Code 0 shows the server message on a grey button. Code
    // 2 shows check_loan. Any other code only makes the button visible and keeps its old label.
    // When isRefill is 1 the button reads refillable; other values change nothing.
    private fun updateLoanButton() {
        val isRefill = loanBean!!.isRefill
        if (isRefill == 0) {
            if (loanAppBean != null) {
                val code = loanAppBean!!.code
                if (1 == code) {
                    if (!isLoggedIn()) {
                        //登录注册
                        tv_loan.setText(R.string.online_loan)
                    } else {
                        val newLoanBtn = loanAppBean!!.newLoanBtn
                        if (newLoanBtn == 3) {
                            tv_loan.setText(R.string.repayment_to_account)
                        } else if (newLoanBtn == 4) {
                            tv_loan.setText(R.string.supplementary_info_get_money)
                        } else {
                            tv_loan.setText(R.string.make_sure_start_borrowing)
                        }
                    }
                    tv_loan.setBackgroundResource(R.drawable.shape_btn_accent_radius50)
                }else if (code == 0) {
                    val message = loanAppBean!!.message
                    if (!TextUtils.isEmpty(message)) {
                        tv_loan.text = message
                    }
                    tv_loan.setBackgroundResource(R.drawable.shape_btn_gray_radius50)
                }else if (2 == code) {
                    tv_loan.setText(R.string.check_loan)
                    tv_loan.setBackgroundResource(R.drawable.shape_btn_accent_radius50)
                }
                tv_loan.visibility = View.VISIBLE
            }else {
                tv_loan.visibility = View.GONE
            }
        }else if (1 == isRefill) {
            tv_loan.visibility = View.VISIBLE
            tv_loan.setText(R.string.refillable)
            tv_loan.setBackgroundResource(R.drawable.shape_btn_accent_radius50)
        }
    }

    /**
     * Build price data固定金额和浮动金额
     *
     */
    private fun buildPriceData() {
        //If there is no fixed amount, then try if there is an option to float the amount如果没有固定的金额，则尝试是否有浮动金额的选项
        val borrowingType = loanBean?.borrowingType
        // Beans are grouped by num. Both branches end with the key mapped to a list that holds the
        // bean, whether the list is new or already there.
        if (priceList != null && priceList!!.size > 0) {
            priceMap = HashMap()
            //初始化价格数据
            for (i in priceList!!.indices) {
                val priceBean = priceList!![i]
                val num = priceBean.num!!
                var nums = priceMap!![num]
                if (nums != null && nums.size > 0) {
                    nums.add(priceBean)
                    priceMap!![num] = nums
                } else {
                    nums = arrayListOf()
                    nums.add(priceBean)
                    priceMap!![num] = nums
                }
            }
            amountKeys = arrayListOf()
            termOptions = arrayListOf()
            amountOptions = arrayListOf()
            //固定金额
            if (borrowingType != null && borrowingType.size > 0) {
                amountKeys!!.addAll(borrowingType)
            } else { //浮动金额
                for ((key) in priceMap!!) {
                    amountKeys!!.add(key)
                }
            }
        } else {
            // Without prices there is no amount or term to offer, so both stay unset.
            return
        }
        // HashMap keys come in no set order, so floating keys are sorted numerically with toInt.
        // Keys from borrowingType keep their given order.
        if (borrowingType == null || borrowingType.size <= 0) {
            //float amount only
            amountKeys!!.sortWith(Comparator { e1, e2 ->
                val n1 = e1.toInt()
                val n2 = e2.toInt()
                n1-n2
                })
        }
        if (selectedKey == null) {
            selectedKey = amountKeys!![0]
        }
        // The selected group is sorted in place by rounded price. buildTermOptions later relies on
        // this order when it rebuilds amountOptions.
        val prices = priceMap!![selectedKey!!]!!
        prices.sortWith(Comparator { e1, e2 ->
            val n1 = e1.price!!.roundToIntString().toInt()
            val n2 = e2.price!!.roundToIntString().toInt()
            n1-n2
        })
        for (priceBean in prices) {
            amountOptions!!.add(priceBean.price!!.roundToIntString())
        }
        val firstPriceBean = prices[0]
        // The cheapest price is only a fallback. A non-empty applicationAmount or applicationTerm
        // from the server replaces the selection on every bind, including reloads.
        if (selectedAmount == null) {
            selectedAmount = firstPriceBean.price!!.roundToIntString()
        }
        //是否有默认金额与期限
        val defaultAmount = loanBean!!.applicationAmount
        val defaultTerm = loanBean!!.applicationTerm
        if (!TextUtils.isEmpty(defaultAmount)) {
            selectedAmount = defaultAmount!!.roundToIntString()
        }
        if (!TextUtils.isEmpty(defaultTerm)) {
            selectedTerm = defaultTerm!!.roundToIntString()
        }
        updateSelectionViews()
        if (reloadState == 1) {
            reloadState = 0
        }
    }

    /**
     * 借款
     */
    private fun goBorrow() {
        // The analytics event is logged before the code is checked. Codes 1 and 2 need a login:
        // without one the login screen opens for a result, and an OK result reloads the page. Code
        // 0 shows the server message as a toast, and other codes do nothing.
        if (loanBean == null || TextUtils.isEmpty(borrowUrl)) return
        logAppsFlyerEvent("_details_button_borrow_click")
        if (loanAppBean != null) {
            val code = loanAppBean!!.code
            val message = loanAppBean!!.message
            if (1 == code || 2 == code) {
                //立即借款，跳转至申请贷款页面
                if (!isLoggedIn()) {
                    //登录注册
                    LoginActivity.startForResult(this, REQUEST_CODE_LOGIN)
                    return
                }
                // selectedTerm!! has no check of its own here; it relies on normalizeSelection
                // having set it during binding.
                if (!TextUtils.isEmpty(selectedAmount) && !TextUtils.isEmpty(selectedKey) && loanBean != null && loanAppBean != null) {
                    // borrowUrl is the page opened by the web screen. It is either a process item's
                    // url or the host's toPageUrl.
                    LoanWebActivity.startWithConfig(this, LoanWebBean(borrowUrl, loanBean!!.appid!!, loanBean!!.productName!!, selectedAmount!!, selectedTerm!!), loanBean!!.deviceConf!!)
                }
            } else if (code == 0) {
                val msg = if (TextUtils.isEmpty(message)) "" else message!!
                showToast(this, msg)
            }
        }
    }

    override fun showLoan(loanSelectBean: LoanBean) {
        // Any exception thrown while binding, such as a missing field hit by !!, is printed and
        // switches to the no-data state, whose tap loads the page again.
        try {
            dismissLoadingDialog()
            findViewById<StatusView>(R.id.status_view).errorType = StatusView.STATE_HIDDEN
            loanBean = loanSelectBean
            bindLoanData()
        }catch (e: Exception) {
            e.printStackTrace()
            findViewById<StatusView>(R.id.status_view).errorType = StatusView.STATE_NO_DATA
        }
    }

    // Resets reloadState and refreshes the page behind a dialog, keeping the current content on
    // screen.
    override fun showSubmitSuccess() {
        dismissLoadingDialog()
        reloadState = 0
        showLoadingDialog()
        loadData(1)
    }

    /**
     * 期限利息计算结果
     * @param loanSelectResultBean
     */
    override fun showLoanResult(loanSelectResultBean: LoanResultBean) {
        // Called after each amount or term change. actual, repay-total and interest-total amounts
        // are each turned into text with toString and then formatPrice before they are put into
        // the amount format.
        dismissLoadingDialog()
        findViewById<StatusView>(R.id.status_view).errorType = StatusView.STATE_HIDDEN
        val interestAmount = loanSelectResultBean.interestTotalAmount
        val repayAmount = loanSelectResultBean.repayTotalAmount
        val actualAmount = loanSelectResultBean.actualAmount
        tv_actual.text = getFormattedString(this, R.string.format_amount, actualAmount.toString().formatPrice()!!)
        tv_total_return.text = getFormattedString(this, R.string.format_amount, repayAmount.toString().formatPrice()!!)
        tv_interest_admin.text = getFormattedString(this, R.string.format_amount, interestAmount.toString().formatPrice()!!)
    }

    // Any reported error, including a failed calculation, replaces the content with the no-data
    // state; tapping it reloads the whole page.
    override fun showError(message: String) {
        dismissLoadingDialog()
        findViewById<StatusView>(R.id.status_view).errorType = StatusView.STATE_NO_DATA
        showToast(this, message)
    }

    // The amount and term rows open their dialogs only when applicationFixed is 0. The voucher row
    // opens the voucher list for a result. The loan button uses the host page url before goBorrow.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_amount -> {
                //选择固定金额
                if (applicationFixed == 0) {
                    showAmountDialog()
                }
            }
            R.id.ll_time -> {
                //选择固定期限
                if (applicationFixed == 0) {
                    showTermDialog()
                }
            }
            R.id.ll_choose_voucher -> {
                //选择优惠券
                VoucherActivity.startForResult(this, appId!!, REQUEST_CODE_VOUCHER)
            }
            //立即借款
            R.id.tv_loan -> {
                borrowUrl = HostManager.instance.getToPageUrl()
                goBorrow()
            }
            else -> {}
        }
    }

    // onActivityResult runs before onResume. Setting reloadState to 1 here makes the next onResume
    // skip its reload, so one login gives only one queryLoan.
    override fun onActivityResult( requestCode: Int,  resultCode: Int,  data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
            reloadState = 1
            showLoadingDialog()
            loadData(1)
        }
        // Both voucher results expect a VoucherBean in the "voucher" extra with a non-null
        // couponId.
        if (requestCode == REQUEST_CODE_VOUCHER && resultCode == VoucherActivity.COUPON_SELECT) {
            //选择了优惠券
            val voucherBean = data!!.getSerializableExtra("voucher") as VoucherBean
            val couponId = voucherBean.couponId!!
            // Type 0 applies a chosen coupon. 1 is passed for the refill result and is forwarded to
            // the presenter unchanged.
            applyCoupon(0, couponId)
        }
        if (requestCode == REQUEST_CODE_VOUCHER && resultCode == VoucherActivity.REFILL_BORROW) {
            //重新填充页面借款
            val voucherBean = data!!.getSerializableExtra("voucher") as VoucherBean
            val couponId = voucherBean.couponId!!
            applyCoupon(1, couponId)
        }
    }

}
