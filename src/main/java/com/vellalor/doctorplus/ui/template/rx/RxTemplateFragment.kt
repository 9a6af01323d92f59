/*
 * Shows a paged list of prescription templates and hands the goods of the chosen one back to the
 * hosting activity. initView reads the arguments, wires the adapter and asks for page 1. Each
 * later load-more asks for viewModel.nextPageNum. Tapping "select" loads the template detail and,
 * unless an item exceeds its limit, returns the goods. Tapping "check" opens the detail screen,
 * and a list it returns with RESULT_OK is forwarded the same way.
 */
package com.vellalor.doctorplus.ui.template.rx

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseFragment
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.template.rx.adapter.RxTemplateAdapter
import com.vellalor.doctorplus.ui.template.rx.bean.RxTemplateBean
import com.vellalor.doctorplus.ui.template.rx.bean.RxTemplateRequest
import com.vellalor.doctorplus.ui.template.rxdetail.RxTemplateDetailActivity
import com.vellalor.doctorplus.ui.template.rxdetail.bean.RxTemplateDetailRequest
import com.vellalor.doctorplus.ui.template.rxdetail.bean.RxTemplateGoodBean
import com.vellalor.doctorplus.widget.DividerLine

import kotlinx.android.synthetic.main.fragment_prescription_template.*

import java.io.Serializable

class RxTemplateFragment : BaseFragment<PrescriptionTemplateViewModel>(),
    BaseQuickAdapter.RequestLoadMoreListener {

    override fun getContentViewId(): Int {
        return R.layout.fragment_prescription_template
    }

    override fun isShareViewModel(): Boolean {
        return false
    }

    /**
     * Decides the first request parameter ("1" or "0"), whether units come from perUnit, and
     * whether purchase limits are checked.
     */
    private var isChinese = false

    private lateinit var rxTemplateAdapter: RxTemplateAdapter

    /**
     * Matched in onActivityResult to tell the detail screen's result apart from others.
     */
    private val checkRxRequestCode = 9236

    private var storeNo = ""

    private var orderSource = ""

    companion object {
        private const val KEY_IS_CHINESE = "KEY_IS_CHINESE"
        private const val KEY_STORE_NO = "KEY_STORE_NO"
        private const val KEY_ORDERSOURCE = "KEY_ORDERSOURCE"

        /**
         * Used both to read the detail screen's result and to put the list returned to the host
         * activity.
         */
        const val KEY_RESULT_LIST_BEAN = "KEY_RESULT_LIST_BEAN"

        fun onNewInstance(isChinese: Boolean, storeNo: String, orderSource: String?) =
            RxTemplateFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(KEY_IS_CHINESE, isChinese)
                    putString(KEY_STORE_NO, storeNo)
                    putString(KEY_ORDERSOURCE, orderSource)
                }
            }
    }


    override fun initView() {

        arguments?.let {
            isChinese = it.getBoolean(KEY_IS_CHINESE)
            // Both keys are always written by onNewInstance; a null orderSource passed there is
            // taken as empty.
            storeNo = it.getString(KEY_STORE_NO)!!
            orderSource = it.getString(KEY_ORDERSOURCE) ?: ""
        }

        rx_recyclerview.layoutManager = LinearLayoutManager(activity)
        rx_recyclerview.addItemDecoration(DividerLine())
        // Starts with no data; the first page response fills it.
        rxTemplateAdapter = RxTemplateAdapter(null)
        rxTemplateAdapter.setOnItemChildClickListener { adapter, view, position ->
            val rxTemplateBean = adapter.getItem(position) as RxTemplateBean
            when (view.id) {
                R.id.check_rx -> {
                    val intent = Intent(activity, RxTemplateDetailActivity::class.java).apply {
                        // These literal keys equal the values of this class's private constants.
                        putExtra("KEY_IS_CHINESE", isChinese)
                        putExtra("KEY_RX_ID", rxTemplateBean.id)
                        putExtra("KEY_STORE_NO", storeNo)
                        putExtra("KEY_ORDERSOURCE", orderSource)
                    }
                    startActivityForResult(intent, checkRxRequestCode)
                }
                R.id.select_rx -> {
                    showPostLoading()
                    // The template id is sent as a string; the spinner is dismissed when a detail
                    // result with data, or an error, arrives.
                    viewModel.rxTemplateDetailRequest.value = RxTemplateDetailRequest(rxTemplateBean.id.toString(), orderSource, storeNo)
                }
            }
        }
        // Reaching the list end calls onLoadMoreRequested, which posts the next page request.
        rxTemplateAdapter.setOnLoadMoreListener(this, rx_recyclerview)
        rx_recyclerview.adapter = rxTemplateAdapter
        // The second argument is the page number, the same slot onLoadMoreRequested fills from
        // nextPageNum.
        viewModel.fetchRxTemplateRequest.value =
            RxTemplateRequest(if (isChinese) "1" else "0", "1")

    }

    override fun subscribeUi(viewModel: PrescriptionTemplateViewModel) {
        viewModel.fetchRxTemplateResponse.observe(this) {
            when (it?.status) {
                Status.SUCCESS -> {
                    it.data?.let { data ->
                        if (data.pageNum == 1) {
                            rxTemplateAdapter.setNewData(data.list)
                        } else {
                            rxTemplateAdapter.addData(data.list)
                        }
                        // For example, when page 3 arrives, the next load-more asks for page 4.
                        viewModel.nextPageNum = data.pageNum + 1
                        // The end is signalled after setNewData, which reopens load-more; after
                        // loadMoreEnd(true) the completion changes nothing.
                        rxTemplateAdapter.loadMoreEnd(!data.next || data.list.isEmpty())
                        rxTemplateAdapter.loadMoreComplete()
                    }
                }
                Status.ERROR -> {
                    // The loading state is cleared so the user can trigger load-more again after
                    // the error message.
                    rxTemplateAdapter.loadMoreComplete()
                    showToast(it.message)
                }
                else -> {

                }
            }
        }
        viewModel.rxTemplateDetailResponse.observe(this) {
            when (it?.status) {
                Status.SUCCESS -> {
                    it.data?.let { detail ->
                        dismissPostLoading()
                        val list = mutableListOf<RxTemplateGoodBean>()
                        var overLimit = false
                        // The beans are changed in place. For Chinese templates, unit is
                        // overwritten with perUnit before the list is returned.
                        detail.rxTemplate.goodList.forEach { bean ->
                            if (isChinese) bean.unit = bean.perUnit
                            // A limit of -1 skips the check. Otherwise, a quantity of 5 against a
                            // limit of 3 sets overLimit, and it stays set for the rest of the
                            // loop.
                            if (!isChinese && (bean.o2oLimit != -1)) {
                                overLimit = overLimit || bean.number > bean.o2oLimit
                            }
                            list.add(bean)
                        }
                        // A single over-limit item blocks the whole template. The screen stays
                        // open and nothing is returned.
                        if (!isChinese && overLimit) {
                            showToast("超过限购数量，无法添加药品")
                        } else {
                            val intent = Intent()
                            // mutableListOf builds an ArrayList, so the cast to Serializable
                            // holds.
                            intent.putExtra(KEY_RESULT_LIST_BEAN, list as Serializable)
                            // Both return paths use RESULT_FIRST_USER with the same key, so the
                            // host receives one result shape.
                            activity?.setResult(Activity.RESULT_FIRST_USER, intent)
                            activity?.finish()
                        }

                    }
                }
                Status.ERROR -> {
                    dismissPostLoading()
                    showToast(it.message)
                }
                else -> {

                }
            }

        }
    }

    override fun onLoadMoreRequested() {

        viewModel.fetchRxTemplateRequest.value =
            RxTemplateRequest(if (isChinese) "1" else "0", viewModel.nextPageNum.toString())
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or differently coded result leaves this screen open.
        if (requestCode == checkRxRequestCode && resultCode == Activity.RESULT_OK) {
            data?.let {
                // The list from the detail screen is forwarded unchanged, under the same key this
                // fragment uses for its own result.
                val list = data.getParcelableArrayListExtra<Parcelable>(
                    KEY_RESULT_LIST_BEAN
                )
                val intent = Intent()
                intent.putExtra(KEY_RESULT_LIST_BEAN, list as Serializable)
                activity?.setResult(Activity.RESULT_FIRST_USER, intent)
                activity?.finish()
            }
        }
    }

    override fun onClick(v: View?) {

    }


}
