/*
 * Shows the doctor's drug templates as a paged list and turns a tapped template into a
 * prescription medicine for the host activity's caller. The arguments fix the type, store number
 * and order source. Each page request repeats them and only the page changes, while nextPageNum in
 * the view model carries the page after the last one received. A Chinese pick finishes the
 * activity at once. A western pick goes through pickWesternDrug, and the answer comes back via
 * onActivityResult to passOnWesternDrug, which SpecialTemplateFragment reuses too.
 */
package com.vellalor.doctorplus.ui.template.drug

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseFragment
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.prescription.data.ChineseMedicine
import com.vellalor.doctorplus.ui.prescription.data.WesternMedicine
import com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine.AddWesternMedicineActivity
import com.vellalor.doctorplus.ui.template.TemplateActivity
import com.vellalor.doctorplus.ui.template.drug.adapter.DrugTemplateAdapter
import com.vellalor.doctorplus.ui.template.drug.bean.DrugTemplateBean
import com.vellalor.doctorplus.ui.template.drug.bean.DrugTemplateRequset
import com.vellalor.doctorplus.widget.DividerLine
import kotlinx.android.synthetic.main.fragment_drug_template.*

/**
 * The "常用药物" tab of [TemplateActivity]: the doctor's own drug templates, page by page, with the
 * chosen store's stock for western ones. A Chinese drug goes straight back to the prescribing
 * screen under [TemplateActivity.KEY_RESULT_CHINESE_DRUG]; a western drug in stock first gets its
 * usage in [AddWesternMedicineActivity], which answers under "KEY_RESULT_MEDICINE_DATA", and is
 * then passed back as it came.
 */
class DrugTemplateFragment : BaseFragment<DrugTemplateViewModel>(), BaseQuickAdapter.RequestLoadMoreListener {

    // Argument keys private to this fragment; onNewInstance is the only place that writes them.
    companion object {
        private const val KEY_IS_CHINESE = "KEY_IS_CHINESE"
        private const val KEY_STORE_NO = "KEY_STORE_NO"
        private const val KEY_ORDERSOURCE = "KEY_ORDERSOURCE"

        /**
         * orderSource may be null. It is passed unchanged into every page request and on to
         * AddWesternMedicineActivity.
         */
        fun onNewInstance(isChinese: Boolean, storeNo: String, orderSource: String?) =
            DrugTemplateFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(KEY_IS_CHINESE, isChinese)
                    putString(KEY_STORE_NO, storeNo)
                    putString(KEY_ORDERSOURCE, orderSource)
                }
            }
    }

    // These are filled from the arguments in initView and keep their defaults when there are no
    // arguments.
    private var isChinese = false
    private var storeNo: String? = null
    private var orderSource: String? = null
    private lateinit var drugTemplateAdapter: DrugTemplateAdapter

    override fun getContentViewId(): Int = R.layout.fragment_drug_template

    override fun initView() {
        arguments?.let {
            isChinese = it.getBoolean(KEY_IS_CHINESE)
            storeNo = it.getString(KEY_STORE_NO)
            orderSource = it.getString(KEY_ORDERSOURCE)
        }
        drug_recyclerview.layoutManager = LinearLayoutManager(mContext)
        drug_recyclerview.addItemDecoration(DividerLine())
        // The adapter is told the type when it is created; its list stays empty until the first
        // page arrives.
        drugTemplateAdapter = DrugTemplateAdapter(isChinese, mutableListOf())
        drugTemplateAdapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.getItem(position) as DrugTemplateBean
            if (isChinese) {
                val intent = Intent()
                // Chinese drugs skip the stock check and the usage step: the template becomes a
                // ChineseMedicine, and the activity finishes with it.
                intent.putExtra(TemplateActivity.KEY_RESULT_CHINESE_DRUG, ChineseMedicine(bean.code, bean.name, bean.specification, bean.unit, 0, null, bean.mom))
                activity?.setResult(Activity.RESULT_OK, intent)
                activity?.finish()
            } else {
                // A western drug needs its usage first. A template with zero stock does nothing on
                // tap.
                pickWesternDrug(this, bean, storeNo, orderSource)
            }
        }
        drugTemplateAdapter.setOnLoadMoreListener(this, drug_recyclerview)
        drug_recyclerview.adapter = drugTemplateAdapter
        // The first argument is "1" for Chinese and "0" for western; the second is the page, "1"
        // here.
        viewModel.fetchDrugTemplateRequest.value = DrugTemplateRequset(if (isChinese) "1" else "0", "1", orderSource, storeNo)
    }

    override fun subscribeUi(viewModel: DrugTemplateViewModel) {
        // Observed with viewLifecycleOwner, so updates stop once the fragment's view is destroyed.
        viewModel.fetchDrugTemplateResponse.observe(viewLifecycleOwner, Observer {
            when (it?.status) {
                // Page 1 replaces the list and later pages append to it. For example, after page 2
                // arrives, nextPageNum is 3.
                Status.SUCCESS -> {
                    it.data?.let { data ->
                        if (data.pageNum == 1) drugTemplateAdapter.setNewData(data.list) else drugTemplateAdapter.addData(data.list)
                        viewModel.nextPageNum = data.pageNum + 1
                        // When next is false the footer ends, and true passed to loadMoreEnd hides
                        // the end view.
                        if (data.next) drugTemplateAdapter.loadMoreComplete() else drugTemplateAdapter.loadMoreEnd(true)
                    }
                }
                Status.ERROR -> {
                    // loadMoreComplete clears the loading footer. nextPageNum is untouched, so the
                    // next load-more asks for the same page again.
                    drugTemplateAdapter.loadMoreComplete()
                    showToast(it.message)
                }
                else -> {
                }
            }
        })
    }

    override fun onLoadMoreRequested() {
        // Same type, order source and store as the first request, with only the page moved to
        // nextPageNum.
        viewModel.fetchDrugTemplateRequest.value =
            DrugTemplateRequset(if (isChinese) "1" else "0", viewModel.nextPageNum.toString(), orderSource, storeNo)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the western usage request is acted on; any other result does nothing here.
        passOnWesternDrug(this, requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
    }
}

/** The request code of a template's western drug sent to [AddWesternMedicineActivity]. */
internal const val ADD_WESTERN_USAGE_REQUEST_CODE = 0x1231

/**
 * A western drug template chosen in [fragment], when the store has it in stock, goes to
 * [AddWesternMedicineActivity] for its usage, as the western search sends its medicines.
 */
internal fun pickWesternDrug(fragment: Fragment, bean: DrugTemplateBean, storeNo: String?, orderSource: String?) {
    // Zero stock returns without any message, so the tap has no visible effect.
    if (bean.goodStock == 0L) return
    // The argument order must match WesternMedicine's constructor. Every value comes from the
    // template except the fixed 1.
    val medicine = WesternMedicine(bean.factory, 1, bean.goodStock, bean.code, bean.mom, bean.name, bean.specification,
        bean.otcFlag, bean.o2oLimit, bean.usage)
    val intent = Intent(fragment.activity, AddWesternMedicineActivity::class.java)
    intent.putExtra(AddWesternMedicineActivity.KEY_MEDICINE_DATA, medicine)
    intent.putExtra(AddWesternMedicineActivity.KEY_STORE_NO, storeNo)
    intent.putExtra(AddWesternMedicineActivity.KEY_ORDERSOURCE, orderSource)
    // Started from the fragment rather than the activity, so the result returns to this fragment's
    // onActivityResult, where passOnWesternDrug handles it.
    fragment.startActivityForResult(intent, ADD_WESTERN_USAGE_REQUEST_CODE)
}

/** The western drug with its usage goes back to the template screen's caller as it came. */
internal fun passOnWesternDrug(fragment: Fragment, requestCode: Int, resultCode: Int, data: Intent?) {
    // All three must hold. A cancelled usage screen or a null intent leaves the template screen
    // open.
    if (requestCode == ADD_WESTERN_USAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
        // The intent from AddWesternMedicineActivity is reused unchanged as the result, so the
        // caller reads the same extras it set.
        fragment.activity?.setResult(Activity.RESULT_OK, data)
        fragment.activity?.finish()
    }
}
