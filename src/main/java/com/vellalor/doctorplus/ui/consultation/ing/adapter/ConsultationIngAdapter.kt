/*
 * Binds each in-progress consultation to a list row, showing patient details, order source and a
 * countdown until the consultation ends automatically. The countdown is computed from the current
 * clock on every bind, so calling notifyChangeOver, which rebinds every row, is what keeps the
 * displayed times moving.
 */
package com.vellalor.doctorplus.ui.consultation.ing.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.chatinquiry.wait.bean.ConsultationWaitBean
import com.vellalor.doctorplus.util.DateTimeUtil

class ConsultationIngAdapter(dataList: MutableList<ConsultationWaitBean>) : BaseQuickAdapter<ConsultationWaitBean, BaseViewHolder>(R.layout.item_consultation_ing, dataList) {
    private var overSeconds :Long = 0

    fun notifyChangeOver(second:Long){

        this.overSeconds = second

        this.notifyDataSetChanged()
    }


    override fun convert(helper: BaseViewHolder, item: ConsultationWaitBean?) {
        // A null item skips binding entirely, so the recycled row keeps the previous item's text.
        if (item!=null){
            helper.setText(R.id.flag_type,item.typeStr)
                    .setText(R.id.name,item.name)
                    .setText(R.id.sex,item.sex)
                    .setText(R.id.age,item.age)
                    .setText(R.id.begin_time,item.beginTime)
                    //订单来源   0 小程序端 1 药店端 2 ipad 端
                    .setText(R.id.order_source, when(item.orderSource){
                        0->"来自：小程序"
                        1->"来自：药店端"
                        2->"来自：ipad端"
                        else->""
                    })

            // 已接诊的秒数
            val differ = (DateTimeUtil.getUnixTime() - item.acceptTimeStr) / 1000

            // differ divides by 1000, so acceptTimeStr is compared with getUnixTime as
            // milliseconds. The limit in seconds depends on realType: 1 and 2 allow 1200, 3 and 5
            // allow 172800, and any other value allows 3600. The remaining time is the limit minus
            // differ; for example, realType 2 accepted 300 seconds ago leaves 1200 - 300 = 900
            // seconds.
            val result = when {
                item.realType == 1 || item.realType == 3
                        || item.realType == 5 -> {

                    val time = (if (item.realType == 1) 1200L else 172800L) - differ
                    val formtString = DateTimeUtil.fetFormtString(time)

                   "%s后自动结束".format(formtString)
                }

                else -> {
                    val time = if (item.realType == 2) {
                        1200L    - differ
                    } else {

                        3600L - differ
                    }

                    val formtString = DateTimeUtil.fetFormtString(time)

                    "%s后自动结束".format(formtString)
                }
            }




            helper.setText(R.id.status_text,result)

        }
    }

}
