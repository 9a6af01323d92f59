/*
 * Binds each TacticsBean to a list row, loading its top image and showing its title, formatted
 * creation time and read count.
 */
package com.vellalor.doctorplus.ui.home.homepage.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.extend.loadImageExtend
import com.vellalor.doctorplus.ui.home.homepage.bean.TacticsBean
import com.vellalor.doctorplus.util.DateTimeUtil

class TacticsAdapter(dataList: MutableList<TacticsBean>?) :
    BaseQuickAdapter<TacticsBean, BaseViewHolder>(R.layout.item_tactics, dataList) {
    override fun convert(helper: BaseViewHolder, item: TacticsBean?) {
        item?.let {
            helper.getView<ImageView>(R.id.image).loadImageExtend(mContext, it.top)
            helper.setText(R.id.title,it.title)
            helper.setText(R.id.create_time,DateTimeUtil.getFormtTime(it.createTime))
            // readNum is a Long, which %d accepts, so 42 renders as "42阅读".
            helper.setText(R.id.read_count,"%d阅读".format(it.readNum))
        }
    }
}
