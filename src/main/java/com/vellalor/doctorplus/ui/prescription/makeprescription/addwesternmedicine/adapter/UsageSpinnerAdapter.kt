/*
 * Adapts a list of Usage objects for a spinner, showing each entry's name in the
 * item_inquiryplus_spinner row. A new row is inflated with no parent and tagged with its holder. A
 * recycled row reuses the holder from its tag, and the cast on that branch relies on each row
 * having been created here.
 */
package com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine.bean.Usage

class UsageSpinnerAdapter(private val dataList: List<Usage>) : BaseAdapter() {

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
        holder.itemText?.text = itemBean.name
        return view!!
    }

    /**
     * This returns the Usage object, not the displayed name.
     */
    override fun getItem(position: Int): Any {
        return dataList[position]
    }

    override fun getCount(): Int {
        return dataList.size
    }

    /**
     * Ids mirror positions, so the first Usage has id 0 and the second has id 1.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    class CustomSpinnerViewHolder(convertView: View) {
        var itemText: TextView? = convertView.findViewById(R.id.item_text)
    }
}
