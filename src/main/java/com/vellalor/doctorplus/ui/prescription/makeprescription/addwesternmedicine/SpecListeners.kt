package com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine.bean.DefaultSpecResponseData
import kotlin.math.ceil

/*
 * The spinner listeners and text watchers that SubscribeUiObserver attaches to the usage, unit and
 * frequency spinners and to the quantity, dose and days fields of AddWesternMedicineActivity. Each
 * writes the choice into the activity's medicine; a change of dose, frequency, days or unit works
 * out the quantity again when the default spec allows it (calculateFlag).
 */

/**
 * Works out the number of boxes from dose × times a day × days ÷ units a box, rounded up, and
 * writes it into the quantity field (whose watcher stores it). Nothing is worked out without a
 * packaging spec, for the special unit, or while a value is missing.
 */
private fun calculateNum(activity: AddWesternMedicineActivity) {
    val medicine = activity.medicine
    if (activity.calculateing || !activity.mCalculateFlag || activity.mPackagSpec <= 0f) return
    if (medicine.perUnit == activity.specialPerUnit) return
    val perNum = medicine.perNum ?: 0f
    val day = medicine.day ?: 0
    if (perNum <= 0f || day <= 0 || activity.mConversion <= 0f) return
    val num = ceil(perNum * activity.mConversion * day / activity.mPackagSpec).toInt()
    activity.calculateing = true
    activity.findViewById<EditText>(R.id.et_western_medicine_num).setText(num.toString())
    activity.calculateing = false
}

/** The special unit takes no dose: its row gives way to the tip. */
private fun showUnit(activity: AddWesternMedicineActivity, unit: String) {
    val special = unit == activity.specialPerUnit
    activity.findViewById<LinearLayout>(R.id.layout_perunit).visibility = if (special) View.GONE else View.VISIBLE
    activity.findViewById<TextView>(R.id.perunit_tip).visibility = if (special) View.VISIBLE else View.GONE
}

/** 用法: stores the chosen usage's code and name. */
internal class UsageItemSelectedListener(
        private val data: DefaultSpecResponseData,
        private val observer: SubscribeUiObserver
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        observer.activity.medicine.usageId = data.usageList[position].code
        observer.activity.medicine.usage = data.usageList[position].name
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}

/** 剂量单位 from the unit list when the medicine has no default spec. */
internal class UnitItemSelectedListener(
        private val data: DefaultSpecResponseData,
        private val observer: SubscribeUiObserver
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        observer.activity.medicine.perUnit = data.unitList[position]
        showUnit(observer.activity, data.unitList[position])
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}

/** 剂量单位 when the spec may be modified: the quantity follows the new unit. */
internal class CustomUnitItemSelectedListener(
        private val data: DefaultSpecResponseData,
        private val observer: SubscribeUiObserver
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        observer.activity.medicine.perUnit = data.unitList[position]
        showUnit(observer.activity, data.unitList[position])
        calculateNum(observer.activity)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}

/** 用药频率: stores remark, code and name and the times a day, then works out the quantity. */
internal class FrequencyItemSelectedListener(
        private val data: DefaultSpecResponseData,
        private val observer: SubscribeUiObserver
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val activity = observer.activity
        val frequency = data.frequencyList[position]
        activity.medicine.frequency = frequency.remark
        activity.medicine.frequencyId = frequency.code
        activity.medicine.frequencyName = frequency.name
        activity.mConversion = frequency.conversion
        // The spinner reports its selection again when laid out; the same frequency changes nothing.
        if (activity.lastFrequencyName == frequency.name) return
        activity.lastFrequencyName = frequency.name
        calculateNum(activity)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}

/** The quantity field: an empty or unreadable entry counts as 0, which the verify button refuses. */
internal class NumTextWatcher(private val observer: SubscribeUiObserver) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        observer.activity.medicine.num = s.toString().toIntOrNull() ?: 0
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}

/** The single-dose field; a new dose works out the quantity again. */
internal class DoseNumTextWatcher(private val observer: SubscribeUiObserver) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        val activity = observer.activity
        activity.medicine.perNum = s.toString().toFloatOrNull() ?: 0f
        if (activity.lastPerNum == s.toString()) return
        activity.lastPerNum = s.toString()
        calculateNum(activity)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}

/** The days field; new days work out the quantity again. */
internal class DaysNumTextWatcher(private val observer: SubscribeUiObserver) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        val activity = observer.activity
        activity.medicine.day = s.toString().toIntOrNull() ?: 0
        if (activity.lastDay == s.toString()) return
        activity.lastDay = s.toString()
        calculateNum(activity)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
