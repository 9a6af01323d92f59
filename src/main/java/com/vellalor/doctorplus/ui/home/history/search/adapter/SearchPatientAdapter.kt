/*
 * Binds each MyPatientBean to an item_search_patient row, filling in the avatar, name, sex and
 * age, phone, WeChat nickname and owner labels.
 */
package com.vellalor.doctorplus.ui.home.history.search.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.extend.loadImageExtendWithPlaceholder
import com.vellalor.doctorplus.ui.home.history.bean.MyPatientBean

class SearchPatientAdapter(dataList: List<MyPatientBean>) :
    BaseQuickAdapter<MyPatientBean, BaseViewHolder>(R.layout.item_search_patient, dataList) {
    override fun convert(helper: BaseViewHolder, item: MyPatientBean?) {
        if (item != null){
            helper.getView<ImageView>(R.id.head_img).loadImageExtendWithPlaceholder(mContext,item.headImgUrl)
            helper.setText(R.id.name,item.name)
            // Sex and age are joined by two spaces; %d needs age to be an integral type, or format
            // throws.
            val ageAndGender = String.format("%s  %d",item.sex,item.age)
            helper.setText(R.id.ageAndGender,ageAndGender)
            helper.setText(R.id.phone,item.phone)
            // An empty nickName shows 无 (none) after the 归属微信 label.
            helper.setText(R.id.nickName,"归属微信：${if (item.nickName.isEmpty()) "无" else item.nickName}")
            // Only isOwner 0 shows 非本人 (not the person); any other value shows 本人.
            helper.setText(R.id.isSelfTv,if (item.isOwner == 0)"非本人" else "本人")
        }
    }
}
