/*
 * Lists a patient's past prescriptions one page at a time. initView copies the extras into the
 * view model and sets fetchPatientRxHistoryPageNum to 1. Writing that page number is what requests
 * a page. Each answer arrives through fetchPatientRxHistoryResponse, whose observer stores the
 * next page number. onLoadMoreRequested writes that number back, which requests the following
 * page. A tap on a row either opens its detail or returns it to the caller.
 */
package com.vellalor.doctorplus.ui.chatinquiry.rxhistory

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.chatinquiry.rxhistory.adapter.RxHistoryAdapter
import com.vellalor.doctorplus.ui.chatinquiry.rxhistory.bean.PatientRxHistoryBean
import com.vellalor.doctorplus.ui.prescription.myprescription.PrescriptionDetailActivity
import kotlinx.android.synthetic.main.activity_rx_history.*

/**
 * A patient's past prescriptions (历史处方), page by page, for the patient under
 * [KEY_PATIENT_ID] (and the consultation under [KEY_CONSULTATION_ID], if any). [KEY_SHOW_RECREATE]
 * tells which prescriptions can be written again: 0 (or none) only shows them, 1 western ones,
 * 2 Chinese ones, 3 all. Choosing "再开一方" returns the prescription: its id under
 * [KEY_RESULT_PRESCRIPTION_ID] and the bean under [KEY_RESULT_PRESCRIPTION_BEAN].
 */
class RxHistoryActivity : BaseActivity<RxHistoryViewModel>(), BaseQuickAdapter.RequestLoadMoreListener {

    // These are extra and result keys shared with the screens that start this one and read its
    // result.
    companion object {
        const val KEY_PATIENT_ID = "KEY_PATIENT_ID"
        const val KEY_CONSULTATION_ID = "KEY_CONSULTATION_ID"
        const val KEY_SHOW_RECREATE = "KEY_SHOW_RECREATE"
        const val KEY_RESULT_PRESCRIPTION_ID = "KEY_RESULT_PRESCRIPTION_ID"
        const val KEY_RESULT_PRESCRIPTION_BEAN = "KEY_RESULT_PRESCRIPTION_BEAN"
    }

    private lateinit var rxHistoryAdapter: RxHistoryAdapter

    override fun getContentViewId(): Int = R.layout.activity_rx_history

    override fun initView() {
        // A missing extra reads as 0L, and a missing recreate type reads as 0, which only shows
        // the prescriptions.
        mViewModel.patientId = intent.getLongExtra(KEY_PATIENT_ID, 0L)
        mViewModel.consultationId = intent.getLongExtra(KEY_CONSULTATION_ID, 0L)
        mViewModel.recreateType = intent.getIntExtra(KEY_SHOW_RECREATE, 0)

        rx_history_recyclerview.layoutManager = LinearLayoutManager(this)
        // The adapter is told only whether recreateType is non-zero, not which of 1, 2 or 3 it is.
        rxHistoryAdapter = RxHistoryAdapter(mViewModel.recreateType != 0, mutableListOf())
        // The listener is tied to the recycler view, and the adapter calls onLoadMoreRequested as
        // the list nears its end.
        rxHistoryAdapter.setOnLoadMoreListener(this, rx_history_recyclerview)
        rxHistoryAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = adapter.getItem(position) as? PatientRxHistoryBean ?: return@setOnItemChildClickListener
            when (view.id) {
                R.id.to_check_detail -> {
                    val intent = Intent(this, PrescriptionDetailActivity::class.java)
                    intent.putExtra(PrescriptionDetailActivity.KEY_PRESCRIPTION_ID, bean.id)
                    startActivity(intent)
                }
                R.id.recreate_order -> {
                    val data = Intent()
                    data.putExtra(KEY_RESULT_PRESCRIPTION_ID, bean.id)
                    // The whole bean goes in the result, so it must be Parcelable or Serializable
                    // for this putExtra to compile.
                    data.putExtra(KEY_RESULT_PRESCRIPTION_BEAN, bean)
                    // The result is set before finish so that the caller gets RESULT_OK with this
                    // data.
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }
        }
        rx_history_recyclerview.adapter = rxHistoryAdapter
        back.setOnClickListener(this)
        // Page 1 is also what tells the observer to replace the list rather than append to it.
        mViewModel.fetchPatientRxHistoryPageNum.value = 1L
    }

    override fun subscribeUi(viewModel: RxHistoryViewModel) {
        viewModel.fetchPatientRxHistoryResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    it.data?.let { data ->
                        if (data.pageNum == 1L) rxHistoryAdapter.setNewData(data.list)
                        else rxHistoryAdapter.addData(data.list)
                        // The empty view follows the whole list, so an empty later page keeps the
                        // earlier rows showing.
                        empty_view.visibility = if (rxHistoryAdapter.data.isEmpty()) View.VISIBLE else View.GONE
                        // The next page counts from the page the server returned. For example,
                        // pageNum 3 gives 4.
                        viewModel.nextPageNum = data.pageNum + 1
                        // When data.next is false, loadMoreEnd(true) stops further load-more
                        // requests and hides the end footer.
                        if (data.next) rxHistoryAdapter.loadMoreComplete() else rxHistoryAdapter.loadMoreEnd(true)
                    }
                }
                Status.ERROR -> {
                    // An error leaves nextPageNum unchanged, so the next load-more asks for the
                    // same page again.
                    rxHistoryAdapter.loadMoreComplete()
                    showToast(it.message)
                }
                else -> {
                }
            }
        })
    }

    // This requests the page the last success stored. Before the first success it is whatever the
    // view model starts with.
    override fun onLoadMoreRequested() {
        mViewModel.fetchPatientRxHistoryPageNum.value = mViewModel.nextPageNum
    }

    // Only the back button is handled, and it finishes without setting a result.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> finish()
        }
    }
}
