/*
 * Paging request for comments filtered by label id; page number and size are strings, defaulting
 * to page 1 of 20.
 */
package com.vellalor.doctorplus.ui.home.mine.evaluation.bean

import com.vellalor.doctorplus.base.BaseRequestBean

data class FetchEvaluationCommentsRequestBean(var pageNum:String = "1",
                                              var labelId:String,
                                              val pageSize:String = "20",) : BaseRequestBean()
