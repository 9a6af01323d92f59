/*
 * Shows one prescription's details and lets the user open the original prescription page or the
 * linked consultation. initView reads the prescription id and a display flag from the intent and
 * passes the id to the view model. subscribeUi has two observers: one fills the views from the
 * detail result, and the other reacts to an order-detail result that the check-inquiry button
 * requests. The orderId put on the view model when the detail succeeds is the value that later
 * order fetch is meant to use.
 */
package com.vellalor.doctorplus.ui.prescription.myprescription

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.chatinquiry.detail.ChatinquiryDetailActivity
import com.vellalor.doctorplus.ui.prescription.adapter.PrescriptionDetailWesternMedicineAdapter
import com.vellalor.doctorplus.ui.videoinquiry.advisory.VideoAdvisoryActivity
import com.vellalor.doctorplus.ui.videoinquiry.detail.VideoinquiryDetailActivity
import com.vellalor.doctorplus.ui.web.ShowwebActivity
import kotlinx.android.synthetic.main.activity_prescription_detail.*

class PrescriptionDetailActivity : BaseActivity<PrescriptionViewModel>(),View.OnClickListener {

    // Read from KEY_DISPLAY. When false, the check-inquiry button stays hidden and back opens
    // VideoAdvisoryActivity before finishing.
    private var displayButton=true
    // Set only when the detail call succeeds, so tapping the original-medicines button before that
    // passes an empty URL.
    private var prescriptionWebUrl=""

    override fun getContentViewId(): Int {
        return R.layout.activity_prescription_detail
    }

    override fun subscribeUi(viewModel: PrescriptionViewModel) {
        // LOADING shows the spinner. SUCCESS and ERROR both dismiss it, and SUCCESS does so even
        // when data is null.
        viewModel.prescriptionDetailResponse.observe(this, Observer{
            it?.let { it ->
                when (it.status) {
                    Status.LOADING -> {
                        showfetchLoading()
                    }
                    Status.SUCCESS -> {
                        val data=it.data
                        data?.let {
                            tv_patient_name.text=String.format("姓名：%s",data.prescription.patientName)
                            tv_patient_sex_age.text=String.format("%s  %s",data.prescription.sex,data.prescription.age)
                            tv_patient_narration.text=data.prescription.illnessDesc
                            tv_patient_diagnosis.text=data.prescription.diagnose

                            if(data.prescription.rxType==1){
                                //中药
                                val sb=StringBuilder()
                                // Each item adds "name perNumber克、". For example, items A/10 and
                                // B/5 give "A 10克、B 5克、" before the trailing separator is trimmed.
                                data.prescription.prescriptionGoodsinfoList.forEach {
                                    sb.append(it.name).append(" ").append(it.perNumber).append("克").append("、")
                                }
                                // Drops only the final 、. The check avoids calling
                                // deleteCharAt(-1) when there are no items.
                                if (sb.isNotEmpty()){
                                    sb.deleteCharAt(sb.length-1)
                                }
                                // The dose count comes from the first item's rxZyNumber. With no
                                // items the title falls back to the list size, so it reads 0 剂.
                                if(data.prescription.prescriptionGoodsinfoList.isNotEmpty()){
                                    tv_medicines_title.text=String.format("处方  %d 剂",data.prescription.prescriptionGoodsinfoList[0].rxZyNumber)
                                }else{
                                    tv_medicines_title.text=String.format("处方  %d 剂",data.prescription.prescriptionGoodsinfoList.size)
                                }
                                tv_chinese_medicine.text=sb.toString()
                                tv_chinese_medicine.visibility=View.VISIBLE

                                rv_western_medicine.visibility=View.GONE
                                ll_doctor_advice.visibility=View.VISIBLE
                                tv_doctor_advice.text=data.prescription.rxZyDocdesc
                            }else{
                                //西药
                                rv_western_medicine.layoutManager=LinearLayoutManager(this)
                                // Items are shown one per row through the adapter, and the
                                // doctor-advice block is hidden in this branch.
                                rv_western_medicine.adapter=PrescriptionDetailWesternMedicineAdapter(data.prescription.prescriptionGoodsinfoList.toMutableList())
                                tv_chinese_medicine.visibility=View.GONE
                                rv_western_medicine.visibility=View.VISIBLE
                                ll_doctor_advice.visibility=View.GONE
                            }

                            // The button shows only when the prescription has an order and
                            // displayButton is true. orderId must be a numeric string, because
                            // toLong() throws otherwise.
                            if(data.prescription.orderId.isNotEmpty()&&displayButton){
                                tv_check_inquiry_detail.visibility=View.VISIBLE
                                mViewModel.orderId=data.prescription.orderId.toLong()
                            }else{
                                tv_check_inquiry_detail.visibility=View.GONE
                            }

                            // Read later by the tv_show_original_medicines click handler.
                            prescriptionWebUrl=data.prescription.prescriptionWebUrl

                        }
                        dismissLoading()
                    }
                    Status.ERROR -> {
                        showToast(it.message)
                        dismissLoading()
                    }
                    else->{
                        //do nothing
                    }
                }
            }
        })

        // Runs after tv_check_inquiry_detail sets startFetchOrderDetail. Type 2 opens video
        // detail. Otherwise status 1 opens chat detail and status 5 opens video detail, and any
        // other status opens nothing. LOADING shows no spinner here.
        mViewModel.orderDetailResponse.observe(this, Observer{
            it?.let { it ->
                when (it.status) {
                    Status.LOADING -> {
                    }
                    Status.SUCCESS -> {
                        val data=it.data
                        data?.let {
                            if(data.order.type==2){
                                val launchIntent= Intent(this,VideoinquiryDetailActivity::class.java)
                                launchIntent.putExtra("KEY_ORDER_ID",data.order.id)
                                this.startActivity(launchIntent)
                            }else{
                                if(data.order.status==1){
                                    //图文问诊
                                    val launchIntent= Intent(this,ChatinquiryDetailActivity::class.java)
                                    launchIntent.putExtra("KEY_ORDER_ID",data.order.id)
                                    this.startActivity(launchIntent)
                                }else if(data.order.status==5){
                                    //视频问诊
                                    val launchIntent= Intent(this,VideoinquiryDetailActivity::class.java)
                                    launchIntent.putExtra("KEY_ORDER_ID",data.order.id)
                                    this.startActivity(launchIntent)
                                }
                            }
                        }
                    }
                    Status.ERROR -> {
                        showToast(it.message)
                    }
                    else->{
                        //do nothing
                    }
                }
            }
        })
    }

    override fun initView() {
        // A missing extra gives id 0 and displayButton true.
        val prescriptionId=intent.getLongExtra(KEY_PRESCRIPTION_ID,0)
        displayButton=intent.getBooleanExtra(KEY_DISPLAY,true)
        // Sets the initial visibility before any response arrives. The detail success handler can
        // still hide the button when orderId is empty.
        tv_check_inquiry_detail.visibility=if(displayButton){View.VISIBLE}else{View.GONE}

        back.setOnClickListener(this)
        tv_show_original_medicines.setOnClickListener(this)
        tv_check_inquiry_detail.setOnClickListener(this)

        // The prescription id is passed to the view model through this trigger value, after the
        // listeners are in place.
        mViewModel.startGetPrescriptionDetail.value=prescriptionId
    }

    override fun onBackPressed() {
        // When opened with KEY_DISPLAY false, leaving also starts VideoAdvisoryActivity.
        if(displayButton){
            finish()
        }else{
            startActivity(Intent(this,VideoAdvisoryActivity::class.java))
            finish()
        }

    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.back->{
                // The toolbar back button shares the same exit logic as the system back key.
                onBackPressed()
            }
            R.id.tv_show_original_medicines->{
                val launchIntent= Intent(this,ShowwebActivity::class.java)
                launchIntent.putExtra("KEY_URL",prescriptionWebUrl)
                startActivity(launchIntent)
            }
            R.id.tv_check_inquiry_detail->{
                // Requests the order detail. The orderDetailResponse observer then decides which
                // screen to open.
                mViewModel.startFetchOrderDetail.value=true
            }
        }
    }

    // Intent extra keys that callers use to pass the prescription id as a Long and the display
    // flag as a Boolean.
    companion object{
        const val KEY_PRESCRIPTION_ID="KEY_PRESCRIPTION_ID"
        const val KEY_DISPLAY="KEY_DISPLAY"
    }
}
