/*
 * Lets the user set the box count, the single dose and the number of days for one western medicine
 * received through the intent, then sends that medicine back to the caller as the activity result.
 * initView reads the extras, fills the labels from the medicine and routes all button clicks to
 * onClick. The stepper buttons change the three input fields directly. The confirm button checks
 * those fields and writes them into the same medicine object before returning it. The stock count
 * copied into maxNum is the only state the steppers share with the medicine.
 */
package com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.view.MotionEvent
import android.view.View
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.ui.prescription.data.WesternMedicine
import com.vellalor.doctorplus.util.ViewHelpers
import kotlinx.android.synthetic.main.activity_add_western_medicine.*

class AddWesternMedicineActivity : BaseActivity<AddWesternMedicineViewModel>() {

    // Extra keys: the first, third and fourth are read from the incoming intent, and
    // KEY_RESULT_MEDICINE_DATA carries the edited medicine back in the result.
    companion object {
        const val KEY_MEDICINE_DATA = "KEY_MEDICINE_DATA"
        const val KEY_RESULT_MEDICINE_DATA = "KEY_RESULT_MEDICINE_DATA"
        const val KEY_STORE_NO = "KEY_STORE_NO"
        const val KEY_ORDERSOURCE = "KEY_ORDERSOURCE"
    }

    // Set once in initView from KEY_MEDICINE_DATA. On confirm this same instance is changed and
    // put into the result intent, so it must be read before any click is handled.
    lateinit var medicine: WesternMedicine
    // Copied from goodsqty in initView and used only as the cap for the increase button. Example
    // with a cap of 3: when the field shows 3, a click computes 4, which is more than 3, so the
    // text stays at 3.
    var maxNum: Long = 0
    var mCalculateFlag = false
    var calculateing = false
    var mPackagSpec = 0f
    var mConversion = 0f
    // Filled from the KEY_STORE_NO extra in initView.
    var storeno: String? = null
    val specialPerUnit: String = "涂抹适量" //特殊单位，不参与剂量计算时的剂量个数使用
    var lastDay = "1"
    var lastPerNum = "1"
    var lastFrequencyName = ""

    override fun getContentViewId(): Int = R.layout.activity_add_western_medicine

    // The observer is registered with this activity as lifecycle owner, so it follows the
    // activity's lifecycle.
    override fun subscribeUi(viewModel: AddWesternMedicineViewModel) {
        mViewModel.defaultSpecResponse.observe(this, SubscribeUiObserver(this))
    }

    override fun initView() {
        //获得传过来的西药详情
        medicine = intent.getParcelableExtra(KEY_MEDICINE_DATA)
        storeno = intent.getStringExtra(KEY_STORE_NO)
        showPostLoading()
        // The order source goes to the view model rather than staying in the activity.
        mViewModel.orderSource = intent.getStringExtra(KEY_ORDERSOURCE)
        //获得到页面上西药的使用量，使用量为空不显示
        if (medicine.usage != null && medicine.usage!!.isNotEmpty()) {
            usage.text = String.format("参考用法用量：%s", medicine.usage)
            usage.visibility = View.VISIBLE
        } else {
            usage.visibility = View.GONE
        }

        //设置西药名字
        tv_add_western_medicine_name.text = medicine.itemDescSecondary
        //设置库存
        goodsqty.text = String.format("库存:%d", medicine.goodsqty)
        //设置库存的可见与不可见
        goodsqty.visibility = if (medicine.goodsqty == 9999999L) View.GONE else View.VISIBLE
        maxNum = medicine.goodsqty
        //设置规格
        tv_add_western_medicine_specification.text = medicine.itemSpec

        //设置西药数量的输入框状态
        et_western_medicine_num.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                et_western_medicine_num.isCursorVisible = true
            }
            false
        }

        et_western_medicine_dose_num.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                et_western_medicine_dose_num.isCursorVisible = true
            }
            false
        }

        et_western_medicine_days_num.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                et_western_medicine_days_num.isCursorVisible = true
            }
            false
        }

        //设置点击事件监听
        back.setOnClickListener(this)
        img_western_medicine_decrease.setOnClickListener(this)
        img_western_medicine_increase.setOnClickListener(this)
        img_western_medicine_dose_decrease.setOnClickListener(this)
        img_western_medicine_dose_increase.setOnClickListener(this)
        img_western_medicine_days_decrease.setOnClickListener(this)
        img_western_medicine_days_increase.setOnClickListener(this)
        tv_add_western_medicine_cancel.setOnClickListener(this)
        tv_add_western_medicine_verify.setOnClickListener(this)
        // The view model's momLiveData starts with the medicine's mom value.
        mViewModel.momLiveData.value = medicine.mom
    }

    // The keyboard is hidden on every ACTION_DOWN before the normal dispatch. Because super is
    // still called, the touch also reaches the view under the finger.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            ViewHelpers.hideKeyboard(ev, currentFocus, this)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> finish()

            R.id.img_western_medicine_decrease -> {
                et_western_medicine_num.isCursorVisible = false

                // Each step is taken from the number in the text field, typed or not; an empty
                // field counts as 0.
                val currentNum: Int = (et_western_medicine_num.text.toString().toIntOrNull() ?: 0) - 1
                // A field showing "1" gives 0, so the toast is shown and the field stays at 1. An
                // empty field gives -1 and is refused the same way.
                if (currentNum <= 0) {
                    showToast("已经减到最低")
                } else {
                    et_western_medicine_num.text = Editable.Factory.getInstance().newEditable(currentNum.toString())
                }

                // After any decrease click the increase icon goes back to normal, even when the
                // value did not change.
                img_western_medicine_increase.setImageResource(R.mipmap.icon_increase)
            }

            R.id.img_western_medicine_increase -> {
                et_western_medicine_num.isCursorVisible = false

                val currentNum: Int = (et_western_medicine_num.text.toString().toIntOrNull() ?: 0) + 1
                val nextNum: Long = currentNum.toLong()
                if (nextNum <= maxNum) {
                    et_western_medicine_num.text = Editable.Factory.getInstance().newEditable(currentNum.toString())
                }

                // The icon turns gray when the new value reaches the cap as well as when it passes
                // it. With a cap of 3 and the field at 2, the click writes 3 and grays the icon.
                if (nextNum >= maxNum) {
                    img_western_medicine_increase.setImageResource(R.mipmap.icon_increase_gray)
                } else {
                    img_western_medicine_increase.setImageResource(R.mipmap.icon_increase)
                }
            }

            R.id.img_western_medicine_dose_decrease -> {
                et_western_medicine_dose_num.isCursorVisible = false
                // The dose steps by whole units from the dose field, so 2.5 becomes 1.5, and 0.5
                // would give -0.5 and be refused.
                val currentNum: Float = (et_western_medicine_dose_num.text.toString().toFloatOrNull() ?: 0f) - 1
                if (currentNum <= 0) {
                    showToast("已经减到最低")
                } else {
                    // Float.toString writes whole numbers with a fraction, so 3.0 minus 1 shows as
                    // "2.0".
                    et_western_medicine_dose_num.text = Editable.Factory.getInstance().newEditable(currentNum.toString())

                }

            }

            R.id.img_western_medicine_dose_increase -> {
                et_western_medicine_dose_num.isCursorVisible = false
                // There is no upper limit on the dose. An empty field becomes "1.0".
                et_western_medicine_dose_num.text = Editable.Factory.getInstance().newEditable(((et_western_medicine_dose_num.text.toString().toFloatOrNull() ?: 0f) + 1).toString())
            }

            R.id.img_western_medicine_days_decrease -> {
                et_western_medicine_days_num.isCursorVisible = false
                // Days step like the count, but the increase button below has no cap.
                val currentNum: Int = (et_western_medicine_days_num.text.toString().toIntOrNull() ?: 0) - 1
                if (currentNum <= 0) {
                    showToast("已经减到最低")
                } else {
                    et_western_medicine_days_num.text = Editable.Factory.getInstance().newEditable(currentNum.toString())
                }
            }

            R.id.img_western_medicine_days_increase -> {
                et_western_medicine_days_num.isCursorVisible = false
                et_western_medicine_days_num.text = Editable.Factory.getInstance().newEditable(((et_western_medicine_days_num.text.toString().toIntOrNull() ?: 0) + 1).toString())
            }

            R.id.tv_add_western_medicine_cancel -> finish()

            R.id.tv_add_western_medicine_verify -> {
                // 验证数据
                if (medicine.usageId.isNullOrEmpty()) {
                    showToast("请选择给药用途")
                    return
                }
                if (medicine.frequencyId.isNullOrEmpty()) {
                    showToast("请选择用药频率")
                    return
                }
                if (medicine.perUnit.isNullOrEmpty()) {
                    showToast("请选择单次剂量的单位")
                    return
                }
                if (et_western_medicine_num.text.toString().isEmpty()) {
                    showToast("数量不合规，请检查.")
                    return
                }
                // The empty case was already refused above, so this check and the next one only
                // parse text that is not empty.
                if (et_western_medicine_num.text.toString().toInt() <= 0) {
                    showToast("数量不合规，请检查.")
                    return
                }
                // The count is widened to Long to compare it with goodsqty. This repeats the stock
                // limit for values that were typed by hand rather than stepped.
                if (et_western_medicine_num.text.toString().toInt().toLong() > medicine.goodsqty) {
                    showToast(String.format("药物库存不足，当前库存只有%d盒/瓶.", medicine.goodsqty))
                    return
                }
                if (et_western_medicine_dose_num.text.toString().isEmpty()) {
                    showToast("单次剂量不合规，请检查.")
                    return
                }
                if (et_western_medicine_dose_num.text.toString().toFloat() <= 0) {
                    showToast("单次剂量不合规，请检查.")
                    return
                }
                if (et_western_medicine_days_num.text.toString().isEmpty()) {
                    showToast("天数不合规，请检查.")
                    return
                }
                if (et_western_medicine_days_num.text.toString().toInt() <= 0) {
                    showToast("天数不合规，请检查.")
                    return
                }
                val intent = Intent()
                medicine.num = et_western_medicine_num.text.toString().toInt()
                medicine.day = et_western_medicine_days_num.text.toString().toInt()
                // When perUnit equals specialPerUnit, the typed dose is ignored and 3 is stored.
                // The dose field still had to pass the checks above.
                medicine.perNum = if (medicine.perUnit != specialPerUnit) et_western_medicine_dose_num.text.toString().toFloat() else 3f
                medicine.antiComment = et_add_western_medicine_explain.text.toString()
                // The caller gets RESULT_OK together with the edited medicine. Back and cancel
                // finish without calling setResult, so the caller gets the default canceled
                // result.
                intent.putExtra(KEY_RESULT_MEDICINE_DATA, medicine)
                setResult(Activity.RESULT_OK, intent)
                finish()

            }
        }

    }

}
