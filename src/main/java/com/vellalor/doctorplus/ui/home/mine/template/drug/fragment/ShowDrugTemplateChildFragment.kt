/*
 * Shows a paged list of drug templates of one of two kinds, chosen by the boolean argument, and
 * lets the user delete entries or add drugs picked on a search screen. initView reads the flag,
 * builds the adapter and sets fetchDrugTemplateRequest to page "1". The view model's
 * fetchDrugTemplateResponse then delivers pages, which the observer either uses to replace the
 * list (page 1) or appends. Delete and add both show a loading indicator and set a LiveData on the
 * view model. Their response observers dismiss the indicator and reload page 1. Every request
 * carries a "1" or "0" type flag taken from isChinese, so isChinese must be read before the first
 * request is made.
 */
package com.vellalor.doctorplus.ui.home.mine.template.drug.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseFragment
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.home.mine.template.drug.fragment.adapter.ShowDrugTemplateAdapter
import com.vellalor.doctorplus.ui.home.mine.template.drug.fragment.bean.AddDrugTemplateRequestBean
import com.vellalor.doctorplus.ui.prescription.data.ChineseMedicine
import com.vellalor.doctorplus.ui.prescription.data.WesternMedicine
import com.vellalor.doctorplus.ui.prescription.makeprescription.searchchinesemedicine.SearchChineseMedicineActivity
import com.vellalor.doctorplus.ui.prescription.makeprescription.searchwesternmedicine.SearchWesternMedicineActivity
import com.vellalor.doctorplus.ui.template.drug.bean.DrugTemplateBean
import com.vellalor.doctorplus.ui.template.drug.bean.DrugTemplateRequset
import com.vellalor.doctorplus.widget.DividerLine
import com.vellalor.doctorplus.widget.YesOrNoDialog
import kotlinx.android.synthetic.main.fragment_show_drug_template_child.*

class ShowDrugTemplateChildFragment :
    BaseFragment<ShowDrugTemplateChildViewModel>(), BaseQuickAdapter.RequestLoadMoreListener {

    // onNewInstance keeps the flag in the fragment's arguments, which Android restores when the
    // fragment is recreated, so initView can read it again.
    companion object {
        private const val KEY_IS_CHINESE = "KEY_IS_CHINESE"

        fun onNewInstance(isChinese: Boolean): ShowDrugTemplateChildFragment {
            val fragment = ShowDrugTemplateChildFragment()
            val bundle = Bundle()
            bundle.putBoolean(KEY_IS_CHINESE, isChinese)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Assigned in initView; the observers in subscribeUi use it, so it must be set before any
    // fetch response arrives.
    private lateinit var showDrugTemplateAdapter: ShowDrugTemplateAdapter

    // Stays false if no argument is present. It selects the adapter mode, the search screen and
    // the "1"/"0" flag sent in every request.
    private var isChinese = false

    // These only tell the two search screens' results apart in onActivityResult.
    private val addChineseDrugRequestCode = 0x1421
    private val addWestDrugRequestCode = 0x1422

    override fun subscribeUi(viewModel: ShowDrugTemplateChildViewModel) {
        viewModel.fetchDrugTemplateResponse.observe(this, Observer {
            it?.let { resource ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        resource.data?.let { data ->
                            if (data.pageNum == 1) {
                                layout_empty.visibility =
                                    if (data.list.isEmpty()) View.VISIBLE else View.GONE
                                showDrugTemplateAdapter.setNewData(data.list)
                            } else {
                                showDrugTemplateAdapter.addData(data.list)
                            }
                            // For example, if page 2 arrives, nextPageNum becomes 3, which
                            // onLoadMoreRequested sends next.
                            viewModel.nextPageNum = data.pageNum + 1
                            // The end is signalled after setNewData, which reopens load-more; after
                            // loadMoreEnd(true) the completion changes nothing.
                            showDrugTemplateAdapter.loadMoreEnd(!data.next || data.list.isEmpty())
                            showDrugTemplateAdapter.loadMoreComplete()
                        }
                    }
                    Status.ERROR -> {
                        // Stopping the load-more state on error lets a later scroll to the end
                        // request the same page again, because nextPageNum was not advanced.
                        showDrugTemplateAdapter.loadMoreComplete()
                        showToast(resource.message)
                    }
                    else -> {
                        //do nothing
                    }
                }
            }
        })

        viewModel.postDeleteDrugResponse.observe(this, Observer {
            it?.let { resource ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        dismissPostLoading()
                        // The row is not removed locally; the list is reloaded from page 1, and
                        // the page-1 branch above replaces the adapter data and updates the empty
                        // view.
                        viewModel.fetchDrugTemplateRequest.value = DrugTemplateRequset(
                            if (isChinese) "1" else "0",
                            "1"
                        )
                    }
                    Status.ERROR -> {
                        dismissPostLoading()
                        showToast(resource.message)
                    }
                    else -> {
                        //do nothing
                    }
                }
            }
        })

        viewModel.postAddDrugResponse.observe(this, Observer {
            it?.let { resource ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        dismissPostLoading()
                        // The same page-1 reload runs after an add, so the new template appears as
                        // the fetch returns it.
                        viewModel.fetchDrugTemplateRequest.value = DrugTemplateRequset(
                            if (isChinese) "1" else "0",
                            "1"
                        )
                    }
                    Status.ERROR -> {
                        dismissPostLoading()
                        showToast(resource.message)
                    }
                    else -> {
                        //do nothing
                    }
                }
            }
        })

    }

    override fun initView() {
        arguments?.let {
            isChinese = it.getBoolean(KEY_IS_CHINESE)
        }
        drug_recyclerview.layoutManager = LinearLayoutManager(activity)
        drug_recyclerview.addItemDecoration(DividerLine())
        showDrugTemplateAdapter = ShowDrugTemplateAdapter(isChinese, null)
        showDrugTemplateAdapter.setOnItemChildClickListener { adapter, view1, position ->
            if (view1.id == R.id.delete) {
                // This cast requires every adapter item to be a DrugTemplateBean.
                val bean = adapter.getItem(position) as DrugTemplateBean
                // With no attached activity there is no fragment manager to show the dialog, so
                // the tap is ignored.
                activity?.let {
                    val yesOrNoDialog = YesOrNoDialog.onNewInstance("你确定要移除“${bean.name}”吗？")
                    yesOrNoDialog.setYesOrNoDialogClickListener(object :
                        YesOrNoDialog.YesOrNoDialogClickListener {

                        override fun onYesOrNoDialogPositive() {
                            showPostLoading()
                            // The template code is posted to the view model; the loading indicator
                            // is dismissed by the delete response observer.
                            viewModel.postDeleteDrugCode.value = bean.code
                        }

                        override fun onYesOrNoDialogNegative() {
                            //do nothing
                        }
                    })
                    yesOrNoDialog.show(it.supportFragmentManager, "YesOrNoDialog")
                }
            }
        }
        // The adapter calls onLoadMoreRequested when the list scrolls to its end.
        showDrugTemplateAdapter.setOnLoadMoreListener(
            this,
            drug_recyclerview
        )
        drug_recyclerview.adapter = showDrugTemplateAdapter
        // The fragment itself is the click listener; onClick dispatches by view id.
        to_add_drug_template.setOnClickListener(this)
        // This is the first load; it always starts at page "1", whatever nextPageNum holds.
        viewModel.fetchDrugTemplateRequest.value = DrugTemplateRequset(
            if (isChinese) "1" else "0",
            "1"
        )
    }

    // Requests the page after the last successful one; nextPageNum is only advanced by the fetch
    // observer.
    override fun onLoadMoreRequested() {
        viewModel.fetchDrugTemplateRequest.value = DrugTemplateRequset(
            if (isChinese) "1" else "0",
            viewModel.nextPageNum.toString()
        )
    }

    // Both branches act only on RESULT_OK with non-null data, so a cancelled search changes
    // nothing. Each screen returns its drug under a different extra key.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == addChineseDrugRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val chineseDrug =
                    data.getParcelableExtra<ChineseMedicine>("KEY_RESUEST_DRUG_DATA")
                showPostLoading()
                // A Chinese drug is added by its goodsId with "1", and a western drug by its item
                // with "0", matching the type flag used when fetching.
                viewModel.addDrugTemplateRequest.value =
                    AddDrugTemplateRequestBean(chineseDrug.goodsId, "1")
            }
        } else if (requestCode == addWestDrugRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val westDrug =
                    data.getParcelableExtra<WesternMedicine>("KEY_RESULT_MEDICINE_DATA")
                showPostLoading()
                viewModel.addDrugTemplateRequest.value =
                    AddDrugTemplateRequestBean(westDrug.item, "0")
            }
        }
    }

    // Only the add button is handled. It opens the search screen for the current kind and waits
    // for the picked drug in onActivityResult.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.to_add_drug_template -> {
                if (isChinese) {
                    startActivityForResult(
                        Intent(activity, SearchChineseMedicineActivity::class.java),
                        addChineseDrugRequestCode
                    )
                } else {
                    val intent = Intent(activity, SearchWesternMedicineActivity::class.java)
                    // Only the western search screen gets KEY_SKIP_USAGE set to true.
                    intent.putExtra(
                        "KEY_SKIP_USAGE",
                        true
                    )
                    startActivityForResult(intent, addWestDrugRequestCode)
                }
            }
        }
    }

    override fun getContentViewId() = R.layout.fragment_show_drug_template_child

    override fun isShareViewModel() = false
}
