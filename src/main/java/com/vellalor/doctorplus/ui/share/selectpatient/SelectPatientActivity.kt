/*
 * Hosts a two-tab screen for choosing a patient. initView builds a TabAdapter over the
 * patient-history fragment and the fans fragment, puts it on the view pager, and links the tab
 * strip to that pager so swiping and tapping tabs stay in step. The back control ends the screen
 * through onClick.
 */
package com.vellalor.doctorplus.ui.share.selectpatient

import android.view.View
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.base.TabAdapter
import com.vellalor.doctorplus.ui.share.selectpatient.fans.SelectFansFragment
import com.vellalor.doctorplus.ui.share.selectpatient.history.PatientHistoryFragment
import kotlinx.android.synthetic.main.activity_select_patient.*

class SelectPatientActivity : BaseActivity<SelectPatientViewModel>(), View.OnClickListener {

    override fun getContentViewId(): Int {
        return R.layout.activity_select_patient
    }

    override fun initView() {
        // Titles pair with fragments by list position, so reordering one list means reordering the
        // other.
        val slidingTabAdapter = TabAdapter(supportFragmentManager, listOf(PatientHistoryFragment.onNewInstance(), SelectFansFragment.onNewInstance()), listOf("过往就诊人", "粉丝"))
        patient_viewpager.adapter = slidingTabAdapter
        patient_tablayout.setViewPager(patient_viewpager)
        back.setOnClickListener(this)
    }

    override fun subscribeUi(viewModel: SelectPatientViewModel) {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> {
                finish()
            }
        }
    }

    companion object {
        /**
         * Internal visibility keeps this result key within the module.
         */
        internal const val KEY_RESULT_PATIENT = "KEY_RESULT_PATIENT"
    }

}
