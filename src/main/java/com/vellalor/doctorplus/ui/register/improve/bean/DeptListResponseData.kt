package com.vellalor.doctorplus.ui.register.improve.bean

/**
 * 科室列表
 * @property deptList List<DeptBean>
 * @constructor
 */
data class DeptListResponseData(
    val deptList: List<DeptBean>,
)
