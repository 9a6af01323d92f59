package com.vellalor.doctorplus.ui.prescription.makeprescription.postprescription

import android.app.Activity
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.prescription.adapter.PrescriptionWesternMedicineAdapter
import com.vellalor.doctorplus.ui.prescription.bean.PostPrescriptionRequestBean
import com.vellalor.doctorplus.ui.prescription.makeprescription.postprescription.dialog.PostPrescriptionLoadingDailog
import com.vellalor.doctorplus.widget.DividerLine
import kotlinx.android.synthetic.main.activity_post_prescription.*

/**
 * 确认处方: shows the prescription that a prescribing screen put under KEY_PRESCRIPTION and posts it
 * when the doctor confirms; a posted prescription closes the screen with RESULT_OK.
 */
class PostPrescriptionActivity : BaseActivity<PostPrescriptionViewModel>() {

    companion object {
        const val KEY_PRESCRIPTION = "KEY_PRESCRIPTION"
    }

    private var loadingDialog: PostPrescriptionLoadingDailog? = null

    override fun getContentViewId(): Int = R.layout.activity_post_prescription

    override fun subscribeUi(viewModel: PostPrescriptionViewModel) {
        viewModel.postPrescriptionResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    loadingDialog?.dismissAllowingStateLoss()
                    showToast(it.message ?: "处方已提交")
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                Status.ERROR -> {
                    loadingDialog?.dismissAllowingStateLoss()
                    showToast(it.message)
                }
                else -> {
                }
            }
        })
    }

    override fun initView() {
        val prescription = intent.getParcelableExtra<PostPrescriptionRequestBean>(KEY_PRESCRIPTION)!!
        mViewModel.postPrescriptionRequestBean = prescription

        tv_patient_name.text = prescription.name
        tv_patient_sex_age.text = String.format("%s  %s", prescription.sex, prescription.age)
        tv_patient_complain.text = prescription.patientComplain
        tv_allergy_desc.text = if (prescription.allergyDesc.isNullOrEmpty()) "无" else prescription.allergyDesc
        tv_diagnose.text = prescription.diagnose
        tv_chronic.visibility = if (prescription.chronicFlag == "1") View.VISIBLE else View.GONE

        val goods = prescription.prescriptionGoodsinfoList
        if (prescription.rxType == 1) {
            // 中药: each herb is "name dose unit", with its remark in brackets; the dose count is the
            // same on every line.
            tv_medicines_title.text = String.format("处方  %d 剂", goods.firstOrNull()?.rxZyNumber ?: 0)
            tv_chinese_medicine.text = goods.joinToString("、") { g ->
                "${g.rxZyName} ${g.perNumber}${g.perUnit}" + if (g.zyRemark.isEmpty()) "" else "（${g.zyRemark}）"
            }
            tv_doctor_advice.text = prescription.rxZyDocdesc
            tv_chinese_medicine.visibility = View.VISIBLE
            ll_doctor_advice.visibility = View.VISIBLE
            rv_western_medicine.visibility = View.GONE
        } else {
            tv_medicines_title.text = "处方"
            rv_western_medicine.layoutManager = LinearLayoutManager(this)
            rv_western_medicine.addItemDecoration(DividerLine())
            rv_western_medicine.adapter = PrescriptionWesternMedicineAdapter(goods.toMutableList())
            tv_chinese_medicine.visibility = View.GONE
            ll_doctor_advice.visibility = View.GONE
            rv_western_medicine.visibility = View.VISIBLE
        }

        back.setOnClickListener(this)
        cancel.setOnClickListener(this)
        commit.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back, R.id.cancel -> finish()
            R.id.commit -> {
                loadingDialog = PostPrescriptionLoadingDailog.onNewInstance().also {
                    it.show(supportFragmentManager, "PostPrescriptionLoadingDailog")
                }
                mViewModel.startPostPrescription.value = true
            }
        }
    }
}
