/*
 * Binds one patient evaluation into a list row: avatar with a placeholder image, name, rating,
 * comment text and time. Below these sits a three-column grid of label chips, filled by a nested
 * EvaluationTagTextAdapter from the bean's label list.
 */
package com.vellalor.doctorplus.ui.home.mine.evaluation.adapter

import android.util.TypedValue
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.extend.loadImageExtendWithPlaceholder
import com.vellalor.doctorplus.ui.home.mine.evaluation.bean.EvaluationCommentBean
import com.vellalor.doctorplus.widget.GridSpacingItemDecoration
import com.vellalor.doctorplus.widget.ProcessRatingBar

class EvaluationItemAdapter(dataList: List<EvaluationCommentBean>?) : BaseQuickAdapter<EvaluationCommentBean, BaseViewHolder>(R.layout.item_evaluation, dataList) {
    /**
     * A null item sets nothing, so a recycled row keeps whatever the previous item showed.
     */
    override fun convert(helper: BaseViewHolder, item: EvaluationCommentBean?) {
        item?.also { bean ->
            helper.also { holder ->
                mContext.also { context ->
                    holder.getView<ImageView>(R.id.head_img).also { imageView ->
                        imageView.loadImageExtendWithPlaceholder(context, bean.headImgUrl, R.mipmap.icon_default_protrait)
                    }
                    holder.setText(R.id.patient_name, bean.patientName)
                    // The bean's scope value is handed to the rating bar unchanged.
                    holder.getView<ProcessRatingBar>(R.id.score).also { processRatingBar ->
                        processRatingBar.setSelectedNumber(bean.scope)
                    }
                    holder.setText(R.id.context, bean.context)
                    holder.setText(R.id.create_time_str, bean.createTimeStr)
                    holder.getView<RecyclerView>(R.id.tag_list).also { recyclerView ->
                        recyclerView.layoutManager = GridLayoutManager(context, 3)
                        // Recycled rows keep their decorations, and this count check stops a
                        // second spacing decoration stacking up on each rebind. The 5 dp gap
                        // becomes pixels by screen density, e.g. density 3.0 gives 15 px, and
                        // toInt drops any fraction.
                        if (recyclerView.itemDecorationCount <= 0) {
                            recyclerView.addItemDecoration(GridSpacingItemDecoration(3, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, context.resources.displayMetrics).toInt(), false))
                        }
                        // A fresh adapter on each bind makes the grid show only this bean's
                        // labels.
                        recyclerView.adapter = EvaluationTagTextAdapter(bean.labelList)
                    }
                }
            }
        }
    }
}
