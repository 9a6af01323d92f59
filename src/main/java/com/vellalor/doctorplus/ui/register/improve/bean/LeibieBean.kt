package com.vellalor.doctorplus.ui.register.improve.bean

import com.contrarywind.interfaces.IPickerViewData

/**
 * 类别
 * @property positionId String
 * @property positionName String
 * @constructor
 */
data class LeibieBean(
    val positionId: String,
    val positionName: String,
) : IPickerViewData {
    /**
     * The picker shows positionName as the row text; positionId is a String, unlike ZhuanyeBean's
     * Long.
     */
    override fun getPickerViewText(): String = positionName
}
