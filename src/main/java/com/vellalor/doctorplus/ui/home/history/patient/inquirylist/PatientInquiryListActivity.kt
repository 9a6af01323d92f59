/*
 * Pages through one patient's consultation records. initView stores the patient id on the view
 * model and then asks for page 1. The adapter's load-more asks for nextPageNum. Each response
 * replaces the list (page 1) or appends to it, sets the next page, and ends loading when next is
 * false.
 */
package com.vellalor.doctorplus.ui.home.history.patient.inquirylist

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.home.history.patient.inquirylist.adapter.PatientInquiryListAdapter
import com.vellalor.doctorplus.widget.DividerLine
import kotlinx.android.synthetic.main.activity_patient_inquiry_list.*

/**
 * One patient's consultations with the doctor (问诊记录), page by page; started from the
 * patient's details with the patient's id under [KEY_PATIENT_ID].
 */
class PatientInquiryListActivity : BaseActivity<PatientInquiryListViewModel>(), BaseQuickAdapter.RequestLoadMoreListener {

    companion object {
        const val KEY_PATIENT_ID = "KEY_PATIENT_ID"
    }

    private lateinit var patientInquiryListAdapter: PatientInquiryListAdapter

    override fun getContentViewId(): Int = R.layout.activity_patient_inquiry_list

    override fun initView() {
        // A missing extra gives 0. The id is set before the page-1 trigger below, so it is already
        // in place when the fetch starts.
        mViewModel.patientId = intent.getLongExtra(KEY_PATIENT_ID, 0L)
        inquiry_recyclerview.layoutManager = LinearLayoutManager(this)
        inquiry_recyclerview.addItemDecoration(DividerLine())
        patientInquiryListAdapter = PatientInquiryListAdapter(mutableListOf())
        patientInquiryListAdapter.setOnLoadMoreListener(this, inquiry_recyclerview)
        inquiry_recyclerview.adapter = patientInquiryListAdapter
        back.setOnClickListener(this)
        mViewModel.fetchPatientConsultationPageNum.value = 1L
    }

    override fun subscribeUi(viewModel: PatientInquiryListViewModel) {
        // Observed with the activity as the owner, so updates stop once the activity is destroyed.
        viewModel.fetchPatientConsultationResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    it.data?.let { data ->
                        if (data.pageNum == 1L) patientInquiryListAdapter.setNewData(data.list)
                        else patientInquiryListAdapter.addData(data.list)
                        // For example, when page 1 arrives nextPageNum becomes 2.
                        viewModel.nextPageNum = data.pageNum + 1
                        // loadMoreEnd(true) hides the footer when there is nothing more to load.
                        if (data.next) patientInquiryListAdapter.loadMoreComplete() else patientInquiryListAdapter.loadMoreEnd(true)
                    }
                }
                Status.ERROR -> {
                    // On failure nextPageNum stays as it was, so the next load-more retries the
                    // same page.
                    patientInquiryListAdapter.loadMoreComplete()
                    showToast(it.message)
                }
                else -> {
                }
            }
        })
    }

    override fun onLoadMoreRequested() {
        mViewModel.fetchPatientConsultationPageNum.value = mViewModel.nextPageNum
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Back only closes this screen.
            R.id.back -> finish()
        }
    }
}
