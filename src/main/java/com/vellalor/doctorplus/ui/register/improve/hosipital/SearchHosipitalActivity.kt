/*
 * Lets the doctor pick a hospital from a paged search and returns it as the activity result.
 * Requests go out as FetchHosipitalsRequestBean values posted to fetchHosipitalsRequest, carrying
 * the page number as a string and the name searched for. Answers come back through
 * fetchHosipitalsResponse, which replaces or extends the list and stores nextPageNum for the next
 * load-more. searchName is remembered between a search and its later pages, so load-more keeps
 * asking for the same name. A tapped row or a typed-in name ends the screen through
 * returnHospital.
 */
package com.vellalor.doctorplus.ui.register.improve.hosipital

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.register.improve.hosipital.adapter.SearchHospitalAdapter
import com.vellalor.doctorplus.ui.register.improve.hosipital.bean.FetchHosipitalsRequestBean
import com.vellalor.doctorplus.ui.register.improve.hosipital.bean.HosipitalBean
import com.vellalor.doctorplus.ui.register.improve.hosipital.dialog.EditOtherHosipitalDialog
import com.vellalor.doctorplus.widget.DividerLine

/**
 * 选择医院: the hospitals found by name, a page at a time; the one tapped, or a hospital the
 * doctor types in EditOtherHosipitalDialog when it is not listed (id 0), goes back to
 * ImproveRegisterActivity under [KEY_RESULT_HOSPITAL].
 */
class SearchHosipitalActivity : BaseActivity<SearchHosipitalViewModel>(), BaseQuickAdapter.RequestLoadMoreListener {

    companion object {
        /**
         * This is the key of the extra that carries the chosen HosipitalBean in the result intent.
         */
        const val KEY_RESULT_HOSPITAL = "KEY_RESULT_HOSPITAL"
    }

    private lateinit var searchHospitalAdapter: SearchHospitalAdapter

    /** The name searched for last, kept for the pages that follow. */
    private var searchName: String? = null

    override fun getContentViewId(): Int = R.layout.activity_search_hosipital

    /**
     * No loading view is shown or dismissed on this screen. An error only shows a toast and leaves
     * the rows as they were.
     */
    override fun subscribeUi(viewModel: SearchHosipitalViewModel) {
        viewModel.fetchHosipitalsResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    it.data?.let { data ->
                        if (data.pageNum == 1) {
                            //第一页数据
                            searchHospitalAdapter.setNewData(data.list)
                        } else {
                            //后续页数据
                            searchHospitalAdapter.addData(data.list)
                        }
                        // Example: receiving page 2 makes the next load-more ask for page 3, while
                        // a new search starts again from "1".
                        mViewModel.nextPageNum = data.pageNum + 1
                        // More is allowed only when the server reports a next page and this page
                        // had rows. An empty page ends loading even if next is true, so it does
                        // not keep load-more going.
                        if (data.next && data.list.isNotEmpty()) {
                            searchHospitalAdapter.loadMoreComplete()
                        } else {
                            searchHospitalAdapter.loadMoreEnd(true)
                        }
                    }
                }
                Status.ERROR -> {
                    showToast(it.message)
                }
                else -> {
                }
            }
        })
    }

    override fun initView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(DividerLine())

        // The adapter starts with no data; the first response fills it through setNewData.
        searchHospitalAdapter = SearchHospitalAdapter(null)
        searchHospitalAdapter.setOnItemClickListener { adapter, _, position ->
            returnHospital(adapter.getItem(position) as HosipitalBean)
        }
        searchHospitalAdapter.setOnLoadMoreListener(this, recyclerView)
        recyclerView.adapter = searchHospitalAdapter

        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        findViewById<TextView>(R.id.other_hosipital).setOnClickListener(this)

        // The first page of all hospitals.
        mViewModel.fetchHosipitalsRequest.value = FetchHosipitalsRequestBean("1")
    }

    override fun onLoadMoreRequested() {
        // Asks for nextPageNum with searchName. searchName stays null until the first search, so
        // pages that follow the opening list carry no name.
        mViewModel.fetchHosipitalsRequest.value = FetchHosipitalsRequestBean(mViewModel.nextPageNum.toString(), searchName)
    }

    private fun returnHospital(bean: HosipitalBean) {
        // setResult comes before finish, so the caller's onActivityResult gets RESULT_OK with the
        // bean.
        setResult(Activity.RESULT_OK, Intent().putExtra(KEY_RESULT_HOSPITAL, bean))
        finish()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> finish()
            R.id.tv_search -> {
                // The trimmed text may be empty. It is kept in searchName so later pages use it,
                // and the list starts over at page "1".
                searchName = findViewById<EditText>(R.id.edit_search).text.toString().trim()
                mViewModel.fetchHosipitalsRequest.value = FetchHosipitalsRequestBean("1", searchName)
            }
            R.id.other_hosipital -> {
                val dialog = EditOtherHosipitalDialog.onNewInstance()
                dialog.onDialogClickListener = object : EditOtherHosipitalDialog.EditOtherHosipitalDialogClickListener {
                    override fun onPositive(editHosipitalName: String) {
                        // A blank name shows a toast and returns, leaving the dialog's caller
                        // open. A non-blank name is trimmed before it goes back with id 0.
                        if (editHosipitalName.trim().isEmpty()) {
                            showToast("请输入医院名称")
                            return
                        }
                        returnHospital(HosipitalBean(0, editHosipitalName.trim()))
                    }
                }
                dialog.show(supportFragmentManager, "EditOtherHosipitalDialog")
            }
        }
    }
}
