/*
 * Builds the evaluation screen: a three-column grid of label tags above a paged list of comments,
 * both fed by EvaluationViewModel. initView sets startFetachEvaluationTag to start the tag
 * request. When the tags arrive, the first tag is selected and page 1 is requested. Clicking
 * another tag or scrolling to the end sets fetchEvaluationCommentsPageNum, and the view model
 * turns that into a comments request. Whenever a page is requested, selectedLabelId must already
 * hold the intended label, because the view model reads it at that moment.
 */
package com.vellalor.doctorplus.ui.home.mine.evaluation

import android.util.TypedValue
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.home.mine.evaluation.adapter.EvaluationItemAdapter
import com.vellalor.doctorplus.ui.home.mine.evaluation.adapter.EvaluationTagAdapter
import com.vellalor.doctorplus.ui.home.mine.evaluation.bean.EvaluationTagBean
import com.vellalor.doctorplus.widget.GridSpacingItemDecoration
import kotlinx.android.synthetic.main.activity_evaluation.*

class EvaluationActivity : BaseActivity<EvaluationViewModel>(), BaseQuickAdapter.RequestLoadMoreListener {

    private lateinit var evaluationTagAdapter: EvaluationTagAdapter
    private lateinit var evaluationItemAdapter: EvaluationItemAdapter
    override fun getContentViewId(): Int {
        return R.layout.activity_evaluation
    }

    override fun initView() {
        val metrics = resources.displayMetrics
        // Converts 5dp to pixels for the screen density. For example, at density 3.0 this gives
        // 15f, which toInt on the next lines turns into a 15px gap.
        val space = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, metrics)
        tag_recyclerview.layoutManager = GridLayoutManager(this, 3)
        tag_recyclerview.addItemDecoration(GridSpacingItemDecoration(3, space.toInt(), false))
        evaluationTagAdapter = EvaluationTagAdapter(null)
        // Tapping the tag that is already selected does nothing, so the list is not reloaded.
        evaluationTagAdapter.setOnItemClickListener { adapter, view, position ->
            val bean = adapter.getItem(position) as EvaluationTagBean
            if (bean.id != mViewModel.selectedLabelId) {
                // This must be assigned before the page value below. Posting the page triggers the
                // request, which reads selectedLabelId, so reversing the two lines would fetch
                // comments for the old label.
                mViewModel.selectedLabelId = bean.id
                // Assigning 1 starts a new fetch even when the page is already 1, because LiveData
                // dispatches every assignment. The page-1 branch of the observer then replaces the
                // list.
                mViewModel.fetchEvaluationCommentsPageNum.value = 1
                val dataList = evaluationTagAdapter.data
                // Only the tapped index ends up selected. Re-setting the same list rebinds the
                // grid so the highlight moves.
                dataList.forEachIndexed { index, evaluationTagBean ->
                    evaluationTagBean.selected = index == position
                }
                evaluationTagAdapter.setNewData(dataList)
            }
        }
        tag_recyclerview.adapter = evaluationTagAdapter

        detail_recyclerview.layoutManager = LinearLayoutManager(this)
        detail_recyclerview.isNestedScrollingEnabled = false
        evaluationItemAdapter = EvaluationItemAdapter(null)
        // When the list scrolls to its end, the adapter calls onLoadMoreRequested on this
        // activity.
        evaluationItemAdapter.setOnLoadMoreListener(this,detail_recyclerview)
        detail_recyclerview.adapter = evaluationItemAdapter

        // Clicks are routed to onClick below, which finishes the activity.
        back.setOnClickListener(this)
        // Any non-null value starts the tag request. Only null is ignored by the view model.
        mViewModel.startFetachEvaluationTag.value = true
    }

    override fun subscribeUi(viewModel: EvaluationViewModel) {
        viewModel.evaluationTagResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    val data = it.data
                    if (data != null) {
                        // An empty label list leaves the comments unrequested and the list empty.
                        if (data.labelList.isNotEmpty()) {
                            data.labelList[0].selected = true
                            // The label id is set before the page, for the same ordering reason as
                            // in the click handler.
                            mViewModel.selectedLabelId = data.labelList[0].id
                            mViewModel.fetchEvaluationCommentsPageNum.value = 1
                        }
                        evaluationTagAdapter.setNewData(data.labelList)
                    }
                }
                Status.ERROR -> {
                    showToast(it.message)
                }
                else -> {
                }
            }
        })
        viewModel.evaluationCommentsResponse.observe(this, Observer{
            when (it?.status) {
                Status.SUCCESS -> {
                    val data = it.data
                    if (data != null) {
                        // Page 1 replaces the list and refreshes the score, the count text and the
                        // empty view. Later pages are only appended.
                        if(data.pageNum==1L){
                            ratingbar.setSelectedNumber(data.totalScope)
                            total.text = String.format("%d条评价",data.total)
                            evaluationItemAdapter.setNewData(data.list)
                            layout_empty.visibility = if (data.list.isEmpty()) View.VISIBLE else View.GONE
                        }else{
                            evaluationItemAdapter.addData(data.list)
                        }
                        // The next page is derived from the page the server returned. For example,
                        // a response for page 3 stores 4, which onLoadMoreRequested sends next.
                        mViewModel.nextPageNum = data.pageNum+1
                        // Paging stops when the server reports no next page or returns an empty
                        // page, even if next is still true. The end is signalled after setNewData,
                        // which reopens load-more; after loadMoreEnd(true) the completion changes
                        // nothing.
                        evaluationItemAdapter.loadMoreEnd(!data.next || data.list.isEmpty())
                        evaluationItemAdapter.loadMoreComplete()
                    }
                }
                Status.ERROR -> {
                    // Ending the loading state after an error lets scrolling to the end request
                    // the same page again.
                    evaluationItemAdapter.loadMoreComplete()
                    showToast(it.message)
                }
                else -> {
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> {
                finish()
            }
            else -> {
            }
        }
    }

    // Reuses the current selectedLabelId, so appended pages stay on the same label.
    override fun onLoadMoreRequested() {
        mViewModel.fetchEvaluationCommentsPageNum.value = mViewModel.nextPageNum
    }
}
