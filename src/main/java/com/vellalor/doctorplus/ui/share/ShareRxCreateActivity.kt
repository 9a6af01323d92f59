/*
 * Collects the parts of a share request, then hands them on. The store comes first from the view
 * model's default store and later from SelectStoreActivity. The patient's name and phone go into
 * editable fields, either from SelectPatientActivity or typed in. Diagnoses come one at a time
 * from SearchDiseaseActivity into the adapter. Each picker answers through onActivityResult,
 * matched by its request code. Only the store number is written into createShraeRxDefaultBean as
 * it changes; the patient and diagnoses are copied in when the doctor moves on. The screen closes
 * when that next step returns RESULT_OK.
 */
package com.vellalor.doctorplus.ui.share

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.home.history.bean.MyPatientBean
import com.vellalor.doctorplus.ui.home.history.fans.bean.FansResponseBean
import com.vellalor.doctorplus.ui.prescription.data.Disease
import com.vellalor.doctorplus.ui.prescription.makeprescription.searchdisease.SearchDiseaseActivity
import com.vellalor.doctorplus.ui.share.adapter.ShareShowdiseaseAdapter
import com.vellalor.doctorplus.ui.share.bean.CreateShraeRxDefaultBean
import com.vellalor.doctorplus.ui.share.chineseorder.ChineseShareorderActivity
import com.vellalor.doctorplus.ui.share.selectpatient.SelectPatientActivity
import com.vellalor.doctorplus.ui.share.selectstore.SelectStoreActivity
import com.vellalor.doctorplus.ui.share.selectstore.entity.bean.StoreBean
import com.vellalor.doctorplus.util.ViewHelpers
import kotlinx.android.synthetic.main.activity_share_rx_create.*

/**
 * 分享处方：the first step of sharing a prescription with a patient, opened from the homepage.
 * The doctor picks (or types) the patient, the store (the default store first) and the diagnoses,
 * then goes on to the Chinese share order with them in a [CreateShraeRxDefaultBean].
 */
class ShareRxCreateActivity : BaseActivity<ShareRxCreateViewModel>() {

    // The four request codes must stay distinct, because onActivityResult tells the answers apart
    // by them alone.
    private val selectPatientRequestCode = 18301 //选择患者
    private val selectStoreRequestCode = 18302 //选择门店
    private val addDiagnoseRequestCode = 18303 //添加诊断
    private val shareorderRequestCode = 18304 //开具分享单

    // There is one bean for the screen's whole life. showStore writes storeNo into it at once, and
    // the rest is filled just before it is sent on.
    private val createShraeRxDefaultBean = CreateShraeRxDefaultBean()

    private lateinit var showdiseaseAdapter: ShareShowdiseaseAdapter

    override fun getContentViewId(): Int {
        return R.layout.activity_share_rx_create
    }

    override fun initView() {
        disease_recyclerview.layoutManager = LinearLayoutManager(this)
        disease_recyclerview.isNestedScrollingEnabled = false
        showdiseaseAdapter = ShareShowdiseaseAdapter(arrayListOf())
        disease_recyclerview.adapter = showdiseaseAdapter

        back.setOnClickListener(this)
        select_patient.setOnClickListener(this)
        layout_select_store.setOnClickListener(this)
        add_diagnose.setOnClickListener(this)
        chinese_shareorder.setOnClickListener(this)

        // Asks the view model for the default store; the answer arrives in defaultStoreResponse
        // and goes through showStore.
        mViewModel.startFetchDefaultStore.value = true
    }

    override fun subscribeUi(viewModel: ShareRxCreateViewModel) {
        // Loading and other statuses are ignored, and no loading view is shown for this request.
        viewModel.defaultStoreResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> it.data?.let { store -> showStore(store.longStoreNo, store.name) }
                Status.ERROR -> showToast(it.message)
            }
        })
    }

    // The number goes into the bean and only the name is shown, so the number sent is that of the
    // store shown last.
    private fun showStore(storeNo: String, name: String) {
        createShraeRxDefaultBean.storeNo = storeNo
        store_name.text = name
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            ViewHelpers.hideKeyboard(ev, currentFocus, this)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker changes nothing. With RESULT_OK but no data, each branch's null
        // checks make it a no-op.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            selectPatientRequestCode -> {
                // The history tab hands back a MyPatientBean, the fans tab a FansResponseBean.
                when (val patient = data?.getParcelableExtra<Parcelable>(SelectPatientActivity.KEY_RESULT_PATIENT)) {
                    is MyPatientBean -> {
                        patient_name.setText(patient.name)
                        patient_phone.setText(patient.phone)
                    }
                    is FansResponseBean -> {
                        patient_name.setText(patient.nickName)
                        patient_phone.setText(patient.mobile)
                    }
                }
            }
            selectStoreRequestCode -> {
                data?.getParcelableExtra<StoreBean>(SelectStoreActivity.KEY_RESULT_STORE)?.let { showStore(it.longStoreNo, it.name) }
            }
            addDiagnoseRequestCode -> {
                // A result without a disease ends here with nothing added.
                val disease = data?.getParcelableExtra<Disease>("KEY_RESULT_DISEASE_DATA") ?: return
                val diseaseList = showdiseaseAdapter.data
                // Diagnoses are unique by icd. A pick whose code is already listed is ignored, so
                // two picks of the same icd leave one row.
                if (diseaseList.all { it.icd != disease.icd }) {
                    diseaseList.add(disease)
                    // The adapter's own list was changed in place, and passing it to setNewData
                    // refreshes the rows.
                    showdiseaseAdapter.setNewData(diseaseList)
                }
            }
            //分享单已生成
            shareorderRequestCode -> finish()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> finish()
            R.id.select_patient -> startActivityForResult(Intent(this, SelectPatientActivity::class.java), selectPatientRequestCode)
            R.id.layout_select_store -> startActivityForResult(Intent(this, SelectStoreActivity::class.java), selectStoreRequestCode)
            R.id.add_diagnose -> startActivityForResult(Intent(this, SearchDiseaseActivity::class.java), addDiagnoseRequestCode)
            R.id.chinese_shareorder -> {
                // At least one diagnosis is required. The patient name and phone are not checked
                // and may be empty.
                if (showdiseaseAdapter.data.isEmpty()) {
                    showToast("请添加诊断.")
                    return
                }
                createShraeRxDefaultBean.patientName = patient_name.text.toString().trim()
                createShraeRxDefaultBean.patientPhone = patient_phone.text.toString().trim()
                // toList copies the rows, so later changes to the adapter do not alter the bean
                // that is sent.
                createShraeRxDefaultBean.diseaseList = showdiseaseAdapter.data.toList()
                val intent = Intent(this, ChineseShareorderActivity::class.java)
                intent.putExtra(ChineseShareorderActivity.KEY_DEFAULT_BEAN, createShraeRxDefaultBean)
                // Started for a result so that RESULT_OK from the share order closes this screen
                // too.
                startActivityForResult(intent, shareorderRequestCode)
            }
        }
    }
}
