/*
 * Binds each ModuleBean to a list row with its name and image, and shows a count badge only for
 * the module whose code is "consultation".
 */
package com.vellalor.doctorplus.ui.home.homepage.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.extend.loadImageExtend
import com.vellalor.doctorplus.ui.home.homepage.bean.ModuleBean

class HomepageConsultationAdapter(dataList: MutableList<ModuleBean>?) :
    BaseQuickAdapter<ModuleBean, BaseViewHolder>(R.layout.item_homepage_consultation, dataList) {
    override fun convert(helper: BaseViewHolder, item: ModuleBean?) {
        item?.let {
            helper.setText(R.id.module_name, item.name)
            if (item.code == "consultation") {
                //单独设置问诊消息提醒内容
                if (item.count > 99) {
                    helper.setText(R.id.modult_count, "99+")
                } else {
                    helper.setText(R.id.modult_count, "${item.count}")
                }
                // The badge is hidden when count is zero or negative, even though its text was set
                // above.
                helper.setGone(R.id.modult_count, item.count > 0)

            } else {
                // Other modules always hide the badge, so a recycled row never keeps an earlier
                // consultation count visible.
                helper.setGone(R.id.modult_count, false)
            }
            helper.getView<ImageView>(R.id.imageview).loadImageExtend(mContext, item.imgPath)
        }
    }
}
