/*
 * Lists the Chinese medicines picked for a prescription, each row with a quantity field, minus and
 * plus buttons, a delete button and a remark. Quantity changes, typed or from the buttons, reach
 * mListener with the row's adapter position through the text watcher. The buttons only set the
 * text and read num from the item, so repeated taps advance only when the listener writes the new
 * value back to the item. Delete and remark taps go to the adapter's child-click listener.
 */
package com.vellalor.doctorplus.ui.videoinquiry.advisory.adapter

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.prescription.data.ChineseMedicine

/**
 * @FunctionDescription:This is SelectChineseGoodAdapter.
 */
class SelectChineseGoodAdapter(dataList: MutableList<ChineseMedicine>) :
        BaseQuickAdapter<ChineseMedicine, BaseViewHolder>(R.layout.item_video_selectchinese, dataList) {


    /**
     * Receives every change of a quantity field; while it is null, changes are dropped.
     */
    var mListener: OnItemEditTextChangedListener? = null

    interface OnItemEditTextChangedListener {
        fun onEditTextAfterTextChanged(editTextInput: Editable, position: Int)
    }

    override fun convert(helper: BaseViewHolder, item: ChineseMedicine?) {
        item?.apply {
            helper.addOnClickListener(R.id.delete).addOnClickListener(R.id.remark)
            helper.setText(R.id.goods_name, goodsName)
            val unitText = String.format("单位：%s", unit)
            helper.setText(R.id.unit, unitText)
            val editNum = helper.getView<EditText>(R.id.edit_num);
            val reduceTv = helper.getView<ImageView>(R.id.reduce_tv)
            val addTv = helper.getView<ImageView>(R.id.add_tv)
            // The watcher of an earlier bind of a reused view is removed first, so setText fires
            // no watcher and each edit reaches the listener once.
            (editNum.getTag(R.id.edit_num) as? TextWatcher)?.let { editNum.removeTextChangedListener(it) }
            editNum.setText(num.toString())
            // The listener is looked up when the text changes, so a later assignment still takes effect
            editNum.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    if (editable != null) {
                        // The position is read when the text changes, not when the row is bound,
                        // so it follows the row after moves; it can be RecyclerView.NO_POSITION if
                        // the row is no longer bound to the adapter.
                        this@SelectChineseGoodAdapter.mListener?.onEditTextAfterTextChanged(editable, helper.adapterPosition)
                    }
                }

                override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

                }

                override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

                }
            }.also { editNum.setTag(R.id.edit_num, it) })
            reduceTv.setOnClickListener {
                // The buttons keep num between 0 and 99999: minus stops at 0 and plus stops at
                // 99999; typed text is not bounded here.
                if (num > 0) {
                    editNum.setText((num - 1).toString())
                }
            }
            addTv.setOnClickListener {
                if (num < 99999) {
                    editNum.setText((num + 1).toString())
                }
            }

            val remark = helper.getView<TextView>(R.id.remark)
            val remarkStr = zyRemark
            // A null or empty zyRemark shows the "add remark" prompt in light grey; otherwise the
            // remark itself is shown in dark grey.
            remark.text = if(remarkStr.isNullOrEmpty()) "添加备注" else remarkStr
            val remarkColor = if(zyRemark.isNullOrEmpty()) 0xFF999999.toInt() else 0xFF4A4A4A.toInt()
            remark.setTextColor(remarkColor)

        }
    }
}
