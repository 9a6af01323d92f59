/*
 * Sends the doctor's written suggestion to the server. Tapping post trims the text, refuses an
 * empty one, shows a loading state and writes the text into the view model's appSuggestion. The
 * observer of postAppSuggestionResponse closes that loading state, then either thanks the doctor
 * and leaves the screen or shows the server's message and stays, so the text can be sent again.
 */
package com.vellalor.doctorplus.ui.home.mine.feedback

import android.view.View
import androidx.lifecycle.Observer
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import kotlinx.android.synthetic.main.activity_feedback.*

/**
 * 意见反馈: the doctor writes a suggestion about the app and sends it.
 */
class FeedbackActivity : BaseActivity<FeedbackViewModel>() {

    override fun getContentViewId(): Int = R.layout.activity_feedback

    override fun initView() {
        back.setOnClickListener(this)
        post.setOnClickListener(this)
    }

    override fun subscribeUi(viewModel: FeedbackViewModel) {
        viewModel.postAppSuggestionResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    dismissLoading()
                    showToast("提交成功，感谢您的反馈")
                    finish()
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

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> finish()
            R.id.post -> {
                // Trimming first means a text of only spaces or line breaks counts as empty and is
                // refused.
                val content = edit_content.text.toString().trim()
                if (content.isEmpty()) {
                    showToast("请输入反馈内容")
                    return
                }
                showPostLoading()
                // The loading state shown above is only closed by the SUCCESS or ERROR branch of
                // the observer in subscribeUi.
                mViewModel.appSuggestion.value = content
            }
        }
    }
}
