package com.vellalor.doctorplus.ui.register.improve.bean

import com.contrarywind.interfaces.IPickerViewData

/**
 * 科室
 * @property id Long
 * @property child List<DeptBean>?
 * @property name String
 * @constructor
 */
data class DeptBean(
    val child: List<DeptBean>?,
    val id: Long,
    val name: String,
) : IPickerViewData {
    /**
     * The picker shows name as the row text, so each department appears under its own name; child
     * holds the next level of departments.
     */
    override fun getPickerViewText(): String = name
}
