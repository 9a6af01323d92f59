/*
 * Shows one article. initView reads the id extra and sets it on the view model, which starts the
 * fetch. When the response carries an article, the observer fills in the title, the formatted
 * creation time, the read count, the cover image and the HTML body.
 */
package com.vellalor.doctorplus.ui.home.homepage.doctorarticle.detail

import android.view.View
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.extend.loadImageExtend
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.util.DateTimeUtil
import kotlinx.android.synthetic.main.activity_doctorarticle_detail.*

/**
 * One of the doctor's articles in full: title, time, reads, cover and body. The article id comes
 * in the "KEY_ARTICLE_ID" extra.
 */
class DoctorarticleDetailActivity : BaseActivity<DoctorarticleDetailViewModel>() {

    override fun getContentViewId(): Int = R.layout.activity_doctorarticle_detail

    override fun initView() {
        back.setOnClickListener(this)
        // A missing extra gives 0.
        mViewModel.doctorarticleId.value = intent.getLongExtra("KEY_ARTICLE_ID", 0L)
    }

    override fun subscribeUi(viewModel: DoctorarticleDetailViewModel) {
        viewModel.doctorarticleDetailResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    // Nothing is filled in if the response has no article.
                    it.data?.article?.let { article ->
                        article_title.text = article.title
                        create_time.text = DateTimeUtil.getFormtTime(article.createTime)
                        // For example, 120 reads shows as "120阅读".
                        read_count.text = String.format("%d阅读", article.readCount)
                        top_img.loadImageExtend(this, article.topImg)
                        // The body is posted with its line breaks as "<br/>".
                        article_content.text = HtmlCompat.fromHtml(article.content, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    }
                }
                Status.ERROR -> {
                    // On error the fields keep their layout values.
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
