/*
 * Collects a Chinese-medicine prescription for one order: diagnoses, herbs with counts and
 * remarks, a dose count and the doctor's advice. The assembled request then goes to
 * PostPrescriptionActivity. initView reads the intent extras, wires the lists and starts the
 * view-model fetches, and the observers in subscribeUi fill the form as data arrives. Child
 * screens report back through onActivityResult, routed by the private request codes. The diagnosis
 * list is mirrored in WestAdvisoryMakeActivity.editDiseaseList and kept there while the order id
 * stays the same. Posting and viewing history both wait until patient info has loaded.
 */
package com.vellalor.doctorplus.ui.make

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.chatinquiry.rxhistory.RxHistoryActivity
import com.vellalor.doctorplus.ui.make.adapter.DocdescAdapter
import com.vellalor.doctorplus.ui.make.appenddesc.AppendDescActivity
import com.vellalor.doctorplus.ui.make.bean.FetchRecreateInfoRequestBean
import com.vellalor.doctorplus.ui.make.dialog.ReeditRemarkDialog
import com.vellalor.doctorplus.ui.make.dialog.SelectChronicDialog
import com.vellalor.doctorplus.ui.make.dialog.UseRxDialog
import com.vellalor.doctorplus.ui.make.patientinfo.PatientInfoActivity
import com.vellalor.doctorplus.ui.prescription.bean.Diagnose
import com.vellalor.doctorplus.ui.prescription.bean.PostPrescriptionGoodsinfo
import com.vellalor.doctorplus.ui.prescription.bean.PostPrescriptionRequestBean
import com.vellalor.doctorplus.ui.prescription.data.ChineseMedicine
import com.vellalor.doctorplus.ui.prescription.data.Disease
import com.vellalor.doctorplus.ui.prescription.makeprescription.postprescription.PostPrescriptionActivity
import com.vellalor.doctorplus.ui.prescription.makeprescription.searchdisease.SearchDiseaseActivity
import com.vellalor.doctorplus.ui.prescription.widget.AddChineseMedicineDialog
import com.vellalor.doctorplus.ui.prescription.widget.adapter.UnitAdapter
import com.vellalor.doctorplus.ui.template.TemplateActivity
import com.vellalor.doctorplus.ui.template.rxdetail.bean.RxTemplateGoodBean
import com.vellalor.doctorplus.ui.videoinquiry.advisory.VideoAdvisoryActivity
import com.vellalor.doctorplus.ui.videoinquiry.advisory.adapter.SelectChineseGoodAdapter
import com.vellalor.doctorplus.ui.videoinquiry.advisory.adapter.ShowdiseaseAdapter
import com.vellalor.doctorplus.util.ViewHelpers
import com.vellalor.doctorplus.widget.DividerLine
import com.vellalor.doctorplus.widget.GridSpacingItemDecoration
import com.vellalor.doctorplus.widget.WarnDialog
import kotlinx.android.synthetic.main.activity_chinese_advisory_make.*

class ChineseAdvisoryMakeActivity : BaseActivity<VideoAdvisoryMakeViewModel>() {

    // Intent extra keys that callers use to open this screen; initView reads all four.
    companion object {
        const val KEY_ORDER_ID = "KEY_ORDER_ID"
        const val KEY_FROM_ADVISORY = "KEY_FROM_ADVISORY"
        const val KEY_RECREATE_PRESCRIPTION_ID = "KEY_RECREATE_PRESCRIPTION_ID"
        const val KEY_STORE_NO = "KEY_STORE_NO"
    }
    // Each child screen gets its own request code so onActivityResult can tell which result came
    // back; the values only need to differ from one another.
    private val addDiagnoseRequestCode = 18194
    val addMedicineRequestCode = 18195
    private val createRxRequestCode = 18196
    private val editDescRequestCode = 18197
    private val recreateRequestCode = 18198
    // Raw advice text from AppendDescActivity, "&&" separators included, so the append screen can
    // be reopened with it; choosing a template or loading a recreated prescription clears it.
    private var customDesc = ""
    private lateinit var showdiseaseAdapter: ShowdiseaseAdapter
    private lateinit var selectChineseGoodAdapter: SelectChineseGoodAdapter
    private lateinit var docdescAdapter: DocdescAdapter
    // When true, leaving this screen reopens VideoAdvisoryActivity before finishing.
    private var fromAdvisory = false
    var storeNo = ""

    // Dose-count presets shown as chips; the grid below gives each preset its own column, so all
    // of them sit in a single row.
    private val unitList: List<String> = listOf("3", "5", "7", "14", "30")
    // Order source from the order detail response; it is passed to the template and patient-info
    // screens and stays empty until that response succeeds.
    var orderSource = ""

    override fun getContentViewId(): Int {
        return R.layout.activity_chinese_advisory_make
    }

    // Each observer handles SUCCESS by filling form fields and ERROR by showing the message; other
    // statuses are ignored. Only the recreate observer manages the loading indicator.
    override fun subscribeUi(viewModel: VideoAdvisoryMakeViewModel) {
        viewModel.patientInfoResponse.observe(this, Observer {
            it?.let {
                when (it.status) {
                    Status.SUCCESS -> {
                        it.data?.let {
                            patient_complain.setText(it.consultation.patientComplain)
                        }
                    }
                    Status.ERROR -> {
                        showToast(it.message)
                    }
                }
            }
        })
        // Fills the allergy field and records the order source, which later intents to
        // TemplateActivity and PatientInfoActivity carry.
        viewModel.orderDetailResponse.observe(this, Observer {
            it?.let {
                when (it.status) {
                    Status.SUCCESS -> {
                        it.data?.let {
                            edit_allergy_desc.setText(it.order.allergyDesc)
                            orderSource = it.order.orderSource.toString()
                        }
                    }
                    Status.ERROR -> {
                        showToast(it.message)
                    }
                }
            }
        })
        // The advice templates replace the template list; tapping one copies its text into the
        // advice field.
        viewModel.docdescTemplateResponse.observe(this, Observer {
            it?.let {
                when (it.status) {
                    Status.SUCCESS -> {
                        it.data?.let {
                            docdescAdapter.setNewData(it.list)
                        }
                    }
                    Status.ERROR -> {
                        showToast(it.message)
                    }
                }
            }
        })
        // Loads an earlier prescription into the form, replacing the diagnoses, herbs, dose count
        // and advice that are currently shown.
        viewModel.recreateInfoResponse.observe(this, Observer {
            it?.let {
                when (it.status) {
                    Status.SUCCESS -> {
                        dismissLoading()
                        it.data?.let {
                            val diseaseList = ArrayList<Disease>()
                            // The shared draft list is rebuilt with copies, so later edits to the
                            // adapter's Disease objects do not leak into it, while both lists keep
                            // the same order.
                            WestAdvisoryMakeActivity.editDiseaseList = ArrayList()
                            for (bean in it.diagnoseList) {
                                val disease = Disease(bean.diagnoseName, bean.diagnoseId)
                                diseaseList.add(disease)
                                WestAdvisoryMakeActivity.editDiseaseList.add(disease.copy())
                            }
                            showdiseaseAdapter.setNewData(diseaseList)

                            // Each template good becomes a ChineseMedicine built from its code,
                            // name, specification, unit, count, remark and the mom field, in that
                            // constructor order.
                            val rxList = ArrayList<ChineseMedicine>()
                            for (goodBean in it.rxDetail.goodList) {
                                val medicine = ChineseMedicine(
                                    goodBean.code,
                                    goodBean.name,
                                    goodBean.specification,
                                    goodBean.perUnit,
                                    goodBean.perNumber,
                                    goodBean.zyRemark,
                                    goodBean.mom
                                )
                                rxList.add(medicine)
                            }

                            selectChineseGoodAdapter.setNewData(rxList)
                            // The dose count is written as text. customDesc is cleared because the
                            // advice now comes from the old prescription, not from the append
                            // screen.
                            et_chinese_num.setText("${it.rxDetail.zyDose}")
                            customDesc = ""
                            edit_zy_docdesc.text = it.rxDetail.zyAdvice
                        }
                    }
                    Status.ERROR -> {
                        dismissLoading()
                        showToast(it.message)
                    }
                }
            }
        })
    }

    // Order id 0 is the default when the extra is missing. The draft check that follows uses it,
    // so it must be set before the lists are built.
    override fun initView() {
        fromAdvisory = intent.getBooleanExtra(KEY_FROM_ADVISORY, false)
        mViewModel.orderId = intent.getLongExtra(KEY_ORDER_ID, 0)
        storeNo = intent.getStringExtra(KEY_STORE_NO)
        // Drafts kept for another order are discarded
        if (WestAdvisoryMakeActivity.oldOrderId != mViewModel.orderId){
            WestAdvisoryMakeActivity.oldOrderId = mViewModel.orderId
            WestAdvisoryMakeActivity.editPatientComplain = null
            WestAdvisoryMakeActivity.editDiseaseList = ArrayList()
            WestAdvisoryMakeActivity.editwestMedicineList = ArrayList()
        }

        diagnose_recyclerview.layoutManager = LinearLayoutManager(this)
        diagnose_recyclerview.isNestedScrollingEnabled = false
        val diseaseList = ArrayList<Disease>()
        // The adapter gets copies of the kept drafts so it holds its own objects; positions still
        // match the shared list one-to-one.
        for (disease in WestAdvisoryMakeActivity.editDiseaseList){
            diseaseList.add(disease.copy())
        }
        showdiseaseAdapter = ShowdiseaseAdapter(diseaseList).apply {
            // Removing at the same position from the shared list and the adapter keeps the two in
            // step, which relies on every insertion going to the same index in both.
            setOnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    R.id.delete -> {
                        WestAdvisoryMakeActivity.editDiseaseList.removeAt(position)
                        showdiseaseAdapter.remove(position)
                    }
                }
            }
        }
        diagnose_recyclerview.adapter = showdiseaseAdapter

        open_recyclerview.layoutManager = LinearLayoutManager(this)
        open_recyclerview.addItemDecoration(DividerLine())
        selectChineseGoodAdapter = SelectChineseGoodAdapter(ArrayList()).apply {
            // Every edit of a herb's count field writes back to that item: "12" becomes 12, and an
            // empty field becomes 0, which the submit check later rejects.
            mListener = object: SelectChineseGoodAdapter.OnItemEditTextChangedListener{
                override fun onEditTextAfterTextChanged(text: Editable, position: Int) {
                    selectChineseGoodAdapter.data[position].num = if (text.toString().isNotEmpty()) text.toString().toInt() else 0
                }
            }
            setOnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    R.id.delete -> {
                        selectChineseGoodAdapter.remove(position)
                    }

                    // The dialog is given the row position and returns it as p, so the remark
                    // lands on the row that was tapped; the list is then reset to redraw it.
                    R.id.remark -> {
                        val dialog = ReeditRemarkDialog.onNewInstance(position)
                        dialog.onClickListener = object: ReeditRemarkDialog.OnReeditRemarkDialogClickListener{
                            override fun onReeditSuccess(p: Int, newRemark: String) {
                                val goodList = selectChineseGoodAdapter.data
                                goodList[p].zyRemark = newRemark
                                selectChineseGoodAdapter.setNewData(goodList)
                            }

                            override fun onShowMessage(msg: String) {
                                showToast(msg)
                            }
                        }
                        dialog.show(supportFragmentManager,"ReeditRemarkDialog")
                    }
                }
            }
        }
        open_recyclerview.adapter = selectChineseGoodAdapter

        template_recyclerview.layoutManager = LinearLayoutManager(this)
        template_recyclerview.isNestedScrollingEnabled = false
        docdescAdapter = DocdescAdapter(null)
        // Picking a template discards any appended custom advice, so the next visit to
        // AppendDescActivity starts from empty.
        docdescAdapter.setOnItemChildClickListener { adapter, view, position ->
            customDesc = ""
            val msg = adapter.getItem(position) as String
            edit_zy_docdesc.text = msg
        }
        template_recyclerview.adapter = docdescAdapter

        // Converts 5dp to pixels for the gap between preset chips; for example, it is 10 pixels at
        // a density of 2.
        val divider = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, resources.displayMetrics)
        unit_recyclerview.layoutManager = GridLayoutManager(this, unitList.size)
        unit_recyclerview.addItemDecoration(GridSpacingItemDecoration(unitList.size, divider.toInt(), false))
        val unitAdapter = UnitAdapter(unitList)
        unitAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // Tapping the selected preset while the field still holds its count does nothing.
                // Otherwise the preset replaces the dose count typed in the field.
                if (unitAdapter.selected != position || et_chinese_num.text.toString() != unitList[position]) {
                    unitAdapter.changeSelect(position)
                    et_chinese_num.setText(unitList[position])
                    et_chinese_num.clearFocus()
                }
            }
        })
        unit_recyclerview.adapter = unitAdapter

        back.setOnClickListener(this)
        cancel.setOnClickListener(this)
        check_rx_history.setOnClickListener(this)
        layout_check_patient_info.setOnClickListener(this)
        layout_zy_docdesc.setOnClickListener(this)
        add_diagnose.setOnClickListener(this)
        add_medicine.setOnClickListener(this)
        positive.setOnClickListener(this)
        img_decrease.setOnClickListener(this)
        img_increase.setOnClickListener(this)

        // Setting these LiveData values starts the fetches whose responses the observers in
        // subscribeUi handle; the patient info fetch is keyed by the order id.
        mViewModel.startFetchPatientInfo.value = mViewModel.orderId
        mViewModel.startFetchOrderDetail.value = true
        mViewModel.startFetchDocdescTemplate.value = true
        // An id of 0 means no earlier prescription was passed, so no recreate fetch is made.
        val recreateId = intent.getLongExtra(KEY_RECREATE_PRESCRIPTION_ID, 0)
        if (recreateId != 0L){
            mViewModel.fetchRecreateInfo.value = FetchRecreateInfoRequestBean(recreateId.toString(), storeNo)
        }
    }

    // Also reached from the back and cancel buttons and after a successful post, so each of those
    // paths reopens VideoAdvisoryActivity when fromAdvisory is set.
    override fun onBackPressed() {
        if (fromAdvisory){
            startActivity(Intent(this, VideoAdvisoryActivity::class.java))
        }
        finish()
    }

    // On each ACTION_DOWN the focused view is handed to ViewHelpers.hideKeyboard; the event is
    // still dispatched normally, so touches keep reaching their views.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            ViewHelpers.hideKeyboard(ev, view, this)
        }
        return super.dispatchTouchEvent(ev)
    }

    // Results are routed by request code, and only the branches below act; any other code or an
    // unhandled result code is ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == addDiagnoseRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val diseaseList = showdiseaseAdapter.data
                val newDiseaseData = data.getParcelableExtra<Disease>("KEY_RESULT_DISEASE_DATA")
                // A diagnosis already present with the same icd is dropped silently; a new one
                // goes to the front of both the shared list and the adapter.
                val canAdd = diseaseList.all { it.icd != newDiseaseData.icd }
                if (canAdd) {
                    showToast("添加成功.")
                    val editDiseaseList = WestAdvisoryMakeActivity.editDiseaseList
                    editDiseaseList.add(0, newDiseaseData)
                    diseaseList.add(0, newDiseaseData)
                    showdiseaseAdapter.setNewData(diseaseList)
                }
            }
        }else if (requestCode == addMedicineRequestCode){
            if (resultCode == Activity.RESULT_OK){
                if (data != null) {
                    val newGoodData = data.getParcelableExtra<ChineseMedicine>("KEY_RESULT_CHINESE_DRUG")
                    val selectedGoodList = selectChineseGoodAdapter.data
                    // Duplicates are detected by goodsId. A new herb is added only after the
                    // count-and-remark dialog confirms it.
                    val canAdd = selectedGoodList.all { it.goodsId != newGoodData.goodsId }
                    if (canAdd){
                        var successAddDialog = AddChineseMedicineDialog.onNewInstance(newGoodData)
                        successAddDialog.onSureClickListener = object :
                            AddChineseMedicineDialog.OnSureClickListener {
                            override fun onMedicineSure(
                                medicineNum: Int,
                                medicineRemark: String,
                                isContinue: Boolean
                            ) {
                                newGoodData.num = medicineNum
                                newGoodData.zyRemark = medicineRemark
                                // The confirmed herb goes to the top of the list with the count
                                // and remark entered in the dialog.
                                selectedGoodList.add(0, newGoodData)
                                selectChineseGoodAdapter.setNewData(selectedGoodList)
                                // Continuing reopens the template screen with the same request
                                // code, so each further pick returns to this branch again.
                                if (isContinue){
                                    val intent = Intent(this@ChineseAdvisoryMakeActivity, TemplateActivity::class.java)
                                    intent.putExtra("KEY_IS_CHINESE", true)
                                    intent.putExtra("KEY_STORE_NO", storeNo)
                                    intent.putExtra("KEY_CONTINUE_CHINESE", true)
                                    intent.putExtra("KEY_ORDERSOURCE",orderSource)
                                    startActivityForResult(intent, addMedicineRequestCode)
                                }
                            }

                            override fun onShowToast(msg: String?) {
                                showToast(msg)
                            }
                        }
                        successAddDialog.show(supportFragmentManager, "AddChineseMedicineDialog")
                    }else{
                        showToast("已选择过该药品.")
                    }
                }
            }else if (resultCode == Activity.RESULT_FIRST_USER){
                // A whole prescription template was chosen
                if (data != null){
                    val successAddList = data.getParcelableArrayListExtra<RxTemplateGoodBean>("KEY_RESULT_LIST_BEAN")
                    val rawList = selectChineseGoodAdapter.data
                    // With an empty current list the template simply becomes the list. Otherwise
                    // UseRxDialog decides between replacing and merging.
                    val hasOldList = rawList.size > 0
                    val newList = ArrayList<ChineseMedicine>()
                    for (bean in successAddList) {
                        val medicine = ChineseMedicine(bean.code,
                            bean.name,bean.specification ,bean.unit,bean.perNumber,bean.zyRemark,bean.mom)
                        newList.add(medicine)
                    }
                    if (hasOldList) {
                        val dialog = UseRxDialog.onNewInstance(hasOldList, "")
                        dialog.onClickListener = object : UseRxDialog.UseRxDialogClickListener {
                            // Replace: the template's herbs become the whole list and the previous
                            // ones are dropped.
                            override fun onUseRxDialogNegative() {
                                selectChineseGoodAdapter.setNewData(newList)
                            }

                            // Merge: template herbs whose goodsId is already in the list are
                            // removed from newList. For example, current {A,B} and template {B,C}
                            // keep only C, giving {A,B,C}.
                            override fun onUseRxDialogPositive() {
                                val iterator = newList.iterator()
                                while (iterator.hasNext()) {
                                    val newMedicine = iterator.next()
                                    for (oldMedicine in selectChineseGoodAdapter.data){
                                        if (oldMedicine.goodsId == newMedicine.goodsId){
                                            iterator.remove()
                                            break
                                        }
                                    }
                                }
                                // The remaining new herbs are appended after the existing ones, so
                                // the current order is kept.
                                val combineList = selectChineseGoodAdapter.data
                                combineList.addAll(newList)

                                selectChineseGoodAdapter.setNewData(combineList)
                            }
                        }
                        dialog.show(supportFragmentManager, "UseRxDialog")
                    }else{
                        selectChineseGoodAdapter.setNewData(newList)
                    }
                }
            }
        } else if (requestCode == createRxRequestCode) {
            // A successful post is passed on to this screen's caller, and the screen then leaves
            // through onBackPressed.
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK)
                onBackPressed()
            }
        } else if (requestCode == editDescRequestCode) {
            // The result code is not checked here; any returned data replaces the advice text.
            if (data != null) {
                customDesc = data.getStringExtra("KEY_RESULT_DESC")
                // The stored advice uses "&&" as separator, which is not shown
                edit_zy_docdesc.text = customDesc.replace("&&","")
            }
        } else if (requestCode == recreateRequestCode){
            if (resultCode == Activity.RESULT_OK){
                if (data != null) {
                    // The loading indicator shown here is dismissed by the recreateInfoResponse
                    // observer when the request succeeds or fails.
                    showfetchLoading()
                    // An id of 0 is sent when the extra is missing; the observer dismisses the
                    // indicator either way.
                    val recreateId = data.getLongExtra("KEY_RESULT_PRESCRIPTION_ID", 0)
                    mViewModel.fetchRecreateInfo.value = FetchRecreateInfoRequestBean(recreateId.toString(), storeNo)
                }
            }
        }
    }

    // Builds the post request from the diagnoses, the loaded consultation, the form fields and the
    // goods lines, then opens PostPrescriptionActivity; its RESULT_OK comes back as
    // createRxRequestCode.
    fun createPrescription(list: List<PostPrescriptionGoodsinfo>, chronic: Boolean){
        val intent = Intent(this, PostPrescriptionActivity::class.java)
        val diagnose = ArrayList<Diagnose>()
        val diagnoseNameBuilder = StringBuilder()
        for (disease in showdiseaseAdapter.data){
            diagnoseNameBuilder.append(disease.diseaseName)
            diagnoseNameBuilder.append(",")
            diagnose.add(Diagnose(disease.icd,disease.diseaseName))
        }
        // Names are joined with trailing commas and the last one is cut: "A,B," becomes "A,B";
        // with no diagnoses the builder stays empty and nothing is deleted.
        if (diagnoseNameBuilder.toString().isNotEmpty())
            diagnoseNameBuilder.deleteCharAt(diagnoseNameBuilder.length - 1)
        // The consultation fields of the loaded patient info fill the request; until it has loaded,
        // nothing is posted.
        if (mViewModel.patientInfoResponse.value?.data == null) {
            showToast("信息还未初始化，请稍后")
            return
        }
        val consultation = mViewModel.patientInfoResponse.value!!.data!!.consultation
        // The chronic flag is sent as the string "1" or "0", and the advice and allergy fields are
        // read as they stand when the request is built.
        val postRxInfo = PostPrescriptionRequestBean(
            consultation.id,
            diagnoseNameBuilder.toString(),
            "",
            diagnose.toList(),
            patient_complain.text.toString(),
            consultation.patientId,
            list,
            1,
            edit_zy_docdesc.text.toString(),
            consultation.patientName,
            consultation.patientAge,
            consultation.patientSex,
            edit_allergy_desc.text.toString(),
            if (chronic) "1" else "0"
        )
        intent.putExtra("KEY_PRESCRIPTION", postRxInfo)
        startActivityForResult(intent, createRxRequestCode)
    }

    // Handles every button registered in initView; ids not listed fall through and do nothing.
    override fun onClick(v: View?) {
        when (v?.id){
            R.id.back, R.id.cancel ->{
                onBackPressed()
            }
            R.id.check_rx_history ->{
                val intent = Intent(this,
                    RxHistoryActivity::class.java)
                // Prescription history needs the patient and consultation ids from the loaded
                // patient info; a prescription picked there returns as recreateRequestCode.
                if (mViewModel.patientInfoResponse.value?.data == null) {
                    showToast("信息还未初始化，请稍后")
                    return
                }
                val responseData = mViewModel.patientInfoResponse.value!!.data!!
                intent.putExtra("KEY_PATIENT_ID", responseData.consultation.patientId)
                intent.putExtra("KEY_CONSULTATION_ID", responseData.consultation.id)
                intent.putExtra("KEY_SHOW_RECREATE", 2)
                startActivityForResult(intent,
                    recreateRequestCode
                )
            }
            R.id.layout_check_patient_info -> {
                val intent = Intent(this, PatientInfoActivity::class.java)
                intent.putExtra("KEY_ORDER_ID", mViewModel.orderId)
                intent.putExtra("KEY_ORDER_SOURCE", orderSource)
                startActivity(intent)
            }
            // The raw customDesc, separators included, is handed back so the append screen can
            // continue from it.
            R.id.layout_zy_docdesc -> {
                val intent = Intent(this, AppendDescActivity::class.java)
                intent.putExtra("KEY_OLD_DESC", customDesc)
                startActivityForResult(intent, editDescRequestCode)
            }
            R.id.add_diagnose -> {
                startActivityForResult(
                    Intent(
                        this,
                        SearchDiseaseActivity::class.java
                    ), addDiagnoseRequestCode
                )
            }
            R.id.add_medicine ->{
                val intent = Intent(this, TemplateActivity::class.java)
                intent.putExtra("KEY_IS_CHINESE", true)
                intent.putExtra("KEY_STORE_NO", storeNo)
                intent.putExtra("KEY_ORDERSOURCE",orderSource)
                startActivityForResult(intent, addMedicineRequestCode)
            }
            // Checks run in a fixed order and stop at the first failure: diagnosis, complaint,
            // herbs, herb counts, dose count, advice.
            R.id.positive -> {
                if (showdiseaseAdapter.data.isEmpty()){
                    WarnDialog.newInstance("请先填写诊断内容.").show(supportFragmentManager, "WarnDialog")
                    return
                }
                if (patient_complain.text.toString().isEmpty()) {
                    showToast("患者主述不能为空.")
                    return
                }
                val goodList = selectChineseGoodAdapter.data
                if (goodList.isEmpty()) {
                    showToast("请先添加药物.")
                    return
                }
                // A herb whose count field is empty or zero blocks the submit.
                val invalid = goodList.any { it.num <= 0 }
                if (invalid) {
                    showToast("药物单位不合规,请修改.")
                    return
                }
                if (et_chinese_num.text.toString().isEmpty()) {
                    showToast("请输入处方数量.")
                    return
                }
                if (edit_zy_docdesc.text.toString().isEmpty()){
                    showToast("请输入医嘱.")
                    return
                }
                // Each herb becomes one goods line carrying its id, count, unit, name and remark,
                // and every line gets the same dose count from the field.
                val postGoodList = ArrayList<PostPrescriptionGoodsinfo>()
                for (good in goodList){
                    postGoodList.add(
                        PostPrescriptionGoodsinfo(
                            "",
                            good.goodsId,
                            0,
                            "",
                            "",
                            "",
                            0,
                            good.num,
                            good.unit,
                            good.goodsName,
                            et_chinese_num.text.toString().toInt(),
                            "",
                            "",
                            "",
                            "",
                            good.zyRemark!!
                        )
                    )
                }
                // Seven or more doses may be marked as a chronic prescription
                if (et_chinese_num.text.toString().toInt() >= 7){
                    val dialog = SelectChronicDialog.onNewInstance()
                    dialog.onClickListener = object : SelectChronicDialog.OnSelectChronicDialogClickListener{
                        override fun onPositive(isSelect: Boolean) {
                            createPrescription(postGoodList, isSelect)
                        }
                    }
                    dialog.show(supportFragmentManager, "SelectChronicDialog")
                }else{
                    createPrescription(postGoodList, false)
                }
            }
            R.id.img_decrease -> {
                // Text that is not a number counts as 0, and the count never goes below 0; for
                // example, 1 becomes 0, and 0 stays 0.
                var count = et_chinese_num?.text.toString().toIntOrNull() ?: 0
                if (count > 0) {
                    count--
                    et_chinese_num?.let {
                        it.setText(count.toString())
                        it.clearFocus()
                    }
                }
            }
            R.id.img_increase -> {
                var count = et_chinese_num?.text.toString().toIntOrNull() ?: 0
                // The count stops at 99999, so pressing at 99999 changes nothing. Clearing focus
                // after setText keeps the keyboard from reopening on the field.
                if (count < 99999) {
                    count++
                    et_chinese_num?.let {
                        it.setText(count.toString())
                        it.clearFocus()
                    }
                }
            }
        }
    }
}
