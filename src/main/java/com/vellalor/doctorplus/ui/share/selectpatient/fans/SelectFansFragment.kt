/*
 * One tab of the patient picker: it pages through fans and ends the host activity with the chosen
 * one. The page to fetch is posted to startFetchFansOfPage, both at start and on load-more. Each
 * answer through fansResponse sets nextPageNum to the page after it, so load-more asks for the
 * page that follows the last one received.
 */
package com.vellalor.doctorplus.ui.share.selectpatient.fans

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseFragment
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.home.history.fans.bean.FansResponseBean
import com.vellalor.doctorplus.ui.share.selectpatient.SelectPatientActivity
import com.vellalor.doctorplus.ui.share.selectpatient.fans.adapter.SelectFansAdapter
import com.vellalor.doctorplus.widget.DividerLine

/**
 * 选择患者：粉丝页. Lists the doctor's fans page by page; "选择" hands the fan back to the
 * caller of SelectPatientActivity under KEY_RESULT_PATIENT.
 */
class SelectFansFragment : BaseFragment<SelectFansViewModel>(), BaseQuickAdapter.RequestLoadMoreListener {

    private lateinit var selectFansAdapter: SelectFansAdapter

    companion object {
        /**
         * A plain factory; the fragment takes no arguments.
         */
        fun onNewInstance() = SelectFansFragment()
    }

    override fun getContentViewId() = R.layout.fragment_select_fans

    override fun initView() {
        val recyclerview = requireView().findViewById<RecyclerView>(R.id.recyclerview)
        recyclerview.layoutManager = LinearLayoutManager(activity)
        recyclerview.addItemDecoration(DividerLine())
        selectFansAdapter = SelectFansAdapter(arrayListOf())
        selectFansAdapter.setOnLoadMoreListener(this, recyclerview)
        // Only a click on the child view with id select picks the row; other child clicks do
        // nothing here.
        selectFansAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.select) {
                val intent = Intent()
                intent.putExtra(SelectPatientActivity.KEY_RESULT_PATIENT, adapter.getItem(position) as FansResponseBean)
                // The result is set on the host activity, not on this fragment. The caller of
                // SelectPatientActivity therefore receives the fan as a FansResponseBean when the
                // activity finishes.
                activity?.setResult(Activity.RESULT_OK, intent)
                activity?.finish()
            }
        }
        recyclerview.adapter = selectFansAdapter

        // The first request uses nextPageNum as the view model holds it at this point.
        viewModel.startFetchFansOfPage.value = viewModel.nextPageNum
    }

    override fun subscribeUi(viewModel: SelectFansViewModel) {
        viewModel.fansResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> it.data?.let { data ->
                    if (data.pageNum == 1L) {
                        requireView().findViewById<View>(R.id.empty_tip).visibility = if (data.list.isEmpty()) View.VISIBLE else View.GONE
                        selectFansAdapter.setNewData(data.list)
                    } else {
                        selectFansAdapter.addData(data.list)
                    }
                    viewModel.nextPageNum = data.pageNum + 1
                    // Only next decides here. A page with no rows but next true still lets
                    // load-more ask again.
                    if (data.next) selectFansAdapter.loadMoreComplete() else selectFansAdapter.loadMoreEnd(true)
                }
                Status.ERROR -> showToast(it.message)
            }
        })
    }

    override fun onLoadMoreRequested() {
        viewModel.startFetchFansOfPage.value = viewModel.nextPageNum
    }

    /**
     * Row clicks go through the adapter listener, and no view in this fragment registers this
     * method.
     */
    override fun onClick(v: View?) {
    }
}
