/*
 * Shows a dialog for setting the quantity and remark of one medicine, passed in as a parcelable
 * argument, and reports the result to a listener. onNewInstance puts the medicine into the
 * fragment's arguments, and onCreateDialog reads it back, shows the name and unit, and wires the
 * quantity field, its plus and minus buttons, a row of preset quantities and a row of remark
 * choices. medicineNum is the state these controls share, kept in step with the field by a text
 * watcher. Both confirm buttons check the field text and the custom remark, call onMedicineSure
 * with a continue flag and dismiss. All messages and results go through onSureClickListener, so
 * nothing reaches the caller unless it is set.
 */
package com.vellalor.doctorplus.ui.prescription.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.prescription.data.ChineseMedicine
import com.vellalor.doctorplus.ui.prescription.widget.adapter.RemarkAdapter
import com.vellalor.doctorplus.ui.prescription.widget.adapter.UnitAdapter
import com.vellalor.doctorplus.widget.GridSpacingItemDecoration

class AddChineseMedicineDialog : DialogFragment() {

    /**
     * The last entry, at index 3, is the custom choice. The remark click handler tests for index 3
     * and the confirm buttons test for size - 1, so both checks depend on the custom entry staying
     * last in a four-item list.
     */
    private val remarkList = listOf("无", "先煎", "后下", "自定义")
    /**
     * The quick-quantity grid uses this list's size as its span count, so every preset sits in one
     * row.
     */
    private val unitList = listOf("5", "10", "15", "20", "30")

    private var bean: ChineseMedicine? = null

    /**
     * Each use goes through a safe call. With no listener set, a confirm still dismisses the
     * dialog, and the result and any toast are dropped.
     */
    var onSureClickListener: OnSureClickListener? = null

    companion object {
        private const val KEY_MEDICINE_BEAN = "KEY_MEDICINE_BEAN"
        /**
         * The medicine goes into the arguments Bundle rather than a field, because the framework
         * restores a fragment's arguments when it recreates the fragment.
         */
        fun onNewInstance(bean: ChineseMedicine): AddChineseMedicineDialog {
            val dialog = AddChineseMedicineDialog()
            val bundle = Bundle()
            bundle.putParcelable(KEY_MEDICINE_BEAN, bean)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * The quantity starts at 5 and is written into the field as its initial text. Only the
     * decrease button keeps it at 1 or more. Typed text can set any value.
     */
    private var medicineNum = 5

    @SuppressLint("InflateParams", "SetTextI18n", "NotifyDataSetChanged")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // The !! requires the fragment to be attached to a context when the dialog is built.
        val dialog = Dialog(context!!, R.style.CustomDialog)
        val localView =
            LayoutInflater.from(activity).inflate(R.layout.dialog_add_chinese_medicine, null, false)

        // All views are bound and wired only when arguments exist. The !! on bean throws if the
        // Bundle has no medicine under the key.
        arguments?.let {
            bean = it.getParcelable(KEY_MEDICINE_BEAN)
            //显示药名
            val tvName: TextView = localView.findViewById(R.id.tv_chinese_medicine_name)
            tvName.text = bean!!.goodsName
            //显示单位
            val tvUnit: TextView = localView.findViewById(R.id.tv_chinese_medicine_unit)
            tvUnit.text = String.format("单位：%s", bean!!.unit)
            //删除按钮，取消添加药品
            localView.findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
                dismiss()
            }
            //设置默认数量
            localView.findViewById<EditText>(R.id.tv_chinese_medicine_num).setText(medicineNum.toString())
            // Only non-empty text updates medicineNum, so clearing the field keeps the last count.
            // For example, if the field showed 7 and was cleared, tapping plus shows 8.
            localView.findViewById<EditText>(R.id.tv_chinese_medicine_num).addTextChangedListener(object : TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    if ((s?.toString()?.length ?: 0) > 0) {
                        medicineNum = s!!.toString().toInt()
                    }
                }

            })
            //减少数量
            localView.findViewById<ImageView>(R.id.img_chinese_medicine_decrease).setOnClickListener {
                // At 1, the button shows a toast instead of going lower. setText below fires the
                // text watcher, which parses the same value back into medicineNum.
                if (medicineNum == 1) {
                    onSureClickListener?.onShowToast("已经减少到最低数量")
                } else {
                    medicineNum--
                    localView.findViewById<EditText>(R.id.tv_chinese_medicine_num).apply {
                        setText(medicineNum.toString())
                        // This moves the cursor to the end of the new text, so more typing appends
                        // to it.
                        setSelection(text.length)
                    }
                }
            }
            //增加数量
            localView.findViewById<ImageView>(R.id.img_chinese_medicine_increase)
                .setOnClickListener {
                    medicineNum++
                    localView.findViewById<EditText>(R.id.tv_chinese_medicine_num).apply {
                        setText(medicineNum.toString())
                        setSelection(text.length)
                    }

                }
            // Converts 10dp to pixels for the current screen. Both grids use this value for their
            // spacing.
            val divSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10f,
                resources.displayMetrics
            )
            //快捷数量
            localView.findViewById<RecyclerView>(R.id.unit_recyclerview).layoutManager =
                GridLayoutManager(context, unitList.size)
            localView.findViewById<RecyclerView>(R.id.unit_recyclerview).addItemDecoration(
                GridSpacingItemDecoration(unitList.size, divSize.toInt(), false)
            )
            val mUnitAdapter = UnitAdapter(unitList)
            // A tap is handled if it picks a different preset, or if the field no longer matches
            // the selected preset. For example, with "10" selected and 12 typed in the field,
            // tapping "10" again resets the field to 10. Through the text watcher, medicineNum
            // follows the new text.
            mUnitAdapter.onItemClickListener =
                BaseQuickAdapter.OnItemClickListener { _, _, position ->
                    if (mUnitAdapter.selected != position ||
                        localView.findViewById<EditText>(R.id.tv_chinese_medicine_num).text.toString() != unitList[position]) {
                        mUnitAdapter.changeSelect(position)
                        val tvChineseMedicineNum: EditText? =
                            localView.findViewById(R.id.tv_chinese_medicine_num)
                        tvChineseMedicineNum?.let {
                            it.setText(unitList[position])
                            it.setSelection(it.text.length)
                        }
                    }
                }
            localView.findViewById<RecyclerView>(R.id.unit_recyclerview).adapter = mUnitAdapter
            //备注
            localView.findViewById<RecyclerView>(R.id.remark_recyclerview).layoutManager =
                GridLayoutManager(context, 4)
            localView.findViewById<RecyclerView>(R.id.remark_recyclerview).addItemDecoration(
                GridSpacingItemDecoration(
                    4,
                    divSize.toInt(),
                    false
                )
            )
            val mRemarkAdapter = RemarkAdapter(remarkList)
            // Choosing a different remark moves the selection, and the free-text box shows only
            // for the custom entry. Tapping the entry that is already selected does nothing.
            mRemarkAdapter.onItemClickListener =
                BaseQuickAdapter.OnItemClickListener { _, _, position ->
                    if (mRemarkAdapter.selected != position) {
                        mRemarkAdapter.changeSelect(position)
                        localView.findViewById<EditText>(R.id.edit_remark).visibility =
                            if (position == 3) View.VISIBLE else View.GONE
                    }
                }
            localView.findViewById<RecyclerView>(R.id.remark_recyclerview).adapter =
                mRemarkAdapter
            //确定并继续添加
            localView.findViewById<TextView>(R.id.tv_add_chinese_medicine_cancel)
                .setOnClickListener {
                    // This button is the confirm-and-continue action, whatever its id. An empty
                    // field does nothing, and a value of 0 or less shows a toast. A custom remark
                    // must have text. Otherwise the result goes out with isContinue true.
                    if (localView.findViewById<EditText>(R.id.tv_chinese_medicine_num).text.length > 0) {
                        if (localView.findViewById<EditText>(R.id.tv_chinese_medicine_num).text.toString()
                                .toInt() <= 0
                        ) {
                            onSureClickListener?.onShowToast("数量不能为0")
                        } else {
                            // Custom remark: the typed text is sent in place of the list entry.
                            if (mRemarkAdapter.selected == remarkList.size - 1) {
                                if (localView.findViewById<EditText>(R.id.edit_remark).text.length == 0) {
                                    onSureClickListener?.onShowToast("请输入自定义备注")
                                } else {
                                    val num = localView.findViewById<EditText>(R.id.tv_chinese_medicine_num).text.toString().toInt()
                                    val remark = localView.findViewById<EditText>(R.id.edit_remark).text.toString()
                                    onSureClickListener?.onMedicineSure(num, remark, true)
                                    dialog.dismiss()
                                }
                            } else {
                                // The replace turns the first entry into an empty remark. Every
                                // other preset remark is sent as listed.
                                onSureClickListener?.onMedicineSure(localView.findViewById<EditText>(R.id.tv_chinese_medicine_num).text.toString()
                                    .toInt(), remarkList[mRemarkAdapter.selected].replace("无", ""), true)
                                dialog.dismiss()
                            }
                        }
                    }
                }
            //确定
            localView.findViewById<TextView>(R.id.tv_add_chinese_medicine_sure).setOnClickListener {
                // Checks the same things as the continue button, but passes isContinue false and
                // shows its own message for a non-positive quantity.
                if (localView.findViewById<EditText>(R.id.tv_chinese_medicine_num).text.length > 0) {
                    if (localView.findViewById<EditText>(R.id.tv_chinese_medicine_num).text.toString()
                            .toInt() > 0
                    ) {
                        // Custom remark: the text from edit_remark is required, as in the continue
                        // path.
                        if (mRemarkAdapter.selected == remarkList.size - 1) {
                            if (localView.findViewById<EditText>(R.id.edit_remark).text.length == 0) {
                                onSureClickListener?.onShowToast("请输入自定义备注")
                            } else {
                                val num = localView.findViewById<EditText>(R.id.tv_chinese_medicine_num).text.toString().toInt()
                                val remark = localView.findViewById<EditText>(R.id.edit_remark).text.toString()
                                onSureClickListener?.onMedicineSure(num, remark, false)
                                dialog.dismiss()
                            }
                        } else {
                            onSureClickListener?.onMedicineSure(localView.findViewById<EditText>(R.id.tv_chinese_medicine_num).text.toString()
                                .toInt(), remarkList[mRemarkAdapter.selected].replace("无", ""), false)
                            dialog.dismiss()
                        }
                    } else {
                        // This catches a typed 0 or a negative number, as the continue button
                        // does.
                        onSureClickListener?.onShowToast("数量不合规，请检查")
                    }
                }
            }
            //弹出软键盘
            localView.findViewById<EditText>(R.id.tv_chinese_medicine_num).let {
                // Focusing the quantity field makes it the target of the soft keyboard that is
                // toggled just below.
                it.isFocusable = true
                it.isFocusableInTouchMode = true
                it.requestFocus()
            }
            (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(
                InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
        // The view is attached even without arguments, and in that case the controls are left
        // unwired.
        dialog.setContentView(localView)
        return dialog
    }

    /**
     * The caller gets the parsed quantity, the remark (empty for the first preset, the typed text
     * for custom) and whether the user chose to keep adding medicines.
     */
    interface OnSureClickListener {
        fun onMedicineSure(medicineNum: Int, remark: String, isContinue: Boolean)
        fun onShowToast(msg: String?)
    }
}
