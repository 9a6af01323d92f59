/*
 * Shows a list of image paths as square thumbnails whose side is itemWidth pixels. An empty string
 * entry is drawn as an add-photo placeholder with its delete area hidden, while any other entry is
 * loaded as an image with the delete area shown. Taps on the image or the delete area go to
 * onSelectImgClickListener along with the adapter's whole data list and the tapped position, so
 * the listener can change the list itself.
 */
package com.vellalor.doctorplus.widget.adapter

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.extend.loadImageExtend

class SelectImgAdapter(private val itemWidth: Int,dataList: MutableList<String>?)
    : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_select_img,dataList) {

    var onSelectImgClickListener: OnSelectImgClickListener? = null

    /**
     * A null item sets nothing, so a recycled view keeps whatever size, image and listeners it was
     * last bound with.
     */
    override fun convert(helper: BaseViewHolder, item: String?) {
        if (item!=null){
            val ivPhoto = helper.getView<ImageView>(R.id.item_img)
            // The cast needs the image's parent in item_select_img to be a FrameLayout, or binding
            // throws ClassCastException.
            val layoutParams = ivPhoto.layoutParams as FrameLayout.LayoutParams
            layoutParams.width = itemWidth
            layoutParams.height = itemWidth
            ivPhoto.layoutParams = layoutParams

            ivPhoto.setOnClickListener {
                // adapterPosition is read when the tap happens, not at bind time, so it follows
                // items that moved since binding; it is NO_POSITION (-1) if the item is already
                // gone.
                onSelectImgClickListener?.onImageClick(data, helper.adapterPosition)
            }
            helper.getView<LinearLayout>(R.id.layout_del).setOnClickListener {
                onSelectImgClickListener?.onDeleteClick(data, helper.adapterPosition)
            }
            if (item == ""){
                ivPhoto.setImageResource(R.mipmap.icon_add_photo)
                helper.setGone(R.id.layout_del,true)
            }else{
                ivPhoto.loadImageExtend(mContext,item)
                helper.setGone(R.id.layout_del,false)
            }
        }
    }

    interface OnSelectImgClickListener {
        fun onDeleteClick(dataList: MutableList<String>, position: Int)

        fun onImageClick(dataList: MutableList<String>, position: Int)
    }

}
