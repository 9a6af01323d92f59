/*
 * Hosts a two-tab pager of ShowRxTemplateChildFragment pages and closes when back is pressed. The
 * tab strip is bound after the pager's adapter is set, so it can read the page titles.
 */
package com.vellalor.doctorplus.ui.home.mine.template.rx

import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.base.TabAdapter
import com.vellalor.doctorplus.ui.home.mine.template.rx.fragment.ShowRxTemplateChildFragment
import com.vellalor.doctorplus.widget.slidingtab.SlidingTabLayout
import kotlinx.android.synthetic.main.activity_show_rx_template.*

class ShowRxTemplateActivity : BaseActivity<ShowRxTemplateViewModel>() {
    override fun getContentViewId(): Int { return R.layout.activity_show_rx_template }

    override fun subscribeUi(viewModel: ShowRxTemplateViewModel) { }

    override fun initView() {
        // Titles pair with fragments by list position, so reordering one list without the other
        // mislabels the tabs.
        viewpager.adapter = TabAdapter(supportFragmentManager, listOf(
                ShowRxTemplateChildFragment.onNewInstance(true),
                ShowRxTemplateChildFragment.onNewInstance(false)),
                listOf("中药处方", "西药处方"))
        tablayout.setViewPager(viewpager)
        back.setOnClickListener(this)
    }

    // Only the back view's id is handled, and clicks from any other view do nothing.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> {
                finish()
            }
        }
    }
}
