/*
 * Lists the doctor's fans in pages. initView fetches page 1 a single time. After that, the
 * adapter's load-more callback asks for nextPageNum, which the response observer sets to one past
 * each loaded page. Page 1 replaces the list, later pages append to it, and the next flag decides
 * whether the adapter may ask for more.
 */
package com.vellalor.doctorplus.ui.home.history.fans

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseFragment
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.home.history.fans.adapter.FansAdapter
import com.vellalor.doctorplus.ui.home.history.fans.bean.FansResponseBean
import com.vellalor.doctorplus.ui.home.history.fans.detail.FansDetailActivity
import com.vellalor.doctorplus.widget.DividerLine
import kotlinx.android.synthetic.main.fragment_fans.*

/**
 * The "粉丝" tab of My patients: the doctor's fans page by page (the next page loads when the
 * list reaches its end); a fan opens [FansDetailActivity].
 */
class FansFragment : BaseFragment<FansViewModel>(), BaseQuickAdapter.RequestLoadMoreListener {

    private lateinit var fansAdapter: FansAdapter

    override fun getContentViewId(): Int = R.layout.fragment_fans

    override fun initView() {
        fans_recyclerview.layoutManager = LinearLayoutManager(mContext)
        fans_recyclerview.addItemDecoration(DividerLine())
        fansAdapter = FansAdapter(mutableListOf())
        fansAdapter.setOnItemClickListener { adapter, _, position ->
            FansDetailActivity.launch(mContext, adapter.getItem(position) as FansResponseBean)
        }
        fansAdapter.setOnLoadMoreListener(this, fans_recyclerview)
        fans_recyclerview.adapter = fansAdapter
        // Page 1 is asked for only here in initView, so the list is not reloaded when the tab
        // comes back.
        viewModel.startFetchFansOfPage.value = 1L
    }

    override fun subscribeUi(viewModel: FansViewModel) {
        viewModel.fansResponse.observe(viewLifecycleOwner, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    it.data?.let { data ->
                        if (data.pageNum == 1L) fansAdapter.setNewData(data.list) else fansAdapter.addData(data.list)
                        // For example, after page 2 arrives the next load asks for page 3.
                        viewModel.nextPageNum = data.pageNum + 1
                        // When next is false, loadMoreEnd(true) hides the footer and stops further
                        // requests.
                        if (data.next) fansAdapter.loadMoreComplete() else fansAdapter.loadMoreEnd(true)
                    }
                }
                Status.ERROR -> {
                    // Clears the loading state; nextPageNum is unchanged, so the next scroll asks
                    // for the same page again.
                    fansAdapter.loadMoreComplete()
                    showToast(it.message)
                }
                else -> {
                }
            }
        })
    }

    override fun onLoadMoreRequested() {
        viewModel.startFetchFansOfPage.value = viewModel.nextPageNum
    }

    override fun onClick(v: View?) {
    }

    companion object {
        fun onNewInstance(): FansFragment = FansFragment()
    }
}
