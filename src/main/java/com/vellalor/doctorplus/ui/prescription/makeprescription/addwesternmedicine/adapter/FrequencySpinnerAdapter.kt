/*
 * Adapts a list of Frequency objects for a spinner, showing each entry's remark text in the
 * item_inquiryplus_spinner row. Rows follow the view-holder pattern. A new row is inflated and
 * tagged with its holder, while a recycled row's holder is read back from its tag, so both
 * branches must use the same holder type.
 */
package com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine.bean.Frequency

class FrequencySpinnerAdapter(private val dataList: List<Frequency>) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        val holder: CustomSpinnerViewHolder
        if (view == null) {
            view = LayoutInflater.from(parent?.context).inflate(R.layout.item_inquiryplus_spinner, null)
            holder = CustomSpinnerViewHolder(view)
            view.tag = holder
        } else {
            holder = view.tag as CustomSpinnerViewHolder
        }

        val itemBean = dataList[position]
        // The row shows the remark field, not the whole object.
        holder.itemText?.text = itemBean.remark
        return view!!
    }

    /**
     * This returns the Frequency itself rather than its remark, so selection handlers can cast
     * back to Frequency.
     */
    override fun getItem(position: Int): Any {
        return dataList[position]
    }

    override fun getCount(): Int {
        return dataList.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    class CustomSpinnerViewHolder(convertView: View) {
        var itemText: TextView? = convertView.findViewById(R.id.item_text)
    }
}
