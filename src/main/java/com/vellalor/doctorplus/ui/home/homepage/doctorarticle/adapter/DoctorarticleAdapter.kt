/*
 * Fills each item_doctorarticle row from a DoctorArticleItem: cover image, title, read count and
 * formatted creation time. Taps on the row, delete area and edit button go to the adapter's
 * child-click listener, and onlyShow hides both controls for read-only lists.
 */
package com.vellalor.doctorplus.ui.home.homepage.doctorarticle.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.extend.loadImageExtend
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.bean.DoctorArticleItem
import com.vellalor.doctorplus.util.DateTimeUtil

class DoctorarticleAdapter(dataList: MutableList<DoctorArticleItem>?, private val onlyShow: Boolean = false) :
    BaseQuickAdapter<DoctorArticleItem, BaseViewHolder>(R.layout.item_doctorarticle, dataList) {

    override fun convert(helper: BaseViewHolder, item: DoctorArticleItem?) {

        helper.addOnClickListener(R.id.item_view)
                .addOnClickListener(R.id.layout_delete)
                .addOnClickListener(R.id.to_edit)

        item?.let {
            helper.getView<ImageView>(R.id.top_img).loadImageExtend(mContext, it.topImg)
            // setGone shows the view when true, so edit appears only for articleType 1 when
            // onlyShow is false.
            helper.setGone(R.id.to_edit,it.articleType ==1 && !onlyShow)
            helper.setGone(R.id.layout_delete,!onlyShow)
            helper.setText(R.id.title,it.title)
            // A readCount of 12 becomes "12阅读".
            helper.setText(R.id.read_count,String.format("%d阅读",it.readCount))
            helper.setText(R.id.time_txt, DateTimeUtil.getFormtTime(it.createTime))
        }


    }
}
