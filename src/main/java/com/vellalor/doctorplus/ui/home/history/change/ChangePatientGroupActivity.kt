/*
 * Lets the user move a patient into a group and hands the chosen group's name back to the screen
 * that opened this one. initView reads the patient id, sets up the list and its tap handler, then
 * writes startFetchGroup so the ViewModel loads the groups. The two observers in subscribeUi react
 * to the results. The group list fills the adapter. A tap stores the group name and posts the
 * request. On success, that stored name is returned with RESULT_OK and the screen closes.
 */
package com.vellalor.doctorplus.ui.home.history.change

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.home.history.change.adapter.ShowPatientGroupAdapter
import com.vellalor.doctorplus.ui.home.history.change.bean.AddPatientToGroupRequestBean
import com.vellalor.doctorplus.ui.home.history.manage.bean.GroupListBean
import com.vellalor.doctorplus.widget.DividerLine
import kotlinx.android.synthetic.main.activity_change_patient_group.*

class ChangePatientGroupActivity : BaseActivity<ChangePatientGroupViewModel>() {

    private lateinit var showPatientGroupAdapter: ShowPatientGroupAdapter

    // Stays 0 when the launching intent carries no KEY_PATIENT_ID, and 0 is then sent as the
    // patientId.
    private var patientId: Long = 0L
    // Written on every tap, just before the request is posted. The success observer returns the
    // value from the most recent tap.
    private var resultGroupName = ""

    companion object {
        const val KEY_PATIENT_ID = "KEY_PATIENT_ID"
        /**
         * Extra key under which the chosen group's name is put into the result intent on success.
         */
        const val KEY_RESULT_NAME = "KEY_RESULT_NAME"
    }

    override fun subscribeUi(viewModel: ChangePatientGroupViewModel) {
        viewModel.fetchGroupResponse.observe(this, Observer {
            // Any other status, including null, matches no branch and is ignored.
            when (it?.status) {
                Status.SUCCESS -> {
                    it.data?.let { group->
                        showPatientGroupAdapter.setNewData(group.list)
                    }
                }
                Status.ERROR -> {
                    showToast(it.message)
                }
            }
        })

        viewModel.postAddPatientToGroupResponse.observe(this, Observer {
            when(it?.status) {
                Status.SUCCESS -> {
                    dismissLoading()
                    // The result is set before finish() so that the caller receives it when this
                    // screen closes.
                    val intent = Intent()
                    intent.putExtra(KEY_RESULT_NAME, resultGroupName)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                // The loading started on tap is dismissed and the screen stays open for another
                // choice.
                Status.ERROR -> {
                    dismissLoading()
                    showToast(it.message)
                }
            }
        })
    }

    override fun initView() {
        patientId = intent.getLongExtra(KEY_PATIENT_ID, 0L)

        group_recyclerview.layoutManager = LinearLayoutManager(this)
        group_recyclerview.addItemDecoration(DividerLine())
        showPatientGroupAdapter = ShowPatientGroupAdapter(null)
        showPatientGroupAdapter.onItemClickListener =
            object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(
                    adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                    view: View,
                    position: Int
                ) {
                    // The cast holds because the only data given to the adapter is the list from
                    // the fetch response.
                    val item = adapter.getItem(position) as GroupListBean
                    // The loading shown here is dismissed by both the SUCCESS and the ERROR
                    // branches of the post observer.
                    showPostLoading()
                    resultGroupName = item.groupsName
                    // Writing this value makes the ViewModel's switchMap start the POST. Both ids
                    // are sent as strings, for example id 7 becomes "7".
                    mViewModel.addPatientToGroupRequest.value = AddPatientToGroupRequestBean(
                        groupId = item.id.toString(),
                        patientId = patientId.toString()
                    )

                }
            }
        group_recyclerview.adapter = showPatientGroupAdapter

        back.setOnClickListener(this)

        // Any non-null value triggers the group fetch, and the value itself is never read.
        mViewModel.startFetchGroup.value = true
    }

    override fun onClick(p0: View?) {
        when(p0?.id) {
            R.id.back -> {
                finish()
            }
        }
    }

    override fun getContentViewId(): Int = R.layout.activity_change_patient_group
}
