/*
 * Lists the doctor's patients by group, with groups that fold open and shut. initView wires the
 * adapter's two callbacks: folding flips a group's flag and redraws that row, and tapping a
 * patient opens its details. onResume sets the fetch trigger, and the observer replaces the
 * adapter's data with the grouped list. The folding state lives on the group objects, so after a
 * reload each group shows whatever flag the new data carries.
 */
package com.vellalor.doctorplus.ui.home.history

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseFragment
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.home.history.adapter.HistoryPatientAdapter
import com.vellalor.doctorplus.ui.home.history.bean.MyPatientBean
import com.vellalor.doctorplus.ui.home.history.manage.GroupManageActivity
import com.vellalor.doctorplus.ui.home.history.patient.detail.PatientDetailActivity
import kotlinx.android.synthetic.main.fragment_history.*

/**
 * The "过往就诊人" tab of My patients: the doctor's patients by group (those in no group under
 * "未分组"), each group folding open and shut; a patient opens its details, and "分组管理" opens
 * the group manager. The list is fetched again whenever the tab comes back, so changes made on
 * those screens show.
 */
class HistoryFragment : BaseFragment<HistoryViewModel>() {

    private lateinit var historyPatientAdapter: HistoryPatientAdapter

    override fun getContentViewId(): Int = R.layout.fragment_history

    override fun initView() {
        history_recyclerview.layoutManager = LinearLayoutManager(mContext)
        // The adapter starts with no data; the first response fills it.
        historyPatientAdapter = HistoryPatientAdapter(null)
        historyPatientAdapter.onHistoryPatientClickListener = object : HistoryPatientAdapter.OnHistoryPatientClickListener {
            override fun onExtendClick(position: Int) {
                // A position with no item is ignored.
                val group = historyPatientAdapter.getItem(position) ?: return
                group.exptend = !group.exptend
                // Only this row is rebound, so it redraws with the flipped flag.
                historyPatientAdapter.notifyItemChanged(position)
            }

            override fun onItemClick(itemData: MyPatientBean) {
                val intent = Intent(mContext, PatientDetailActivity::class.java)
                // The whole bean goes to the detail screen under KEY_BEAN, rather than just an id.
                intent.putExtra(PatientDetailActivity.KEY_BEAN, itemData)
                startActivity(intent)
            }
        }
        history_recyclerview.adapter = historyPatientAdapter
        group_manage.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only once, so returning from the patient details or the group
        // manager shows the changes made there.
        viewModel.startFetchMyPatient.value = true
    }

    override fun subscribeUi(viewModel: HistoryViewModel) {
        viewModel.myPatientByGroupResponse.observe(viewLifecycleOwner, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    // The new list replaces the old one; an error leaves the old list in place.
                    it.data?.let { data -> historyPatientAdapter.setNewData(data.list) }
                }
                Status.ERROR -> showToast(it.message)
                else -> {
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.group_manage -> startActivity(Intent(mContext, GroupManageActivity::class.java))
        }
    }

    companion object {
        fun onNewInstance(): HistoryFragment = HistoryFragment()
    }
}
