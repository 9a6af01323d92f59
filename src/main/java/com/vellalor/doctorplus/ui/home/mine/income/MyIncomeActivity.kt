/*
 * Shows the doctor's income summary and leads to its detail lists. Each time the screen comes to
 * the front it sets startFetchDoctorCountAll, and the observer of doctorCountAllResponse writes
 * the totals and the per-month figures into their text views. Tapping one of the three income
 * blocks opens IncomeDetailActivity with a type code: 1 for consultation income, 2 for
 * prescription income and 0 for refunds.
 */
package com.vellalor.doctorplus.ui.home.mine.income

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.home.mine.income.detail.IncomeDetailActivity
import kotlinx.android.synthetic.main.activity_my_income.*

/**
 * 我的收入: the totals, and this and last month's consultation income, prescription income and
 * refunds with the month-on-month change; each part opens its detail list.
 */
class MyIncomeActivity : BaseActivity<MyIncomeViewModel>() {

    override fun getContentViewId(): Int = R.layout.activity_my_income

    override fun initView() {
        back.setOnClickListener(this)
        layout_order_income.setOnClickListener(this)
        layout_rx_income.setOnClickListener(this)
        layout_refund.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Asking again in onResume rather than once in initView means the figures are refreshed
        // after the doctor returns from a detail list.
        mViewModel.startFetchDoctorCountAll.value = true
    }

    override fun subscribeUi(viewModel: MyIncomeViewModel) {
        viewModel.doctorCountAllResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    it.data?.let { data ->
                        all_cash.text = String.format("￥%.2f", data.allCash)
                        this_mon_all_cash.text = String.format("￥%.2f", data.thisMonAllCash)
                        this_month_order_cash.text = String.format("￥%.2f", data.thisMonthOrderCash)
                        // %% prints a literal percent sign, so lastMonthOrderCash 800 and
                        // lastMonthOrderCashHuanb 12.345 give "上月 ￥800.00  环比 12.35%".
                        last_month_order_cash.text = String.format("上月 ￥%.2f  环比 %.2f%%", data.lastMonthOrderCash, data.lastMonthOrderCashHuanb)
                        this_month_rx_cash.text = String.format("￥%.2f", data.thisMonthRxCash)
                        last_month_rx_cash.text = String.format("上月 ￥%.2f  环比 %.2f%%", data.lastMonthRxCash, data.lastMonthRxCashHuanb)
                        this_month_tuik.text = String.format("￥%.2f", data.thisMonthTuik)
                        last_month_tuik.text = String.format("上月 ￥%.2f  环比 %.2f%%", data.lastMonthTuik, data.lastMonthTuikHuanb)
                    }
                }
                Status.ERROR -> {
                    // On error only the message is shown; the figures from an earlier successful
                    // load stay on screen.
                    showToast(it.message)
                }
                else -> {
                }
            }
        })
    }

    // The type code passed here is the one IncomeDetailActivity reads under KEY_BIG_TYPE to pick
    // its title and what it fetches.
    private fun toDetail(bigType: Int) {
        val intent = Intent(this, IncomeDetailActivity::class.java)
        intent.putExtra(IncomeDetailActivity.KEY_BIG_TYPE, bigType)
        startActivity(intent)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> finish()
            R.id.layout_order_income -> toDetail(1)
            R.id.layout_rx_income -> toDetail(2)
            R.id.layout_refund -> toDetail(0)
        }
    }
}
