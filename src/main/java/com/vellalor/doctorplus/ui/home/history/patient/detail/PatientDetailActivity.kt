/*
 * Shows the patient passed in the intent and routes taps to related screens. initView reads the
 * MyPatientBean, fills the labels, substitutes placeholder text for an empty group or nickname,
 * and registers this activity as click handler for four views. onClick sends the patient id under
 * KEY_PATIENT_ID to the group, consultation or prescription screen. Only the group screen is
 * started for a result, and onActivityResult copies the returned group name into the label.
 */
package com.vellalor.doctorplus.ui.home.history.patient.detail

import android.content.Intent
import android.view.View
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.ui.chatinquiry.rxhistory.RxHistoryActivity
import com.vellalor.doctorplus.ui.home.history.bean.MyPatientBean
import com.vellalor.doctorplus.ui.home.history.change.ChangePatientGroupActivity
import com.vellalor.doctorplus.ui.home.history.patient.inquirylist.PatientInquiryListActivity
import kotlinx.android.synthetic.main.activity_patient_detail.*

class PatientDetailActivity:BaseActivity<PatientDetailViewModel>() {

    companion object{
        const val KEY_BEAN = "KEY_BEAN"
    }

    private lateinit var bean:MyPatientBean

    override fun initView() {
        // The caller must put a MyPatientBean under KEY_BEAN. Because bean is lateinit, onClick
        // only works after initView has run.
        bean = intent.getParcelableExtra(KEY_BEAN)
        name.text = bean.name
        age.text = bean.age.toString()
        sex.text = bean.sex
        city.text = bean.city
        idcard.text = bean.idCard
        phone.text = bean.phone
        group_name.text = if (bean.groupsName.isEmpty()) "未分组" else bean.groupsName
        // For example, a consultationCount of 3 gives the label 问诊记录（3）.
        user_inquiry_list.text = String.format("问诊记录（%d）",bean.consultationCount)
        user_rx_list.text = String.format("他的处方（%d）",bean.prescriptionCount)
        nickname.text = if (bean.nickName.isEmpty()) "无" else bean.nickName
        // Only 0 maps to the not-self label; any other value shows the self label.
        isOwner.text = if (bean.isOwner == 0) "非本人" else "本人"

        back.setOnClickListener(this)
        layout_group.setOnClickListener(this)
        user_inquiry_list.setOnClickListener(this)
        user_rx_list.setOnClickListener(this)
    }

    // onActivityResult matches this code to recognise results coming back from
    // ChangePatientGroupActivity.
    private val changeGroupRequestCode = 4673

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == changeGroupRequestCode && resultCode == RESULT_OK){
            data?.apply {
                // The label takes the returned name as is; the ungrouped placeholder that initView
                // uses is not applied here.
                val resultName = getStringExtra("KEY_RESULT_NAME")
                group_name.text = resultName
            }
        }
    }

    override fun onClick(p0: View?) {
        when(p0?.id){
            R.id.back -> finish()
            R.id.layout_group -> {
                val intent = Intent(this@PatientDetailActivity, ChangePatientGroupActivity::class.java)
                intent.putExtra("KEY_PATIENT_ID",bean.id)
                startActivityForResult(intent, changeGroupRequestCode)
            }
            R.id.user_inquiry_list -> {
                val intent = Intent(this@PatientDetailActivity, PatientInquiryListActivity::class.java)
                intent.putExtra("KEY_PATIENT_ID",bean.id)
                startActivity(intent)
            }
            R.id.user_rx_list -> {
                val intent = Intent(this@PatientDetailActivity, RxHistoryActivity::class.java)
                intent.putExtra("KEY_PATIENT_ID",bean.id)
                startActivity(intent)
            }
        }
    }

    override fun getContentViewId(): Int = R.layout.activity_patient_detail

    override fun subscribeUi(viewModel: PatientDetailViewModel) {

    }
}
