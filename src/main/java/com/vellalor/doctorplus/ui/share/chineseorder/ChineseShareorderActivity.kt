/*
 * Runs a screen that builds a shared Chinese-medicine prescription: the user fills a list of
 * herbs, chooses or writes the doctor's advice, enters a dose count and submits. Herbs arrive from
 * TemplateActivity either one at a time or as a whole template list. The choice is made by the
 * result code, then a dialog confirms or merges them into selectChineseGoodAdapter's data, which
 * is the list that gets submitted. On commit the form fields are copied into the view model's
 * CreateShraeRxDefaultBean and the list is posted; a successful response opens the QR code screen,
 * and returning from it finishes this screen with RESULT_OK.
 */
package com.vellalor.doctorplus.ui.share.chineseorder

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.make.adapter.DocdescAdapter
import com.vellalor.doctorplus.ui.make.appenddesc.AppendDescActivity
import com.vellalor.doctorplus.ui.make.dialog.ReeditRemarkDialog
import com.vellalor.doctorplus.ui.make.dialog.UseRxDialog
import com.vellalor.doctorplus.ui.prescription.data.ChineseMedicine
import com.vellalor.doctorplus.ui.prescription.widget.AddChineseMedicineDialog
import com.vellalor.doctorplus.ui.share.bean.CreateShraeRxDefaultBean
import com.vellalor.doctorplus.ui.share.qrcode.ShareorderQrcodeActivity
import com.vellalor.doctorplus.ui.template.TemplateActivity
import com.vellalor.doctorplus.ui.template.rxdetail.bean.RxTemplateGoodBean
import com.vellalor.doctorplus.ui.videoinquiry.advisory.adapter.SelectChineseGoodAdapter
import com.vellalor.doctorplus.util.ViewHelpers
import com.vellalor.doctorplus.widget.DividerLine
import com.vellalor.doctorplus.widget.YesOrNoDialog
import kotlinx.android.synthetic.main.activity_chinese_shareorder.*

/**
 * 中药分享
 */
class ChineseShareorderActivity : BaseActivity<ChineseShareorderViewModel>() {

	// Intent extra key under which the caller must pass the CreateShraeRxDefaultBean; initView
	// casts it to a non-null type, so starting this screen without it throws.
	companion object {
		const val KEY_DEFAULT_BEAN = "KEY_DEFAULT_BEAN"
	}

	private lateinit var docdescAdapter: DocdescAdapter

	// Holds the selected herbs; its data list is edited in place by the dialogs below and is the
	// exact list posted on commit.
	internal lateinit var selectChineseGoodAdapter: SelectChineseGoodAdapter

	// Used for both the add button and the "continue" loop; RESULT_OK brings back one drug,
	// RESULT_FIRST_USER a template list.
	internal val addMedicineRequestCode = 18195 //添加中药
	private val editDescRequestCode = 18197 //编辑医嘱
	private val qrcodeRequestCode = 18213 //二维码页面

	// Filled only from AppendDescActivity and kept raw, including any "&&" markers that are
	// stripped for display; cleared when a template advice is picked.
	private var customDesc = "" //用户自定义医嘱

	override fun subscribeUi(viewModel: ChineseShareorderViewModel) {
		// Fills the advice template list; the request is triggered at the end of initView.
		viewModel.docdescTemplateResponse.observe(this, Observer{
			when(it?.status){
				Status.SUCCESS -> {
					it.data?.apply {
						docdescAdapter.setNewData(this.list)
					}
				}
				Status.ERROR -> showToast(it.message)
			}
		})

		// The returned data is handed to the QR screen as KEY_BEAN; loading shown by
		// postCreateShareOrder is dismissed on both outcomes.
		viewModel.postChineseShareorderResponse.observe(this, Observer{
			when(it?.status){
				Status.SUCCESS -> {
					dismissLoading()
					it.data?.apply {
						var intent = Intent(this@ChineseShareorderActivity, ShareorderQrcodeActivity::class.java)
						intent.putExtra("KEY_BEAN", this)
						startActivityForResult(intent, qrcodeRequestCode)
					}
				}
				Status.ERROR -> {
					dismissLoading()
					showToast(it.message)
				}
			}
		})
	}

	override fun initView() {
		// Stored on the view model so that commit can write the dose count, advice and chronic
		// flag into this same bean.
		mViewModel.createShraeRxDefaultBean = intent.getParcelableExtra(KEY_DEFAULT_BEAN) as CreateShraeRxDefaultBean

		recyclerview.layoutManager = LinearLayoutManager(this)

		recyclerview.isNestedScrollingEnabled = false

		recyclerview.addItemDecoration(DividerLine())

		selectChineseGoodAdapter = SelectChineseGoodAdapter(arrayListOf())
		// Writes a row's typed quantity into that item's num; an empty field stores 0, which
		// commit later rejects.
		selectChineseGoodAdapter.mListener = object : SelectChineseGoodAdapter.OnItemEditTextChangedListener {
			override fun onEditTextAfterTextChanged(editable: Editable, position: Int) {
				selectChineseGoodAdapter.data[position].num = if (editable.toString().isNotEmpty()) {
					editable.toString().toInt()
				} else 0
			}

		}


		selectChineseGoodAdapter.setOnItemChildClickListener { adapter, view, position ->
			when (view.id) {
				R.id.delete -> {
					// Checked before removing: with one row left, 1 - 1 = 0, so the empty tip is
					// shown and then the last row is removed.
					if (selectChineseGoodAdapter.data.size - 1 == 0) {
						empty_tip.visibility = View.VISIBLE
					}
					selectChineseGoodAdapter.remove(position)

				}
				R.id.remark -> {
					// 修改备注
					val dialog = ReeditRemarkDialog.onNewInstance(position)
					dialog.onClickListener = object : ReeditRemarkDialog.OnReeditRemarkDialogClickListener {
						// Changes the remark in place on the adapter's own list, then sets it
						// again to redraw.
						override fun onReeditSuccess(position: Int, remark: String) {
							val mutableList = selectChineseGoodAdapter.data
							mutableList[position].zyRemark = remark
							selectChineseGoodAdapter.setNewData(mutableList)
						}

						override fun onShowMessage(msg: String) {
							showToast(msg)
						}
					}
					dialog.show(supportFragmentManager, "ReeditRemarkDialog")
				}
			}
		}

		recyclerview.adapter = selectChineseGoodAdapter

		//模板
		template_recyclerview.layoutManager = LinearLayoutManager(this)
		template_recyclerview.isNestedScrollingEnabled = false
		docdescAdapter = DocdescAdapter(null)
		docdescAdapter.setOnItemChildClickListener { adapter, view, position ->
			customDesc = ""
			val item = adapter.getItem(position) as String
			zy_docdesc.text = item
		}
		template_recyclerview.adapter = docdescAdapter

		back.setOnClickListener(this)
		add_medicine.setOnClickListener(this)
		commit.setOnClickListener(this)
		layout_desc.setOnClickListener(this)

		// Setting this flag starts the advice template fetch, whose result reaches the
		// docdescTemplateResponse observer.
		mViewModel.startFetchDocdescTemplate.value = true
	}

	override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
		if (ev?.action == MotionEvent.ACTION_DOWN) {
			// Any touch-down lets ViewHelpers hide the keyboard before the event is dispatched
			// normally.
			ViewHelpers.hideKeyboard(ev, currentFocus, this)
		}
		return super.dispatchTouchEvent(ev)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		when (requestCode) {
			addMedicineRequestCode -> {
				if (resultCode == RESULT_OK) {
					if (data != null) {
						val chineseDrug = data.getParcelableExtra("KEY_RESULT_CHINESE_DRUG") as ChineseMedicine
						val currentList = selectChineseGoodAdapter.data
						var isExist = false
						// Duplicate check by goodsId; return@forEach only skips to the next
						// element, so the scan runs to the end but the flag stays true once set.
						currentList.forEach {
							if (chineseDrug.goodsId == it.goodsId) {
								isExist = true
								return@forEach
							}
						}

						// A drug already in the list is refused with a toast and no quantity
						// dialog is shown.
						if (isExist) {
							showToast("已选择过该药品.")
							return
						}

						val dialog = AddChineseMedicineDialog.onNewInstance(chineseDrug)
						dialog.onSureClickListener = object : AddChineseMedicineDialog.OnSureClickListener {
							override fun onMedicineSure(medicineNum: Int, remark: String, isContinue: Boolean) {
								empty_tip.visibility = View.GONE
								chineseDrug.num = medicineNum
								chineseDrug.zyRemark = remark
								// The new drug goes to the top of the adapter's own list, which is
								// then set again to refresh.
								currentList.add(0, chineseDrug)
								selectChineseGoodAdapter.setNewData(currentList)

								// Continuing reopens TemplateActivity with KEY_CONTINUE_CHINESE
								// under the same request code, so the next pick comes back through
								// this branch.
								if (isContinue){
									val intent = Intent(this@ChineseShareorderActivity, TemplateActivity::class.java)
									intent.putExtra("KEY_IS_CHINESE", true)
									intent.putExtra("KEY_STORE_NO", mViewModel.createShraeRxDefaultBean.storeNo)
									intent.putExtra("KEY_CONTINUE_CHINESE", true)
									intent.putExtra("KEY_ORDERSOURCE", "1")
									startActivityForResult(intent, addMedicineRequestCode)
								}

							}

							override fun onShowToast(msg: String?) {
								showToast(msg)
							}

						}
						dialog.show(supportFragmentManager, "AddChineseMedicineDialog")
					}
				} else if (resultCode == Activity.RESULT_FIRST_USER) {
					//跳转来的模板
					if (data != null) {
						// Template path: each template good is converted into a ChineseMedicine
						// using only the fields passed below.
						val listBeanList = data.getParcelableArrayListExtra<RxTemplateGoodBean>("KEY_RESULT_LIST_BEAN")
						var hasChoose = false
						if (selectChineseGoodAdapter.data.size > 0) {
							hasChoose = true
						}
						val mutableList = mutableListOf<ChineseMedicine>()
						listBeanList.forEach {
							val chineseMedicine = ChineseMedicine(code = it.code,
								name = it.name,
								specs = it.specification,
								unit = it.unit,
								useCount = it.perNumber,
								zyRemark = it.zyRemark,
								mom = it.mom)
							mutableList.add(chineseMedicine)
						}
						// When herbs are already selected, UseRxDialog decides: negative replaces
						// the list, positive merges into it.
						if (hasChoose) {
							var dialog = UseRxDialog.onNewInstance(hasChoose, "")
							dialog.onClickListener = object : UseRxDialog.UseRxDialogClickListener {
								override fun onUseRxDialogNegative() {
									empty_tip.visibility = View.GONE
									selectChineseGoodAdapter.setNewData(mutableList)
								}

								// Merge drops template items whose goodsId is already selected and
								// appends the rest, e.g. current [A, B] plus template [B, C] gives
								// [A, B, C].
								override fun onUseRxDialogPositive() {
									val iterator = mutableList.iterator()
									while (iterator.hasNext()) {
										val chineseGoodBean = iterator.next()
										for (selectedBean in selectChineseGoodAdapter.data) {
											if (selectedBean.goodsId == chineseGoodBean.goodsId) {
												iterator.remove()
												break
											}
										}
									}
									val currentList = selectChineseGoodAdapter.data
									currentList.addAll(mutableList)

									empty_tip.visibility = View.GONE
									selectChineseGoodAdapter.setNewData(currentList)
								}
							}
							dialog.show(supportFragmentManager, "UseRxDialog")
						} else {
							empty_tip.visibility = View.GONE
							selectChineseGoodAdapter.setNewData(mutableList)
						}
					}
				}
			}

			//自定义编辑
			editDescRequestCode -> {
				// Handled whatever the result code is; a result intent without the desc extra
				// makes the !! throw.
				if (data != null) {
					val desc = data.getStringExtra(AppendDescActivity.KEY_RESULT_DESC)
					customDesc = desc!!
					// The display drops "&&", so a stored "a&&b" shows as "ab" while customDesc
					// keeps "a&&b" for the next edit.
					zy_docdesc.text = customDesc.replace("&&", "")
				}
			}

			//处方创建完毕
			qrcodeRequestCode -> {
				// Any return from the QR screen counts as done: this screen reports RESULT_OK and
				// closes.
				setResult(Activity.RESULT_OK)
				finish()
			}
		}
	}

	private fun postCreateShareOrder() {
		showPostLoading()
		// Posting the list to this LiveData starts the submission; the result comes back to
		// postChineseShareorderResponse, which dismisses the loading.
		mViewModel.postChineseList.value = selectChineseGoodAdapter.data
	}

	override fun onClick(view: View?) {
		when (view?.id) {
			R.id.back -> {
				finish()
			}
			R.id.add_medicine -> {
				//添加病方
				val intent = Intent(this@ChineseShareorderActivity, TemplateActivity::class.java)
				intent.putExtra("KEY_IS_CHINESE", true)
				intent.putExtra("KEY_STORE_NO", mViewModel.createShraeRxDefaultBean.storeNo)
				intent.putExtra("KEY_ORDERSOURCE", "1")
				startActivityForResult(intent, addMedicineRequestCode)
			}
			R.id.layout_desc -> {
				val intent = Intent(this@ChineseShareorderActivity, AppendDescActivity::class.java)
				intent.putExtra("KEY_OLD_DESC", customDesc)
				startActivityForResult(intent, editDescRequestCode)
			}
			R.id.commit -> {
				// Checks run in order: herbs present, dose count present, count not zero, advice
				// present; each failure toasts and stops.
				if (selectChineseGoodAdapter.data.isEmpty()) {
					showToast("请添加药品")
					return
				}
				if (et_chinese_num.text.toString().isEmpty()) {
					showToast("请输入剂数.")
					return
				}
				// A count that is zero as a number is refused, whether typed "0" or "00".
				if (et_chinese_num.text.toString().toInt() == 0) {
					showToast("剂数无法为零.")
					return
				}
				if (zy_docdesc.text.toString().isEmpty()) {
					showToast("请输入医嘱.")
					return
				}
				// These bean fields are written before the per-herb check, so a later refusal
				// still leaves them updated.
				mViewModel.createShraeRxDefaultBean.rxZyNumber = et_chinese_num.text.toString()
				mViewModel.createShraeRxDefaultBean.rxZyDocdesc = zy_docdesc.text.toString()

				var hasInvalidNum = false

				// Any herb whose quantity is zero or less blocks submission.
				selectChineseGoodAdapter.data.forEach {
					if (it.num <= 0) {
						hasInvalidNum = true
						return@forEach
					}
				}

				if (hasInvalidNum) {
					showToast("药物单位不合规,请修改.")
					return
				}


				// A dose count of 7 or more asks whether this is a chronic prescription, e.g. 7
				// shows the dialog while 6 sets chronicFlag 0 and submits at once.
				if (Integer.parseInt(et_chinese_num.text.toString()) >= 7) {
					val dialog = YesOrNoDialog.onNewInstance("是否慢病处方",
						"是", "否")
					// The dialog cannot be dismissed, so one of the two callbacks always sets
					// chronicFlag before submitting.
					dialog.isCancelable = false
					dialog.setYesOrNoDialogClickListener(object : YesOrNoDialog.YesOrNoDialogClickListener {
						override fun onYesOrNoDialogPositive() {
							mViewModel.createShraeRxDefaultBean.chronicFlag = 1
							postCreateShareOrder()
						}

						override fun onYesOrNoDialogNegative() {
							mViewModel.createShraeRxDefaultBean.chronicFlag = 0
							postCreateShareOrder()
						}

					})
					dialog.show(supportFragmentManager, "YesOrNoDialog")
				} else {
					mViewModel.createShraeRxDefaultBean.chronicFlag = 0
					postCreateShareOrder()
				}
			}
		}
	}

	override fun getContentViewId(): Int {
		return R.layout.activity_chinese_shareorder
	}


}
