/*
 * One page of income detail items, plus the total cash and paging state.
 */
package com.vellalor.doctorplus.ui.home.mine.income.detail.bean

data class DoctorGetDetailResponseData(
    val cash: Float, //收入汇总
    val list: MutableList<DoctorGetDetailItemBean>, //列表
    val next: Boolean, //是否下一页
    val pageNum: Long //当前页码
)
