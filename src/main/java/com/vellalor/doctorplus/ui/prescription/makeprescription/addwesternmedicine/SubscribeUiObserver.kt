/*
 * Fills the add-medicine screen from the result of loading a medicine's default specification. On
 * ERROR it closes the loading indicator and toasts the message. On SUCCESS with data it applies
 * the purchase limit, fills the usage, unit and frequency spinners, and seeds activity.medicine
 * and the activity's calculation fields from the first list entries or the default spec. It then
 * attaches the text watchers. Each listener and watcher created here receives this observer, so
 * all of them work on the same activity and its medicine object.
 */
package com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine

import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.lifecycle.Observer

import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine.adapter.CustomSpinnerAdapter
import com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine.adapter.FrequencySpinnerAdapter
import com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine.adapter.UsageSpinnerAdapter
import com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine.bean.DefaultSpecResponseData

/**
 * Holds only the activity and keeps no state of its own, so every change lands on the activity's
 * fields and views, which are looked up by id on each use.
 */
internal class SubscribeUiObserver(
        val activity: AddWesternMedicineActivity
) : Observer<Resource<DefaultSpecResponseData>> {

    override fun onChanged(resource: Resource<DefaultSpecResponseData>?) {
        // A null resource gives a null status and falls to the empty else branch, as does any
        // status other than ERROR and SUCCESS, so dismissLoading is not called in those cases.
        when (resource?.status) {
            Status.ERROR -> {
                activity.dismissLoading()
                activity.showToast(resource?.message)
            }
            Status.SUCCESS -> {
                // A SUCCESS without data does nothing, not even dismissLoading.
                resource?.data?.let { data ->
                    activity.dismissLoading()
                    // A limit of 0 means nothing can be added: the screen toasts and closes, and
                    // the return leaves onChanged before any spinner or watcher is set up.
                    if (data.o2oLimit == 0) {
                        activity.showToast("药速达限购，无法添加药品")
                        activity.finish()
                        return
                    }

                    val tvO2oLimit = activity.findViewById<TextView>(R.id.o2o_limit)
                    tvO2oLimit.text = String.format("药速达限购%d盒", data.o2oLimit)
                    // The limit views only change when a store number is set; a limit of -1 hides
                    // both of them and any other value shows them.
                    if (activity.storeno != null) {
                        activity.findViewById<LinearLayout>(R.id.layout_limit).visibility = if (data.o2oLimit == -1) View.GONE else View.VISIBLE
                        if (data.o2oLimit != -1) {
                            // Caps the quantity at the limit, e.g. maxNum 99 with o2oLimit 5 gives
                            // 5, while maxNum 3 with limit 5 stays 3.
                            activity.maxNum = Math.min(activity.maxNum, data.o2oLimit.toLong())
                        }
                        tvO2oLimit.visibility = if (data.o2oLimit == -1) View.GONE else View.VISIBLE
                        // With a limit of 1 the greyed increase icon is shown from the start.
                        if (data.o2oLimit == 1) {
                            activity.findViewById<ImageView>(R.id.img_western_medicine_increase).setImageResource(R.mipmap.icon_increase_gray)
                        }
                    } else {
                        tvO2oLimit.visibility = View.GONE
                    }

                    // 初始化用法
                    activity.findViewById<Spinner>(R.id.usage_spinner).adapter = UsageSpinnerAdapter(data.usageList)
                    activity.findViewById<Spinner>(R.id.usage_spinner).gravity = Gravity.CENTER_HORIZONTAL
                    activity.findViewById<Spinner>(R.id.usage_spinner).onItemSelectedListener = UsageItemSelectedListener(data, this)
                    // Defaults the medicine to the first usage, matching the spinner's initial
                    // position; an empty list leaves the usage fields as they were.
                    if (data.usageList.isNotEmpty()) {
                        activity.medicine.usageId = data.usageList[0].code
                        activity.medicine.usage = data.usageList[0].name
                    }

                    // 剂量单位
                    if (data.modifyFlag) {
                        // When modifyFlag is set the whole unit list is offered with its own
                        // listener, and perUnit is not preset here.
                        activity.findViewById<Spinner>(R.id.perunit_spinner).adapter = CustomSpinnerAdapter(data.unitList)
                        activity.findViewById<Spinner>(R.id.perunit_spinner).onItemSelectedListener = CustomUnitItemSelectedListener(data, this)
                    } else {
                        // Without modifyFlag, a default spec fixes the spinner to its single
                        // perUnit and sets no selection listener; the per-unit row is hidden and
                        // the tip shown when that unit equals the activity's specialPerUnit.
                        if (data.defaultSpec != null) {
                            activity.findViewById<Spinner>(R.id.perunit_spinner).adapter = CustomSpinnerAdapter(listOf(data.defaultSpec!!.perUnit))
                            activity.medicine.perUnit = data.defaultSpec!!.perUnit
                            activity.findViewById<LinearLayout>(R.id.layout_perunit).visibility =
                                    if (activity.specialPerUnit == data.defaultSpec!!.perUnit) View.GONE
                                    else View.VISIBLE
                            activity.findViewById<TextView>(R.id.perunit_tip).visibility =
                                    if (activity.specialPerUnit == data.defaultSpec!!.perUnit) View.VISIBLE
                                    else View.GONE
                        } else {
                            // Without a default spec, the first unit becomes the medicine's unit
                            // and later choices go through UnitItemSelectedListener.
                            activity.findViewById<Spinner>(R.id.perunit_spinner).adapter = CustomSpinnerAdapter(data.unitList)
                            activity.medicine.perUnit = data.unitList[0]
                            activity.findViewById<Spinner>(R.id.perunit_spinner).onItemSelectedListener = UnitItemSelectedListener(data, this)
                        }
                    }
                    activity.findViewById<Spinner>(R.id.perunit_spinner).gravity = Gravity.CENTER_HORIZONTAL

                    activity.findViewById<Spinner>(R.id.frequency_spinner).adapter = FrequencySpinnerAdapter(data.frequencyList)
                    activity.findViewById<Spinner>(R.id.frequency_spinner).gravity = Gravity.CENTER_HORIZONTAL
                    activity.findViewById<Spinner>(R.id.frequency_spinner).onItemSelectedListener = FrequencyItemSelectedListener(data, this)
                    // The first frequency seeds the remark, code, name and the conversion factor
                    // kept in mConversion, matching the spinner's initial position.
                    if (data.frequencyList.isNotEmpty()) {
                        activity.medicine.frequency = data.frequencyList[0].remark
                        activity.medicine.frequencyId = data.frequencyList[0].code
                        activity.medicine.frequencyName = data.frequencyList[0].name
                        // 换算系数
                        activity.mConversion = data.frequencyList[0].conversion
                    }

                    // The reference usage text is only shown when usageStr is non-empty; otherwise
                    // the view keeps whatever visibility the layout gives it.
                    if (data.usageStr.isNotEmpty()) {
                        val tvUsage = activity.findViewById<TextView>(R.id.usage)
                        tvUsage.text = String.format("参考用法用量：%s", data.usageStr)
                        tvUsage.visibility = View.VISIBLE
                    }

                    activity.mCalculateFlag = data.calculateFlag

                    // Moves the spinners to the entries matching the default spec's usageId and
                    // frequencyRemark; with no match they stay at index 0 and the first-entry
                    // defaults set above remain. These calls come after the selection listeners
                    // are attached, so a changed position can reach them.
                    if (data.defaultSpec != null) {
                        for (i in data.usageList.indices) {
                            if (data.defaultSpec!!.usageId == data.usageList[i].code) {
                                activity.findViewById<Spinner>(R.id.usage_spinner).setSelection(i)
                                break
                            }
                        }

                        // perNumber is a Float, so e.g. 2f is written as "2.0".
                        activity.findViewById<EditText>(R.id.et_western_medicine_dose_num).setText(data.defaultSpec!!.perNumber.toString())

                        for (i in data.frequencyList.indices) {
                            if (data.defaultSpec!!.frequencyRemark == data.frequencyList[i].remark) {
                                activity.findViewById<Spinner>(R.id.frequency_spinner).setSelection(i)
                                break
                            }
                        }

                        activity.findViewById<EditText>(R.id.et_western_medicine_days_num).setText(data.defaultSpec!!.days.toString())
                        activity.findViewById<EditText>(R.id.et_western_medicine_num).setText(data.defaultSpec!!.number.toString())

                        // The medicine fields mirror the values just written to the three inputs.
                        activity.medicine.perNum = data.defaultSpec!!.perNumber
                        activity.medicine.day = data.defaultSpec!!.days
                        activity.medicine.num = data.defaultSpec!!.number
                        activity.mPackagSpec = data.defaultSpec!!.packagSpec
                    } else {
                        // Without a default spec the medicine starts at one unit per dose, one day
                        // and a quantity of one, and the inputs are not written.
                        activity.medicine.perNum = 1f
                        activity.medicine.day = 1
                        activity.medicine.num = 1
                    }
                    // Watchers are added only after the setText calls above, so writing the
                    // defaults does not trigger them; each gets this observer for access to the
                    // activity.
                    activity.findViewById<EditText>(R.id.et_western_medicine_num).addTextChangedListener(NumTextWatcher(this))
                    activity.findViewById<EditText>(R.id.et_western_medicine_dose_num).addTextChangedListener(DoseNumTextWatcher(this))
                    activity.findViewById<EditText>(R.id.et_western_medicine_days_num).addTextChangedListener(DaysNumTextWatcher(this))
                }
            }
            else -> {
            }
        }

    }
}
