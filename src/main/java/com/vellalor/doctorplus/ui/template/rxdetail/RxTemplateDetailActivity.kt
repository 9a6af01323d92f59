/*
 * Loads one prescription template and returns its medicines to RxTemplateFragment. initView posts
 * a request built from the intent's id, order source and store number. The observer shows the
 * name, keeps the medicines in goodList and picks the Chinese or western adapter. onClick checks
 * goodList before handing it back. An empty list does nothing, a western list with a medicine over
 * its limit is refused, and Chinese medicines get unit set to perUnit first.
 */
package com.vellalor.doctorplus.ui.template.rxdetail

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.template.rx.RxTemplateFragment
import com.vellalor.doctorplus.ui.template.rxdetail.adapter.RxTemplateDetailChineseAdapter
import com.vellalor.doctorplus.ui.template.rxdetail.adapter.RxTemplateDetailWestAdapter
import com.vellalor.doctorplus.ui.template.rxdetail.bean.RxTemplateDetailRequest
import com.vellalor.doctorplus.ui.template.rxdetail.bean.RxTemplateGoodBean
import com.vellalor.doctorplus.widget.DividerLine
import kotlinx.android.synthetic.main.activity_rx_template_detail.*

/**
 * One prescription template's medicines (处方详情), opened from [RxTemplateFragment] with the
 * template's id, the store and the order source. "使用该处方" hands the medicines back under
 * [RxTemplateFragment.KEY_RESULT_LIST_BEAN] with RESULT_OK, checked as the list's own "使用" is:
 * a western template with a medicine over its purchase limit is refused.
 */
class RxTemplateDetailActivity : BaseActivity<RxTemplateDetailViewModel>() {

    // Extra keys that the opening screen uses when it starts this activity.
    companion object {
        const val KEY_IS_CHINESE = "KEY_IS_CHINESE"
        const val KEY_RX_ID = "KEY_RX_ID"
        const val KEY_STORE_NO = "KEY_STORE_NO"
        const val KEY_ORDERSOURCE = "KEY_ORDERSOURCE"
    }

    private var isChinese = false
    // Empty until the detail loads, so "使用该处方" does nothing before then.
    private var goodList: List<RxTemplateGoodBean> = emptyList()

    override fun getContentViewId(): Int = R.layout.activity_rx_template_detail

    override fun initView() {
        // A missing flag means western.
        isChinese = intent.getBooleanExtra(KEY_IS_CHINESE, false)
        rx_good_recyclerview.layoutManager = LinearLayoutManager(this)
        rx_good_recyclerview.addItemDecoration(DividerLine())
        back.setOnClickListener(this)
        use_rx.setOnClickListener(this)
        // A missing id is sent as "0"; the order source and store number may be null.
        mViewModel.rxTemplateDetailRequest.value = RxTemplateDetailRequest(
            intent.getLongExtra(KEY_RX_ID, 0L).toString(),
            intent.getStringExtra(KEY_ORDERSOURCE),
            intent.getStringExtra(KEY_STORE_NO)
        )
    }

    override fun subscribeUi(viewModel: RxTemplateDetailViewModel) {
        viewModel.rxTemplateDetailResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    it.data?.let { data ->
                        rx_name.text = data.rxTemplate.rxName
                        goodList = data.rxTemplate.goodList
                        // A new adapter is set on each success rather than updating the old one.
                        rx_good_recyclerview.adapter =
                            if (isChinese) RxTemplateDetailChineseAdapter(goodList) else RxTemplateDetailWestAdapter(goodList)
                    }
                }
                Status.ERROR -> showToast(it.message)
                else -> {
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> finish()
            R.id.use_rx -> {
                if (goodList.isEmpty()) return
                // A limit of -1 means no limit, so only real limits count. Number 5 with o2oLimit
                // 3 is refused, while number 5 with -1 passes. Chinese templates skip this check.
                if (!isChinese && goodList.any { it.o2oLimit != -1 && it.number > it.o2oLimit }) {
                    showToast("超过限购数量，无法添加药品")
                    return
                }
                // Copied into an ArrayList, the type putParcelableArrayListExtra needs. The beans
                // themselves are shared, so the unit change below also changes goodList.
                val list = ArrayList(goodList)
                // For Chinese medicines the unit sent back is the per-dose unit: a row with
                // perUnit "g" returns with unit "g".
                if (isChinese) list.forEach { it.unit = it.perUnit }
                val intent = Intent()
                intent.putParcelableArrayListExtra(RxTemplateFragment.KEY_RESULT_LIST_BEAN, list)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }
}
