/*
 * Shows two tabs, the history page and the fans page, in a ViewPager linked to a sliding tab
 * strip. initView creates both child fragments and hands them with their titles to TabAdapter. It
 * then links the tab layout to the same pager. The MyPatientViewModel is not shared, and
 * subscribeUi observes nothing.
 */
package com.vellalor.doctorplus.ui.home.history

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseFragment
import com.vellalor.doctorplus.base.TabAdapter
import com.vellalor.doctorplus.ui.home.history.fans.FansFragment
import com.vellalor.doctorplus.widget.slidingtab.SlidingTabLayout

class MyPatientFragment : BaseFragment<MyPatientViewModel>() {
    override fun getContentViewId(): Int = R.layout.fragment_my_patient

    override fun isShareViewModel(): Boolean  = false

    override fun onClick(v: View?) {
    }

    override fun initView() {
        // Both fields are assigned here before the adapter reads them with !!, so this order must
        // stay.
        historyFragment = HistoryFragment.onNewInstance()
        fansFragment = FansFragment.onNewInstance()
        requireView().findViewById<ViewPager>(R.id.my_patient_viewpager)
            .apply {
                // The pages go into childFragmentManager, so they are saved, restored and
                // rebuilt with this fragment and its pager view.
                adapter = TabAdapter(
                    childFragmentManager,
                    listOf(historyFragment!!, fansFragment!!),
                    listOf("过往就诊人", "粉丝")
                )
            }
        // Runs after the adapter is set, so the pager already holds both pages when the tabs are
        // linked.
        requireView().findViewById<SlidingTabLayout>(R.id.my_patient_tablayout)
            .setViewPager(requireView().findViewById(R.id.my_patient_viewpager))

    }

    override fun subscribeUi(viewModel: MyPatientViewModel) {
    }

    companion object {
        fun onNewInstance(): MyPatientFragment{
            return MyPatientFragment()
        }
    }

    /**
     * Set in initView and null until it runs.
     */
    private var historyFragment: HistoryFragment? =null
    private var fansFragment: FansFragment? =null

}
