/*
 * Wraps the list of label beans returned for the filter row.
 */
package com.vellalor.doctorplus.ui.home.mine.evaluation.bean

data class EvaluationTagResponseData(val labelList: List<EvaluationTagBean>)
