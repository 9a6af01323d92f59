/*
 * Lists one store's special drugs in pages of PAGE_SIZE and hands a tapped drug to the same
 * western pick flow as DrugTemplateFragment. initView reads the store number, reuses the drug
 * template layout and adapter in western mode, and posts page "1". Each successful page replaces
 * or extends the list and stores the next page number in the view model, which onLoadMoreRequested
 * posts. A tapped drug goes through pickWesternDrug with no order source, and passOnWesternDrug
 * passes on the answer from AddWesternMedicineActivity.
 */
package com.vellalor.doctorplus.ui.template.special

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseFragment
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.template.drug.adapter.DrugTemplateAdapter
import com.vellalor.doctorplus.ui.template.drug.bean.DrugTemplateBean
import com.vellalor.doctorplus.ui.template.drug.passOnWesternDrug
import com.vellalor.doctorplus.ui.template.drug.pickWesternDrug
import com.vellalor.doctorplus.ui.template.special.bean.SpecialTemplateRequestBean
import com.vellalor.doctorplus.widget.DividerLine
import kotlinx.android.synthetic.main.fragment_drug_template.*

/**
 * The "特殊药物" tab of the western template screen: the special drugs with the store's stock,
 * page by page. A drug in stock is chosen like a western drug template: its usage is set in
 * AddWesternMedicineActivity and it goes back to the prescribing screen.
 */
class SpecialTemplateFragment : BaseFragment<SpecialTemplateViewModel>(), BaseQuickAdapter.RequestLoadMoreListener {

    companion object {
        private const val KEY_STORE_NO = "KEY_STORE_NO"
        /**
         * Page size sent with every request, as a string like the page number.
         */
        private const val PAGE_SIZE = "20"

        /**
         * Only the store number is taken; this tab has no Chinese or order-source option.
         */
        fun onNewInstance(storeNo: String) = SpecialTemplateFragment().apply {
            arguments = Bundle().apply { putString(KEY_STORE_NO, storeNo) }
        }
    }

    // Empty when no argument was given, and it is still sent in every request.
    private var storeNo = ""
    private lateinit var drugTemplateAdapter: DrugTemplateAdapter

    override fun getContentViewId(): Int = R.layout.fragment_drug_template

    override fun initView() {
        storeNo = arguments?.getString(KEY_STORE_NO) ?: ""
        drug_recyclerview.layoutManager = LinearLayoutManager(mContext)
        drug_recyclerview.addItemDecoration(DividerLine())
        // false puts the shared adapter in western mode.
        drugTemplateAdapter = DrugTemplateAdapter(false, mutableListOf())
        // Rows are DrugTemplateBean, as in the drug templates, so a drug with zero stock does
        // nothing on tap. The order source is passed as null.
        drugTemplateAdapter.setOnItemClickListener { adapter, _, position ->
            pickWesternDrug(this, adapter.getItem(position) as DrugTemplateBean, storeNo, null)
        }
        drugTemplateAdapter.setOnLoadMoreListener(this, drug_recyclerview)
        drug_recyclerview.adapter = drugTemplateAdapter
        // The first page; the request takes the page, size and store in that order.
        viewModel.fetchSpecialTemplateRequest.value = SpecialTemplateRequestBean("1", PAGE_SIZE, storeNo)
    }

    override fun subscribeUi(viewModel: SpecialTemplateViewModel) {
        // Observed with viewLifecycleOwner, so updates stop once the fragment's view is destroyed.
        viewModel.fetchSpecialTemplateResponse.observe(viewLifecycleOwner, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    // For example, page 1 with next true replaces the list, sets nextPageNum to 2
                    // and leaves the footer ready. Page 3 with next false appends its rows and
                    // ends the footer with it hidden.
                    it.data?.let { data ->
                        if (data.pageNum == 1) drugTemplateAdapter.setNewData(data.list) else drugTemplateAdapter.addData(data.list)
                        viewModel.nextPageNum = data.pageNum + 1
                        if (data.next) drugTemplateAdapter.loadMoreComplete() else drugTemplateAdapter.loadMoreEnd(true)
                    }
                }
                Status.ERROR -> {
                    // The footer is cleared while nextPageNum keeps its value, so the next scroll
                    // retries the same page.
                    drugTemplateAdapter.loadMoreComplete()
                    showToast(it.message)
                }
                else -> {
                }
            }
        })
    }

    override fun onLoadMoreRequested() {
        viewModel.fetchSpecialTemplateRequest.value = SpecialTemplateRequestBean(viewModel.nextPageNum.toString(), PAGE_SIZE, storeNo)
    }

    // pickWesternDrug starts the usage screen from this fragment, so its result arrives here and
    // must be passed on.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        passOnWesternDrug(this, requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
    }
}
