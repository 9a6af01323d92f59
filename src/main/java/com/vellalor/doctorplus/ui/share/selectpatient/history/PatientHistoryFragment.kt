/*
 * The other tab of the patient picker, built like the fans tab but searchable. Page requests are
 * posted to fetchMyPatientPagenum: nextPageNum at start and on load-more, and 1 whenever the
 * search text changes, after searchKewword has been set. Each answer through myPatientResponse
 * replaces the rows for page 1 or appends them otherwise. It then sets nextPageNum to the page
 * after it and tells the adapter whether more pages are left. The chosen MyPatientBean becomes the
 * host activity's result.
 */
package com.vellalor.doctorplus.ui.share.selectpatient.history

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseFragment
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.home.history.bean.MyPatientBean
import com.vellalor.doctorplus.ui.share.selectpatient.SelectPatientActivity
import com.vellalor.doctorplus.ui.share.selectpatient.history.adapter.SelectPatientHistoryAdapter
import com.vellalor.doctorplus.widget.DividerLine

/**
 * 选择患者：过往就诊人页. Lists the doctor's past patients page by page, narrowed by the search
 * box; "选择" hands the patient back to the caller of SelectPatientActivity under
 * KEY_RESULT_PATIENT.
 */
class PatientHistoryFragment : BaseFragment<PatientHistoryViewModel>(), BaseQuickAdapter.RequestLoadMoreListener {

    private lateinit var selectPatientHistoryAdapter: SelectPatientHistoryAdapter

    companion object {
        fun onNewInstance() = PatientHistoryFragment()
    }

    override fun getContentViewId() = R.layout.fragment_patient_history

    override fun initView() {
        val recyclerview = requireView().findViewById<RecyclerView>(R.id.recyclerview)
        recyclerview.layoutManager = LinearLayoutManager(activity)
        recyclerview.addItemDecoration(DividerLine())
        selectPatientHistoryAdapter = SelectPatientHistoryAdapter(arrayListOf())
        selectPatientHistoryAdapter.setOnLoadMoreListener(this, recyclerview)
        // Only the child with id select picks the row. The result is set on the host activity, so
        // SelectPatientActivity closes with the patient as a MyPatientBean.
        selectPatientHistoryAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.select) {
                val intent = Intent()
                intent.putExtra(SelectPatientActivity.KEY_RESULT_PATIENT, adapter.getItem(position) as MyPatientBean)
                activity?.setResult(Activity.RESULT_OK, intent)
                activity?.finish()
            }
        }
        recyclerview.adapter = selectPatientHistoryAdapter

        // A new keyword reloads the list from the first page.
        requireView().findViewById<EditText>(R.id.search_keyword).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Blank or spaces-only text becomes null: "  " gives null and " ab " gives "ab".
                // The keyword is set before the page so the request sees it.
                viewModel.searchKewword = s?.toString()?.trim()?.takeIf { it.isNotEmpty() }
                // Every edit, even of one letter, posts page 1, and the answer replaces the rows
                // through the page-1 branch.
                viewModel.fetchMyPatientPagenum.value = 1L
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // No keyword is set before this, so the first request carries whatever searchKewword the
        // view model already holds.
        viewModel.fetchMyPatientPagenum.value = viewModel.nextPageNum
    }

    override fun subscribeUi(viewModel: PatientHistoryViewModel) {
        viewModel.myPatientResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> it.data?.let { data ->
                    if (data.pageNum == 1L) {
                        requireView().findViewById<View>(R.id.empty_tip).visibility = if (data.list.isEmpty()) View.VISIBLE else View.GONE
                        selectPatientHistoryAdapter.setNewData(data.list)
                    } else {
                        selectPatientHistoryAdapter.addData(data.list)
                    }
                    // nextPageNum is set before the adapter is told it may load more, so the next
                    // onLoadMoreRequested asks for the page after this one.
                    viewModel.nextPageNum = data.pageNum + 1
                    if (data.next) selectPatientHistoryAdapter.loadMoreComplete() else selectPatientHistoryAdapter.loadMoreEnd(true)
                }
                Status.ERROR -> showToast(it.message)
            }
        })
    }

    override fun onLoadMoreRequested() {
        viewModel.fetchMyPatientPagenum.value = viewModel.nextPageNum
    }

    override fun onClick(v: View?) {
    }
}
