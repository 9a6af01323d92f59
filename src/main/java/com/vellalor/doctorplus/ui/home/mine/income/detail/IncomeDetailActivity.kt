/*
 * Lists one kind of income page by page for the chosen period. initView reads the type, sets the
 * title and list, then selects the view model's current cycle, which resets paging to page 1 and
 * sets startFetch. The observer of doctorGetDetailResponse replaces the list and the sum for page
 * 1 and appends any later page. The adapter's load-more callback sets startFetch again, and the
 * view model holds bigType, cycleType and nextPageNum between these calls.
 */
package com.vellalor.doctorplus.ui.home.mine.income.detail

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.home.mine.income.detail.adapter.IncomeDetailAdapter
import com.vellalor.doctorplus.widget.DividerLine
import kotlinx.android.synthetic.main.activity_income_detail.*

/**
 * 收入明细: the rows of one kind of income ([KEY_BIG_TYPE]: 1 consultations, 2 prescriptions,
 * 0 refunds) over a period (all, this month, last month, the last three months), page by page,
 * with their sum.
 */
class IncomeDetailActivity : BaseActivity<IncomeDetailViewModel>(), BaseQuickAdapter.RequestLoadMoreListener {

    companion object {
        const val KEY_BIG_TYPE = "KEY_BIG_TYPE"
    }

    private lateinit var incomeDetailAdapter: IncomeDetailAdapter

    /** The period tabs and the cycle type each one asks for. */
    private val cycleTabs by lazy { listOf(cycle_all to -1, cycle_this_month to 0, cycle_last_month to 1, cycle_three_month to 2) }

    override fun getContentViewId(): Int = R.layout.activity_income_detail

    override fun initView() {
        // Without the extra the type falls back to 1, so the screen shows consultation income.
        mViewModel.bigType = intent.getIntExtra(KEY_BIG_TYPE, 1)
        actionbar_title.text = when (mViewModel.bigType) {
            0 -> "退款明细"
            2 -> "处方收入明细"
            else -> "问诊收入明细"
        }
        back.setOnClickListener(this)
        cycleTabs.forEach { (tab, _) -> tab.setOnClickListener(this) }

        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.addItemDecoration(DividerLine())
        incomeDetailAdapter = IncomeDetailAdapter(null)
        incomeDetailAdapter.setOnLoadMoreListener(this, recyclerview)
        recyclerview.adapter = incomeDetailAdapter

        // The adapter must exist before this call, because selectCycle starts the first fetch
        // whose response goes into it.
        selectCycle(mViewModel.cycleType)
    }

    /** Marks the tab of [cycleType] and fetches its first page. */
    private fun selectCycle(cycleType: Int) {
        // The chosen tab is drawn green and every other tab grey, so exactly one tab looks
        // selected.
        cycleTabs.forEach { (tab, type) -> tab.setTextColor(if (type == cycleType) 0xFF1AAD19.toInt() else 0xFF666666.toInt()) }
        mViewModel.cycleType = cycleType
        // Resetting to page 1 makes the next response count as a first page, so switching period
        // replaces the list and the sum instead of appending to them.
        mViewModel.nextPageNum = 1
        mViewModel.startFetch.value = true
    }

    override fun subscribeUi(viewModel: IncomeDetailViewModel) {
        viewModel.doctorGetDetailResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    it.data?.let { data ->
                        incomeDetailAdapter.loadMoreEnd(!(data.next && data.list.isNotEmpty()))
                        // Only the first page carries the sum and decides whether the empty view
                        // shows; for example, a period with no rows shows layout_empty and an
                        // empty list.
                        if (data.pageNum == 1L) {
                            cash.text = String.format("合计：￥%.2f", data.cash)
                            layout_empty.visibility = if (data.list.isEmpty()) View.VISIBLE else View.GONE
                            incomeDetailAdapter.setNewData(data.list)
                        } else {
                            incomeDetailAdapter.addData(data.list)
                        }
                        // The next page comes from the page number the server sent back, so page 2
                        // leads to a request for page 3.
                        mViewModel.nextPageNum = data.pageNum + 1
                        incomeDetailAdapter.loadMoreComplete()
                    }
                }
                Status.ERROR -> {
                    showToast(it.message)
                }
                else -> {
                }
            }
        })
    }

    override fun onLoadMoreRequested() {
        // Fetches nextPageNum under the current bigType and cycleType, the same values the first
        // page used.
        mViewModel.startFetch.value = true
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> finish()
            else -> cycleTabs.firstOrNull { it.first == v }?.let { selectCycle(it.second) }
        }
    }
}
