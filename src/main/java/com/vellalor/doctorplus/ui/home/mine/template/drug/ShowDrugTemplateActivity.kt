/*
 * Shows drug templates in two tabs, each holding a ShowDrugTemplateChildFragment. A ViewPager
 * drives the pages and is bound to the tab strip, and the back button closes the screen.
 */
package com.vellalor.doctorplus.ui.home.mine.template.drug

import android.view.View
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.base.TabAdapter
import com.vellalor.doctorplus.ui.home.mine.template.drug.fragment.ShowDrugTemplateChildFragment
import kotlinx.android.synthetic.main.activity_show_drug_template.*

class ShowDrugTemplateActivity : BaseActivity<ShowDrugTemplateViewModel>() ,View.OnClickListener{

    override fun initView() {
        // The fragment list and the title list pair up by index, so the fragment created with true
        // sits under "中药" and the one created with false sits under "西药".
        val adapter = TabAdapter(supportFragmentManager,
                listOf(ShowDrugTemplateChildFragment.onNewInstance(true), ShowDrugTemplateChildFragment.onNewInstance(false)),
                listOf("中药", "西药"))
        viewpager.adapter = adapter
        tablayout.setViewPager(viewpager)
        back.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.back->{
                finish()
            }
        }
    }
    override fun getContentViewId(): Int = R.layout.activity_show_drug_template

    override fun subscribeUi(viewModel: ShowDrugTemplateViewModel) {
    }
}
