/*
 * Runs a screen that creates a new prescription template or edits an existing one, holding either
 * Chinese or Western drugs. initView reads the mode and template id from the intent, builds the
 * matching adapter, and for a non-zero id sets a detail request whose response subscribeUi uses to
 * fill the name and drug list. Drugs are added by starting a search screen for result;
 * onActivityResult skips a drug whose code is already listed and otherwise appends it. Saving
 * hands the adapter's list to the view model as an add or a reedit, chosen by the id, and the
 * matching response observer closes the screen with RESULT_OK.
 */
package com.vellalor.doctorplus.ui.home.mine.template.rx.edit

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.home.mine.template.rx.edit.adapter.EditRxTemplateChineseAdapter
import com.vellalor.doctorplus.ui.home.mine.template.rx.edit.adapter.EditRxTemplateWestAdapter
import com.vellalor.doctorplus.ui.make.dialog.ReeditRemarkDialog
import com.vellalor.doctorplus.ui.prescription.data.ChineseMedicine
import com.vellalor.doctorplus.ui.prescription.data.WesternMedicine
import com.vellalor.doctorplus.ui.prescription.makeprescription.searchchinesemedicine.SearchChineseMedicineActivity
import com.vellalor.doctorplus.ui.prescription.makeprescription.searchwesternmedicine.SearchWesternMedicineActivity
import com.vellalor.doctorplus.ui.prescription.widget.AddChineseMedicineDialog
import com.vellalor.doctorplus.ui.template.rxdetail.bean.RxTemplateDetailRequest
import com.vellalor.doctorplus.ui.template.rxdetail.bean.RxTemplateGoodBean
import com.vellalor.doctorplus.util.ViewHelpers
import com.vellalor.doctorplus.widget.DividerLine
import kotlinx.android.synthetic.main.activity_edit_rx_template.*

class EditRxTemplateActivity : BaseActivity<EditRxTemplateViewModel>() {

    // Intent extra keys: KEY_IS_CHINESE picks the drug mode, and a KEY_RX_ID other than 0 makes
    // the screen edit that template instead of creating one.
    companion object {
        const val KEY_IS_CHINESE = "KEY_IS_CHINESE"
        const val KEY_RX_ID = "KEY_RX_ID"
    }

    // initView creates only the adapter for the current mode, so the other one stays null and the
    // safe calls made on it do nothing.
    var editRxTemplateChineseAdapter: EditRxTemplateChineseAdapter? = null
    private var editRxTemplateWestAdapter: EditRxTemplateWestAdapter? = null
    // Request codes tell the two search results apart in onActivityResult; the Chinese code is
    // reused when the add dialog asks to continue, so the next pick comes back through the same
    // branch.
    private val addWestDrugRequestCode = 8514
    val addChineseDrugRequestCode = 8515

    override fun getContentViewId(): Int = R.layout.activity_edit_rx_template

    override fun subscribeUi(viewModel: EditRxTemplateViewModel) {
        viewModel.rxTemplateDetailResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    // A success without data changes nothing; otherwise the name field is filled
                    // and goodList goes to whichever adapter this mode created.
                    it.data?.let {
                        findViewById<EditText>(R.id.edit_rxname).setText(it.rxTemplate.rxName)
                        if (viewModel.isChinese) {
                            editRxTemplateChineseAdapter?.setNewData(it.rxTemplate.goodList)
                        } else {
                            editRxTemplateWestAdapter?.setNewData(it.rxTemplate.goodList)
                        }
                    }
                }
                Status.ERROR -> {
                    showToast(it.message)
                }
            }
        })
        // Add and reedit outcomes are handled alike: a success returns RESULT_OK to the screen
        // that started this one and closes it, an error only shows its message, and any other
        // status is ignored.
        viewModel.postAddRxTemplateResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    showToast("添加处方成功.")
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                Status.ERROR -> {
                    showToast(it.message)
                }
            }
        })
        viewModel.postReeditRxTemplateResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    showToast("编辑处方成功.")
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                Status.ERROR -> {
                    showToast(it.message)
                }
            }
        })
    }

    override fun initView() {
        // With no extras the screen runs in Western mode and with rxId 0, which means a new
        // template.
        mViewModel.isChinese = intent.getBooleanExtra(KEY_IS_CHINESE, false)
        mViewModel.rxId = intent.getLongExtra(KEY_RX_ID, 0L)

        rx_good_recyclerview.layoutManager = LinearLayoutManager(this@EditRxTemplateActivity)
        rx_good_recyclerview.addItemDecoration(DividerLine())
        if (mViewModel.isChinese) {
            editRxTemplateChineseAdapter = EditRxTemplateChineseAdapter(mutableListOf())
            editRxTemplateChineseAdapter?.mListener = (object : EditRxTemplateChineseAdapter.OnItemEditTextChangedListener{
                override fun onEditTextAfterTextChanged(editable: Editable, position: Int) {
                    // The per-row amount is kept in the row's bean as the user types; empty text
                    // is stored as 0, and "12" becomes 12.
                    editRxTemplateChineseAdapter!!.data[position].perNumber = if (editable.toString().isNotEmpty()) editable.toString().toInt() else 0
                }
            })
            editRxTemplateChineseAdapter?.onItemChildClickListener =  object : BaseQuickAdapter.OnItemChildClickListener{
                override fun onItemChildClick(adapter: BaseQuickAdapter<Any, com.chad.library.adapter.base.BaseViewHolder>?, view: View, position: Int) {
                    when (view.id) {
                        R.id.delete -> {
                            // Rows are removed by the adapter position of the tapped child view.
                            editRxTemplateChineseAdapter?.remove(position)
                        }
                        R.id.remark -> {
                            // The dialog is given the row position and passes it back in
                            // onReeditSuccess, so the remark lands on the row whose button was
                            // tapped.
                            val reeditRemarkDialog = ReeditRemarkDialog.onNewInstance(position)
                            reeditRemarkDialog.onClickListener = (object : ReeditRemarkDialog.OnReeditRemarkDialogClickListener {
                                override fun onReeditSuccess(position: Int, remark: String) {
                                    val data = editRxTemplateChineseAdapter!!.data
                                    data[position].zyRemark = remark
                                    // The same list is passed back to setNewData so the changed
                                    // remark is redrawn.
                                    editRxTemplateChineseAdapter!!.setNewData(data)
                                }

                                override fun onShowMessage(msg: String) {
                                    showToast(msg)
                                }
                            })
                            reeditRemarkDialog.show(supportFragmentManager, "ReeditRemarkDialog")
                        }
                    }
                }
            }
            rx_good_recyclerview.adapter = editRxTemplateChineseAdapter
        } else {
            editRxTemplateWestAdapter = EditRxTemplateWestAdapter(mutableListOf())
            // Western rows only support deletion; they have neither an amount listener nor a
            // remark button.
            editRxTemplateWestAdapter?.onItemChildClickListener =  object : BaseQuickAdapter.OnItemChildClickListener{
                override fun onItemChildClick(adapter: BaseQuickAdapter<Any, com.chad.library.adapter.base.BaseViewHolder>?, view: View, position: Int) {
                    when (view.id) {
                        R.id.delete -> {
                            editRxTemplateWestAdapter?.remove(position)
                        }
                    }
                }
            }
            rx_good_recyclerview.adapter = editRxTemplateWestAdapter
        }

        // The activity itself is the click listener for these three views; the clicks are handled
        // in onClick.
        back.setOnClickListener(this)
        to_add_drug.setOnClickListener(this)
        save_rx_template.setOnClickListener(this)
        // Only edit mode loads existing data: the id is sent as a string in the detail request,
        // and the response arrives in the observer set up in subscribeUi.
        if (mViewModel.rxId != 0L) {
            mViewModel.rxTemplateDetailRequest.value = RxTemplateDetailRequest(mViewModel.rxId.toString(), null)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // On every finger-down the focused view is handed to hideKeyboard together with the event;
        // the event is still passed on to super, so normal touch handling is kept.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            //获取当前获得焦点的View
            val v = currentFocus
            //调用方法判断是否需要隐藏键盘
            ViewHelpers.hideKeyboard(ev, v, this)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A Chinese drug is taken only when the search returned RESULT_OK with data.
        if (requestCode == addChineseDrugRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val extra: ChineseMedicine = data.getParcelableExtra("KEY_RESUEST_DRUG_DATA")

                editRxTemplateChineseAdapter?.let {
                    val data = it.data
                    var isExsit = false
                    for (item in data) {
                        // A drug counts as already present when a row's code equals its goodsId;
                        // the loop stops at the first match.
                        if (item.code == extra.goodsId) {
                            isExsit = true
                            break
                        }
                    }
                    if (isExsit) {
                        showToast("该处方已有该药物.")
                    } else {
                        // A new Chinese drug is not added right away: the dialog first collects
                        // the quantity and remark, and the row is appended only in onMedicineSure.
                        val addChineseMedicineDialog = AddChineseMedicineDialog.onNewInstance(extra)
                        addChineseMedicineDialog.onSureClickListener = (object : AddChineseMedicineDialog.OnSureClickListener {
                            override fun onMedicineSure(medicineNum: Int, remark: String, isContinue: Boolean) {
                                // The new row carries the goodsId, name and unit, and medicineNum
                                // fills both quantity slots; missing strings become "".
                                data.add(RxTemplateGoodBean(extra.goodsId ?: "", "", extra.goodsName
                                        ?: "", "", 0, 1, medicineNum, "", "", 0, "","", "", medicineNum, extra.unit ?: "", "", "","",extra.unit ?: "", remark)
                                )
                                it.setNewData(data)

                                // When continue was chosen the search opens again, and its result
                                // comes back through this same branch, so drugs can be added one
                                // after another.
                                if (isContinue) {
                                    val intent = Intent(this@EditRxTemplateActivity, SearchChineseMedicineActivity::class.java)
                                    startActivityForResult(intent, addChineseDrugRequestCode)
                                }
                            }

                            override fun onShowToast(msg: String?) {
                                showToast(msg)
                            }
                        })
                        addChineseMedicineDialog.show(supportFragmentManager, "AddChineseMedicineDialog")
                    }
                }
            }
        } else if (requestCode == addWestDrugRequestCode) {
            // The Western branch checks only for result data, not for the result code.
            if (data != null) {
                val extra: WesternMedicine = data.getParcelableExtra("KEY_RESULT_MEDICINE_DATA")

                editRxTemplateWestAdapter?.let {
                    val data = it.data
                    var isExsit = false
                    for (item in data) {
                        // Duplicates are found by comparing each row's code with the medicine's
                        // item.
                        if (item.code == extra.item) {
                            isExsit = true
                            break
                        }
                    }
                    if (isExsit) {
                        showToast("该处方已有该药物.")
                    } else {
                        // The fields read with !! must be present in the returned medicine or a
                        // NullPointerException is thrown; perNum is cut down to an Int, and the
                        // other missing strings default to "".
                        data.add(RxTemplateGoodBean(extra.item ?: "", extra.mom
                                ?: "", extra.itemDescSecondary ?: "", extra.factory ?: "",extra.otcFlag ?: 0,
                                1, extra.num!!, extra.itemSpec ?: "",
                                extra.antiComment!!, extra.day!!, extra.frequencyId!!, extra.frequencyName!!, extra.frequency!!,
                                extra.perNum!!.toInt(), extra.perUnit!!, "", extra.usageId!!, extra.usage!!, "",""))
                        // The grown list is set back on the adapter so the new row appears.
                        it.setNewData(data)
                    }
                }
            }
        }
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.back -> {
                finish()
            }
            R.id.to_add_drug -> {
                if (mViewModel.isChinese) {
                    val intent = Intent(this@EditRxTemplateActivity, SearchChineseMedicineActivity::class.java)
                    startActivityForResult(intent,addChineseDrugRequestCode)
                } else {
                    val intent = Intent(this@EditRxTemplateActivity, SearchWesternMedicineActivity::class.java)
                    startActivityForResult(intent,addWestDrugRequestCode)
                }
            }
            R.id.save_rx_template -> {
                // The name is checked first, so a template with no name is never sent, whatever
                // the drug list holds.
                if (edit_rxname.text.isEmpty()) {
                    showToast("请输入处方名")
                    return
                }
                mViewModel.rxName = edit_rxname.text.toString()
                if (mViewModel.isChinese) {
                    // A template must hold at least one drug before it can be saved.
                    if (editRxTemplateChineseAdapter!!.data.isEmpty()) {
                        showToast("请添加药品")
                        return
                    }
                    // The loading indicator is shown before the list is dispatched, and a non-zero
                    // rxId chooses reedit over add.
                    showPostLoading()
                    if (mViewModel.rxId != 0L) {
                        // The adapter's own data list is passed to the view model; it is not
                        // copied here.
                        mViewModel.reeditDrugList.value = editRxTemplateChineseAdapter!!.data
                    } else {
                        mViewModel.addDrugList.value = editRxTemplateChineseAdapter!!.data
                    }
                } else {
                    if (editRxTemplateWestAdapter!!.data.isEmpty()) {
                        showToast("请添加药品")
                        return
                    }
                    showPostLoading()
                    if (mViewModel.rxId != 0L) {
                        mViewModel.reeditDrugList.value = editRxTemplateWestAdapter!!.data
                    } else {
                        mViewModel.addDrugList.value = editRxTemplateWestAdapter!!.data
                    }
                }
            }
        }
    }
}
