/*
 * Builds a western-medicine prescription for one order: the doctor edits the patient complaint,
 * allergy text, diagnoses and medicines, then the screen hands them to PostPrescriptionActivity.
 * initView reads the intent and restores drafts kept in companion fields for the same order id. It
 * then sets the view model triggers for patient info, order detail, and either a recreated
 * prescription or the order's goods, and the observers in subscribeUi fill the views. Child
 * screens started for result return diagnoses, medicines, templates or a prior prescription, and
 * onActivityResult merges them into both the adapters and the companion draft lists.
 */
package com.vellalor.doctorplus.ui.make

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.chatinquiry.rxhistory.RxHistoryActivity
import com.vellalor.doctorplus.ui.make.bean.FetchRecreateInfoRequestBean
import com.vellalor.doctorplus.ui.make.bean.RecreateInfoResponseData
import com.vellalor.doctorplus.ui.make.dialog.SelectChronicDialog
import com.vellalor.doctorplus.ui.make.dialog.UseRxDialog
import com.vellalor.doctorplus.ui.make.patientinfo.PatientInfoActivity
import com.vellalor.doctorplus.ui.prescription.adapter.PrescribeWesternMedicineAdapter
import com.vellalor.doctorplus.ui.prescription.bean.Diagnose
import com.vellalor.doctorplus.ui.prescription.bean.PostPrescriptionGoodsinfo
import com.vellalor.doctorplus.ui.prescription.bean.PostPrescriptionRequestBean
import com.vellalor.doctorplus.ui.prescription.data.Disease
import com.vellalor.doctorplus.ui.prescription.data.PatientInfoResponseData
import com.vellalor.doctorplus.ui.prescription.data.WesternMedicine
import com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine.AddWesternMedicineActivity
import com.vellalor.doctorplus.ui.prescription.makeprescription.postprescription.PostPrescriptionActivity
import com.vellalor.doctorplus.ui.prescription.makeprescription.searchdisease.SearchDiseaseActivity
import com.vellalor.doctorplus.ui.template.TemplateActivity
import com.vellalor.doctorplus.ui.template.rxdetail.bean.RxTemplateGoodBean
import com.vellalor.doctorplus.ui.videoinquiry.advisory.VideoAdvisoryActivity
import com.vellalor.doctorplus.ui.videoinquiry.advisory.adapter.ShowdiseaseAdapter
import com.vellalor.doctorplus.ui.videoinquiry.advisory.bean.PrescriptionGoodsResponseData
import com.vellalor.doctorplus.ui.videoinquiry.detail.bean.OrderDetailResponseData
import com.vellalor.doctorplus.util.ViewHelpers
import com.vellalor.doctorplus.widget.DividerLine
import com.vellalor.doctorplus.widget.WarnDialog
import kotlinx.android.synthetic.main.activity_west_advisory_make.*

class WestAdvisoryMakeActivity : BaseActivity<VideoAdvisoryMakeViewModel>(), View.OnClickListener {
    // Request codes passed to startActivityForResult; onActivityResult branches on them, so each
    // must stay distinct.
    private val addDiagnoseRequestCode = 0x4712
    private val addMedicineRequestCode = 0x4713
    private val createRxRequestCode = 0x4714
    private val recreateRequestCode = 0x4716
    // Assigned in initView and read later by the observers, onActivityResult and onClick.
    private lateinit var showdiseaseAdapter: ShowdiseaseAdapter
    private lateinit var westMedicineAdapter: PrescribeWesternMedicineAdapter
    // Read from KEY_FROM_ADVISORY; when true, onBackPressed opens VideoAdvisoryActivity before
    // finishing.
    private var fromAdvisory = false
    // Store number from the intent, forwarded with recreate requests and to TemplateActivity.
    private var storeNo: String = ""
    // Filled as a string from the order detail response; it stays empty until that arrives and is
    // passed to PatientInfoActivity and TemplateActivity.
    private var orderSource: String = ""

    companion object {
        /**
         * Intent keys read in initView; KEY_ORDER_ID and KEY_STORE_NO are also reused as keys when
         * this screen starts PatientInfoActivity and TemplateActivity.
         */
        const val KEY_ORDER_ID = "KEY_ORDER_ID"
        const val KEY_STORE_NO = "KEY_STORE_NO"
        const val KEY_RECREATE_PRESCRIPTION_ID = "KEY_RECREATE_PRESCRIPTION_ID"
        const val KEY_FROM_ADVISORY = "KEY_FROM_ADVISORY"

        //判断是否重新开处方
        var oldOrderId: Long = 0

        /**
         * A null complaint means no draft has been typed for this order. It decides whether the
         * server's complaint is shown, and initView uses it with the medicine draft to decide
         * whether to load the server's goods.
         */
        var editPatientComplain: String? = null

        /**
         * Diagnosis draft kept in the companion so it outlives the activity; initView copies it
         * into the adapter, and each add or delete in this class is applied to both lists so their
         * positions stay aligned.
         */
        var editDiseaseList = mutableListOf<Disease>()

        /**
         * Medicine draft kept beside the adapter list in the same way; the observers and initView
         * use copy() so the draft and the adapter hold separate objects with equal contents.
         */
        var editwestMedicineList = mutableListOf<WesternMedicine>()
    }

    // Registers four observers. Each acts on SUCCESS only when data is present and shows the
    // message on ERROR; a null resource or any other status does nothing.
    override fun subscribeUi(viewModel: VideoAdvisoryMakeViewModel) {
        viewModel.patientInfoResponse.observe(this, object : Observer<Resource<PatientInfoResponseData>> {
            override fun onChanged(t: Resource<PatientInfoResponseData>?) {
                when (t?.status) {
                    Status.SUCCESS -> {
                        val data = t.data
                        if (data != null) {
                            // A typed draft wins over the server's complaint, so coming back to
                            // the same order keeps what was typed.
                            if (editPatientComplain == null) {
                                patient_complain.setText(data.consultation.patientComplain)
                            }
                            // The watcher is attached after the text is set, so the server value
                            // written just above is not stored as a draft, while later typing is.
                            patient_complain.addTextChangedListener(object : TextWatcher {
                                override fun afterTextChanged(s: Editable?) {
                                    editPatientComplain = s.toString()
                                }

                                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                                }

                                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                                }
                            })
                        }
                    }
                    Status.ERROR -> showToast(t.message)
                }
            }
        })

        // The order's goods replace both the adapter list and the medicine draft. Each good
        // becomes a WesternMedicine with the fixed values 0 and -1 in its eighth and ninth
        // arguments; the draft receives a copy and the adapter the original.
        viewModel.prescriptionGoods.observe(this, object : Observer<Resource<PrescriptionGoodsResponseData>> {
            override fun onChanged(t: Resource<PrescriptionGoodsResponseData>?) {
                when (t?.status) {
                    Status.SUCCESS -> {
                        val data = t.data
                        if (data != null) {
                            val list = mutableListOf<WesternMedicine>()
                            // A fresh list is assigned, so the draft ends up holding exactly the
                            // fetched goods.
                            editwestMedicineList = mutableListOf()
                            data.list.forEach {
                                val westernMedicine = WesternMedicine(it.factory, it.flag, it.goodStock, it.goodsId.toString(), it.goodsNo, it.name, it.itemSpec, 0, -1,
                                        it.usageName, it.usageId, it.number, it.perNumber.toFloat(), it.perUnit, it.antiComments, it.frequencyRemark,
                                        it.frequencyId, it.frequencyName, it.days)
                                editwestMedicineList.add(westernMedicine.copy())
                                list.add(westernMedicine)
                            }
                            westMedicineAdapter.setNewData(list)
                        }
                    }
                    Status.ERROR -> showToast(t.message)
                }
            }
        })

        // Fills the allergy text and keeps the order source for the child screens.
        viewModel.orderDetailResponse.observe(this, object : Observer<Resource<OrderDetailResponseData>> {
            override fun onChanged(t: Resource<OrderDetailResponseData>?) {
                when (t?.status) {
                    Status.SUCCESS -> {
                        val data = t.data
                        if (data != null) {
                            edit_allergy_desc.setText(data.order.allergyDesc)
                            orderSource = data.order.orderSource.toString()
                        }
                    }
                    Status.ERROR -> showToast(t.message)
                }
            }
        })

        // A prior prescription replaces the diagnoses and medicines in both adapters and both
        // drafts; the complaint draft is left as it is. Unlike the goods observer, the second
        // argument is fixed at 1 and the flag comes from otcFlag.
        viewModel.recreateInfoResponse.observe(this, object : Observer<Resource<RecreateInfoResponseData>> {
            override fun onChanged(t: Resource<RecreateInfoResponseData>?) {
                when (t?.status) {
                    Status.SUCCESS -> {
                        // Dismisses the loading shown before the request, on success and on error
                        // alike.
                        dismissLoading()
                        val data = t.data
                        if (data != null) {
                            val list = mutableListOf<Disease>()
                            editDiseaseList = mutableListOf()
                            data.diagnoseList.forEach {
                                // The same Disease object goes into the adapter list and the
                                // draft; no copy is made here.
                                val disease = Disease(it.diagnoseName, it.diagnoseId)
                                list.add(disease)
                                editDiseaseList.add(disease)
                            }
                            showdiseaseAdapter.setNewData(list)

                            val newlist = mutableListOf<WesternMedicine>()
                            editwestMedicineList = mutableListOf()
                            data.rxDetail.goodList.forEach {
                                val westernMedicine = WesternMedicine(it.factory, 1, it.goodStock, it.code, it.mom, it.name, it.specification, it.otcFlag, -1,
                                        it.usageName, it.usageId, it.number, it.perNumber.toFloat(), it.perUnit, it.antiComments, it.frequencyRemark,
                                        it.frequencyId, it.frequencyName, it.days)
                                editwestMedicineList.add(westernMedicine.copy())
                                newlist.add(westernMedicine)
                            }
                            westMedicineAdapter.setNewData(newlist)
                        }
                    }
                    Status.ERROR -> {
                        dismissLoading()
                        showToast(t.message)
                    }
                }
            }
        })
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_west_advisory_make
    }

    override fun initView() {
        // An absent order id becomes 0.
        mViewModel.orderId = intent.getLongExtra(KEY_ORDER_ID, 0)
        // Callers must pass KEY_STORE_NO: an absent extra yields null, which the non-null property
        // rejects at runtime.
        storeNo = intent.getStringExtra(KEY_STORE_NO)
        fromAdvisory = intent.getBooleanExtra(KEY_FROM_ADVISORY, false)

        // Drafts belong to one order. Opening order 42 after order 17 resets the stored id and all
        // three drafts; reopening order 17 keeps them. A first launch with id 0 matches the
        // initial oldOrderId, so nothing is reset.
        if (oldOrderId != mViewModel.orderId) {
            oldOrderId = mViewModel.orderId
            editPatientComplain = null
            editDiseaseList = mutableListOf()
            editwestMedicineList = mutableListOf()
        }
        actionbar_title.text = "开处方（西药）"

        // Restores the typed complaint; the patient info observer then leaves it in place.
        if (editPatientComplain != null) {
            patient_complain.setText(editPatientComplain)
        }

        diagnose_recyclerview.layoutManager = LinearLayoutManager(this)
        diagnose_recyclerview.isNestedScrollingEnabled = false
        // The adapter gets copies in the draft's order, so positions match between the two lists.
        val diseaseList = mutableListOf<Disease>()
        editDiseaseList.forEach {
            diseaseList.add(it.copy())
        }

        showdiseaseAdapter = ShowdiseaseAdapter(diseaseList)
        // Deletes by position from both lists, which depends on the draft and adapter keeping the
        // same order; every add in this class inserts at index 0 or appends to both.
        showdiseaseAdapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                if (view.id == R.id.delete) {
                    editDiseaseList.removeAt(position)
                    showdiseaseAdapter.remove(position)
                }
            }
        }
        diagnose_recyclerview.adapter = showdiseaseAdapter

        open_recyclerview.layoutManager = LinearLayoutManager(this)
        open_recyclerview.addItemDecoration(DividerLine())
        val list = mutableListOf<WesternMedicine>()
        editwestMedicineList.forEach {
            list.add(it.copy())
        }

        // Same copy-and-delete arrangement as the diagnoses, for the medicines.
        westMedicineAdapter = PrescribeWesternMedicineAdapter(list)
        westMedicineAdapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                if (view.id == R.id.img_delete_western_medicine) {
                    editwestMedicineList.removeAt(position)
                    westMedicineAdapter.remove(position)
                }
            }
        }
        open_recyclerview.adapter = westMedicineAdapter

        // cancel and back share one branch in onClick.
        back.setOnClickListener(this)
        cancel.setOnClickListener(this)
        check_rx_history.setOnClickListener(this)
        layout_check_patient_info.setOnClickListener(this)
        add_diagnose.setOnClickListener(this)
        add_medicine.setOnClickListener(this)
        positive.setOnClickListener(this)

        // Passes the order id to the patient info trigger and sets the order detail trigger; their
        // results arrive through the observers in subscribeUi.
        mViewModel.startFetchPatientInfo.value = mViewModel.orderId
        mViewModel.startFetchOrderDetail.value = true
        // A non-zero prescription id requests the recreate info instead of the goods, so a
        // recreated prescription never loads the order's goods.
        val rxId = intent.getLongExtra(KEY_RECREATE_PRESCRIPTION_ID, 0)
        if (rxId != 0L) {
            mViewModel.fetchRecreateInfo.value = FetchRecreateInfoRequestBean(rxId.toString(), storeNo)
        } else {
            //没有保存的编辑内容时才拉取药品
            if (editPatientComplain == null && editwestMedicineList.isEmpty()) {
                // Goods are fetched only when there is neither a complaint draft nor a medicine
                // draft; otherwise the restored medicine draft is kept as it is.
                mViewModel.startFetchPrescriptionGoods.value = mViewModel.orderId
            }
        }
    }

    // On each touch-down, passes the event and the focused view to ViewHelpers.hideKeyboard, then
    // dispatches the event normally so the touch still reaches its target.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let {
            if (it.action == MotionEvent.ACTION_DOWN) {
                val currentFocus = this.currentFocus
                ViewHelpers.hideKeyboard(it, currentFocus, this)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    // Finishes in every case; when opened from the advisory screen, VideoAdvisoryActivity is
    // started first. The cancel and back buttons and a submitted prescription also close through
    // here.
    override fun onBackPressed() {
        if (fromAdvisory) {
            val intent = Intent(this, VideoAdvisoryActivity::class.java)
            this.startActivity(intent)
        }
        finish()
    }

    // Routes each child result by request code; the result data updates the adapter and the
    // matching companion draft together.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == addDiagnoseRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Duplicates are matched by icd against the adapter data. An already-listed
                // diagnosis is dropped without a message; a new one is inserted at the top of the
                // draft and the adapter.
                val list = showdiseaseAdapter.data
                var isExited = false
                val res = data.getParcelableExtra<Disease>("KEY_RESULT_DISEASE_DATA")
                for (item in list) {
                    if (item.icd == res.icd) {
                        isExited = true
                        break
                    }
                }

                if (!isExited) {
                    showToast("添加成功.")
                    editDiseaseList.add(0, res)
                    list.add(0, res)
                    showdiseaseAdapter.setNewData(list)
                }
            }
        } else if (requestCode == addMedicineRequestCode) {
            // RESULT_OK is read as a single WesternMedicine, RESULT_FIRST_USER as a list of
            // template goods.
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return
                }

                val medicine = data.getParcelableExtra<WesternMedicine>(AddWesternMedicineActivity.KEY_RESULT_MEDICINE_DATA)
                //判断是否已经选择过该药物
                var isExist = false
                // Medicines match by item; a match shows a toast and changes neither list.
                val list = westMedicineAdapter.data
                for (item in list) {
                    if (medicine.item == item.item) {
                        isExist = true
                        break
                    }

                }
                if (isExist) {
                    showToast("已选择过该药物.")
                    return
                }
                showToast("添加成功.")
                editwestMedicineList.add(0, medicine)
                list.add(0, medicine)
                westMedicineAdapter.setNewData(list)
            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                if (data == null) {
                    return
                }
                val templateDetail = data.getParcelableArrayListExtra<RxTemplateGoodBean>("KEY_RESULT_LIST_BEAN")
                //判断原处方列表是否为空
                val isListEmpty = !(westMedicineAdapter.data.size > 0)
                //判断新的模版处方是否适用
                var error = StringBuilder()
                val newRx = mutableListOf<WesternMedicine>()
                templateDetail.forEach {
                    // A template good is rejected when its stock is 0 or its number exceeds its
                    // stock, e.g. number 3 with stock 2; its quoted name joins the error text.
                    // Accepted goods become medicines with 1 as the second argument.
                    if (it.goodStock == 0L || it.number > it.goodStock) {
                        error.append("“").append(it.name).append("”").append("、")
                    } else {
                        newRx.add(WesternMedicine(it.factory, 1, it.goodStock, it.code, it.mom, it.name, it.specification, it.otcFlag, -1,
                                it.usageName, it.usageId, it.number, it.perNumber.toFloat(), it.perUnit, it.antiComments, it.frequencyRemark,
                                it.frequencyId, it.frequencyName, it.days))
                    }
                }
                // Drops the last separator, so two rejected goods A and B give “A”、“B”.
                if (error.isNotEmpty()) {
                    error = error.deleteCharAt(error.length - 1)
                }

                // Only an empty list with no rejected goods is filled directly; in every other
                // case the dialog receives whether an old list exists and the error text.
                if (isListEmpty && error.toString().isEmpty()) {
                    editwestMedicineList.addAll(newRx)
                    val list = westMedicineAdapter.data
                    list.addAll(newRx)
                    westMedicineAdapter.setNewData(list)
                } else {
                    val hasOldList = !isListEmpty
                    val useRxDialog = UseRxDialog.onNewInstance(hasOldList, error.toString())
                    useRxDialog.onClickListener = object : UseRxDialog.UseRxDialogClickListener {
                        // Replaces the current list with the accepted template goods, but only
                        // when there was an old list; with an empty list this choice leaves the
                        // list unchanged.
                        override fun onUseRxDialogNegative() {
                            val list = westMedicineAdapter.data
                            //使用模版处方替换原处方
                            if (hasOldList) {
                                editwestMedicineList.clear()
                                list.clear()
                                editwestMedicineList.addAll(newRx)
                                list.addAll(newRx)
                                westMedicineAdapter.setNewData(list)
                            }
                        }
                        // Mixes: the template's medicines that are not listed yet are added.
                        override fun onUseRxDialogPositive() {
                            val list = westMedicineAdapter.data
                            val added = newRx.filter { medicine -> list.none { it.item == medicine.item } }
                            editwestMedicineList.addAll(added)
                            list.addAll(added)
                            westMedicineAdapter.setNewData(list)
                        }
                    }
                    useRxDialog.show(supportFragmentManager, "UseRxDialog")
                }
            }

        } else if (requestCode == createRxRequestCode) {
            // The complaint and medicine drafts are cleared while the diagnosis draft is kept;
            // RESULT_OK is passed on to the caller and the screen closes through onBackPressed.
            if (resultCode == Activity.RESULT_OK) {
                //处方已提交，清除保存的主诉和药品
                editPatientComplain = null
                editwestMedicineList = mutableListOf()
                setResult(Activity.RESULT_OK)
                onBackPressed()
            }
        } else if (requestCode == recreateRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The loading shown here is dismissed by the recreateInfoResponse observer when it
                // reports success or an error.
                showfetchLoading()
                // An absent id becomes 0 and is still sent, as the string "0".
                val rxId = data.getLongExtra(RxHistoryActivity.KEY_RESULT_PRESCRIPTION_ID, 0)
                mViewModel.fetchRecreateInfo.value = FetchRecreateInfoRequestBean(rxId.toString(), storeNo)
            }
        }
    }

    // Builds the request from the diagnoses, complaint, allergy text and loaded patient info, and
    // starts PostPrescriptionActivity for result so that a success clears the drafts under
    // createRxRequestCode. Diagnoses yield a comma-joined name string, e.g. names A and B give
    // "A,B", plus a parallel list of Diagnose(icd, name).
    private fun createPrescription(goodsinfo: MutableList<PostPrescriptionGoodsinfo>, isChronic: Boolean) {
        val intent = Intent(this, PostPrescriptionActivity::class.java)

        //diagnose
        val stringBuilder = StringBuilder()
        val diagnose = mutableListOf<Diagnose>()
        showdiseaseAdapter.data.forEach {
            stringBuilder.append(it.diseaseName).append(",")
            diagnose.add(Diagnose(it.icd, it.diseaseName))
        }
        // Removes the trailing comma; with no diagnoses the string stays empty.
        if (stringBuilder.isNotEmpty()) {
            stringBuilder.deleteCharAt(stringBuilder.length - 1)
        }

        // Patient and consultation fields come from the loaded patient info; until that response
        // holds data, nothing is posted.
        if (mViewModel.patientInfoResponse.value?.data == null) {
            showToast("信息还未初始化，请稍后")
            return
        }
        // The chronic choice is sent as the string "1" or "0"; the fixed empty strings and zero
        // fill fields this screen does not edit.
        val prescription = PostPrescriptionRequestBean(mViewModel.patientInfoResponse.value!!.data!!.consultation.id, stringBuilder.toString(), "",
                diagnose.toList(), patient_complain.text.toString(), mViewModel.patientInfoResponse.value!!.data!!.consultation.patientId, goodsinfo,
                0, "", mViewModel.patientInfoResponse.value!!.data!!.consultation.patientName,
                mViewModel.patientInfoResponse.value!!.data!!.consultation.patientAge, mViewModel.patientInfoResponse.value!!.data!!.consultation.patientSex,
                edit_allergy_desc.text.toString(), if (isChronic) {
            "1"
        } else {
            "0"
        }
        )
        intent.putExtra("KEY_PRESCRIPTION", prescription)
        this.startActivityForResult(intent, createRxRequestCode)
    }

    // Handles every click registered in initView.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cancel, R.id.back -> {
                onBackPressed()
            }

            // History opens only once patient info has loaded, because the patient and
            // consultation ids come from it; KEY_SHOW_RECREATE is set to 1, and the chosen
            // prescription returns under recreateRequestCode.
            R.id.check_rx_history -> {
                if (mViewModel.patientInfoResponse.value?.data != null) {
                    val intent = Intent(this, RxHistoryActivity::class.java)
                    intent.putExtra(RxHistoryActivity.KEY_PATIENT_ID, mViewModel.patientInfoResponse.value!!.data!!.consultation.patientId)
                    intent.putExtra(RxHistoryActivity.KEY_CONSULTATION_ID, mViewModel.patientInfoResponse.value!!.data!!.consultation.id)
                    intent.putExtra(RxHistoryActivity.KEY_SHOW_RECREATE, 1)
                    this.startActivityForResult(intent, recreateRequestCode)

                } else {
                    showToast("信息还未初始化，请稍后")
                }
            }

            R.id.layout_check_patient_info -> {
                val intent = Intent(this, PatientInfoActivity::class.java)
                intent.putExtra(KEY_ORDER_ID, mViewModel.orderId)
                // The order source is still empty if the order detail has not loaded yet.
                intent.putExtra("KEY_ORDER_SOURCE", this.orderSource)
                this.startActivity(intent)
            }

            R.id.add_diagnose -> {
                val intent = Intent(this, SearchDiseaseActivity::class.java)
                this.startActivityForResult(intent, addDiagnoseRequestCode)
            }

            // Opens the template screen for western medicine with the store number and order
            // source; both of its result kinds come back under addMedicineRequestCode.
            R.id.add_medicine -> {
                val intent: Intent = Intent(this, TemplateActivity::class.java)
                intent.putExtra(TemplateActivity.KEY_IS_CHINESE, false)
                intent.putExtra(KEY_STORE_NO, this.storeNo)
                intent.putExtra(TemplateActivity.KEY_ORDERSOURCE, this.orderSource)
                this.startActivityForResult(intent, addMedicineRequestCode)
            }

            // Checks run in order: diagnoses, complaint, at least one medicine, then each
            // medicine's quantity and stock. The first failure shows a message and stops the
            // submit.
            R.id.positive -> {
                val diagnoseList = showdiseaseAdapter.data
                if (diagnoseList.isEmpty()) {
                    WarnDialog.newInstance("请先填写诊断内容.").show(this.supportFragmentManager, "WarnDialog")
                    return
                }

                if (patient_complain.text.toString().isEmpty()) {
                    showToast("患者主述不能为空.")
                    return
                }
                val westList = westMedicineAdapter.data
                if (westList.isEmpty()) {
                    showToast("请先添加药物.")
                    return
                }
                var error = false
                val stringBuilder = StringBuilder()
                // Stops at the first problem: a num of zero or less, or a num above goodsqty. For
                // example, num 5 with goodsqty 3 gives a stock message naming that medicine and 3.
                // Each num must be non-null here, or the !! throws.
                for (medicine in westList) {
                    if (medicine.num!! <= 0) {
                        error = true
                        break
                    }
                    if (medicine.num!! > medicine.goodsqty) {
                        stringBuilder.append(String.format("%s库存不足，当前库存只有%d盒/瓶.", medicine.itemDescSecondary, medicine.goodsqty))
                        break
                    }
                }
                if (error) {
                    showToast("药物单位不合规,请修改.")
                    return
                }
                if (stringBuilder.isNotEmpty()) {
                    showToast(stringBuilder.toString())
                    return
                }

                // Any medicine with 7 or more days marks the prescription as possibly chronic;
                // e.g. day values 3 and 7 give true. perNum is truncated to an Int for the
                // request.
                var isChronic = false
                val prescriptionGoodsinfoList = mutableListOf<PostPrescriptionGoodsinfo>()
                westList.forEach {
                    if (it.day != null && it.day!! >= 7) {
                        isChronic = true
                    }
                    prescriptionGoodsinfoList.add(PostPrescriptionGoodsinfo(it.antiComment, it.item, it.day, it.frequencyId, it.frequency,
                            it.frequencyName, it.num, it.perNum?.toInt(), it.perUnit,
                            "", 0, it.usageId, it.usage, it.itemSpec, it.itemDescSecondary))
                }
                // When chronic use is possible, the dialog's answer sets the flag that is sent;
                // otherwise false is passed directly.
                if (isChronic) {
                    val dialog = SelectChronicDialog.onNewInstance()
                    dialog.onClickListener = object : SelectChronicDialog.OnSelectChronicDialogClickListener {
                        override fun onPositive(isChronic: Boolean) {
                            createPrescription(prescriptionGoodsinfoList, isChronic)
                        }


                    }
                    dialog.show(supportFragmentManager, "SelectChronicDialog")
                } else {
                    createPrescription(prescriptionGoodsinfoList, isChronic)
                }
            }

        }
    }
}
