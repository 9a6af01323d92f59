/*
 * Binds each GroupListBean in the list to an item_group_manage row, showing only its group name in
 * the name view; a null item leaves that row's views unchanged.
 */
package com.vellalor.doctorplus.ui.home.history.manage.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.home.history.manage.bean.GroupListBean

class GroupManageAdapter(dataList: MutableList<GroupListBean>?) :
    BaseQuickAdapter<GroupListBean, BaseViewHolder>(R.layout.item_group_manage, dataList) {

    override fun convert(helper: BaseViewHolder, item: GroupListBean?) {
        item?.apply {
            helper.setText(R.id.name,item.groupsName)
        }
    }
}
