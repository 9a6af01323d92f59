/*
 * Lists the doctor's booked video consultations in pages. initView builds the adapter and hooks
 * load-more and clicks. onStart, nofityRefresh and the load-more callback ask for a page by
 * setting the view model's page number. The observer in subscribeUi then fills the adapter,
 * records the next page, updates the host's tab mark and ends or continues load-more.
 */
package com.vellalor.doctorplus.ui.videoinquiry.book

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseFragment
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.chatinquiry.wait.bean.ConsultationWaitBean
import com.vellalor.doctorplus.ui.consultation.ConsultationMainActivity
import com.vellalor.doctorplus.ui.videoinquiry.detail.VideoinquiryDetailActivity
import com.vellalor.doctorplus.ui.videoinquiry.ing.adapter.VideoinquiryListAdapter
import com.vellalor.doctorplus.widget.DividerLine
import kotlinx.android.synthetic.main.fragment_videoinquiry_book_list.*

/**
 * The "我的预约" tab of the consultations: the video consultations booked with the doctor and
 * not yet held, page by page as the list scrolls; one opens its video consultation's detail. The
 * tab's mark shows while any is booked; [nofityRefresh] fetches the list again from its first page.
 */
class VideoinquiryBookListFragment : BaseFragment<VideoinquiryBookListViewModel>(), BaseQuickAdapter.RequestLoadMoreListener {

    // Created in initView; any use before that throws, since the field is lateinit.
    private lateinit var videoinquiryListAdapter: VideoinquiryListAdapter

    override fun getContentViewId(): Int = R.layout.fragment_videoinquiry_book_list

    override fun initView() {
        book_recyclerview.layoutManager = LinearLayoutManager(mContext)
        book_recyclerview.addItemDecoration(DividerLine())
        videoinquiryListAdapter = VideoinquiryListAdapter(true, mutableListOf())
        // Scrolling to the end of the list calls onLoadMoreRequested on this fragment.
        videoinquiryListAdapter.setOnLoadMoreListener(this, book_recyclerview)
        videoinquiryListAdapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.getItem(position) as? ConsultationWaitBean ?: return@setOnItemClickListener
            val intent = Intent(mContext, VideoinquiryDetailActivity::class.java)
            intent.putExtra(VideoinquiryDetailActivity.KEY_ORDER_ID, bean.id)
            startActivity(intent)
        }
        book_recyclerview.adapter = videoinquiryListAdapter
    }

    override fun onStart() {
        super.onStart()
        // Each time the fragment starts again, the list reloads from page 1, so it is current when
        // the screen is shown again.
        nofityRefresh()
    }

    override fun subscribeUi(viewModel: VideoinquiryBookListViewModel) {
        viewModel.consultationBookListResponse.observe(viewLifecycleOwner, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    it.data?.let { data ->
                        if (data.pageNum == 1) videoinquiryListAdapter.setNewData(data.list)
                        else videoinquiryListAdapter.addData(data.list)
                        // This checks every row held, not just this page, so an empty later page
                        // keeps the mark shown.
                        val hasBook = videoinquiryListAdapter.data.isNotEmpty()
                        empty_view.visibility = if (hasBook) View.GONE else View.VISIBLE
                        (activity as? ConsultationMainActivity)?.notifyUnread(2, hasBook)
                        // This counts on from the page just received: after page 3 the next
                        // request is for 4, and after a refresh it is for 2.
                        viewModel.nextPageNum = data.pageNum + 1
                        // With no next page, load-more is ended, so scrolling asks for nothing
                        // more.
                        if (data.next) videoinquiryListAdapter.loadMoreComplete() else videoinquiryListAdapter.loadMoreEnd(true)
                    }
                }
                Status.ERROR -> {
                    // nextPageNum is left as it was, so the next load-more asks again for the page
                    // that failed.
                    videoinquiryListAdapter.loadMoreComplete()
                    showToast(it.message)
                }
                else -> {
                }
            }
        })
    }

    override fun onLoadMoreRequested() {
        // Setting the value, even to the same number, notifies observers, so a retry of the same
        // page is not dropped.
        viewModel.fetchConsultationBookListPageNum.value = viewModel.nextPageNum
    }

    /** Fetches the booked list again from its first page; before the page's view exists it waits for onStart. */
    fun nofityRefresh() {
        if (view == null) return
        viewModel.fetchConsultationBookListPageNum.value = 1
    }

    override fun onClick(v: View?) {
    }

    companion object {
        fun onNewInstance(): VideoinquiryBookListFragment = VideoinquiryBookListFragment()
    }
}
