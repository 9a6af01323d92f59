/*
 * Lists tactics page by page and opens one in TacticDetailActivity. Posting a page number to
 * fetchTacticsPageNum fetches that page. The observer replaces the list for page 1 and appends
 * later pages, then stores pageNum + 1 in nextPageNum, which onLoadMoreRequested posts next. The
 * load-more footer ends when the server reports no next page or returns an empty page.
 */
package com.vellalor.doctorplus.ui.tactic

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.home.homepage.adapter.TacticsAdapter
import com.vellalor.doctorplus.ui.home.homepage.bean.TacticsBean
import com.vellalor.doctorplus.ui.tactic.detail.TacticDetailActivity
import com.vellalor.doctorplus.widget.DividerLine
import kotlinx.android.synthetic.main.activity_tactics.*

/**
 * 运营技巧: every tactic, page by page; a row opens its detail.
 */
class TacticsActivity : BaseActivity<TacticsViewModel>(), BaseQuickAdapter.RequestLoadMoreListener {

    private lateinit var tacticsAdapter: TacticsAdapter

    override fun getContentViewId(): Int = R.layout.activity_tactics

    override fun initView() {
        back.setOnClickListener(this)
        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.addItemDecoration(DividerLine())
        tacticsAdapter = TacticsAdapter(null)
        // Registers this activity as the load-more listener, so scrolling to the end of
        // recyclerview calls onLoadMoreRequested.
        tacticsAdapter.setOnLoadMoreListener(this, recyclerview)
        tacticsAdapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as TacticsBean
            val intent = Intent(this, TacticDetailActivity::class.java)
            // TacticDetailActivity reads KEY_ID with getLongExtra and falls back to 0 when it is
            // missing.
            intent.putExtra("KEY_ID", item.id)
            startActivity(intent)
        }
        recyclerview.adapter = tacticsAdapter
        // Page 1 loads first; every later page is requested from onLoadMoreRequested.
        mViewModel.fetchTacticsPageNum.value = 1
    }

    override fun subscribeUi(viewModel: TacticsViewModel) {
        viewModel.fetchTacticsResponse.observe(this, Observer {
            when (it?.status) {
                // The footer ends unless the page has next set and holds rows. next true with 10
                // rows keeps loading; next true with 0 rows, or next false, ends it.
                Status.SUCCESS -> {
                    it.data?.let { data ->
                        tacticsAdapter.loadMoreEnd(!(data.next && data.list.isNotEmpty()))
                        // Only page 1 decides whether the empty view shows. An empty page 1 shows
                        // layout_empty and clears the list.
                        if (data.pageNum == 1L) {
                            layout_empty.visibility = if (data.list.isEmpty()) View.VISIBLE else View.GONE
                            tacticsAdapter.setNewData(data.list)
                        } else {
                            tacticsAdapter.addData(data.list)
                        }
                        // The next load-more asks for the page after the one just received, as the
                        // server numbered it.
                        mViewModel.nextPageNum = data.pageNum + 1
                        tacticsAdapter.loadMoreComplete()
                    }
                }
                Status.ERROR -> {
                    // Errors only show the message; the list keeps its rows.
                    showToast(it.message)
                }
                else -> {
                }
            }
        })
    }

    override fun onLoadMoreRequested() {
        // Posting the stored number runs the fetch again through the view model's switchMap, and
        // the result reaches the observer above.
        mViewModel.fetchTacticsPageNum.value = mViewModel.nextPageNum
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> finish()
        }
    }
}
