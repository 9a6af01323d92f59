/*
 * Shows finished, timed-out and cancelled orders in pages. onStart asks the view model for page 1,
 * and the adapter's load-more callback asks for nextPageNum. Each response either replaces the
 * list (page 1) or appends to it, then records the following page and tells the adapter whether
 * more remain. The view model's nextPageNum is the only paging state, and it is written here from
 * every successful response.
 */
package com.vellalor.doctorplus.ui.consultation.other

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseFragment
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.consultation.consultationDetailIntent
import com.vellalor.doctorplus.ui.consultation.other.adapter.ConsultationOtherAdapter
import com.vellalor.doctorplus.ui.consultation.other.bean.ConsultationOtherListBean
import com.vellalor.doctorplus.widget.DividerLine
import kotlinx.android.synthetic.main.fragment_consultation_other.*

/**
 * The "其他状态" tab of the consultations: the orders that ended, timed out or were cancelled,
 * newest first, page by page as the list scrolls; an order opens its chat or video consultation.
 */
class ConsultationOtherFragment : BaseFragment<ConsultationOtherViewModel>(), BaseQuickAdapter.RequestLoadMoreListener {

    private lateinit var consultationOtherAdapter: ConsultationOtherAdapter

    override fun getContentViewId(): Int = R.layout.fragment_consultation_other

    override fun initView() {
        other_recyclerview.layoutManager = LinearLayoutManager(mContext)
        other_recyclerview.addItemDecoration(DividerLine())
        consultationOtherAdapter = ConsultationOtherAdapter(mutableListOf())
        // Registers this fragment as the load-more listener; the adapter calls onLoadMoreRequested
        // when the list is scrolled to its end.
        consultationOtherAdapter.setOnLoadMoreListener(this, other_recyclerview)
        consultationOtherAdapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.getItem(position) as? ConsultationOtherListBean ?: return@setOnItemClickListener
            // An order opens the video detail when type is 2 and the chat otherwise; items that
            // are not a ConsultationOtherListBean are ignored.
            startActivity(consultationDetailIntent(mContext, bean.id, bean.type == 2, bean.realType))
        }
        other_recyclerview.adapter = consultationOtherAdapter
    }

    override fun onStart() {
        super.onStart()
        // Every start resets to page 1, so returning to the tab reloads from the top and drops any
        // pages that were appended.
        viewModel.fetchConsultationOtherListPageNum.value = 1L
    }

    override fun subscribeUi(viewModel: ConsultationOtherViewModel) {
        viewModel.consultationOtherListResponse.observe(viewLifecycleOwner, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    it.data?.let { data ->
                        if (data.pageNum == 1L) consultationOtherAdapter.setNewData(data.list)
                        else consultationOtherAdapter.addData(data.list)
                        // Checks the adapter's whole list rather than just this page, so an empty
                        // later page does not bring up the empty view.
                        empty_view.visibility = if (consultationOtherAdapter.data.isEmpty()) View.VISIBLE else View.GONE
                        // For example, when page 3 arrives the next load asks for page 4.
                        viewModel.nextPageNum = data.pageNum + 1
                        // loadMoreEnd(true) hides the load-more footer once next is false.
                        if (data.next) consultationOtherAdapter.loadMoreComplete() else consultationOtherAdapter.loadMoreEnd(true)
                    }
                }
                Status.ERROR -> {
                    // nextPageNum is left untouched, so the next scroll to the end asks for the
                    // same page again.
                    consultationOtherAdapter.loadMoreComplete()
                    showToast(it.message)
                }
                else -> {
                }
            }
        })
    }

    override fun onLoadMoreRequested() {
        viewModel.fetchConsultationOtherListPageNum.value = viewModel.nextPageNum
    }

    override fun onClick(v: View?) {
    }

    companion object {
        fun onNewInstance(): ConsultationOtherFragment = ConsultationOtherFragment()
    }
}
