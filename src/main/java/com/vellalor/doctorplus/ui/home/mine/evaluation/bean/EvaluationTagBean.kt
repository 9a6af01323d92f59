/*
 * One label with its comment count; selected is a var so highlighting can be toggled in place.
 */
package com.vellalor.doctorplus.ui.home.mine.evaluation.bean

data class EvaluationTagBean(val count: Long, //评价数量
                             val id: Long, //标签Id
                             val label: String, //标签
                             var selected: Boolean) //是否选中标签
