/*
 * Shows a paged list that the view model fills. initView sets up the adapter and asks for page 1
 * with an empty query, each edit of the search box asks for page 1 again, and the adapter's
 * load-more callback asks for whatever nextPageNum holds. Every request goes through
 * startGetPrescriptionList, and every answer comes back through prescriptionListResponse. There
 * the activity writes nextPageNum and tells the adapter whether more pages exist. nextPageNum is
 * the value both sides share, so a search resets it to 1 before asking.
 */
package com.vellalor.doctorplus.ui.prescription.myprescription

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.prescription.adapter.PrescriptionListAdapter
import com.vellalor.doctorplus.ui.prescription.data.Prescription
import com.vellalor.doctorplus.util.ViewHelpers
import com.vellalor.doctorplus.widget.DividerLine
import kotlinx.android.synthetic.main.activity_prescription_list.*

/**
 * 我的处方: the doctor's prescriptions, newest first, a page at a time, searched by patient name,
 * phone or diagnosis; a row opens PrescriptionDetailActivity.
 */
class PrescriptionListActivity : BaseActivity<PrescriptionViewModel>(), BaseQuickAdapter.RequestLoadMoreListener {

    private lateinit var prescriptionListAdapter: PrescriptionListAdapter

    override fun getContentViewId(): Int = R.layout.activity_prescription_list

    // The loading view shown in initView is dismissed here on success or on error; other statuses
    // leave the screen as it is.
    override fun subscribeUi(viewModel: PrescriptionViewModel) {
        viewModel.prescriptionListResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    dismissLoading()
                    it.data?.let { data ->
                        if (data.pageNum == 1L) {
                            // Page 1 (a new search) replaces the list.
                            layout_empty.visibility = if (data.prescription.isEmpty()) View.VISIBLE else View.GONE
                            // A mutable copy is handed over because the adapter keeps this list
                            // and later pages are appended to it through addData.
                            prescriptionListAdapter.setNewData(data.prescription.toMutableList())
                        } else {
                            prescriptionListAdapter.addData(data.prescription)
                        }
                        // Example: a response for page 3 makes the next load-more ask for page 4,
                        // until a search puts it back to 1.
                        mViewModel.nextPageNum = data.pageNum + 1
                        // After the rows are in, since new data reopens loading more.
                        if (data.next && data.prescription.isNotEmpty()) prescriptionListAdapter.loadMoreComplete()
                        else prescriptionListAdapter.loadMoreEnd(true)
                    }
                }
                Status.ERROR -> {
                    dismissLoading()
                    showToast(it.message)
                }
                else -> {
                }
            }
        })
    }

    override fun initView() {
        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.addItemDecoration(DividerLine())
        prescriptionListAdapter = PrescriptionListAdapter(mutableListOf())
        // The item at the tapped position is cast to Prescription, and only its id goes to the
        // detail screen.
        prescriptionListAdapter.setOnItemClickListener { adapter, _, position ->
            val prescription = adapter.getItem(position) as Prescription
            val intent = Intent(this, PrescriptionDetailActivity::class.java)
            intent.putExtra(PrescriptionDetailActivity.KEY_PRESCRIPTION_ID, prescription.id)
            startActivity(intent)
        }
        // The adapter calls onLoadMoreRequested when the list reaches its end, until loadMoreEnd
        // is called.
        prescriptionListAdapter.setOnLoadMoreListener(this, recyclerview)
        recyclerview.adapter = prescriptionListAdapter

        search_keyword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                search(s.toString().trim())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        back.setOnClickListener(this)

        showfetchLoading()
        // An empty query asks for page 1 of all prescriptions; the loading view shown just before
        // is dismissed by the observer in subscribeUi.
        search("")
    }

    /** Asks for page 1 of the prescriptions that match [query]. */
    private fun search(query: String) {
        mViewModel.appStrQuery = query
        mViewModel.nextPageNum = 1
        // This is set last, after the query and the page, so whatever reacts to it sees both.
        mViewModel.startGetPrescriptionList.value = true
    }

    override fun onLoadMoreRequested() {
        // Only the flag is set here. The query and nextPageNum keep the values from the last
        // search and response, so the same search goes on one page further.
        mViewModel.startGetPrescriptionList.value = true
    }

    // Each touch-down first goes to ViewHelpers.hideKeyboard with the focused view, and is then
    // always passed on to the normal dispatch.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            ViewHelpers.hideKeyboard(ev, currentFocus, this)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> finish()
        }
    }
}
