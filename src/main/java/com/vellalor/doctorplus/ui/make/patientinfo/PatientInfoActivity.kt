/*
 * Shows what the patient entered for one consultation. initView sets up a four-column grid for
 * report pictures, shows a loading state and writes the order id into startFetchPatientInfo. The
 * observer of patientInfoResponse closes the loading state and fills each field from the
 * consultation, swapping in fallback text for missing or zero values. Tapping a picture opens a
 * viewer over all of them.
 */
package com.vellalor.doctorplus.ui.make.patientinfo

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.prescription.adapter.PatientInfoPicAdapter
import com.vellalor.doctorplus.widget.showimage.ShowImagesDialog
import kotlinx.android.synthetic.main.activity_patient_info.*

/**
 * 患者信息: what the patient filled in for the consultation of KEY_ORDER_ID (identity, history,
 * complaint and the report pictures), opened from the prescribing screens.
 */
class PatientInfoActivity : BaseActivity<PatientInfoViewModel>() {

    companion object {
        const val KEY_ORDER_ID = "KEY_ORDER_ID"
    }

    private lateinit var picAdapter: PatientInfoPicAdapter

    override fun getContentViewId(): Int = R.layout.activity_patient_info

    override fun subscribeUi(viewModel: PatientInfoViewModel) {
        viewModel.patientInfoResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    dismissLoading()
                    // If the data or its consultation is null, the loading state still closes but
                    // every field keeps the text from the layout.
                    it.data?.consultation?.let { c ->
                        tv_patient_name.text = c.patientName
                        tv_patient_sex_age.text = String.format("%s  %s", c.patientSex, c.patientAge)
                        tv_patient_phone.text = c.phone
                        tv_patient_idcard.text = String.format("%s %s", c.idcardTypeName, c.idcard)
                        tv_patient_area.text = String.format("%s %s", c.provinceName, c.cityName)
                        // A weight of 0 or below means none was given: 0 shows 未填写 and 65 shows
                        // 65kg.
                        tv_patient_weight.text = if (c.weight > 0) String.format("%dkg", c.weight) else "未填写"
                        tv_consultation_period.text = c.consultationPeriod
                        tv_illness_time.text = c.illnessTime
                        tv_patient_complain.text = c.patientComplain
                        // An empty history is shown as 无 rather than as a blank line.
                        tv_illness_history.text = c.illnessHistory.ifEmpty { "无" }
                        tv_allergy_history.text = c.allergyHistory.ifEmpty { "无" }
                        // Only the value 1 counts as yes for these three flags; 0 or any other
                        // value shows the negative text.
                        tv_family_illness.text = if (c.isFamilyIllness == 1) "有" else "无"
                        tv_liver_disease.text = if (c.hasLiverDisease == 1) "有" else "无"
                        tv_pregnant.text = if (c.isPregnant == 1) "是" else "否"
                        // Blank parts are dropped, so "a.jpg,,b.jpg" gives two pictures and an
                        // empty string gives none, which hides the picture section.
                        val pics = c.reportPics.split(",").filter { pic -> pic.isNotBlank() }
                        layout_report_pics.visibility = if (pics.isEmpty()) View.GONE else View.VISIBLE
                        picAdapter.setNewData(pics.toMutableList())
                    }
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

    override fun initView() {
        rv_report_pics.layoutManager = GridLayoutManager(this, 4)
        picAdapter = PatientInfoPicAdapter(mutableListOf())
        // The viewer gets the adapter's whole picture list and opens at the tapped position, so
        // the doctor can swipe through the others.
        picAdapter.setOnItemChildClickListener { _, _, position ->
            ShowImagesDialog.onNewInstance(picAdapter.data, position).show(supportFragmentManager, "ShowImagesDialog")
        }
        rv_report_pics.adapter = picAdapter
        back.setOnClickListener(this)

        showfetchLoading()
        // A missing extra sends order id 0 to the view model.
        mViewModel.startFetchPatientInfo.value = intent.getLongExtra(KEY_ORDER_ID, 0)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> finish()
        }
    }
}
