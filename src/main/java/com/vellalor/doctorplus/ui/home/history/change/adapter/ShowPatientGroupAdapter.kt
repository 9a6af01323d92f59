/*
 * Binds each group in the list to the item_show_patient_group row, showing only its groupsName in
 * tag_name_tv; null items leave the recycled row as it was.
 */
package com.vellalor.doctorplus.ui.home.history.change.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.home.history.manage.bean.GroupListBean

class ShowPatientGroupAdapter(dataList: MutableList<GroupListBean>?) :
        BaseQuickAdapter<GroupListBean, BaseViewHolder>(R.layout.item_show_patient_group, dataList) {
    override fun convert(helper: BaseViewHolder, item: GroupListBean?) {
        // The item is nullable in this override, so a null entry skips binding and the row keeps
        // whatever text it last showed.
        if (item != null) {
            helper.setText(R.id.tag_name_tv, item.groupsName)
        }
    }
}
