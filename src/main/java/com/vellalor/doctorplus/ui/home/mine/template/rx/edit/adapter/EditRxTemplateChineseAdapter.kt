/*
 * Binds each goods item into an editable row showing its name, unit, a quantity field with minus
 * and plus buttons, and a remark label, and registers delete and remark taps as child clicks.
 * Quantity edits, whether typed or made by the buttons, reach mListener along with the row's
 * position. The adapter itself never writes item.perNumber, so the caller's listener must store
 * each new value or the buttons keep stepping from the old one.
 */
package com.vellalor.doctorplus.ui.home.mine.template.rx.edit.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.template.rxdetail.bean.RxTemplateGoodBean

class EditRxTemplateChineseAdapter(dataList: List<RxTemplateGoodBean>) :
    BaseQuickAdapter<RxTemplateGoodBean, BaseViewHolder>(R.layout.item_edit_rx_template_chinese, dataList) {

    /**
     * Set by the caller; while it is null, quantity edits are not reported anywhere.
     */
    var mListener: OnItemEditTextChangedListener? = null

    override fun convert(helper: BaseViewHolder, item: RxTemplateGoodBean?) {
        // A null item leaves the row's views exactly as a previous bind left them.
        item ?: return
        helper.addOnClickListener(R.id.delete).addOnClickListener(R.id.remark)
        helper.setText(R.id.goods_name, item.name)
        helper.setText(R.id.unit, "单位：%s".format(item.perUnit))
        val etNum = helper.getView<EditText>(R.id.edit_num)
        // The watcher of an earlier bind of a reused view is removed first, so setText fires no
        // watcher and each edit reaches the listener once.
        (etNum.getTag(R.id.edit_num) as? TextWatcher)?.let { etNum.removeTextChangedListener(it) }
        etNum.setText("${item.perNumber}")
        etNum.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                editable?.apply {
                    // The position is read when the text changes, not when the row is bound, so a
                    // moved row reports its current place; a detached row gives
                    // RecyclerView.NO_POSITION.
                    mListener?.onEditTextAfterTextChanged(this, helper.adapterPosition)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
        }.also { etNum.setTag(R.id.edit_num, it) })
        helper.getView<ImageView>(R.id.sub).setOnClickListener {
            // Steps from the stored value, not the shown text: with perNumber 3 the field becomes
            // "2", and it becomes "2" again on the next tap unless the listener has saved 2.
            if (item.perNumber > 0) { etNum.setText("${item.perNumber - 1}") }
        }
        helper.getView<ImageView>(R.id.add).setOnClickListener {
            // The 99999 limit applies only to this button; typed text is not capped here.
            if (item.perNumber < 99999) { etNum.setText("${item.perNumber + 1}") }
        }
        val remark = helper.getView<TextView>(R.id.remark)
        // An empty remark shows a placeholder in grey; a set remark shows in darker text.
        remark.text = if (item.zyRemark.isEmpty()) "添加备注" else item.zyRemark
        remark.setTextColor(if (item.zyRemark.isEmpty()) 0xFF999999.toInt() else 0xFF4A4A4A.toInt())
    }

    interface OnItemEditTextChangedListener {
        fun onEditTextAfterTextChanged(editable: Editable, position: Int)
    }
}
