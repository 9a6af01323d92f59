package com.vellalor.doctorplus.ui.register.improve.bean

import com.contrarywind.interfaces.IPickerViewData

/**
 * 专业
 * @property positionId Long
 * @property positionName String
 * @constructor
 */
data class ZhuanyeBean(
    val positionId: Long,
    val positionName: String,
) : IPickerViewData {
    /**
     * The picker shows positionName as the row text; positionId is a Long, unlike LeibieBean's
     * String.
     */
    override fun getPickerViewText(): String = positionName
}
