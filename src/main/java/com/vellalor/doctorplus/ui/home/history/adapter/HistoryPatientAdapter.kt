/*
 * Renders each patient group as a header row with an expand flag, group name and patient count. A
 * nested list of that group's patients sits below it and is shown only when exptend is true.
 * Clicks go out through OnHistoryPatientClickListener. A header tap reports the row position
 * through onExtendClick, and a patient tap reports that MyPatientBean through onItemClick.
 */
package com.vellalor.doctorplus.ui.home.history.adapter

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.home.history.bean.MyPatientBean
import com.vellalor.doctorplus.ui.home.history.bean.MyPatientByGroupBean
import com.vellalor.doctorplus.ui.home.history.search.adapter.SearchPatientAdapter
import com.vellalor.doctorplus.widget.DividerLine

class HistoryPatientAdapter(dataList: MutableList<MyPatientByGroupBean>?) : BaseQuickAdapter<MyPatientByGroupBean, BaseViewHolder>(R.layout.item_patient_history, dataList){

    var onHistoryPatientClickListener: OnHistoryPatientClickListener? = null

    override fun convert(helper: BaseViewHolder, itemData: MyPatientByGroupBean?) {
        if ( itemData != null) {
            helper.apply {
                getView<LinearLayout>(R.id.layout_extend).setOnClickListener {
                    // adapterPosition is read at click time, not at bind time, so it stays right
                    // after rows shift.
                    onHistoryPatientClickListener?.onExtendClick(adapterPosition)
                }
                setImageResource(R.id.extend_flag, if (itemData.exptend) R.mipmap.mp_group_open_gray else R.mipmap.mp_group_close_gray)
                setText(R.id.groups_name, itemData.groupsName)
                // For example, a patientNum of 12 shows as "12人".
                setText(R.id.patient_num, String.format("%d人", itemData.patientNum))
                getView<RecyclerView>(R.id.patient_history_item_recyclerview).apply {
                    layoutManager = LinearLayoutManager(mContext)
                    // View holders are recycled, so this check stops a reused RecyclerView from
                    // gaining one more divider on each bind.
                    if (itemDecorationCount == 0)
                        addItemDecoration(DividerLine())

                    // A new SearchPatientAdapter is built on every bind from this group's
                    // patientList.
                    val patientAdapter = SearchPatientAdapter(itemData.patientList)
                    patientAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                        val patient = adapter.getItem(position) as MyPatientBean
                        onHistoryPatientClickListener?.onItemClick(patient)
                    }
                    adapter = patientAdapter

                    // GONE drops the collapsed list from layout, so the row shrinks to its header.
                    visibility = if (itemData.exptend) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            }
        }

    }

    interface OnHistoryPatientClickListener {
        fun onExtendClick(position: Int)

        fun onItemClick(itemData: MyPatientBean)
    }
}
