/*
 * Shows one tactic in full. initView posts the id from the intent to the view model, which fetches
 * that tactic. The observer fills in the title, the formatted creation time, the read count and
 * the content, which is rendered from HTML.
 */
package com.vellalor.doctorplus.ui.tactic.detail

import android.view.View
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.util.DateTimeUtil
import kotlinx.android.synthetic.main.activity_tactic_detail.*

/**
 * One tactic: title, time, reads and its text. The tactic id comes in the "KEY_ID" extra.
 */
class TacticDetailActivity : BaseActivity<TacticDetailViewModel>() {

    override fun getContentViewId(): Int = R.layout.activity_tactic_detail

    override fun initView() {
        back.setOnClickListener(this)
        // A missing extra gives id 0; it is still posted, and the view model still fetches it.
        mViewModel.tacticId.value = intent.getLongExtra("KEY_ID", 0L)
    }

    override fun subscribeUi(viewModel: TacticDetailViewModel) {
        viewModel.tacticDetailResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    it.data?.let { data ->
                        tactic_title.text = data.title
                        create_time.text = DateTimeUtil.getFormtTime(data.createTime)
                        // 12 reads are shown as "12阅读".
                        read_count.text = String.format("%d阅读", data.readNum)
                        // Legacy mode turns the HTML into styled text, so tags are not shown
                        // literally, and block elements are separated by blank lines.
                        tactic_content.text = HtmlCompat.fromHtml(data.content, HtmlCompat.FROM_HTML_MODE_LEGACY)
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

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> finish()
        }
    }
}
