/*
 * One page of comments, with the doctor's overall score, the total comment count, the current page
 * number and whether a next page exists.
 */
package com.vellalor.doctorplus.ui.home.mine.evaluation.bean

data class EvaluationCommentsResponseData(val totalScope: Int, //医生评分
                                          val total: Long, //评论总数
                                          val next: Boolean, //是否有更多数据
                                          val pageNum: Long,//当前页数
                                          val list: List<EvaluationCommentBean>)
