/*
 * Shows the doctor's performance totals. initView sets the fetch trigger once. The response
 * observer writes each count as text and shows the score twice: as a number with one decimal and
 * on a rating bar.
 */
package com.vellalor.doctorplus.ui.home.homepage.achievements

import android.view.View
import androidx.lifecycle.Observer
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import kotlinx.android.synthetic.main.activity_achievements.*

/**
 * 我的业绩: the doctor's totals (visits, consultations, patients, fans, comments, articles) and
 * score, opened from the homepage's achievements card.
 */
class AchievementsActivity : BaseActivity<AchievementsViewModel>() {

    override fun getContentViewId(): Int = R.layout.activity_achievements

    override fun initView() {
        back.setOnClickListener(this)
        // The data is fetched once per creation, so the screen does not reload when the user
        // returns to it.
        mViewModel.startFetchAchievements.value = true
    }

    override fun subscribeUi(viewModel: AchievementsViewModel) {
        viewModel.achievementsResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    it.data?.let { data ->
                        visit_count.text = data.visitCount.toString()
                        accept_count.text = data.acceptCount.toString()
                        patient_count.text = data.patientCount.toString()
                        attention_count.text = data.attentionCount.toString()
                        comment_count.text = data.commentCount.toString()
                        article_count.text = data.articleCount.toString()
                        // The score gets one decimal; for example, 4.76 shows as "4.8".
                        total_scope.text = String.format("%.1f", data.totalScope)
                        // toInt drops the fraction, so 4.76 selects 4 on the rating bar while the
                        // text shows 4.8.
                        ratingbar.setSelectedNumber(data.totalScope.toInt())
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
