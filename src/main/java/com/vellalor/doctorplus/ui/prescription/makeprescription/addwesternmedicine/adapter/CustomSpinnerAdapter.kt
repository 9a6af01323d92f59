/*
 * Backs a spinner with a list of plain strings, one row per entry, using the
 * item_inquiryplus_spinner layout. getView reuses a recycled row when the spinner passes one and
 * reads that row's holder back from its tag. For this reason, creating the holder and setting the
 * tag must stay together on the inflate branch.
 */
package com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine.adapter

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.vellalor.doctorplus.R

class CustomSpinnerAdapter(private val dataList: List<String>, private val textCenter: Boolean = true) : BaseAdapter() {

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
        holder.itemText?.text = itemBean
        // When textCenter is false the text is aligned to START; when it is true, gravity stays as
        // the layout defines it.
        if (!textCenter) {
            holder.itemText?.gravity = Gravity.START
        }
        return view!!
    }

    override fun getItem(position: Int): Any {
        return dataList[position]
    }

    override fun getCount(): Int {
        return dataList.size
    }

    /**
     * Ids are just positions, so the third string has id 2.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    class CustomSpinnerViewHolder(convertView: View) {
        var itemText: TextView? = convertView.findViewById(R.id.item_text)
    }
}
